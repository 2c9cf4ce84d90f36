/*
 * Lists the users taking part in one mission, whose id arrives as the "mission_id" intent extra.
 * getUnConfirmData posts a timestamp, the mission id and the stored token to a URL built from
 * StartupUtil's host and getMulti_grab_user. It then refills eight parallel string lists from the
 * "data" array of the JSON reply, and MyAdapter reads one participant per index across those
 * lists. A progress dialog covers the first load, and pull-to-refresh runs the same request again
 * after a one-second delay. An empty result shows the blank image in place of rows.
 */
package com.soltera.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
 * 参与者列表
 */
public class ParticipateActivity extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {
    private PullToRefreshSwipeMenuListView listView;
    private MyAdapter adapter;
    private ImageView iv_back, blank;
    RequestManager requestManager;
    /**
     * Request parameters. The same map is reused for every request and cleared before each fill,
     * so no key from an earlier request survives.
     */
    Map<String, String> getUnConfirmMap = new HashMap<String, String>();
    /**
     * Built once, when the activity object is created, from StartupUtil's static getters.
     */
    String getUnConfrimUrl = StartupUtil.getHost() + StartupUtil.getMulti_grab_user();
    /**
     * Image URL parts taken from each reply. An avatar URL is qiniu_url + head_pic + big_endurl,
     * so "h/" + "a.jpg" + "-b" gives "h/a.jpg-b".
     */
    String qiniu_url, small_endurl, middle_endurl, big_endurl;
    /**
     * Parallel row lists: entry i of each list belongs to the same participant. They must keep
     * equal lengths, because getView indexes all of them with the same position.
     */
    List<String> creat_time_list = new ArrayList<>();
    List<String> age_list = new ArrayList<>();
    List<String> sex_list = new ArrayList<>();
    List<String> sign_list = new ArrayList<>();
    List<String> head_pic_list = new ArrayList<>();
    List<String> username_list = new ArrayList<>();
    List<String> id_list = new ArrayList<>();
    List<String> real_name_list = new ArrayList<>();
    /**
     * Main-thread handler that delays the refresh and load-more callbacks.
     */
    private Handler mHandler = new Handler();
    PopupWindow popupWindow;
    private SharedPreferencesUtils sp;
    private StartupUtil su;
    private String mission_id;
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_participate);
        initTotalBar();
        su = new StartupUtil();
        sp = new SharedPreferencesUtils(this);
        requestManager = RequestManager.getInstance(this);
        progressDialog = new MyDialog(this, R.style.progress);
        // Shown before the first request and dismissed when it answers or fails.
        progressDialog.show();
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(true);
        // Read once here and reused by every request, refreshes included.
        mission_id = getIntent().getStringExtra("mission_id");
        initView();
        getUnConfirmData();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        blank = (ImageView) findViewById(R.id.blank);
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.listview);
        if (adapter == null) {
            adapter = new MyAdapter();
        }
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * Called on each way a load can end: a successful reply, a failure, a parse error, and both
     * delayed runnables.
     */
    public void onLoadComplete() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void onRefresh() {
        // The indicators stop first and then a new request is sent. Its reply calls onLoadComplete
        // again and replaces all rows.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoadComplete();
                getUnConfirmData();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // No data is fetched here; the load-more indicator stops after 2000 ms.
                onLoadComplete();
            }
        }, 2000);
    }

    /**
     * Holds a row's child views and is stored on the row with setTag, so recycled rows skip
     * findViewById.
     */
    class Holder {
        TextView list_name, list_sign, list_age, list_time;
        ImageView list_sex, success_v;
        CircleImageView list_touxiang;
        RelativeLayout sex_bg;

        public Holder(View view) {
            list_name = (TextView) view.findViewById(R.id.list_name);
            list_sign = (TextView) view.findViewById(R.id.list_sign);
            list_age = (TextView) view.findViewById(R.id.list_age);
            list_time = (TextView) view.findViewById(R.id.list_time);
            list_sex = (ImageView) view.findViewById(R.id.list_sex);
            success_v = (ImageView) view.findViewById(R.id.success_v);
            list_touxiang = (CircleImageView) view.findViewById(R.id.list_touxiang);
            sex_bg = (RelativeLayout) view.findViewById(R.id.sex_bg);
        }
    }

    public class MyAdapter extends BaseAdapter {
        LayoutInflater inflater = getLayoutInflater();

        @Override
        public int getCount() {
            // The row count follows username_list alone. The other lists have to be at least as
            // long, or getView fails.
            if (username_list.size() > 0) {
                return username_list.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return username_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are not used, so every row reports 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a new row only when there is no recycled view; a reused view already
            // carries its Holder in the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_participate, parent, false);
                Holder holder = new Holder(convertView);
                convertView.setTag(holder);
            }
            Holder holder = (Holder) convertView.getTag();
            holder.list_name.setText(username_list.get(position));
            // An empty signature shows a fixed placeholder text in its place.
            if (sign_list.get(position).equals("")) {
                holder.list_sign.setText("没签名,注孤生");
            } else {
                holder.list_sign.setText(sign_list.get(position));
            }
            holder.list_age.setText(age_list.get(position) + "岁");
            holder.list_time.setText(creat_time_list.get(position));
            //头像
            PictureUtils.setWebPicture2ImageView(qiniu_url + head_pic_list.get(position) + big_endurl, holder.list_touxiang);
            // Only the value "1" selects the boy icon and background. Any other value gets the
            // girl ones.
            if (sex_list.get(position).equals("1")) {
                holder.list_sex.setImageResource(R.drawable.icon_boy);
                holder.sex_bg.setBackgroundResource(R.drawable.listview_sex_boy);
            } else {
                holder.list_sex.setImageResource(R.drawable.icon_girl);
                holder.sex_bg.setBackgroundResource(R.drawable.listview_sex_gril);
            }
            // A non-empty real_name shows the success_v badge. The else branch hides it again,
            // because a recycled row may still show it from an earlier participant.
            if (!real_name_list.get(position).equals("")) {
                holder.success_v.setVisibility(View.VISIBLE);
            } else {
                holder.success_v.setVisibility(View.GONE);
            }
            // A new listener is set on each bind, so the captured position matches the current
            // row. A tap opens HisFormationActivity with that participant's id as "user_id".
            holder.list_touxiang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ParticipateActivity.this, HisFormationActivity.class);
                    intent.putExtra("user_id", id_list.get(position));
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Empties every row list together, so no list keeps rows the others lack.
     */
    private void clearRows() {
        age_list.clear();
        creat_time_list.clear();
        sign_list.clear();
        sex_list.clear();
        head_pic_list.clear();
        username_list.clear();
        id_list.clear();
        real_name_list.clear();
    }

    private void getUnConfirmData() {
        // Cleared and refilled on each call, so every request, refreshes included, carries a fresh
        // timestamp.
        getUnConfirmMap.clear();
        getUnConfirmMap.put("timestamp", requestManager.getTimeStamp(ParticipateActivity.this));
        getUnConfirmMap.put("mission_id", mission_id);
        getUnConfirmMap.put("token", sp.GetString("token", ""));
        requestManager.request(getUnConfirmMap, getUnConfrimUrl, new RequestManager.RequestListener() {
            @Override
            public void onFailure(String msg) {
                // The dialog is dismissed on both outcomes. On failure the current rows stay as
                // they were and the message is shown as a toast.
                progressDialog.dismiss();
                onLoadComplete();
                Toast.makeText(ParticipateActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String result) {
                progressDialog.dismiss();
                // Rows are cleared before parsing, so a reply whose status is not "true" ends with
                // an empty list and the blank image.
                clearRows();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // These four keys are read before status is checked, so a reply missing any of
                    // them jumps straight to the catch block.
                    qiniu_url = jsonObject.getString("qiniu_url");
                    big_endurl = jsonObject.getString("big_endurl");
                    middle_endurl = jsonObject.getString("middle_endurl");
                    small_endurl = jsonObject.getString("small_endurl");
                    String status = jsonObject.getString("status");
                    if ("true".equals(status)) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        // Each element adds one value to every list, which keeps the lists
                        // aligned.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject temp = data.getJSONObject(i);
                            creat_time_list.add(temp.getString("add_time"));
                            age_list.add(temp.getString("age"));
                            sex_list.add(temp.getString("sex"));
                            sign_list.add(temp.getString("sign"));
                            head_pic_list.add(temp.getString("head_pic"));
                            username_list.add(temp.getString("nickname"));
                            id_list.add(temp.getString("id"));
                            real_name_list.add(temp.getString("real_name"));
                        }
                    }
                    onLoadComplete();
                    adapter.notifyDataSetChanged();
                    listView.invalidate();
                    // With no rows, load-more is turned off and the blank image is shown. With
                    // rows, load-more is enabled, though onLoadMore only stops its indicator.
                    if (username_list.size() == 0) {
                        blank.setVisibility(View.VISIBLE);
                        listView.setPullLoadEnable(false);
                    } else {
                        blank.setVisibility(View.GONE);
                        listView.setPullLoadEnable(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A row that fails partway through leaves the lists uneven. For example, if
                    // row 2 lacks "sign", creat_time_list, age_list and sex_list hold 2 entries
                    // while sign_list holds 1. Clearing again keeps getView from reading past the
                    // end of a shorter list.
                    clearRows();
                    onLoadComplete();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
