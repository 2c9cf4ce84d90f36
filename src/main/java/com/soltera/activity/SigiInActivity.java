/*
 * Lists the user's sign-in times in a pull-to-refresh list, fetched page by page from
 * singin_record_url with a timestamp, the stored token and a page number. getData reloads page 0
 * and replaces the rows, while getDataMore asks for the next page and appends, rolling page back
 * when nothing new arrives. The list's refresh and load-more gestures reach these methods after a
 * one-second delay through mHandler. Each row splits signin_time at spaces into two text views and
 * shows the user's stored head_pic as the avatar.
 */
package com.soltera.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.bean.SignInBean;
import com.soltera.utils.PictureUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;
import com.soltera.widget.CircleImageView;
import com.soltera.widget.pulltorefreshswipelistview.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SigiInActivity extends BaseActivity implements
        View.OnClickListener, PullToRefreshSwipeMenuListView.IXListViewListener {

    ImageView back;
    private PullToRefreshSwipeMenuListView listView;
    private MyAdapter adapter;
    private Handler mHandler;
    private RequestManager requestManager;
    private Map<String, String> map;
    private String singin_record_url = StartupUtil.getHost() + StartupUtil.getSinginRecord();
    /**
     * Page index of the last request; getData resets it to 0 and getDataMore adds one before
     * sending and takes it back when that page brings no rows.
     */
    int page = 0;
    /**
     * Shared by both loaders and the adapter; getData empties it on each response, while
     * getDataMore only appends to it.
     */
    List<SignInBean> townsManBeans = new ArrayList<SignInBean>();

    private String qiniu_url = "http://cdn.example/";
    /**
     * Appended after the stored head_pic value when each row's avatar address is built.
     */
    private String small_endurl = "?imageView2/1/w/70/h/70/interlace/1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);
        // Created before initView and getData because getData uses it to build the timestamp and
        // send the request.
        requestManager = RequestManager.getInstance(this);
        initTotalBar();
        initView();
        getData();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.townsman_back);
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.townsman_listview);
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        back.setOnClickListener(this);
        // onRefresh and onLoadMore post to this handler, so it has to exist before the list can
        // fire those callbacks.
        mHandler = new Handler();
    }

    public void onClick(View v) {
        if (v.getId() == R.id.townsman_back)
            finish();
    }

    private void getData() {
        // Each call builds its own map, so a later call never changes the map already handed to an
        // earlier request.
        map = new HashMap<String, String>();
        map.clear();
        page = 0;
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        map.put("page", "" + page);
        requestManager.request(map, singin_record_url,
                new RequestManager.RequestListener() {

                    @Override
                    public void onResponse(String result) {

                        // The list is emptied when the reply arrives rather than before sending,
                        // so the old rows stay visible while page 0 loads; any reply empties it,
                        // even one whose status is not "true".
                        townsManBeans.clear();
                        adapter.notifyDataSetChanged();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if ("true".equals(jsonObject.getString("status"))) {
                                JSONArray data = jsonObject.getJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    SignInBean townsManBean = new SignInBean();
                                    townsManBean.setSignin_time(data.getJSONObject(i)
                                            .getString("signin_time"));
                                    townsManBeans.add(townsManBean);
                                    onLoadComplete();
                                    adapter.notifyDataSetChanged();
                                    listView.setPullLoadEnable(true);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        // checkLoginStatus, inherited from BaseActivity, receives the error text;
                        // page is left alone because getData already set it to 0.
                        checkLoginStatus(error);
                    }
                });

    }

    private void getDataMore() {
        map = new HashMap<String, String>();
        map.clear();
        // Advanced before sending: after page 0 has loaded, the next call asks for page 1. An
        // empty data array, a status other than "true", a JSON error or a failure each move page
        // back to 0, so the next pull asks for page 1 again.
        page++;
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        map.put("page", "" + page);
        requestManager.request(map, singin_record_url,
                new RequestManager.RequestListener() {

                    @Override
                    public void onResponse(String result) {

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if ("true".equals(jsonObject.getString("status"))) {
                                JSONArray data = jsonObject.getJSONArray("data");
                                if (data.length() == 0)
                                    page--;
                                for (int i = 0; i < data.length(); i++) {
                                    SignInBean townsManBean = new SignInBean();
                                    townsManBean.setSignin_time(data.getJSONObject(i)
                                            .getString("signin_time"));
                                    townsManBeans.add(townsManBean);
                                    onLoadComplete();
                                    adapter.notifyDataSetChanged();
                                    listView.setPullLoadEnable(true);
                                }
                            } else {
                                page--;
                            }
                        } catch (JSONException e) {
                            page--;
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        page--;
                        checkLoginStatus(error);
                    }
                });

    }

    /**
     * Finds the row's views once and stores itself as the row's tag, which getView reads back when
     * Android hands it a recycled row.
     */
    class Holder {
        public TextView time, time1;
        public CircleImageView head_pic;

        public Holder(View view) {
            time = (TextView) view.findViewById(R.id.list_time);
            time1 = (TextView) view.findViewById(R.id.list_time1);
            head_pic = (CircleImageView) view.findViewById(R.id.list_touxiang);
            view.setTag(this);
        }
    }

    class MyAdapter extends BaseAdapter {

        LayoutInflater inflater = getLayoutInflater();

        @Override
        public int getCount() {
            return townsManBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return townsManBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a newly inflated row gets a Holder; recycled rows already carry one in their
            // tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_signin, parent,
                        false);
                new Holder(convertView);
            }

            Holder holder = (Holder) convertView.getTag();
            SignInBean townsManBean = townsManBeans.get(position);

            // Splits signin_time at single spaces: the first part goes to time, the second to
            // time1, and any further parts are not shown.
            String[] time = townsManBean.getSignin_time().split(" ");
            holder.time.setText(time[0]);
            holder.time1.setText(time[1]);

            // Every row loads the same avatar, built from qiniu_url, the stored head_pic and
            // small_endurl.
            PictureUtils.setWebPicture2ImageView(qiniu_url + sp.GetString("head_pic", "") + small_endurl, holder.head_pic);

            return convertView;
        }
    }

    @Override
    public void onRefresh() {
        // After a 1000 ms delay, the refresh and load-more indicators are stopped and page 0 is
        // reloaded.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                onLoadComplete();
                getData();
            }

        }, 1000);
    }

    @Override
    public void onLoadMore() {

        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                onLoadComplete();
                // Asks for the next page only when the last visible position equals the final
                // index of the list's adapter; with a count of 10, position 9 has to be on screen.
                if (listView.getLastVisiblePosition() == (listView.getAdapter().getCount() - 1)) {
                    getDataMore();
                }
            }

        }, 1000);
    }

    /**
     * Ends the pull-down and load-more states together; it runs before each delayed fetch and
     * again for every row the loaders parse.
     */
    private void onLoadComplete() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

}
