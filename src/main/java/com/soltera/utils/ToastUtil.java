package com.soltera.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts. A new toast replaces the one still showing.
 */
public class ToastUtil {
    private static Toast toast;

    public static void showShort(Context context, String message) {
        setViewDialog(context);
        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Takes the toast still showing off the screen.
     */
    public static void setViewDialog(Context context) {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
