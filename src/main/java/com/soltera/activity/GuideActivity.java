/*
 * Shows three text pages in a ViewPager; the enter button appears on the last page, and tapping it
 * stores is_first as "true", opens LogActivity and finishes, so back does not return to the guide.
 */
package com.soltera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltera.R;

/**
 * 首次启动引导：三页介绍，最后一页“立即体验”进入登录
 */
public class GuideActivity extends BaseActivity {
    /**
     * One page per entry; the adapter's count follows this array's length.
     */
    private static final String[] PAGES = {"兼职\n\n发布悬赏，抢单赚钱", "帮购\n\n校园好物，下单送达", "她说\n\n精选文章，评论分享"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_guide);
        final View enter = findViewById(R.id.guide_enter);
        ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is the TextView itself, as returned by instantiateItem.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(GuideActivity.this);
                page.setGravity(Gravity.CENTER);
                page.setTextSize(24);
                page.setText(PAGES[position]);
                // The adapter must add the page to the container itself; returning it alone would
                // not show it.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Hidden on every page but the last, e.g. with three pages only position 2 shows
                // it; not called for the first page at start, so the layout sets the button's
                // initial visibility.
                enter.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sp.KeepString("is_first", "true");
                startActivity(new Intent(GuideActivity.this, LogActivity.class));
                finish();
            }
        });
    }
}
