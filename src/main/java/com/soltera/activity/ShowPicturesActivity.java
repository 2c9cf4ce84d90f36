/*
 * Pages through pictures passed in the intent, each page loading qiniu_url followed by one entry
 * of the "url" list into a newly built ImageView. "index" and "count" arrive as strings. index is
 * 1-based, picks the starting page and feeds the label, which reads "current / count".
 */
package com.soltera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.utils.LogUtils;
import com.soltera.utils.PictureUtils;

import java.util.ArrayList;
import java.util.List;

public class ShowPicturesActivity extends BaseActivity {

    ViewPager viewPager;
    TextView index_tv;

    /**
     * Kept as strings because the label only concatenates them; index alone is parsed, when the
     * first page is chosen.
     */
    String count, index, qiniu_url;
    /**
     * Replaced by the intent's list when extras exist; the pager's page count comes from this
     * list's size, not from count.
     */
    List<String> url = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_pictures);
        initTotalBar();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            count = bundle.getString("count");
            index = bundle.getString("index");
            qiniu_url = bundle.getString("qiniu_url");
            url = bundle.getStringArrayList("url");
            LogUtils.showLog("count = " + count);
            LogUtils.showLog("index = " + index);
            LogUtils.showLog("qiniu_url = " + qiniu_url);
            LogUtils.showLog("url = " + url.size());
        }
        initView();
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.show_viewpager);
        index_tv = (TextView) findViewById(R.id.show_index);
        // Shows the passed index until a page change rewrites the label.
        index_tv.setText(index + " / " + count);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return url.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Pages are not recycled: each call builds an ImageView, adds it to the container
                // and returns it as the key that isViewFromObject compares against, and
                // destroyItem removes that same view.
                ImageView image = new ImageView(ShowPicturesActivity.this);
                PictureUtils.setWebPicture2ImageView(qiniu_url + url.get(position), image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions are 0-based, so position 2 is shown as "3 / count".
                index_tv.setText(position + 1 + " / " + count);
            }
        });
        if (index != null) {
            // Converts the 1-based index to a pager position, so "3" becomes position 2; when
            // index is absent the pager stays on position 0.
            viewPager.setCurrentItem(Integer.parseInt(index) - 1);
        }
    }
}
