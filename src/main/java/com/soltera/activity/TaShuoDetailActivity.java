/*
 * Lists the items of one type, chosen by the intent's id extra, in a pull-to-refresh list with the
 * head extra as its title. getHerSay loads page 0 and replaces the list, while getHerSayMore asks
 * for the next page and appends to it. Both fill the shared request map and the herBeans list that
 * the adapter reads, and the page field tracks the last page asked for. Tapping a row opens
 * TaShuoWebViewActivity with that item's link and id.
 */
package com.soltera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.adapter.TaShuoAdapter;
import com.soltera.bean.TaShuoBean;
import com.soltera.utils.LogUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;
import com.soltera.widget.pulltorefreshswipelistview.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaShuoDetailActivity extends BaseActivity implements View.OnClickListener, PullToRefreshSwipeMenuListView.IXListViewListener {
    private PullToRefreshSwipeMenuListView listview;
    private Handler mHandler;
    ImageView back;
    private TextView title;
    private TaShuoAdapter adapter;
    private String title_name;
    /**
     * Backs the adapter; each change is followed by notifyDataSetChanged so the list matches it.
     */
    List<TaShuoBean> herBeans=new ArrayList<>();
    private String type_id;
    /**
     * Page most recently requested; getHerSay resets it to 0 and getHerSayMore raises it before
     * each request.
     */
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tashuo_detail);
        initTotalBar();
        type_id = getIntent().getStringExtra("id");
        title_name = getIntent().getStringExtra("head");
        LogUtils.showLog(type_id + "   type_id");
        initView();
        getHerSay();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.about_back);
        title = (TextView) findViewById(R.id.about_title);
        listview = (PullToRefreshSwipeMenuListView) findViewById(R.id.listview);
        title.setText(title_name);
        adapter = new TaShuoAdapter(TaShuoDetailActivity.this, herBeans);
        listview.setAdapter(adapter);
        listview.setPullRefreshEnable(true);
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);
        mHandler = new Handler();
        back.setOnClickListener(this);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(TaShuoDetailActivity.this, TaShuoWebViewActivity.class);
                Bundle bundle=new Bundle();
                // List positions run one ahead of herBeans indexes, so tapped row 1 reads
                // herBeans[0].
                bundle.putString("url",herBeans.get(position-1).getLink_url());
                bundle.putString("text","帮帮");
                bundle.putString("id",herBeans.get(position-1).getId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void onLoadComplete() {
        listview.stopRefresh();
        listview.stopLoadMore();
    }

    @Override
    public void onRefresh() {
        // After a one-second delay the refresh indicator stops and page 0 is reloaded; the list is
        // cleared only once the response arrives.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoadComplete();
                getHerSay();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The next page is requested only when the adapter's last row is visible;
                // otherwise the indicator just stops. Example: with 20 adapter rows,
                // getLastVisiblePosition must be 19.
                if (listview.getLastVisiblePosition() == (listview.getAdapter().getCount() - 1)) {
                    onLoadComplete();
                    getHerSayMore();
                } else {
                    onLoadComplete();
                }
            }
        }, 1000);
    }

    private void getHerSay() {
        // map is shared with getHerSayMore, so it is cleared before each request to drop keys left
        // from the previous one.
        map.clear();
        page=0;
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        map.put("page", page+"");
        map.put("type_id", type_id);
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getHerSay(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                // The old list is cleared on any response, before parsing, so a status other than
                // "true" leaves the list empty.
                herBeans.clear();
                adapter.notifyDataSetChanged();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    if (status.equals("true")) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        // Each entry must carry all ten keys; a missing one throws and ends the
                        // loop, keeping only the entries already added.
                        for (int i = 0; i < data.length(); i++) {
                            TaShuoBean goodBean = new TaShuoBean();
                            goodBean.setId(data.getJSONObject(i).getString("id"));//ID
                            goodBean.setHead(data.getJSONObject(i).getString("head"));//标题
                            goodBean.setPic(data.getJSONObject(i).getString("pic"));
                            goodBean.setContent(data.getJSONObject(i).getString("content"));
                            goodBean.setLink_url(data.getJSONObject(i).getString("link_url"));
                            goodBean.setType_id(data.getJSONObject(i).getString("type_id"));
                            goodBean.setType(data.getJSONObject(i).getString("type"));
                            goodBean.setTime(data.getJSONObject(i).getString("add_date"));
                            goodBean.setComment(data.getJSONObject(i).getString("comment_times"));
                            goodBean.setCollect(data.getJSONObject(i).getString("like_times"));
                            herBeans.add(goodBean);
                        }
                            adapter.notifyDataSetChanged();
                            onLoadComplete();
                            // Load-more is switched back on after every successful first page.
                            listview.setPullLoadEnable(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(String error) {

            }
        });
    }
    private void getHerSayMore() {
        map.clear();
        // page goes up before the request and back down on a failed request or a status other than
        // "true". Example: after a refresh page is 0, this call asks for page 1, and a refused
        // answer sets it back to 0 so the next load-more asks for page 1 again.
        page++;
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        map.put("page", page+"");
        map.put("type_id", type_id);
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getHerSay(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    if (status.equals("true")) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            TaShuoBean goodBean = new TaShuoBean();
                            goodBean.setId(data.getJSONObject(i).getString("id"));//ID
                            goodBean.setHead(data.getJSONObject(i).getString("head"));//标题
                            goodBean.setPic(data.getJSONObject(i).getString("pic"));
                            goodBean.setContent(data.getJSONObject(i).getString("content"));
                            goodBean.setLink_url(data.getJSONObject(i).getString("link_url"));
                            goodBean.setType_id(data.getJSONObject(i).getString("type_id"));
                            goodBean.setType(data.getJSONObject(i).getString("type"));
                            goodBean.setTime(data.getJSONObject(i).getString("add_date"));
                            goodBean.setComment(data.getJSONObject(i).getString("comment_times"));
                            goodBean.setCollect(data.getJSONObject(i).getString("like_times"));
                            // New entries are appended after those already shown, without clearing
                            // the list.
                            herBeans.add(goodBean);
                            onLoadComplete();
                            adapter.notifyDataSetChanged();
                            listview.setPullLoadEnable(true);
                        }
                    } else {
                        page--;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(String error) {
                page--;
            }
        });
    }
}
