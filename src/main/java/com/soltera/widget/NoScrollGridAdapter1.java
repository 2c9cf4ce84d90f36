package com.soltera.widget;

import android.content.Context;

import java.util.ArrayList;

/**
 * The order pictures of a list row; the same grid as NoScrollGridAdapter.
 */
public class NoScrollGridAdapter1 extends NoScrollGridAdapter {
    public NoScrollGridAdapter1(Context context, ArrayList<String> picUrls) {
        super(context, picUrls);
    }
}
