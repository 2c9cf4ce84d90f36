/*
 * Hosts two MyBussinessFragment pages in a ViewPager, one created with "my_we_can" set to "0" and
 * one with "1", under two tab labels and a cursor view. Tapping a label or swiping moves the
 * cursor to 0 or offSet, half the screen width, and shows the matching page.
 * TabPageIndicatorAdapter supplies the fragments through the support FragmentManager, which keeps
 * each one after it is first created.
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
import com.soltera.fragment.MyBussinessFragment;
import com.soltera.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class MyBussinessActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Filled only by TabPageIndicatorAdapter.getItem, which appends two fragments on each call.
     */
    private List<Fragment> fragmentList; //要加载的Fragment页面
    private ImageView iv_back; //返回图标
    private View cursor; //游标
    private TextView my_bussiness_xuanshang; //悬赏
    private TextView my_bussiness_woneng; //我能
    private ViewPager viewpager; //容器

    /**
     * Cursor shift for the second tab, in pixels: half the screen width, for example 540 on a
     * 1080-pixel-wide display.
     */
    private int offSet;
    private TabPageIndicatorAdapter adapter; //适配器
    private SharedPreferencesUtils sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bussiness);

        //判断手机版本
        if(Build.VERSION.SDK_INT >=19){
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        sp  = new SharedPreferencesUtils(MyBussinessActivity.this);

        // initView must run first, because initViewClick and initAdapter both use the views and
        // offSet that it assigns.
        initView();
        initViewClick();
        initAdapter();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        //实例化
        fragmentList = new ArrayList<>();
        iv_back = (ImageView) findViewById(R.id.iv_back);
        cursor = findViewById(R.id.cursor);
        my_bussiness_xuanshang = (TextView) findViewById(R.id.my_bussiness_xuanshang);
        my_bussiness_woneng = (TextView) findViewById(R.id.my_bussiness_woneng);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        //游标移动的距离
        DisplayMetrics dm = getResources().getDisplayMetrics();
        offSet = dm.widthPixels / 2;
    }

    /**
     * 点击事件
     */
    private void initViewClick() {
        iv_back.setOnClickListener(this);
        my_bussiness_xuanshang.setOnClickListener(this);
        my_bussiness_woneng.setOnClickListener(this);
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Keeps the cursor in step with swipes: page 0 puts it at the left edge, and page 1
            // shifts it by offSet.
            @Override
            public void onPageSelected(int position) {
                if(position ==0) {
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

    /**
     * 加载适配器
     */
    private void initAdapter() {
        // The adapter is created only once and reused if initAdapter runs again.
        if (adapter == null) {
            adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
        }
        viewpager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * A label tap sets the cursor directly and then the page. When the page actually changes,
     * setCurrentItem also triggers onPageSelected, which applies the same translation again.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.my_bussiness_xuanshang: //悬赏
                cursor.setTranslationX(0);
                viewpager.setCurrentItem(0);
                break;

            case R.id.my_bussiness_woneng: //我能
                cursor.setTranslationX(offSet);
                viewpager.setCurrentItem(1);
                break;
        }
    }

    private double Dp2Px(int originPixel) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        double density = dm.density;
        double convertPixel = (originPixel * density) / 3;
        return convertPixel;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * fragment 适配器
     */
    class TabPageIndicatorAdapter extends FragmentPagerAdapter {

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Each call creates two fresh fragments, "0" then "1", appends them, and returns
         * fragmentList.get(position). The first pair stays at indexes 0 and 1, so position 0
         * always yields a "0" fragment and position 1 a "1" fragment. FragmentPagerAdapter calls
         * getItem only when the FragmentManager holds no fragment for that position.
         */
        @Override
        public Fragment getItem(int position) {
            MyBussinessFragment fragment = null;
            for (int i = 0; i < 2; i++) {
                 fragment = new MyBussinessFragment();
                Bundle b = new Bundle();
                if (i == 0){
                    b.putString("my_we_can","0");
                }else{
                    b.putString("my_we_can","1");
                }
                fragment.setArguments(b);
                fragmentList.add(fragment);
            }
            return fragmentList.get(position);
        }


        /**
         * Fixed at two pages, matching the two tab labels and the two cursor positions.
         */
        @Override
        public int getCount() {
            return 2;
        }
    }

}
