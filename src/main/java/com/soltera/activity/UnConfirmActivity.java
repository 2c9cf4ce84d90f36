/*
 * Shows a pull-to-refresh list of missions waiting for confirmation, loaded page by page from a
 * server with a token read from shared preferences. Each row's data sits at the same index in ten
 * parallel string lists: list requests fill them, the adapter reads them by position, and
 * clearRows empties them together. Loading the first page (on create, on refresh, and after a
 * delete or a confirm) resets page to 0 and replaces the rows, while load-more increments page and
 * appends. Row actions confirm completion, open the dialer for the row's username, open
 * TaskActivity, or, on "0" rows, delete after a confirmation dialog.
 */
package com.soltera.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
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

import com.soltera.R;
import com.soltera.utils.ActionSheetDialog;
import com.soltera.utils.LogUtils;
import com.soltera.utils.MyDialog;
import com.soltera.utils.PictureUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.SharedPreferencesUtils;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.ToastUtil;
import com.soltera.widget.CircleImageView;
import com.soltera.widget.pulltorefreshswipelistview.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnConfirmActivity extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {
    /**
     * View type ids returned by getItemViewType. ListView needs them to fall in
     * 0..getViewTypeCount()-1, so with VIEW_TYPE 2 the values 0 and 1 are the only valid ones.
     */
    private final int TYPE_1 = 0;
    private final int TYPE_2 = 1;
    private final int VIEW_TYPE = 2;
    private LayoutInflater layoutInflater;
    private ImageView iv_back, blank;
    private PullToRefreshSwipeMenuListView listView;
    private SharedPreferencesUtils sp;
    private MyAdapter adapter;
    /**
     * One map serves both the first-page request and the load-more request, and each of them
     * clears it before filling it.
     */
    Map<String, String> getUnConfirmMap = new HashMap<String, String>();
    String getUnConfrimUrl = StartupUtil.getHost() + StartupUtil.getUnConfirmUrl();
    Map<String, String> getConfirmDoneMap = new HashMap<String, String>();
    String getConfrimDoneUrl = StartupUtil.getHost() + StartupUtil.getConfirmDoneUrl();
    /**
     * Parameter map for delete requests. grabMission clears and refills it on every call.
     */
    Map<String, String> map = new HashMap<String, String>();
    String my_delete_Url = StartupUtil.getHost() + StartupUtil.getMyDeleteUrl();
    /**
     * Page number sent with list requests. getUnConfirmData sets it to 0, load-more increments it,
     * and a load-more failure decrements it again.
     */
    int page = 0;//第几页
    /**
     * Parallel row lists: index k in each list describes row k. getCount reads only id_list, so
     * every list must keep the same length or binding reads past the end of a shorter one.
     */
    List<String> id_list = new ArrayList<String>();
    List<String> mission_describe_list = new ArrayList<String>();
    List<String> creat_time_list = new ArrayList<String>();
    List<String> mission_status_list = new ArrayList<String>();
    List<String> money_list = new ArrayList<String>();
    List<String> user_id_list = new ArrayList<String>();
    List<String> nickname_list = new ArrayList<String>();
    List<String> head_pic_list = new ArrayList<String>();
    List<String> wanted_or_can_list = new ArrayList<String>();
    private StartupUtil su;
    RequestManager requestManager;
    /**
     * Parts of the image URL that each list response overwrites. The adapter builds an avatar URL
     * as qiniu_url + head_pic + small_endurl.
     */
    String qiniu_url, big_endurl, middle_endurl, small_endurl;
    private Dialog progressDialog;
    /**
     * Runs the delayed refresh and load-more work from the list listener callbacks.
     */
    private Handler mHandler = new Handler();
    private View view1, view2;
    PopupWindow popupWindow, popupWindow1;
    /**
     * holder2 is bound for TYPE_1 rows and holder1 for TYPE_2 rows. Each getView call reassigns
     * them, so they only refer to the current row during that call.
     */
    Holder holder2, holder1;
    private TextView delete, phone_he, delete1;
    /**
     * Row index that the popup button handlers act on, for dialing and for deleting.
     */
    private int pos;
    List<String> username_list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: requestManager, sp and initView must all run before getUnConfirmData,
        // because its response callback uses the adapter, listView and blank. The progress dialog
        // stays up until the first response or failure dismisses it. Back cannot cancel it, but a
        // touch outside it can.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_un_confirm);
        initTotalBar();
        su = new StartupUtil();
        sp = new SharedPreferencesUtils(this);
        requestManager = RequestManager.getInstance(this);
        progressDialog = new MyDialog(UnConfirmActivity.this, R.style.progress);
        progressDialog.show();
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(true);
        initView();
        getUnConfirmData();
    }

    private void initView() {
        // Inflates the content views of the two popups and wires their buttons. It then attaches
        // the adapter while the lists are still empty, so the list starts with 0 rows. Pull-load
        // starts disabled and is turned on only once a response yields rows.
        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        view1 = layoutInflater.inflate(R.layout.pop_delete_dialog, null);
        phone_he = (TextView) view1.findViewById(R.id.phone_he);
        delete = (TextView) view1.findViewById(R.id.delete);
        view2 = layoutInflater.inflate(R.layout.pop_phone, null);
        delete1 = (TextView) view2.findViewById(R.id.delete);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        blank = (ImageView) findViewById(R.id.blank);
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.listview);

        if (adapter == null) {
            adapter = new MyAdapter();
        }
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        listView.setPullRefreshEnable(true);
        // 设置上拉加载是否可用
        listView.setPullLoadEnable(false);
        // 设置事件监听器
        listView.setXListViewListener(this);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        phone_he.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a tel: URI from the row's username value. ACTION_DIAL opens the dialer
                // with that number filled in and does not place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + username_list.get(pos)));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the popup before the delete confirmation dialog appears, so the two are
                // never shown together.
                popupWindow.dismiss();
                showConfirmDialog(pos);
            }
        });
        delete1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow1.dismiss();
                showConfirmDialog(pos);
            }
        });
    }

    public void onLoadComplete() {//这里是通知加载完成的方法
        // Stops both the refresh and the load-more indicators, whichever is active. Response
        // handlers call this as well as the delayed runnables, so a spinner always ends.
        LogUtils.showLog("1111111111");
        listView.stopRefresh();//停止刷新
        listView.stopLoadMore();//停止加载
    }

    @Override
    public void onRefresh() {//下拉刷新
        // After 1 second, stops the refresh indicator first and then reloads page 0. The spinner
        // therefore ends before the reply arrives rather than waiting for it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoadComplete();
                getUnConfirmData();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {//加载更多
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fetches the next page only when the last visible position is the adapter's last
                // index. For example, with a count of 12 it loads when position 11 is visible;
                // otherwise it just stops the indicator.
                if (listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1) {
                    onLoadComplete();
                    getUnConfirmDataMore();
                } else {
                    onLoadComplete();
                }
            }
        }, 2000);
    }

    /**
     * 展示删除选项
     */
    private void showConfirmDialog(final int position) {
        // Builds a cancel/confirm dialog for one row. The row index is captured as final, so
        // confirm deletes the row that was chosen when the dialog opened.
        View view = LayoutInflater.from(UnConfirmActivity.this).inflate(R.layout.dialog_delete, null);
        TextView cancel = (TextView) view.findViewById(R.id.dialog_confirm_cancel);
        TextView confirm = (TextView) view.findViewById(R.id.dialog_confirm_confirm);
        final Dialog dialog = new Dialog(UnConfirmActivity.this, R.style.dialog);
        dialog.setContentView(view);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the delete before closing the dialog. The reply then reloads the list
                // asynchronously.
                grabMission(position);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 删除任务
     */
    private void grabMission(final int position) {
        // Sends a delete for the mission at position. The server message is shown when the reply
        // is read, and the list reloads unless status is read as something other than "true".
        map.clear();
        // Delete parameters: a timestamp from RequestManager, the row's mission id, a fixed type
        // "creat" and the stored token, which defaults to an empty string when none is saved.
        map.put("timestamp", requestManager.getTimeStamp(UnConfirmActivity.this));
        map.put("mission_id", id_list.get(position));
        map.put("type", "creat");
        map.put("token", sp.GetString("token", ""));
        requestManager.request(map, my_delete_Url, new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws JSONException when "status" is missing. The catch below
                    // handles that case and still reloads the list.
                    if (jsonObject.getString("status").equals("true")) {
                        ToastUtil.showShort(UnConfirmActivity.this, jsonObject.getString("msg"));
                        getUnConfirmData();
                    } else {
                        ToastUtil.showShort(UnConfirmActivity.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    getUnConfirmData();
                }

            }

            @Override
            public void onFailure(String error) {
                ToastUtil.showShort(UnConfirmActivity.this, error);
                getUnConfirmData();
            }
        });
    }

    /**
     * 确认完成
     */
    private void getConfirmDone(final int position) {
        // Sends a confirm-done request for one row. The type depends on wanted_or_can: "0" sends
        // "xs", and any other value, such as "1", sends "wn". Only a status of "true" has an
        // effect; for any other status, a parse error or onFailure, nothing is shown to the user.
        getConfirmDoneMap.clear();
        getConfirmDoneMap.put("timestamp", requestManager.getTimeStamp(UnConfirmActivity.this));
        getConfirmDoneMap.put("token", sp.GetString("token", ""));
        if (wanted_or_can_list.get(position).equals("0")) {
            getConfirmDoneMap.put("type", "xs");
        } else {
            getConfirmDoneMap.put("type", "wn");
        }
        getConfirmDoneMap.put("mission_id", id_list.get(position));
        requestManager.request(getConfirmDoneMap, getConfrimDoneUrl, new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    if ("true".equals(status)) {
                        // money, taker_user_id and comment_id are all read with getString, so if
                        // any of them is missing it throws and EvaluateActivity does not open.
                        // Only mission_id is passed on to that screen.
                        JSONObject data_jsonObject = jsonObject.getJSONObject("data");
                        String money = data_jsonObject.getString("money");
                        String taker_user_id = data_jsonObject.getString("taker_user_id");
                        String comment_id = data_jsonObject.getString("comment_id");
                        Intent intent = new Intent(UnConfirmActivity.this, EvaluateActivity.class);
                        intent.putExtra("mission_id", id_list.get(position));
                        // Opens the evaluation screen and, in the same callback, reloads page 0,
                        // so the confirmed row is gone from the list on return if the server no
                        // longer lists it.
                        startActivity(intent);
                        getUnConfirmData();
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

    /**
     * Empties every row list together, so no list keeps rows the others lack.
     */
    private void clearRows() {
        id_list.clear();
        mission_describe_list.clear();
        creat_time_list.clear();
        mission_status_list.clear();
        money_list.clear();
        user_id_list.clear();
        nickname_list.clear();
        head_pic_list.clear();
        username_list.clear();
        wanted_or_can_list.clear();
    }

    /**
     * 获取待确认列表数据
     */
    private void getUnConfirmData() {
        // Resets page to 0 before building the request, so the next load-more asks for page 1.
        getUnConfirmMap.clear();
        page = 0;
        getUnConfirmMap.put("timestamp", requestManager.getTimeStamp(UnConfirmActivity.this));
        getUnConfirmMap.put("type", "list");
        getUnConfirmMap.put("page", page + "");
        getUnConfirmMap.put("token", sp.GetString("token", ""));
        requestManager.request(getUnConfirmMap, getUnConfrimUrl, new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                // Every reply dismisses the progress dialog. Only the first one dismisses the
                // dialog shown in onCreate.
                progressDialog.dismiss();
                // The rows are cleared before parsing, so a reply whose status is not "true"
                // leaves an empty list and shows the blank image.
                clearRows();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The image URL parts are read before status, so a response lacking any of
                    // them throws and leaves the list empty. Every list response overwrites
                    // them, and all rows share them.
                    qiniu_url = jsonObject.getString("qiniu_url");
                    big_endurl = jsonObject.getString("big_endurl");
                    middle_endurl = jsonObject.getString("middle_endurl");
                    small_endurl = jsonObject.getString("small_endurl");
                    String status = jsonObject.getString("status");
                    if ("true".equals(status)) {
                        JSONArray data_JSONArray = jsonObject.getJSONArray("data");
                        // Every item must carry all ten keys. If a key is missing, getString
                        // throws partway through the item, after some lists have already grown.
                        for (int k = 0; k < data_JSONArray.length(); k++) {
                            JSONObject temp_jsonObject = data_JSONArray.getJSONObject(k);
                            id_list.add(temp_jsonObject.getString("id"));
                            mission_describe_list.add(temp_jsonObject.getString("mission_describe"));
                            creat_time_list.add(temp_jsonObject.getString("creat_time"));
                            mission_status_list.add(temp_jsonObject.getString("mission_status"));
                            money_list.add(temp_jsonObject.getString("money"));
                            user_id_list.add(temp_jsonObject.getString("user_id"));
                            nickname_list.add(temp_jsonObject.getString("nickname"));
                            head_pic_list.add(temp_jsonObject.getString("head_pic"));
                            username_list.add(temp_jsonObject.getString("username"));
                            wanted_or_can_list.add(temp_jsonObject.getString("wanted_or_can"));
                        }
                    }
                    onLoadComplete();
                    adapter.notifyDataSetChanged();
                    listView.invalidate();
                    // An empty result shows the blank image and disables pull-load; otherwise it
                    // hides the image and enables pull-load. For example, a reply with 3 items
                    // leaves id_list at size 3, so pull-load is turned on.
                    if (id_list.size() == 0) {
                        blank.setVisibility(View.VISIBLE);
                        listView.setPullLoadEnable(false);
                    } else {
                        blank.setVisibility(View.GONE);
                        listView.setPullLoadEnable(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Needed to keep the lists the same length. For example, if item 4 has an id
                    // and mission_describe but no creat_time, id_list holds 5 entries while
                    // creat_time_list holds 4, and binding row 4 would fail. Clearing every list
                    // brings them back to 0.
                    clearRows();
                    onLoadComplete();
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFailure(String error) {
                // A failed request keeps the rows already shown; it only ends the spinners and
                // shows the error text.
                progressDialog.dismiss();
                onLoadComplete();
                ToastUtil.showShort(UnConfirmActivity.this, error);
            }
        });
    }

    /**
     * 上拉加载更多数据
     */
    private void getUnConfirmDataMore() {
        // Increments page before sending the request. After a refresh, page goes from 0 to 1, so
        // the request asks for the second page.
        getUnConfirmMap.clear();
        page++;
        getUnConfirmMap.put("timestamp", requestManager.getTimeStamp(UnConfirmActivity.this));
        getUnConfirmMap.put("type", "list");
        getUnConfirmMap.put("page", page + "");
        getUnConfirmMap.put("token", sp.GetString("token", ""));
        requestManager.request(getUnConfirmMap, getUnConfrimUrl, new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {

                // Rows are appended to the lists, not replaced. A "true" reply with an empty data
                // array leaves the list unchanged.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    qiniu_url = jsonObject.getString("qiniu_url");
                    big_endurl = jsonObject.getString("big_endurl");
                    middle_endurl = jsonObject.getString("middle_endurl");
                    small_endurl = jsonObject.getString("small_endurl");
                    String status = jsonObject.getString("status");
                    if ("true".equals(status)) {
                        JSONArray data_JSONArray = jsonObject.getJSONArray("data");
                        for (int k = 0; k < data_JSONArray.length(); k++) {
                            JSONObject temp_jsonObject = data_JSONArray.getJSONObject(k);
                            id_list.add(temp_jsonObject.getString("id"));
                            mission_describe_list.add(temp_jsonObject.getString("mission_describe"));
                            creat_time_list.add(temp_jsonObject.getString("creat_time"));
                            mission_status_list.add(temp_jsonObject.getString("mission_status"));
                            money_list.add(temp_jsonObject.getString("money"));
                            user_id_list.add(temp_jsonObject.getString("user_id"));
                            nickname_list.add(temp_jsonObject.getString("nickname"));
                            head_pic_list.add(temp_jsonObject.getString("head_pic"));
                            username_list.add(temp_jsonObject.getString("username"));
                            wanted_or_can_list.add(temp_jsonObject.getString("wanted_or_can"));
                        }
                    }
                    onLoadComplete();
                    adapter.notifyDataSetChanged();
                    listView.invalidate();
                    // Pull-load is re-enabled after every parsed reply, whatever the number of
                    // items received.
                    listView.setPullLoadEnable(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String error) {
                // Undoes the increment, so the next load-more asks for the same page again. For
                // example, a failure on page 2 sets page back to 1, and the next attempt sends 2
                // again.
                page--;
            }
        });
    }

    public class MyAdapter extends BaseAdapter {
        /**
         * Binds rows straight from the activity's parallel lists. The row count is id_list's size,
         * getItem returns the mission id string, and getItemId always returns 0.
         */
        LayoutInflater inflater = getLayoutInflater();

        @Override
        public int getCount() {
            return id_list.size();
        }

        @Override
        public Object getItem(int position) {
            return id_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            int p;
            // "0" rows use TYPE_2, whose layout is list_my_un_confirm_two and whose sheet also
            // offers delete. Any other value uses TYPE_1.
            if (wanted_or_can_list.get(position).equals("0")) {
                p = TYPE_2;
            } else {
                p = TYPE_1;
            }
            return p;
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            // ListView recycles views per view type, so a non-null convertView always comes from
            // the same layout, and its tag already holds a Holder for that layout.
            if (convertView == null) {
                switch (type) {
                    case TYPE_1:
                        convertView = inflater.inflate(R.layout.list_un_confirm, parent, false);
                        holder2 = new Holder(convertView);
                        convertView.setTag(holder2);
                        break;
                    case TYPE_2:
                        convertView = inflater.inflate(R.layout.list_my_un_confirm_two, parent, false);
                        holder1 = new Holder(convertView);
                        convertView.setTag(holder1);
                        break;
                }
            } else {
                switch (type) {
                    case TYPE_1:
                        holder2 = (Holder) convertView.getTag();
                        break;
                    case TYPE_2:
                        holder1 = (Holder) convertView.getTag();
                        break;
                }
            }
            switch (type) {
                case TYPE_1:
                    // Removes the first 5 characters and keeps the next 11. For example,
                    // "ABCDEFGHIJKLMNOPQRST" becomes "FGHIJKLMNOP". The string needs at least 16
                    // characters, or substring throws StringIndexOutOfBoundsException.
                    String time = creat_time_list.get(position);
                    time = time.substring(5);
                    time = time.substring(0, 11);
                    holder2.list_time.setText(time);
                    holder2.list_name.setText(nickname_list.get(position));
                    // Builds the avatar URL by plain concatenation: base URL, the row's head_pic,
                    // then the small-size suffix.
                    PictureUtils.setWebPicture2ImageView(qiniu_url + head_pic_list.get(position) + small_endurl, holder2.list_touxiang);
                    holder2.list_describe.setText(mission_describe_list.get(position));
                    holder2.list_money.setText(money_list.get(position) + "元");
                    LogUtils.showLog("1111111111" + mission_describe_list.get(position));
                    // Only status "1" changes the label. For other values the row shows the text
                    // and color its layout defines.
                    if (mission_status_list.get(position).equals("1")) {
                        holder2.list_status.setText("进行中");
                        holder2.list_status.setTextColor(getResources().getColor(R.color.text_status_1));//设置字体颜色
                    } else {
                        holder2.list_status.setText(holder2.status_text);
                        holder2.list_status.setTextColor(holder2.status_color);
                    }
                    // The listeners are set again on every bind, so a recycled view acts on its
                    // current position rather than the row it showed before.
                    holder2.list_confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getConfirmDone(position);
                        }
                    });
                    holder2.rl_drop.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens an action sheet with one item, which dials the row's username.
                            // TYPE_1 rows offer no delete here.
                            new ActionSheetDialog(UnConfirmActivity.this).builder().setCancelable(false)
                            .setBottomTextColor(true)
                            .setCanceledOnTouchOutside(true)
                            .addSheetItem("电话联系TA",
                             ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + username_list.get(position)));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            }).show();
                        }
                    });
                    holder2.list_describe.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The check only asks whether any row exists, not whether this
                            // position is still in range.
                            if (mission_describe_list.size() > 0) {
                                Intent intent = new Intent(UnConfirmActivity.this, TaskActivity.class);
                                intent.putExtra("mission_id", id_list.get(position));
                                intent.putExtra("user_id", user_id_list.get(position));
                                // Sends wanted_or_can as the literal string "false", whatever
                                // value the row holds.
                                intent.putExtra("wanted_or_can", "false");
                                startActivity(intent);
                            }
                        }
                    });
                    break;
                case TYPE_2:
                    // Same time trimming as for TYPE_1, with the same 16-character minimum. TYPE_2
                    // rows set no name or avatar.
                    String time1 = creat_time_list.get(position);
                    time1 = time1.substring(5);
                    time1 = time1.substring(0, 11);
                    holder1.list_time.setText(time1);
                    holder1.list_describe.setText(mission_describe_list.get(position));
                    holder1.list_money.setText(money_list.get(position) + "元");
                    LogUtils.showLog("1111111111" + mission_describe_list.get(position));
                    if (mission_status_list.get(position).equals("1")) {
                        holder1.list_status.setText("进行中");
                        holder1.list_status.setTextColor(getResources().getColor(R.color.text_status_1));//设置字体颜色
                    } else {
                        holder1.list_status.setText(holder1.status_text);
                        holder1.list_status.setTextColor(holder1.status_color);
                    }
                    holder1.list_confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getConfirmDone(position);
                        }
                    });
                    // The TYPE_2 sheet has two items: dial the username, and delete, which goes
                    // through showConfirmDialog and then grabMission.
                    holder1.rl_drop.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new ActionSheetDialog(UnConfirmActivity.this).builder().setCancelable(false)
                            .setBottomTextColor(true)
                            .setCanceledOnTouchOutside(true)
                            .addSheetItem("电话联系TA",
                             ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + username_list.get(position)));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            }).addSheetItem("删除任务", ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    showConfirmDialog(position);
                                }
                            }).show();
                        }
                    });
                    holder1.list_describe.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mission_describe_list.size() > 0) {
                                Intent intent = new Intent(UnConfirmActivity.this, TaskActivity.class);
                                intent.putExtra("mission_id", id_list.get(position));
                                intent.putExtra("user_id", user_id_list.get(position));
                                intent.putExtra("wanted_or_can", "false");
                                startActivity(intent);
                            }
                        }
                    });
                    break;
            }

            return convertView;
        }
    }

    class Holder {
        TextView list_time, list_status, list_describe, list_name, list_money, list_confirm;
        ImageView list_drop;
        RelativeLayout rl_drop;
        CircleImageView list_touxiang;
        CharSequence status_text;
        ColorStateList status_color;

        public Holder(View convertView) {
            // Looks up every child view once per inflated row. findViewById returns null for ids
            // that the layout does not contain.
            list_time = (TextView) convertView.findViewById(R.id.list_time);
            list_status = (TextView) convertView.findViewById(R.id.list_status);
            list_describe = (TextView) convertView.findViewById(R.id.list_describe);
            list_name = (TextView) convertView.findViewById(R.id.list_name);
            list_money = (TextView) convertView.findViewById(R.id.list_money);
            list_confirm = (TextView) convertView.findViewById(R.id.list_confirm);
            list_drop = (ImageView) convertView.findViewById(R.id.list_drop);
            rl_drop = (RelativeLayout) convertView.findViewById(R.id.rl_drop);
            list_touxiang = (CircleImageView) convertView.findViewById(R.id.list_touxiang);
            // Captured at inflation, before any bind has changed them, so these hold the layout's
            // own status text and color. The adapter restores them for status values other than
            // "1", which undoes a "进行中" label left over from a recycled row.
            status_text = list_status.getText();
            status_color = list_status.getTextColors();
        }
    }
}
