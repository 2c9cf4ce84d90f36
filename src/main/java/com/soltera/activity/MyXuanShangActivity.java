/*
 * Shows a pull-to-refresh list of missions, either for the signed-in user or for another user when
 * a user_id extra arrives, with the bounty or sharing set chosen by the wanted_or_can extra.
 * getMissionData fetches page 0 and refills a set of parallel string lists, one per JSON field.
 * getMissionDataMore fetches the next page and appends to those same lists. ListAdapter reads
 * every list at the same index to bind a row, so all lists must grow and shrink together, and
 * mission_id_list sets the row count. Pull gestures reach onRefresh and onLoadMore, which post
 * those fetches on a Handler after a delay.
 */
package com.soltera.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.adapter.MyAdapter;
import com.soltera.utils.LogUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.SharedPreferencesUtils;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.TimeUtils;
import com.soltera.widget.CircleImageView;
import com.soltera.widget.HorizontalListView;
import com.soltera.widget.NoScrollGridAdapter;
import com.soltera.widget.NoScrollGridView;
import com.soltera.widget.pulltorefreshswipelistview.PullToRefreshSwipeMenuListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own back-button click listener and as the pull-to-refresh listener that initView
 * registers on the list.
 */
public class MyXuanShangActivity extends BaseActivity implements View.OnClickListener, PullToRefreshSwipeMenuListView.IXListViewListener {
    private ImageView his_back;
    private ImageView blank;
    private TextView his_title;
    private PullToRefreshSwipeMenuListView listView;
    /**
     * Main-thread handler, used only to delay the refresh and load-more fetches.
     */
    private Handler mHandler = new Handler();
    /**
     * Read from the launching intent and sent with every request; "0" picks the bounty titles and
     * any other value picks the sharing titles. It must be present, because initView calls equals
     * on it.
     */
    private String wanted_or_can;
    /**
     * Null when the user is viewing their own missions. When set, it is added to each request and
     * switches the title to the 他的 form.
     */
    private String user_id;

    ListAdapter adapter;
    LayoutInflater inflater;
    RequestManager requestManager;
    StartupUtil su;
    SharedPreferencesUtils sp;

    /**
     * Parallel lists: index i in each list holds one field of the i-th mission from the response's
     * data array, kept as the raw JSON string.
     */
    List<String> real_name_list = new ArrayList<>();
    List<String> grab_user_real_name_list = new ArrayList<>();
    List<String> mission_id_list = new ArrayList<>();
    List<String> describe_list = new ArrayList<>();
    List<String> pic_url_list = new ArrayList<>();
    List<String> address_list = new ArrayList<>();
    List<String> age_list = new ArrayList<>();
    List<String> grab_user_head_pic_list = new ArrayList<>();
    List<String> time_list = new ArrayList<>();
    List<String> money_list = new ArrayList<>();
    List<String> mission_status_list = new ArrayList<>();
    List<String> nick_name_list = new ArrayList<>();
    List<String> sex_list = new ArrayList<>();
    List<String> view_time_list = new ArrayList<>();
    List<String> head_pic_list = new ArrayList<>();
    List<String> user_id_list = new ArrayList<>();
    List<String> text_list = new ArrayList<>();
    List<String> mission_bg_color_list = new ArrayList<>();
    List<String> lat_list = new ArrayList<>();
    List<String> lng_list = new ArrayList<>();
    /**
     * getView reassigns this to the split comment avatar keys of the row it last bound; neither
     * network handler fills or clears it.
     */
    List<String> comment_pic_url_list_ = new ArrayList<>();
    List<String> comment_count_list = new ArrayList<>();
    List<String> comment_user_pic_list = new ArrayList<>();


    /**
     * Request parameters shared by the first-page and next-page requests, cleared and rebuilt
     * before every request.
     */
    Map<String, String> getMissionMap = new HashMap<>();
    Map<String, String> qiangdanMap = new HashMap<>();
    private int mPos;
    /**
     * URL prefix taken from the latest response. getView builds image URLs as qiniu_url + key +
     * suffix, using big_endurl for the poster avatar and small_endurl for grabber and comment
     * avatars.
     */
    String qiniu_url;
    ImageLoader imageLoader;
    String big_endurl;
    String small_endurl;
    String middle_endurl;
    String qiangdanUrl = StartupUtil.getHost() + StartupUtil.getQiangDan();
    /**
     * Index of the last requested page. It is 0 after a refresh, raised before each load-more
     * request and lowered again if that request fails.
     */
    int page = 0;
    /**
     * onCreate replaces these with options that also decode bitmaps as RGB_565.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .considerExifParams(true)
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_xuanshang);
        initTotalBar();
        su = new StartupUtil();
        sp = new SharedPreferencesUtils(this);
        inflater = LayoutInflater.from(this);
        requestManager = RequestManager.getInstance(this);
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // getMissionData sends both of these extras, so they are read before it runs.
        wanted_or_can = getIntent().getStringExtra("wanted_or_can");
        user_id = getIntent().getStringExtra("user_id");
        // The response handler uses adapter, blank and listView, which initView assigns.
        getMissionData();
        initView();
        initViewClick();
    }

    private void initView() {
        his_title = (TextView) findViewById(R.id.his_title);
        his_back = (ImageView) findViewById(R.id.his_back);
        blank = (ImageView) findViewById(R.id.blank);
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.listview);

        if (adapter == null) {
            adapter = new ListAdapter();
        }
        if (wanted_or_can.equals("0")) {
            his_title.setText("我的悬赏");
        } else {
            his_title.setText("我的分享");
        }
        // When viewing another user, this overrides the title chosen just above.
        if (user_id != null) his_title.setText(wanted_or_can.equals("0") ? "他的悬赏" : "他的分享");
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setPullRefreshEnable(true);
        // Load-more stays off until the first page arrives with at least one row.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // positions are shifted by one for the pull-to-refresh header
                Intent intent = new Intent(MyXuanShangActivity.this, TaskActivity.class);
                intent.putExtra("mission_id", mission_id_list.get(position - 1));
                intent.putExtra("user_id", user_id_list.get(position - 1));
                // The opened screen always receives the string "true" here, not this screen's own
                // wanted_or_can value.
                intent.putExtra("wanted_or_can", "true");
                startActivity(intent);
            }
        });
    }

    private void initViewClick() {
        his_back.setOnClickListener(this);

    }

    /**
     * Requests page 0 and replaces all list contents with the result. It runs at startup and again
     * on each pull-to-refresh.
     */
    private void getMissionData() {
        page = 0;
        getMissionMap.clear();
        getMissionMap.put("timestamp", requestManager.getTimeStamp(MyXuanShangActivity.this));
        getMissionMap.put("wanted_or_can", wanted_or_can);
        getMissionMap.put("page", page + "");
        // The token comes from SharedPreferences and is sent as an empty string when none is
        // stored.
        getMissionMap.put("token", sp.GetString("token", ""));
        // The user_id parameter is left out entirely when the user is viewing their own missions.
        if (user_id != null) getMissionMap.put("user_id", user_id);

        requestManager.request(getMissionMap, StartupUtil.getHost() + StartupUtil.getHisXuanshangUrl(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                // Clearing happens before parsing, so the new page replaces the old rows rather
                // than extending them. comment_pic_url_list_ is not in this set because getView
                // sets it.
                mission_id_list.clear();
                describe_list.clear();
                pic_url_list.clear();
                address_list.clear();
                age_list.clear();
                grab_user_head_pic_list.clear();
                time_list.clear();
                money_list.clear();
                mission_status_list.clear();
                nick_name_list.clear();
                sex_list.clear();
                view_time_list.clear();
                head_pic_list.clear();
                user_id_list.clear();
                text_list.clear();
                mission_bg_color_list.clear();
                comment_count_list.clear();
                comment_user_pic_list.clear();
                lat_list.clear();
                lng_list.clear();
                real_name_list.clear();
                grab_user_real_name_list.clear();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // These four keys are read before the status check. A missing key throws
                    // JSONException, which skips the rest of the handler; the catch then stops the
                    // refresh indicators and redraws the emptied list.
                    qiniu_url = jsonObject.getString("qiniu_url");
                    big_endurl = jsonObject.getString("big_endurl");
                    middle_endurl = jsonObject.getString("middle_endurl");
                    small_endurl = jsonObject.getString("small_endurl");
                    // The lists are filled only when status is exactly "true"; any other status
                    // leaves them empty, which shows the blank image below.
                    if ("true".equals(jsonObject.getString("status"))) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject temp = data.getJSONObject(i);
                            // Each mission adds one value to every list in the same pass, which
                            // keeps the indexes aligned for the adapter.
                            mission_id_list.add(temp.getString("id"));
                            describe_list.add(temp.getString("mission_describe"));
                            pic_url_list.add(temp.getString("pic_url"));
                            address_list.add(temp.getString("address"));
                            age_list.add(temp.getString("age"));
                            grab_user_head_pic_list.add(temp.getString("grab_user_head_pic"));
                            time_list.add(temp.getString("time"));
                            money_list.add(temp.getString("money"));
                            mission_status_list.add(temp.getString("mission_status"));
                            nick_name_list.add(temp.getString("nickname"));
                            sex_list.add(temp.getString("sex"));
                            view_time_list.add(temp.getString("viewtime"));
                            head_pic_list.add(temp.getString("head_pic"));
                            mission_bg_color_list.add(temp.getString("background_color"));
                            comment_user_pic_list.add(temp.getString("comment_user_head_pic"));
                            text_list.add(temp.getString("text"));
                            comment_count_list.add(temp.getString("comment_count"));
                            user_id_list.add(temp.getString("user_id"));
                            lat_list.add(temp.getString("lat"));
                            lng_list.add(temp.getString("lng"));
                            real_name_list.add(temp.getString("real_name"));
                            grab_user_real_name_list.add(temp.getString("grab_user_real_name"));
                        }
                    }
                    onLoadComplete();
                    adapter.notifyDataSetChanged();
                    // An empty first page shows the blank placeholder and disables load-more. A
                    // non-empty page hides the placeholder and enables load-more.
                    if (mission_id_list.size() == 0) {
                        blank.setVisibility(View.VISIBLE);
                        listView.setPullLoadEnable(false);
                    } else {
                        blank.setVisibility(View.GONE);
                        listView.setPullLoadEnable(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onLoadComplete();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String error) {
                // The lists are cleared only in onResponse, so after a failure the earlier rows
                // stay on screen.
                onLoadComplete();
                checkLoginStatus(error);
            }
        });
    }

    /**
     * Requests the next page and appends its rows after the existing ones, so positions already on
     * screen keep their data.
     */
    private void getMissionDataMore() {
        // page is raised before the request is built; the first load-more after a refresh goes
        // from 0 to 1.
        page++;
        getMissionMap.clear();
        getMissionMap.put("timestamp", requestManager.getTimeStamp(MyXuanShangActivity.this));
        getMissionMap.put("wanted_or_can", wanted_or_can);
        getMissionMap.put("page", page + "");
        getMissionMap.put("token", sp.GetString("token", ""));
        if (user_id != null) getMissionMap.put("user_id", user_id);

        requestManager.request(getMissionMap, StartupUtil.getHost() + StartupUtil.getHisXuanshangUrl(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Each page overwrites the prefix and suffixes, and getView applies the latest
                    // values to every row, older rows included.
                    qiniu_url = jsonObject.getString("qiniu_url");
                    big_endurl = jsonObject.getString("big_endurl");
                    middle_endurl = jsonObject.getString("middle_endurl");
                    small_endurl = jsonObject.getString("small_endurl");
                    if ("true".equals(jsonObject.getString("status"))) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject temp = data.getJSONObject(i);
                            mission_id_list.add(temp.getString("id"));
                            describe_list.add(temp.getString("mission_describe"));
                            pic_url_list.add(temp.getString("pic_url"));
                            address_list.add(temp.getString("address"));
                            age_list.add(temp.getString("age"));
                            grab_user_head_pic_list.add(temp.getString("grab_user_head_pic"));
                            time_list.add(temp.getString("time"));
                            money_list.add(temp.getString("money"));
                            mission_status_list.add(temp.getString("mission_status"));
                            nick_name_list.add(temp.getString("nickname"));
                            sex_list.add(temp.getString("sex"));
                            view_time_list.add(temp.getString("viewtime"));
                            head_pic_list.add(temp.getString("head_pic"));
                            mission_bg_color_list.add(temp.getString("background_color"));
                            comment_user_pic_list.add(temp.getString("comment_user_head_pic"));
                            text_list.add(temp.getString("text"));
                            comment_count_list.add(temp.getString("comment_count"));
                            user_id_list.add(temp.getString("user_id"));
                            lat_list.add(temp.getString("lat"));
                            lng_list.add(temp.getString("lng"));
                            real_name_list.add(temp.getString("real_name"));
                            grab_user_real_name_list.add(temp.getString("grab_user_real_name"));
                        }
                    }
                    onLoadComplete();
                    adapter.notifyDataSetChanged();
                    // Unlike the first page, a later page leaves load-more enabled even when it
                    // brings no rows.
                    listView.setPullLoadEnable(true);// 上拉 加载更多
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                // Undoing the increment makes the next load-more ask for the same page again.
                page--;
            }
        });
    }


    /**
     * Stops both the pull-down and pull-up indicators. The first-page request calls it after every
     * response, whether parsing succeeds or fails, and after a failure.
     */
    private void onLoadComplete() {
        listView.stopRefresh();// 下拉刷新
        listView.stopLoadMore();// 上拉 加载更多
    }

    @Override
    public void onRefresh() {
        // After a one-second delay, fetches page 0 again, which resets page and replaces all rows.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //调用获取数据的接口
                getMissionData();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // The check runs two seconds after the pull-up gesture.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // This compares against the list view's own adapter count. Only when its last row
                // is visible does it stop the indicator and fetch more; otherwise it only stops
                // the indicator.
                if (listView.getLastVisiblePosition() == listView.getAdapter()
                        .getCount() - 1) {
                    LogUtils.showLog("" + listView.getLastVisiblePosition());
                    onLoadComplete();
                    getMissionDataMore();
                } else {
                    onLoadComplete();
                }
            }
        }, 2000);
    }

    /**
     * Holds one row's child views so that each inflated view looks them up once, then reuses them
     * through its tag.
     */
    class Holder {
        CircleImageView bangbang_listview_touxiang;
        CircleImageView touxiang_success;
        TextView bangbang_listview_name;
        TextView bangbang_list_age;
        TextView bangbang_listview_location;
        TextView bangbang_listview_distance;
        TextView bangbang_listview_time;
        TextView bangbang_listview_content;
        TextView bangbang_listview_see;
        TextView bangbang_listview_money;
        TextView bangbang_listview_action;
        TextView bangbang_listview_comment;
        TextView tv_success;
        TextView list_see;
        ImageView success_v;
        ImageView bangbang_list_v1;
        TextView bangbang_listview_edit;
        ImageView bangbang_listview_sex;
        HorizontalListView horizontal_listView;
        RelativeLayout sex_bg;
        LinearLayout bangbang_listview_linearlayout1;
        NoScrollGridView bangbang_listview_linearlayout;

        public Holder(View view) {
            bangbang_listview_touxiang = (CircleImageView) view.findViewById(R.id.bangbang_listview_touxiang);
            touxiang_success = (CircleImageView) view.findViewById(R.id.touxiang_success);
            bangbang_listview_name = (TextView) view.findViewById(R.id.bangbang_listview_name);
            bangbang_list_age = (TextView) view.findViewById(R.id.bangbang_list_age);
            bangbang_listview_location = (TextView) view.findViewById(R.id.bangbang_listview_location);
            bangbang_listview_distance = (TextView) view.findViewById(R.id.bangbang_listview_distance);
            bangbang_listview_time = (TextView) view.findViewById(R.id.bangbang_listview_time);
            bangbang_listview_content = (TextView) view.findViewById(R.id.bangbang_listview_content);
            bangbang_listview_see = (TextView) view.findViewById(R.id.bangbang_listview_see);
            bangbang_listview_money = (TextView) view.findViewById(R.id.bangbang_listview_money);
            bangbang_listview_action = (TextView) view.findViewById(R.id.bangbang_listview_action);
            bangbang_listview_comment = (TextView) view.findViewById(R.id.bangbang_listview_comment);
            tv_success = (TextView) view.findViewById(R.id.tv_success);
            list_see = (TextView) view.findViewById(R.id.list_see);
            success_v = (ImageView) view.findViewById(R.id.success_v);
            bangbang_list_v1 = (ImageView) view.findViewById(R.id.bangbang_list_v1);
            bangbang_listview_edit = (TextView) view.findViewById(R.id.bangbang_listview_edit);
            bangbang_listview_sex = (ImageView) view.findViewById(R.id.bangbang_listview_sex);
            horizontal_listView = (HorizontalListView) view.findViewById(R.id.horizontal_listView);
            sex_bg = (RelativeLayout) view.findViewById(R.id.sex_bg);
            bangbang_listview_linearlayout1 = (LinearLayout) view.findViewById(R.id.bangbang_listview_linearlayout1);
            bangbang_listview_linearlayout = (NoScrollGridView) view.findViewById(R.id.bangbang_listview_linearlayout);
        }
    }


    /**
     * Binds rows from the parallel lists, reading the same index in every list for a given
     * position.
     */
    private class ListAdapter extends BaseAdapter {
        LayoutInflater inflater = getLayoutInflater();

        public ListAdapter() {
        }

        @Override
        public int getCount() {
            // mission_id_list alone sets the row count, so every other list read in getView must
            // be at least this long.
            return mission_id_list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the mission id string for the row.
            return mission_id_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A view is inflated only when no recycled view is passed. Otherwise the Holder stored
            // in its tag is reused, so the binding below must set every view state a row depends
            // on.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_item_xuanshang, parent, false);
                Holder holder = new Holder(convertView);
                convertView.setTag(holder);
            }
            Holder holder = (Holder) convertView.getTag();
            // The poster avatar URL is the prefix plus the head_pic key plus big_endurl.
            ImageLoader.getInstance().displayImage(qiniu_url + head_pic_list.get(position)+big_endurl, holder.bangbang_listview_touxiang, options);
            holder.bangbang_listview_content.setText(describe_list.get(position));
            holder.bangbang_listview_location.setText(address_list.get(position));
            holder.bangbang_list_age.setText(age_list.get(position) + "岁");
            holder.bangbang_listview_time.setText(TimeUtils.getCorrectTime(time_list.get(position)));
            // The device position comes from SharedPreferences. Both the stored values and the
            // row's lat and lng must be numeric strings, because parseDouble throws
            // NumberFormatException otherwise.
            Double lat1 = Double.parseDouble(sp.GetString("lat", ""));
            Double lng1 = Double.parseDouble(sp.GetString("lng", ""));
            Double lat2 = Double.parseDouble(lat_list.get(position));
            Double lng2 = Double.parseDouble(lng_list.get(position));
            // The result of gps2m is turned into a string and passed to getCorrectDistance for
            // display.
            holder.bangbang_listview_distance.setText(TimeUtils.getCorrectDistance(TimeUtils.gps2m(lat1, lng1, lat2, lng2) + ""));
            holder.bangbang_listview_money.setText(money_list.get(position));
            holder.bangbang_listview_name.setText(nick_name_list.get(position));
            holder.bangbang_listview_edit.setText(text_list.get(position));
            holder.bangbang_listview_comment.setText(comment_count_list.get(position));
            // Only "1" picks the boy icon and background; every other value picks the girl ones.
            if (sex_list.get(position).equals("1")) {
                holder.bangbang_listview_sex.setImageResource(R.drawable.icon_boy);
                holder.sex_bg.setBackgroundResource(R.drawable.listview_sex_boy);
            } else {
                holder.bangbang_listview_sex.setImageResource(R.drawable.icon_girl);
                holder.sex_bg.setBackgroundResource(R.drawable.listview_sex_gril);

            }
            // The picture field is a comma-separated list of keys. For example, "a.jpg,b.jpg"
            // gives two entries. An empty string splits into one empty entry, so the length check
            // below skips the whole grid block and the grid is hidden.
            final List<String> pic_url_list_ = Arrays.asList(pic_url_list.get(position).split(","));
            // Holds full URLs built as qiniu_url + key, with no size suffix. Both the grid adapter
            // and the picture viewer receive this list.
            final ArrayList<String> pic_list = new ArrayList<String>();
            if (pic_url_list_.get(0).length() > 0) {
                for (int i = 0; i < pic_url_list_.size(); i++) {
                    pic_list.add(qiniu_url + pic_url_list_.get(i));
                    // Each key sets the grid's visibility in turn, so the last key decides, and a
                    // trailing "null" key hides the grid.
                    if (pic_url_list_.get(i).equals("null")) {
                        holder.bangbang_listview_linearlayout.setVisibility(View.GONE);
                    } else {
                        holder.bangbang_listview_linearlayout.setVisibility(View.VISIBLE);

                    }
                    // The printed list must be longer than 6 characters: "[a.jpg]" is 7 and gets
                    // the grid adapter, while "[abc]" is 5 and hides the grid. A new adapter is
                    // set on each pass, and the last one is built after every key has gone into
                    // pic_list.
                    if (pic_url_list_.toString().length() > 6) {
                        holder.bangbang_listview_linearlayout.setAdapter(new NoScrollGridAdapter(MyXuanShangActivity.this, pic_list));
                    } else {
                        holder.bangbang_listview_linearlayout.setVisibility(View.GONE);
                    }
                }
                // Inside this listener, position is the tapped grid cell rather than the list row,
                // and it selects the starting picture in pic_list.
                holder.bangbang_listview_linearlayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        imageBrower(position,pic_list);
                    }
                });
            } else {
                holder.bangbang_listview_linearlayout.setVisibility(View.GONE);
            }
            // Comment avatar keys, split on commas the same way as the pictures. Each key becomes
            // qiniu_url + key + small_endurl in list_ for the horizontal strip.
            final List<String> comment_user_pic_list_ = Arrays.asList(comment_user_pic_list.get(position).split(","));
            comment_pic_url_list_ = comment_user_pic_list_;
            LogUtils.showLog("-------------->>" + comment_pic_url_list_.toString());
            List<String> list_ = new ArrayList<String>();
            if (comment_pic_url_list_.size() > 0) {
                for (int i = 0; i < comment_pic_url_list_.size(); i++) {
                    list_.add(qiniu_url + comment_pic_url_list_.get(i) + small_endurl);
                    if (comment_user_pic_list_.get(i).equals("null")) {
                    }
                }
            }
            // The same printed-length threshold as the picture grid: a single "null" entry prints
            // as "[null]", 6 characters, and gets an empty adapter.
            if (comment_pic_url_list_ != null && comment_pic_url_list_.toString().length() > 6) {
                LogUtils.showLog("----->>" + comment_pic_url_list_.toString().length());
                holder.horizontal_listView.setAdapter(new MyAdapter(MyXuanShangActivity.this, list_));
            } else {
                holder.horizontal_listView.setAdapter(new MyAdapter(MyXuanShangActivity.this, new ArrayList<String>()));
            }
            // A non-empty real_name shows the badge image next to the poster.
            if (!real_name_list.get(position).equals("")) {
                holder.bangbang_list_v1.setVisibility(View.VISIBLE);
            } else {
                holder.bangbang_list_v1.setVisibility(View.GONE);
            }
            // 查看 on a waiting row and list_see on a row in progress both list the mission's grabbers.
            View.OnClickListener grabbers = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyXuanShangActivity.this, ParticipateActivity.class);
                    intent.putExtra("mission_id", mission_id_list.get(position));
                    startActivity(intent);
                }
            };
            // Status "0": the row shows the 查看 link, which lists the grabbers. The grabber avatar,
            // success text, success badge and list_see are hidden, and the action label stays
            // enabled.
            if ("0".equals(mission_status_list.get(position))) {
                holder.bangbang_listview_linearlayout1.setBackgroundResource(R.drawable.login_button_selector);
                holder.bangbang_listview_action.setText("待抢单");
                holder.touxiang_success.setVisibility(View.GONE);
                holder.tv_success.setVisibility(View.GONE);
                holder.success_v.setVisibility(View.GONE);
                holder.list_see.setVisibility(View.GONE);
                holder.bangbang_listview_see.setOnClickListener(grabbers);
                holder.bangbang_listview_see.setVisibility(View.VISIBLE);
                holder.bangbang_listview_action.setEnabled(true);
            } else if ("1".equals(mission_status_list.get(position))) {
                holder.bangbang_listview_linearlayout1.setBackgroundResource(R.drawable.login_button_selector);
                holder.bangbang_listview_action.setText("进行中");
                holder.touxiang_success.setVisibility(View.VISIBLE);
                holder.tv_success.setVisibility(View.VISIBLE);
                holder.list_see.setVisibility(View.VISIBLE);
                holder.list_see.setOnClickListener(grabbers);
                if (!grab_user_real_name_list.get(position).equals("")) {
                    holder.success_v.setVisibility(View.VISIBLE);
                } else {
                    holder.success_v.setVisibility(View.GONE);
                }
                holder.bangbang_listview_see.setVisibility(View.GONE);
                holder.bangbang_listview_action.setEnabled(false);
                ImageLoader.getInstance().displayImage(qiniu_url + grab_user_head_pic_list.get(position) + small_endurl, holder.touxiang_success, options);
            } else if ("3".equals(mission_status_list.get(position))) {

                // Status "3": uses the gray background and the 已完成 label. Otherwise it sets up the
                // same grabber views as status "1".
                holder.bangbang_listview_linearlayout1.setBackgroundResource(R.drawable.action_status_bg_gray);
                holder.bangbang_listview_action.setText("已完成");
                holder.touxiang_success.setVisibility(View.VISIBLE);
                holder.tv_success.setVisibility(View.VISIBLE);
                if (!grab_user_real_name_list.get(position).equals("")) {
                    holder.success_v.setVisibility(View.VISIBLE);
                } else {
                    holder.success_v.setVisibility(View.GONE);
                }
                holder.bangbang_listview_see.setVisibility(View.GONE);
                holder.list_see.setVisibility(View.VISIBLE);
                holder.list_see.setOnClickListener(grabbers);
                holder.bangbang_listview_action.setEnabled(false);
                ImageLoader.getInstance().displayImage(qiniu_url + grab_user_head_pic_list.get(position) + small_endurl, holder.touxiang_success, options);
            }
            return convertView;
        }

    }

    /**
     * Opens ShowPicturesActivity on the tapped picture. index is 1-based and count is the list
     * size, both as strings, so tapping the second of three pictures sends "2" and "3". The URLs
     * already carry the qiniu_url prefix from getView, and an empty qiniu_url extra is sent.
     */
    protected void imageBrower(int position, ArrayList<String> urls2) {
        Intent intent = new Intent(MyXuanShangActivity.this, ShowPicturesActivity.class);
        intent.putStringArrayListExtra("url", urls2);
        intent.putExtra("index", position + 1 + "");
        intent.putExtra("count", urls2.size() + "");
        intent.putExtra("qiniu_url", "");
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is registered with this listener, and tapping it closes the screen.
        switch (v.getId()) {
            case R.id.his_back:
                finish();
                break;

        }
    }

}
