/*
 * Lists the user's exchange records in a pull-to-refresh list. getData requests page 0 with a
 * timestamp and token, and the reply rebuilds six parallel string lists from its data array.
 * MyAdapter fills row i from index i of each list and takes its row count from add_time_list. Each
 * record adds one entry to every list in the same loop pass, and a parse error empties them all,
 * so the lists stay the same length. Pulling down re-runs getData after a one-second delay.
 */
package com.soltera.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltera.R;
import com.soltera.utils.MyDialog;
import com.soltera.utils.PictureUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;
import com.soltera.widget.pulltorefreshswipelistview.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsRecordActivity extends BaseActivity implements View.OnClickListener, PullToRefreshSwipeMenuListView.IXListViewListener {
    private ImageView good_back;
    private PullToRefreshSwipeMenuListView listView;
    private MyAdapter adapter;

    private Dialog progressDialog;
    RequestManager requestManager;
    Map<String, String> goodsMap = new HashMap<String, String>();
    /**
     * Record list endpoint, built once from the host and path that StartupUtil returns.
     */
    String goodsUrl = StartupUtil.getHost() + StartupUtil.getRecordUrl();
    /**
     * Row images are built as qiniu_url + small_pic + small_endurl; these fields are overwritten
     * by each reply.
     */
    String small_endurl, big_endurl, qiniu_url;
    /**
     * Reset to 0 by every getData call and sent as the "page" parameter.
     */
    int page = 0;
    private Handler mHandler = new Handler();
    /**
     * Parallel lists: the entries at one index across all six describe the same record.
     */
    List<String> add_time_list = new ArrayList<String>();
    List<String> small_pic_list = new ArrayList<String>();
    List<String> coin_list = new ArrayList<String>();
    List<String> status_list = new ArrayList<String>();
    List<String> head_list = new ArrayList<String>();
    List<String> delivery_info_list = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_record);
        initTotalBar();
        requestManager = RequestManager.getInstance(GoodsRecordActivity.this);
        progressDialog = new MyDialog(GoodsRecordActivity.this, R.style.progress);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(true);
        initView();
        initViewClick();
        getData();
    }

    private void initView() {
        good_back = (ImageView) findViewById(R.id.good_back);
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.listview);
        // The adapter is created only once, and the list view keeps that same instance across
        // refreshes.
        if (adapter == null) {
            adapter = new MyAdapter();
        }
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // 设置可以上拉和下拉刷新
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        // 设置上拉和下拉刷新的监听事件
        listView.setXListViewListener(this);
    }

    private void initViewClick() {
        good_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.good_back:
                finish();
                break;
        }
    }

    /**
     * Stops both the refresh header and the load-more footer, whichever one is running.
     */
    public void onLoadComplete() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The pull indicator stops before the request starts; after that the progress
                // dialog covers the wait.
                onLoadComplete();
                getData();
            }
        }, 1000);
    }

    /**
     * 上拉加载
     */
    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // No request is made here; the footer stops once the delay has passed.
                onLoadComplete();
            }
        }, 2000);
    }

    /**
     * Empties every row list together, so no list keeps rows the others lack.
     */
    private void clearRows() {
        add_time_list.clear();
        small_pic_list.clear();
        coin_list.clear();
        status_list.clear();
        head_list.clear();
        delivery_info_list.clear();
    }

    private void getData() {
        page = 0;
        goodsMap.clear();
        goodsMap.put("timestamp", requestManager.getTimeStamp(GoodsRecordActivity.this));
        goodsMap.put("page", "" + page);
        goodsMap.put("token", sp.GetString("token", ""));
        progressDialog.show();
        requestManager.request(goodsMap, goodsUrl, new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                progressDialog.dismiss();
                // Clearing first makes the reply replace the rows instead of appending to them,
                // and it also happens when status is not "true".
                clearRows();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Read before the status check, so a missing key leaves the list empty.
                    qiniu_url = jsonObject.getString("qiniu_url");
                    big_endurl = jsonObject.getString("big_endurl");
                    small_endurl = jsonObject.getString("small_endurl");
                    if ("true".equals(jsonObject.getString("status"))) {
                        JSONArray data = jsonObject.getJSONArray("data");

                        // Example: if record 2 lacks "coin", its head, small_pic and add_time are
                        // added before the exception, and the catch then clears every list.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject dataInfo = data.getJSONObject(i);
                            head_list.add(dataInfo.getString("head"));
                            small_pic_list.add(dataInfo.getString("small_pic"));
                            add_time_list.add(dataInfo.getString("add_time"));
                            coin_list.add(dataInfo.getString("coin"));
                            status_list.add(dataInfo.getString("status"));
                            delivery_info_list.add(dataInfo.getString("delivery_info"));
                        }
                    }
                    // Runs on both status outcomes, so a non-"true" status shows an empty list.
                    onLoadComplete();
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    clearRows();
                    onLoadComplete();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String error) {
                progressDialog.dismiss();
                onLoadComplete();
                Toast.makeText(GoodsRecordActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public class MyAdapter extends BaseAdapter {
        LayoutInflater inflater = getLayoutInflater();

        @Override
        public int getCount() {
            // add_time_list sets the row count, and getView indexes the other five lists with the
            // same position.
            return add_time_list.size();
        }

        @Override
        public Object getItem(int position) {
            return add_time_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // A recycled row already carries its Holder as a tag, so only new rows are inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_good_record, viewGroup, false);
                Holder holder = new Holder(convertView);
                convertView.setTag(holder);
            }
            Holder holder = (Holder) convertView.getTag();
            PictureUtils.setWebPicture2ImageView(qiniu_url + small_pic_list.get(position) + small_endurl, holder.list_good);
            holder.list_name.setText(head_list.get(position));
            holder.list_kuaidi.setText(delivery_info_list.get(position));
            holder.list_add_time.setText(add_time_list.get(position));
            // A status of "0" gets the first label and text_status_1; any other value gets the
            // second label and date_text.
            if (status_list.get(position).equals("0")) {
                holder.list_status.setText("准备中");
                holder.list_status.setTextColor(getResources().getColor(R.color.text_status_1));
            } else {
                holder.list_status.setText("已寄出");
                holder.list_status.setTextColor(getResources().getColor(R.color.date_text));
            }
            return convertView;
        }
    }

    /**
     * Caches the row's child views so that getView looks them up only once per inflated row.
     */
    class Holder {
        ImageView list_good;
        TextView list_name;
        TextView list_kuaidi;
        TextView list_add_time;
        TextView list_status;

        public Holder(View view) {
            list_good = (ImageView) view.findViewById(R.id.list_good);
            list_name = (TextView) view.findViewById(R.id.list_name);
            list_kuaidi = (TextView) view.findViewById(R.id.list_kuaidi);
            list_add_time = (TextView) view.findViewById(R.id.list_add_time);
            list_status = (TextView) view.findViewById(R.id.list_status);
        }
    }
}
