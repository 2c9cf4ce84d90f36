/*
 * Adds pull, load-more and swipe gestures to a ListView by sorting each touch sequence itself.
 * down() records where the finger landed, finds the touched row and closes any other open row.
 * startMode() then picks PULL or SWIPE once the finger passes the touch slop and cancels the
 * list's own handling. Later moves resize the header or scroll the row, and the release settles
 * either one. MenuAdapter wraps the screen's adapter so each row becomes a MenuRow, with the menu
 * laid out past its right edge and shown by scrolling the row. The refreshing and loading flags
 * keep a refresh and a load-more from starting over each other.
 */
package com.soltera.widget.pulltorefreshswipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * A ListView with pull-to-refresh, load-more and swipe menus.
 * - Its first header row is the refresh header, so callers take the header count off item
 *   positions. Pulling the top of the list down past the header's height and letting go calls
 *   IXListViewListener.onRefresh(); stopRefresh() hides the header again.
 * - While setPullLoadEnable(true), its last footer row offers more: dragging up at the end of the
 *   list, or tapping that row, calls onLoadMore(); stopLoadMore() ends it.
 * - With a SwipeMenuCreator set, swiping a row to the left reveals its menu. A tap on a menu
 *   button closes it and reports the row's adapter position (headers not counted).
 */
public class PullToRefreshSwipeMenuListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * The kind of gesture in progress; it stays NONE until the slop is passed.
     */
    private static final int NONE = 0, PULL = 1, SWIPE = 2;
    private static final String MORE = "查看更多";
    /**
     * Each is a TextView inside its own row view, which is what the list holds.
     */
    private final TextView header, footer;
    /**
     * refreshHeight is how far the header must be pulled open for a release to refresh, and the
     * header's height while refreshing. slop is the system touch slop.
     */
    private final int refreshHeight, slop;
    /**
     * footerAdded keeps the load-more row from being added again on a later setAdapter.
     */
    private boolean pullRefreshEnable = true, pullLoadEnable, refreshing, loading, footerAdded;
    private IXListViewListener listener;
    private SwipeMenuCreator menuCreator;
    private OnSwipeListener onSwipeListener;
    private OnMenuItemClickListener onMenuItemClickListener;
    private float downX, downY;
    /**
     * swipeStart is the row's scroll at touch down, so dragging an already open row continues from
     * its menu width.
     */
    private int mode, swipeStart;
    /**
     * touchedRow is the row under the finger when it has a menu; openRow is the row left open
     * after the last swipe.
     */
    private MenuRow touchedRow, openRow;
    /**
     * The screen's listener, called by the forwarder installed in the constructor.
     */
    private OnScrollListener scrollListener;

    public PullToRefreshSwipeMenuListView(Context context) {
        this(context, null);
    }

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 50 dp in pixels, e.g. 150 px at density 3.
        refreshHeight = (int) (50 * getResources().getDisplayMetrics().density);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = textRow(context);
        // Added in the constructor, so the header is always the first header row. It is not
        // selectable.
        addHeaderView((View) header.getParent(), null, false);
        // The header starts collapsed.
        setHeaderHeight(0);
        footer = textRow(context);
        footer.setPadding(0, refreshHeight / 4, 0, refreshHeight / 4);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // The load-more row is hidden until setPullLoadEnable(true).
        setPullLoadEnable(false);
        // super installs the forwarder itself, because this class's override only stores the
        // screen's listener.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (scrollListener != null) {
                    scrollListener.onScroll(view, first, visible, total);
                }
            }
        });
    }

    /** The screen's scroll listener hears the scrolls of the laid-out list, not the setting itself. */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    /** A list row holding one centred text; the row is only as tall as the text view. */
    private static TextView textRow(Context context) {
        // The extra LinearLayout lets setHeaderHeight() change the text view's height through its
        // LinearLayout params while the list sizes the outer row.
        LinearLayout row = new LinearLayout(context);
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        row.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return text;
    }

    private void setHeaderHeight(int height) {
        // A negative pull, with the finger back above its start, clamps to 0. Refreshing always
        // shows the refreshing label; otherwise, with refreshHeight 150 px, a 200 px header shows
        // the release label and a 100 px one shows the pull label.
        header.getLayoutParams().height = Math.max(0, height);
        header.setText(refreshing ? "正在刷新..." : height > refreshHeight ? "松开刷新" : "下拉刷新");
        header.requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The load-more row is added last, after any footer the screen added before setAdapter.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView((View) footer.getParent(), null, false);
        }
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        // Hidden with GONE, the row stays in the list but takes no space. Its text is left alone
        // during a load so the loading label stays.
        footer.setVisibility(enable ? VISIBLE : GONE);
        if (!loading) {
            footer.setText(MORE);
        }
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        this.onSwipeListener = onSwipeListener;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    public void stopRefresh() {
        refreshing = false;
        // Collapsing the header also resets its label, because refreshing is cleared first.
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loading = false;
        footer.setText(MORE);
    }

    /** Shows the refresh header as refreshing, for a reload the screen starts itself. */
    public void startAnimaltion() {
        refreshing = true;
        // Opens the header and shows the refreshing label but does not call onRefresh().
        setHeaderHeight(refreshHeight);
    }

    private void startLoadMore() {
        // Nothing happens while a load or a refresh is running, when loading is disabled, or when
        // no listener is set.
        if (pullLoadEnable && !loading && !refreshing && listener != null) {
            loading = true;
            footer.setText("正在加载...");
            listener.onLoadMore();
        }
    }

    private void down(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        mode = NONE;
        // Off any row, pointToPosition gives -1, getChildAt gets a negative index and returns
        // null, and touchedRow stays null. Header and footer rows are not MenuRows, and rows with
        // an empty menu have zero width, so neither can be swiped.
        View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
        touchedRow = child instanceof MenuRow && ((MenuRow) child).menuWidth > 0 ? (MenuRow) child : null;
        // Touching anywhere but the open row closes it at once.
        if (openRow != null && openRow != touchedRow) {
            openRow.scrollTo(0, 0);
            openRow = null;
        }
        // Starting the drag from the row's current scroll lets a swipe pick up an already open
        // menu.
        swipeStart = touchedRow == null ? 0 : touchedRow.getScrollX();
    }

    /** Once the finger has moved past the touch slop, decides whether this is a pull or a swipe. */
    private boolean startMode(MotionEvent ev) {
        if (mode == NONE) {
            float dx = ev.getX() - downX, dy = ev.getY() - downY;
            // A pull needs a mostly downward move past the slop, pulling enabled, no refresh
            // running, and the list scrolled to the very top. With slop 24, a move of dx 10 and dy
            // 30 starts a pull.
            if (dy > slop && dy > Math.abs(dx) && pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                    && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop())) {
                mode = PULL;
            } else if (Math.abs(dx) > slop && Math.abs(dx) > Math.abs(dy) && touchedRow != null) {
                mode = SWIPE;
                if (onSwipeListener != null) {
                    onSwipeListener.onSwipeStart(touchedRow.position);
                }
            } else {
                return false;
            }
            // The list's own tap and scroll handling is called off for the rest of this gesture.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        // Once a mode is set, every later move of the gesture returns true.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The start is recorded here too because a child may consume the DOWN, in which case
        // onTouchEvent never sees it. The first move that picks a mode is intercepted, so the rest
        // of the gesture comes to onTouchEvent.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            down(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startMode(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (startMode(ev)) {
                    if (mode == PULL) {
                        // The header opens by half the finger's travel, so a 400 px drag gives a
                        // 200 px header.
                        setHeaderHeight((int) ((ev.getY() - downY) / 2));
                    } else {
                        // Dragging left opens the row. With a 300 px menu, a closed row dragged
                        // 120 px left scrolls to 120; an open row (start 300) dragged 200 px right
                        // scrolls to 100. The result is clamped to 0..menuWidth.
                        int x = swipeStart - (int) (ev.getX() - downX);
                        touchedRow.scrollTo(Math.max(0, Math.min(touchedRow.menuWidth, x)), 0);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The mode is cleared first so the next gesture starts fresh, whichever branch
                // ends this one.
                int done = mode;
                mode = NONE;
                if (done == PULL) {
                    // A release past refreshHeight with a listener starts a refresh, and the
                    // header stays at refreshHeight until stopRefresh(). Any shorter pull closes
                    // the header.
                    if (header.getLayoutParams().height > refreshHeight && listener != null) {
                        refreshing = true;
                        setHeaderHeight(refreshHeight);
                        listener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                    return true;
                }
                if (done == SWIPE) {
                    // The row snaps open when more than half the menu shows: 160 of 300 px opens
                    // it, 140 closes it.
                    boolean open = touchedRow.getScrollX() > touchedRow.menuWidth / 2;
                    touchedRow.scrollTo(open ? touchedRow.menuWidth : 0, 0);
                    openRow = open ? touchedRow : null;
                    if (onSwipeListener != null) {
                        onSwipeListener.onSwipeEnd(touchedRow.position);
                    }
                    return true;
                }
                // Only a drag that picked no mode gets here. Moving up past the slop while the
                // last row, the load-more row once setAdapter has added it, is on screen asks for
                // more, because getCount() includes header and footer rows.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && downY - ev.getY() > slop
                        && getLastVisiblePosition() == getCount() - 1) {
                    startLoadMore();
                }
                break;
        }
        // Everything else goes to the ListView's own scrolling and item clicks.
        return super.onTouchEvent(ev);
    }

    /** A list row: the screen's row view with the swipe menu laid out to its right. */
    private class MenuRow extends FrameLayout {
        final View content;
        final SwipeMenu menu = new SwipeMenu();
        final LinearLayout menuView;
        /**
         * position is reset by MenuAdapter on every bind; menuWidth is the sum of the item widths.
         */
        int position, menuWidth;

        MenuRow(View content) {
            super(content.getContext());
            this.content = content;
            addView(content);
            // Each row asks the creator for its own menu; MenuAdapter builds rows only while a
            // creator is set.
            menuCreator.create(menu);
            menuView = new LinearLayout(getContext());
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenuItem item = menu.items.get(i);
                TextView button = new TextView(getContext());
                button.setBackgroundDrawable(item.background);
                button.setText(item.title);
                button.setTextSize(item.titleSize);
                button.setTextColor(item.titleColor);
                button.setGravity(Gravity.CENTER);
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This is the row's own scrollTo, so the tap closes the row before
                        // reporting.
                        scrollTo(0, 0);
                        openRow = null;
                        if (onMenuItemClickListener != null) {
                            onMenuItemClickListener.onMenuItemClick(position, menu, index);
                        }
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.width, ViewGroup.LayoutParams.MATCH_PARENT));
                menuWidth += item.width;
            }
            addView(menuView);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The content is measured with the list's specs, and the menu gets exactly its own
            // width and the content's height.
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            int height = content.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            // The row is as wide as the list, so the menu lies outside its bounds until the row
            // scrolls.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int width = right - left;
            content.layout(0, 0, width, content.getMeasuredHeight());
            // The menu sits just past the right edge, and scrollTo(menuWidth, 0) brings it fully
            // into view.
            menuView.layout(width, 0, width + menuWidth, content.getMeasuredHeight());
        }
    }

    /** Passes the screen's adapter through, wrapping each row in a MenuRow once a creator is set. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (menuCreator == null) {
                // Without a creator, rows pass through unwrapped.
                return adapter.getView(position, convertView, parent);
            }
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : null;
            // The recycled row's content goes back to the screen's adapter. If that adapter
            // returns a different view, a new MenuRow is built around it.
            View content = adapter.getView(position, row == null ? null : row.content, parent);
            if (row == null || row.content != content) {
                row = new MenuRow(content);
            }
            row.position = position;
            // A recycled row comes back closed and takes the position it now shows.
            row.scrollTo(0, 0);
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
