package com.soltera.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Click guards and context checks.
 */
public class Utils {
    private static final int MIN_CLICK_DELAY_TIME = 500;
    private static long lastClickTime;

    /**
     * True when the last accepted click was under 500 ms ago; otherwise the click is accepted.
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * False for an activity that is finishing or destroyed, where no dialog may be shown.
     */
    public static boolean isValidContext(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return context != null;
    }

    public abstract static class NoDoubleClickListener implements View.OnClickListener {
        private long lastClickTime;

        @Override
        public void onClick(View v) {
            long time = System.currentTimeMillis();
            if (time - lastClickTime > MIN_CLICK_DELAY_TIME) {
                lastClickTime = time;
                onNoDoubleClick(v);
            }
        }

        protected abstract void onNoDoubleClick(View v);
    }
}
