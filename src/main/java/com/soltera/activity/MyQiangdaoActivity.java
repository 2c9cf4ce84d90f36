/*
 * Shows two pages of MyQiangDaosFragment in a ViewPager, each told which list to show through the
 * "my_we_can" argument: "0" for the first page and "1" for the second. On API 19 and above,
 * onCreate makes the status bar translucent. It then runs initView, initViewClick and initAdapter
 * in that order, since the page listener and the adapter need the views found first. The back
 * arrow closes the screen.
 */
package com.soltera.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.soltera.R;
import com.soltera.fragment.MyQiangDaosFragment;
import com.soltera.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class MyQiangdaoActivity extends FragmentActivity implements View.OnClickListener {

	private ImageView iv_back;

	private ViewPager viewpager;
	private TabPageIndicatorAdapter adapter;
	private SharedPreferencesUtils sp;
	private List<Fragment> fragmentList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_qiangdao);

		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		sp = new SharedPreferencesUtils(this);
		initView();
		initViewClick();
		initAdapter();

	}

	private void initView() {
		fragmentList = new ArrayList<Fragment>();
		iv_back = (ImageView) findViewById(R.id.iv_back);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
	}

	private void initViewClick() {
		iv_back.setOnClickListener(this);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					// Both pages trigger the same adapter refresh whenever they become selected.
					adapter.notifyDataSetChanged();
				}
				if (position == 1) {
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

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
			this.finish();
			break;

		default:
			break;
		}
	}

	class TabPageIndicatorAdapter extends FragmentPagerAdapter {

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each call builds a new pair of fragments, appends both to fragmentList, then indexes
			// that list by position. For example, a first getItem(0) leaves two entries and
			// returns the one tagged "0". A following getItem(1) returns index 1, which is tagged
			// "1".
			for (int i = 0; i < 2; i++) {
				MyQiangDaosFragment fragment = new MyQiangDaosFragment();
				Bundle bundle = new Bundle();
				if (i == 0) {
					bundle.putString("my_we_can", "0");
				} else {
					bundle.putString("my_we_can", "1");
				}
				fragment.setArguments(bundle);
				fragmentList.add(fragment);
			}
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			// Fixed at two pages, matching the two argument values built in getItem.
			return 2;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
