package com.soltera.activity;

import android.os.Bundle;

/**
 * Opened by MainActivity on each tap of the second tab, which shows that tab's fragment at the
 * same moment: it closes at once, so the tab stays in view.
 */
public class EmptyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
