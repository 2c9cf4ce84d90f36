/*
 * Shows the signed-in user's nickname, coin balance and avatar above a paged, pull-to-refresh list
 * of goods, all read from two server endpoints. onCreate sends both requests at once: getData
 * fills the header, reads the image URL prefix and suffixes, and attaches the adapter to the list;
 * getGoodsData resets to page 0 and refills five parallel lists that MyAdapter reads by the same
 * index. Pulling down reloads page 0 after one second. Pulling up appends the next page after two
 * seconds and steps page back on failure. Tapping a row opens the goods detail screen with that
 * row's goods id and the balance text.
 */
package com.soltera.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.utils.MyDialog;
import com.soltera.utils.PictureUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.SharedPreferencesUtils;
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

/**
 * Registers itself as the click handler for the back and record buttons and as the list's pull
 * listener, so onRefresh and onLoadMore below are driven by the list's gestures.
 */
public class DuiHuanActivity extends BaseActivity implements View.OnClickListener, PullToRefreshSwipeMenuListView.IXListViewListener {

    private ImageView duihuan_back;
    private TextView duihuan_record;
    private TextView duihuan_name;
    private TextView duihuan_zuanshi;
    private CircleImageView duihuan_touxiang;
    private PullToRefreshSwipeMenuListView listView;
    private MyAdapter adapter;
    private ImageView blank;
    private SharedPreferencesUtils sp;
    private String qiniuUrl;

    /**
     * Request parameter map for the goods endpoint; it is cleared and refilled before every page
     * request, so no parameter carries over from the previous one.
     */
    Map<String, String> getGoodsMap = new HashMap<>();
    String goodsUrl = StartupUtil.getHost() + StartupUtil.getMallGoodsUrl();
    Map<String, String> getMyMap = new HashMap<>();
    String myInfoUrl = StartupUtil.getHost() + StartupUtil.getMyZuanshiUrl();
    /**
     * Image URL prefix and suffixes from the profile response; each one stays null until getData's
     * response has been parsed.
     */
    String qiniu_url;
    String user_endurl;
    String big_endurl;
    String small_endurl;
    /**
     * Parallel lists: index i in each list describes the same goods row, and id_list's size is the
     * row count. getGoodsData clears all five together and both loaders append to all five in the
     * same order.
     */
    List<String> id_list = new ArrayList<>();
    List<String> small_pic_list = new ArrayList<>();
    List<String> price_list = new ArrayList<>();
    List<String> market_price_list = new ArrayList<>();
    List<String> head_list = new ArrayList<>();

    private RequestManager requestManager;

    private Handler mHandler = new Handler();
    /**
     * Zero-based number of the last page requested; refresh resets it to 0, load-more raises it by
     * one before sending, and a failed load-more lowers it again.
     */
    int page = 0;
    /**
     * Shown only while the first page loads; both callbacks of getGoodsData dismiss it before
     * doing anything else.
     */
    private Dialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dui_huan);

        initTotalBar();

        requestManager = RequestManager.getInstance(this);
        progressDialog = new MyDialog(this,R.style.progress);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(true);
        sp = new SharedPreferencesUtils(this);
        qiniuUrl = sp.GetString("qiniu_url", "");


        // The views must be bound before the listeners are set and before either request goes out,
        // because both response callbacks write to these views. The two responses can arrive in
        // either order.
        initView();
        initViewClick();

        getData();
        getGoodsData();
    }

    private void initView() {
        duihuan_back = (ImageView) findViewById(R.id.duihuan_back);
        duihuan_record = (TextView) findViewById(R.id.duihuan_record);
        duihuan_name = (TextView) findViewById(R.id.duihuan_name);
        duihuan_zuanshi = (TextView) findViewById(R.id.duihuan_zuanshi);
        duihuan_touxiang = (CircleImageView) findViewById(R.id.duihuan_touxiang);
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.listview);
        blank = (ImageView) findViewById(R.id.blank);

        // The adapter is built here but not attached to the list yet; getData attaches it once the
        // profile response, or its failure, arrives.
        if (adapter == null)
            adapter = new MyAdapter();
        adapter.notifyDataSetChanged();

        // Enables both pull directions; the list then calls onRefresh and onLoadMore on this
        // activity.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
    }

    private void initViewClick() {
        duihuan_back.setOnClickListener(this);
        duihuan_record.setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DuiHuanActivity.this, GoodsDetailActivity.class);
                // position 0 is the pull-to-refresh header
                intent.putExtra("goods_id", id_list.get(position-1));
                // Passes the balance exactly as it is displayed. Before the profile response
                // arrives, this is whatever text the layout starts with.
                intent.putExtra("zuanshi", duihuan_zuanshi.getText().toString());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.duihuan_back:
                finish();
                break;

            case R.id.duihuan_record:
                Intent intent = new Intent(DuiHuanActivity.this,GoodsRecordActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Collapses both the header and footer indicators. Every request outcome that reaches this
     * method stops the spinners.
     */
    public void onLoadComplete() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void onRefresh() {
        // The indicators are stopped before the reload is sent, so during a refresh the progress
        // dialog from getGoodsData is the only visible spinner.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoadComplete();
                getGoodsData();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A new page is fetched only when the last position is on screen; otherwise the
                // footer indicator is just stopped. The count is the one the list's own adapter
                // reports at that moment.
                if (listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1)
                    getGoodsDataMore();
                else
                    onLoadComplete();
            }
        }, 2000);
    }

    private void getData(){
        getMyMap.clear();
        // Every request carries a fresh timestamp and the stored token; with no saved token, an
        // empty string is sent.
        getMyMap.put("timestamp", requestManager.getTimeStamp(this));
        getMyMap.put("token", sp.GetString("token",""));

        requestManager.request(getMyMap, myInfoUrl, new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The URL parts are read before the status check, so they are set even when
                    // status is not "true". A missing key throws JSONException, and the adapter is
                    // then attached in the catch below.
                    qiniu_url = jsonObject.getString("qiniu_url");
                    user_endurl = jsonObject.getString("user_endurl");
                    big_endurl = jsonObject.getString("big_endurl");
                    small_endurl = jsonObject.getString("small_endurl");
                    // The status field is compared as the string "true", not parsed as a boolean.
                    if(jsonObject.getString("status").equals("true")){
                        JSONObject data = jsonObject.getJSONObject("data");
                        duihuan_name.setText(data.getString("nickname"));
                        duihuan_zuanshi.setText(data.getString("coin_balance"));
                        // Avatar URL is prefix + head_pic + small-size suffix; for example prefix
                        // "P", head_pic "a.jpg" and suffix "S" give "Pa.jpgS".
                        PictureUtils.setWebPicture2ImageView(qiniu_url + data.getString("head_pic") + small_endurl, duihuan_touxiang);
                    }
                    // The adapter is attached here, after qiniu_url is set, so rows are not drawn
                    // with a null prefix. Goods that arrive earlier stay hidden until this point;
                    // if the profile cannot be read the adapter is attached anyway.
                    listView.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listView.setAdapter(adapter);
                }
            }

            @Override
            public void onFailure(String error) {
                // A failed profile request still attaches the adapter, so the goods list appears
                // even without the header data.
                listView.setAdapter(adapter);
            }
        });
    }


    private void getGoodsData(){
        // Refresh always starts over from the first page, so any pages appended by load-more are
        // dropped when the lists are cleared below.
        page = 0;
        getGoodsMap.clear();
        getGoodsMap.put("timestamp", requestManager.getTimeStamp(this));
        getGoodsMap.put("page", page+"");
        getGoodsMap.put("token", sp.GetString("token",""));
        progressDialog.show();
        requestManager.request(getGoodsMap, goodsUrl, new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                progressDialog.dismiss();
                // The lists are cleared before the status check, so a response whose status is not
                // "true" leaves an empty list and shows the blank image.
                id_list.clear();
                head_list.clear();
                price_list.clear();
                market_price_list.clear();
                small_pic_list.clear();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if(jsonObject.getString("status").equals("true")){
                        JSONArray data = jsonObject.getJSONArray("data");
                        for(int i=0;i<data.length();i++){
                            JSONObject temp = data.getJSONObject(i);
                            id_list.add(temp.getString("id"));
                            head_list.add(temp.getString("head"));
                            price_list.add(temp.getString("price"));
                            market_price_list.add(temp.getString("market_price"));
                            small_pic_list.add(temp.getString("small_pic"));
                        }
                    }
                    onLoadComplete();
                    adapter.notifyDataSetChanged();
                    // With no goods, the blank image is shown and pull-up is turned off, since no
                    // further page can follow. For example, "data": [] gives size 0, so blank is
                    // shown and load-more is disabled. Any goods turn both back.
                    if(id_list.size() == 0){
                        blank.setVisibility(View.VISIBLE);
                        listView.setPullLoadEnable(false);
                    } else {
                        blank.setVisibility(View.GONE);
                        listView.setPullLoadEnable(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                progressDialog.dismiss();
                onLoadComplete();
            }
        });
    }

    private void getGoodsDataMore(){
        // The page number rises before the request is sent; for example, after a refresh page goes
        // from 0 to 1, and "1" is what the server receives.
        page ++;
        getGoodsMap.clear();
        getGoodsMap.put("timestamp", requestManager.getTimeStamp(this));
        getGoodsMap.put("page", page+"");
        getGoodsMap.put("token", sp.GetString("token",""));

        requestManager.request(getGoodsMap, goodsUrl, new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if(jsonObject.getString("status").equals("true")){
                        JSONArray data = jsonObject.getJSONArray("data");
                        // New rows are appended after the existing ones rather than replacing
                        // them, so positions already on screen keep their goods.
                        for(int i=0;i<data.length();i++){
                            JSONObject temp = data.getJSONObject(i);
                            id_list.add(temp.getString("id"));
                            head_list.add(temp.getString("head"));
                            price_list.add(temp.getString("price"));
                            market_price_list.add(temp.getString("market_price"));
                            small_pic_list.add(temp.getString("small_pic"));
                        }
                    }
                    onLoadComplete();
                    adapter.notifyDataSetChanged();
                    // Pull-up stays enabled after any parsed response, including a page with no
                    // rows.
                    listView.setPullLoadEnable(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Stepping back means the next pull-up asks for the same page again. For
                    // example, a failed page 2 returns page to 1, and the retry sends 2.
                    page --;
                    onLoadComplete();
                }
            }

            @Override
            public void onFailure(String error) {
                page --;
                onLoadComplete();
            }
        });
    }


    /**
     * Row data comes straight from the activity's parallel lists, so the lists must stay the same
     * length; getCount uses id_list alone.
     */
    public class MyAdapter extends BaseAdapter {
        LayoutInflater inflater = getLayoutInflater();

        @Override
        public int getCount() {
            return  id_list.size();
        }

        @Override
        public Object getItem(int position) {
            return id_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, which is why the item click handler looks up the goods by
            // position instead of by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Standard holder reuse: the tag is set only when a row is inflated, and recycled rows
            // return the same holder from their tag.
            Holder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_goods, parent, false);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            }

            holder = (Holder) convertView.getTag();
            // Goods image URL is the profile's prefix plus small_pic, without the size suffix that
            // the avatar uses.
            PictureUtils.setWebPicture2ImageView(qiniu_url + small_pic_list.get(position), holder.list_good);
            holder.list_name.setText(head_list.get(position));
            holder.list_zuanshi.setText(price_list.get(position));
            // The market price gets a yuan sign and is struck through. The flag is OR'd onto the
            // existing paint flags, so other flags are kept, and repeating it on a recycled row
            // changes nothing.
            holder.list_price.setText("¥" + market_price_list.get(position));
            holder.list_price.getPaint().setFlags(holder.list_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            return convertView;
        }

    }

    /**
     * Caches the four child views of one list_goods row, so getView looks each one up only once.
     */
    class Holder {
        ImageView list_good;
        TextView list_name;
        TextView list_zuanshi;
        TextView list_price;

        public Holder(View view) {
            list_good = (ImageView) view.findViewById(R.id.list_good);
            list_name = (TextView) view.findViewById(R.id.list_name);
            list_zuanshi = (TextView) view.findViewById(R.id.list_zuanshi);
            list_price = (TextView) view.findViewById(R.id.list_price);
        }
    }

}
