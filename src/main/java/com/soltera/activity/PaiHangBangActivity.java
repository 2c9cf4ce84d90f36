/*
 * Shows a two-tab ranking screen. A ViewPager hosts two QiangDanFragment pages that differ only in
 * their "type" argument, and a cursor view under the tab labels slides to the active half of the
 * screen. onCreate runs initView, initViewClick and initAdapter in that order, because the
 * listeners and the adapter use the views that initView finds. Tab taps and page swipes both set
 * the cursor to 0 or offSet, so the cursor follows the page however it changes.
 */
package com.soltera.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.fragment.QiangDanFragment;

import java.util.ArrayList;
import java.util.List;

public class PaiHangBangActivity extends FragmentActivity implements View.OnClickListener {
    private ViewPager viewpager;
    private View cursor;
    private TextView pai_hang_qiangdan, pai_hang_fadan;
    private int offSet; // 移动条图片的偏移量
    private List<Fragment> fragmentList;
    TabPageIndicatorAdapter adapter;
    private ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pai_hang_bang);
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices keep an opaque status
        // bar.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initView();
        initViewClick();
        initAdapter();
    }

    private void initView() {
        fragmentList = new ArrayList<>();
        iv_back = (ImageView) findViewById(R.id.iv_back);
        cursor = findViewById(R.id.cursor);
        pai_hang_qiangdan = (TextView) findViewById(R.id.pai_hang_qiangdan);
        pai_hang_fadan = (TextView) findViewById(R.id.pai_hang_fadan);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Computed once here. On a 1080-pixel-wide screen offSet is 540, the translation that puts
        // the cursor over the second tab.
        offSet = dm.widthPixels / 2;
    }

    private void initViewClick() {
        iv_back.setOnClickListener(this);
        pai_hang_qiangdan.setOnClickListener(this);
        pai_hang_fadan.setOnClickListener(this);
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swipes land here too, so the cursor is placed from the selected index: index 0
                // puts it at the left edge and index 1 shifts it by offSet.
                if (position == 0) {
                    cursor.setTranslationX(0);
                    adapter.notifyDataSetChanged();
                }
                if (position == 1) {
                    cursor.setTranslationX(offSet);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initAdapter() {
        if (adapter == null) {
            adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
        }
        viewpager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // A tap moves the cursor at once and then switches the page. If the page changes,
            // onPageSelected sets the same translation again.
            case R.id.pai_hang_qiangdan:
                cursor.setTranslationX(0);
                viewpager.setCurrentItem(0);
                break;
            case R.id.pai_hang_fadan:
                cursor.setTranslationX(offSet);
                viewpager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    /**
     * FragmentPagerAdapter keeps created fragments in the FragmentManager, so getItem is normally
     * asked for each position only once.
     */
    class TabPageIndicatorAdapter extends FragmentPagerAdapter {
        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds both tab fragments, the first with type "most_grab" and the second
            // with "most_creat", and appends them to fragmentList. The lookup below reads from the
            // front of that list, where the first pair sits.
            for (int i = 0; i < 2; i++) {
                QiangDanFragment qiangDanFragment = new QiangDanFragment();
                Bundle b1 = new Bundle();
                if (i == 0) {
                    b1.putString("type", "most_grab");
                } else {
                    b1.putString("type", "most_creat");
                }
                qiangDanFragment.setArguments(b1);
                fragmentList.add(qiangDanFragment);
            }
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            // Matches the two tabs and the two cursor positions, 0 and offSet.
            return 2;
        }
    }

}
