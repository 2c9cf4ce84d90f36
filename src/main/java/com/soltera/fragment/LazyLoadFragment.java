package com.soltera.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the tab fragments that load their data when they are seen. isVisible is true while the
 * user can see the fragment: a ViewPager host sets it through setUserVisibleHint, a hide()/show()
 * host through onHiddenChanged; a fragment just added is visible. Each subclass calls lazyLoad()
 * from its own onResume; becoming visible again while resumed calls it too.
 */
public abstract class LazyLoadFragment extends Fragment {
    protected boolean isVisible = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibilityChanged(isVisibleToUser && !isHidden());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        visibilityChanged(!hidden && getUserVisibleHint());
    }

    private void visibilityChanged(boolean visible) {
        isVisible = visible;
        if (visible && isResumed()) {
            lazyLoad();
        }
    }

    protected abstract void lazyLoad();
}
