/*
 * Same article screen as TaShuoWebViewActivity, plus it stores the display density in a static
 * field after the parent has set up the page.
 */
package com.soltera.activity;

import android.os.Bundle;

/**
 * 她说话题（type 为 "2" 的文章）：与文章页相同，另记下屏幕密度供 PictureUtils 缩放话题图片
 */
public class TaShuoContentActivity extends TaShuoWebViewActivity {
    public static double density;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        density = getResources().getDisplayMetrics().density;
    }
}
