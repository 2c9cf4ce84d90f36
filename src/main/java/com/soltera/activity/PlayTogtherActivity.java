/*
 * Shows two swipeable pages, CurrentCustomeFragment and CommentFragment, under two tab labels with
 * a cursor bar that slides between them. onCreate reads the "playgamerId" extra into the public
 * playId and makes the status bar translucent on KitKat and later. Setup must run in order:
 * initView binds the views and measures the cursor offset, initAdapter attaches the adapter, then
 * initViewClick adds listeners that use both. Tab taps and swipes each move the cursor to 0 or
 * half the screen width.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.fragment.CommentFragment;
import com.soltera.fragment.CurrentCustomeFragment;

import java.util.ArrayList;
import java.util.List;

public class PlayTogtherActivity extends FragmentActivity implements View.OnClickListener {

    private ImageView       game_back;
    private TextView        pai_hang_qiangdan, pai_hang_fadan;
    private ViewPager       viewpager;   //用户滑动切换，加载两个界面CurrentCustomeFragment、CommentFragment
    TabPageIndicatorAdapter adapter;     //适配器
    private View cursor;
    private List<Fragment> fragmentList;
    /**
     * Half the screen width in pixels, e.g. 540 on a 1080-pixel screen; the cursor moves by this
     * to sit under the second tab.
     */
    private int offSet;
    public  String  playId;//游戏id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_togther);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        playId = getIntent().getStringExtra("playgamerId");
        initView();
        initAdapter();
        initViewClick();
    }
    private void initView() {
        fragmentList= new ArrayList<>();
        game_back = (ImageView) findViewById(R.id.game_back);
        cursor = findViewById(R.id.cursor);
        pai_hang_qiangdan  = (TextView) findViewById(R.id.pai_hang_qiangdan);
        pai_hang_fadan     = (TextView) findViewById(R.id.pai_hang_fadan);
        viewpager = (ViewPager) findViewById(R.id.viewpager);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        offSet=dm.widthPixels/2;

    }

    private void initViewClick() {
        game_back.setOnClickListener(this);
        pai_hang_qiangdan.setOnClickListener(this);
        pai_hang_fadan.setOnClickListener(this);

        // Keeps the cursor in step with swipes; tab taps set it themselves and this runs again
        // when the page changes.
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                if(position==0){
                    cursor.setTranslationX(0);
                    adapter.notifyDataSetChanged();
                }
                if(position==1){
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

        // Creates the adapter only once and reuses it if initAdapter runs again.
        if (adapter==null){
            adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
        }
        viewpager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
    // 适配器
    class TabPageIndicatorAdapter extends FragmentPagerAdapter {

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only for a page it has not created yet; position 0
            // gives the current page, every other position gives comments.
            Fragment fragment = null;
            if (position==0){
                fragment=new CurrentCustomeFragment();
            }else {
                fragment=new CommentFragment();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at two pages, matching the two tabs and the two cursor positions.
            return 2;
        }

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.pai_hang_qiangdan:
                cursor.setTranslationX(0);
                // Moving the page also fires onPageSelected, which sets the same cursor position
                // again.
                viewpager.setCurrentItem(0);
                break;
            case R.id.pai_hang_fadan:
                cursor.setTranslationX(offSet);
                viewpager.setCurrentItem(1);
                break;
            case R.id.game_back:
                finish();
                break;
        }
    }


}
