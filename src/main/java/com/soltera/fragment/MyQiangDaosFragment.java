/*
 * Shows the user's grabbed missions in a pull-to-refresh list and lets the user dial a mission's
 * contact number or delete a mission. getMissionData requests page 0 and refills nine parallel
 * lists, each indexed by row position. getMissionDataMore appends the next page to the same lists,
 * and MyAdapter draws row i by reading index i of every list. Loading starts from onResume through
 * lazyLoad, and runs again after a short delay on pull-to-refresh or load-more. A row tap opens an
 * action sheet; its delete item goes through a confirmation dialog to grabMission, which posts the
 * delete and reloads page 0 on success.
 */
package com.soltera.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.activity.TaskActivity;
import com.soltera.utils.ActionSheetDialog;
import com.soltera.utils.LogUtils;
import com.soltera.utils.MyDialog;
import com.soltera.utils.PictureUtils;
import com.soltera.utils.ProgressDialogUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.SharedPreferencesUtils;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.ToastUtil;
import com.soltera.widget.CircleImageView;
import com.soltera.widget.pulltorefreshswipelistview.PullToRefreshSwipeMenuListView;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the list's own refresh and load-more listener, and every network callback that
 * finishes a list request stops both indicators through onLoadComplete.
 */
public class MyQiangDaosFragment extends LazyLoadFragment implements PullToRefreshSwipeMenuListView.IXListViewListener {
    /**
     * Set true in onResume; lazyLoad fetches only once this flag and the inherited isVisible flag
     * are both true.
     */
    private boolean isPrepared = false;
    private PullToRefreshSwipeMenuListView listView;
    private MyAdapter adapter;
    LayoutInflater inflater;
    ProgressDialogUtils progressDialogUtils;
    private Dialog progressDialog;
    RequestManager requestManager;
    private SharedPreferencesUtils sp;
    private StartupUtil su;
    /**
     * Read from the fragment arguments and sent unchanged as the type parameter of every list
     * request, first page and later pages alike.
     */
    private String my_we_can;

    /**
     * Request parameters for list loads. The map is cleared and rebuilt before each request, so no
     * key from an earlier page survives into the next one.
     */
    Map<String, String> getMissionMap = new HashMap<>();
    String my_creat_Url = StartupUtil.getHost() + StartupUtil.getMyCreateUrl();
    /**
     * Separate parameter map for delete requests, so building a delete never overwrites the
     * parameters held in getMissionMap.
     */
    Map<String, String> map = new HashMap<>();
    String my_delete_Url = StartupUtil.getHost() + StartupUtil.getMyDeleteUrl();
    /**
     * Zero-based page index of the last list request. A full reload resets it to 0, load-more
     * increments it, and a failed load-more rolls it back.
     */
    int page = 0;
    private Handler mHandler = new Handler();
    private LayoutInflater layoutInflater;
    private View view1, view2;
    private TextView phone_he, delete, delete1;
    private ImageView blank;
    private int pos;
    private String type;

    /**
     * Nine parallel lists with one entry per mission, in server order. Every parse adds to all
     * nine together, so index i in each list describes the same row, and the adapter relies on
     * their sizes matching.
     */
    List<String> id_list = new ArrayList<>();
    List<String> mission_describe_list = new ArrayList<>();
    List<String> creat_time_list = new ArrayList<>();
    List<String> mission_status_list = new ArrayList<>();
    List<String> money_list = new ArrayList<>();
    List<String> user_id_list = new ArrayList<>();
    List<String> nickname_list = new ArrayList<>();
    List<String> head_pic_list = new ArrayList<>();
    List<String> username_list = new ArrayList<>();
    /**
     * Image URL parts taken from the latest full reload; a row's avatar URL is qiniu_url +
     * head_pic + small_endurl joined as plain strings.
     */
    String qiniu_url, big_endurl, middle_endurl, small_endurl;
    /**
     * Holder of the row the adapter bound most recently; it is overwritten on every getView call.
     */
    Holder holder;
    PopupWindow popupWindow, popupWindow1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status bar flag needs API 19 or later; the tint manager then paints the
        // area under the status bar with the title colour.
        if (Build.VERSION.SDK_INT >= 19) {
            //------------适配透明状态栏
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(getActivity());
            tintManager.setStatusBarTintColor(getResources().getColor(R.color.title_yellow));
            // enable status bar tint
            tintManager.setStatusBarTintEnabled(true);
        }
        su = new StartupUtil();
        sp = new SharedPreferencesUtils(getActivity());
        inflater = LayoutInflater.from(getActivity());
        // Progress dialog built once per fragment; the back key cannot cancel it, but a touch
        // outside it can.
        progressDialog = new MyDialog(getActivity(), R.style.progress);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(true);
        requestManager = RequestManager.getInstance(getActivity());
        // getArguments() must return a bundle here, otherwise this line throws before any request
        // is built.
        my_we_can = getArguments().getString("my_we_can");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_qiangdao_fragment, container, false);
        layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both popup layouts are inflated each time the view is created, and their text views are
        // kept in fields.
        view1 = layoutInflater.inflate(R.layout.pop_delete_dialog, null);
        phone_he = (TextView) view1.findViewById(R.id.phone_he);
        delete = (TextView) view1.findViewById(R.id.delete);
        view2 = layoutInflater.inflate(R.layout.pop_delete, null);
        delete1 = (TextView) view2.findViewById(R.id.delete);
        blank = (ImageView) view.findViewById(R.id.blank);
        listView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.listview);
        // The adapter is created only once, so after the view is recreated the list shows the rows
        // already loaded until the next fetch replaces them.
        if (adapter == null) {
            adapter = new MyAdapter();
        }
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Pull-to-refresh is on from the start, but load-more stays off until getMissionData has
        // found at least one row.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        return view;
    }

    /**
     * Show confirm delete dialog
     *
     * @param position
     */
    private void showConfirmDialog(final int position) {
        // Builds a new dialog on each call. Confirm passes the captured position to grabMission
        // and then dismisses; cancel only dismisses.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_delete, null);
        TextView cancel = ((TextView) v.findViewById(R.id.dialog_confirm_cancel));
        TextView confirm = ((TextView) v.findViewById(R.id.dialog_confirm_confirm));
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.setContentView(v);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                grabMission(position);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setting the flag here means every resume triggers a full reload whenever the fragment is
        // visible.
        isPrepared = true;
        lazyLoad();
    }


    @Override
    protected void lazyLoad() {
        if (!isPrepared || !isVisible) {
            return;
        }
        getMissionData();
    }

    public void onLoadComplete() {
        // Stops both the refresh and the load-more indicator, whichever one is running.
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void onRefresh() {
        // Waits one second before reloading from page 0, so the pull indicator is visible before
        // the request starts.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getMissionData();
            }
        }, 1000);

    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fetches the next page only when the last row is on screen. For example, with 10
                // rows getLastVisiblePosition must return 9; otherwise the indicator is simply
                // stopped.
                if (listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1) {
                    getMissionDataMore();
                } else {
                    onLoadComplete();
                }
            }
        }, 2000);
    }

    /**
     * 刪除我們搶的任務
     *
     * @param position
     */
    private void grabMission(final int position) {
        // Clearing first keeps no parameter from an earlier delete. The position indexes id_list
        // as it stands at the moment of the call.
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(getActivity()));
        map.put("mission_id", id_list.get(position));
        map.put("type", "grab");
        map.put("token", sp.GetString("token", ""));
        requestManager.request(map, my_delete_Url, new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The fragment may have been detached while the request ran; with no activity,
                    // neither the toast nor the reload happens.
                    if (getActivity() == null) {
                        return;
                    }
                    // On success the server message is shown and the list reloads from page 0, so
                    // the deleted row disappears and every row position is computed afresh.
                    if (jsonObject.getString("status").equals("true")) {
                        ToastUtil.showShort(getActivity(), jsonObject.getString("msg"));
                        getMissionData();
                    } else {
                        ToastUtil.showShort(getActivity(), jsonObject.getString("msg"));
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
     * 我搶的任務
     */
    private void getMissionData() {
        getMissionMap.clear();
        // A full reload always restarts at page 0, so later load-more calls continue from page 1.
        page = 0;
        getMissionMap.put("timestamp", requestManager.getTimeStamp(getActivity()));
        getMissionMap.put("type", my_we_can);
        getMissionMap.put("mission", "grab");
        getMissionMap.put("page", page + "");
        getMissionMap.put("token", sp.GetString("token", ""));
        requestManager.request(getMissionMap, my_creat_Url, new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                // Lists are emptied when the response arrives rather than when the request is
                // sent, so the old rows stay on screen during the request. They are emptied even
                // when status is not true or parsing throws.
                id_list.clear();
                mission_describe_list.clear();
                creat_time_list.clear();
                mission_status_list.clear();
                money_list.clear();
                user_id_list.clear();
                nickname_list.clear();
                head_pic_list.clear();
                username_list.clear();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The URL parts are read before status is checked, so a response missing any
                    // of them throws and lands in the catch with the lists already empty.
                    qiniu_url = jsonObject.getString("qiniu_url");
                    big_endurl = jsonObject.getString("big_endurl");
                    middle_endurl = jsonObject.getString("middle_endurl");
                    small_endurl = jsonObject.getString("small_endurl");
                    if ("true".equals(jsonObject.getString("status"))) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        // getString throws if a record lacks any of the nine keys; records parsed
                        // before it stay in the lists, and it and all later records are dropped.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject temp = data.getJSONObject(i);
                            id_list.add(temp.getString("id"));
                            mission_describe_list.add(temp.getString("mission_describe"));
                            creat_time_list.add(temp.getString("creat_time"));
                            mission_status_list.add(temp.getString("mission_status"));
                            money_list.add(temp.getString("money"));
                            user_id_list.add(temp.getString("user_id"));
                            nickname_list.add(temp.getString("nickname"));
                            head_pic_list.add(temp.getString("head_pic"));
                            username_list.add(temp.getString("username"));
                        }
                    }
                    onLoadComplete();
                    adapter.notifyDataSetChanged();
                    listView.invalidate();
                    // An empty result shows the blank image and disables load-more; a non-empty
                    // one hides the image and allows load-more.
                    if (id_list.size() == 0) {
                        blank.setVisibility(View.VISIBLE);
                        listView.setPullLoadEnable(false);
                    } else {
                        blank.setVisibility(View.GONE);
                        listView.setPullLoadEnable(true);
                    }
                } catch (JSONException e) {
                    // On a parse error the indicators stop and the list is redrawn from whatever
                    // the lists hold, while the blank image and the load-more setting keep their
                    // previous state.
                    e.printStackTrace();
                    onLoadComplete();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String error) {
                // The lists are left as they were on failure; the toast is skipped when the
                // fragment has no activity.
                onLoadComplete();
                if (getActivity() != null) ToastUtil.showShort(getActivity(), error);
            }
        });
    }

    private void getMissionDataMore() {
        // The page number is advanced before sending, and onFailure undoes it, so the next attempt
        // asks for the same page again.
        page++;
        getMissionMap.clear();
        getMissionMap.put("timestamp", requestManager.getTimeStamp(getActivity()));
        getMissionMap.put("type", my_we_can);getMissionMap.put("mission", "grab");
        getMissionMap.put("page", page + "");
        getMissionMap.put("token", sp.GetString("token", ""));
        requestManager.request(getMissionMap, my_creat_Url, new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // New records are appended after the existing rows, so the positions of rows
                    // already on screen keep pointing at the same missions.
                    if ("true".equals(jsonObject.getString("status"))) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject temp = data.getJSONObject(i);
                            id_list.add(temp.getString("id"));
                            mission_describe_list.add(temp.getString("mission_describe"));
                            creat_time_list.add(temp.getString("creat_time"));
                            mission_status_list.add(temp.getString("mission_status"));
                            money_list.add(temp.getString("money"));
                            user_id_list.add(temp.getString("user_id"));
                            nickname_list.add(temp.getString("nickname"));
                            head_pic_list.add(temp.getString("head_pic"));
                            username_list.add(temp.getString("username"));
                        }
                    }
                    onLoadComplete();
                    adapter.notifyDataSetChanged();
                    // Load-more stays enabled here even when the page brought no rows.
                    listView.setPullLoadEnable(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                // Rolls back the increment made before the request, so a retry asks for the same
                // page instead of skipping one.
                page--;
                onLoadComplete();
            }
        });
    }

    /**
     * Row count and items come from id_list, and getView reads the same position from the other
     * eight lists, so each of them must hold at least getCount() entries.
     */
    public class MyAdapter extends BaseAdapter {

        LayoutInflater inflater = getActivity().getLayoutInflater();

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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Views are recycled: a new row layout and Holder are created only when there is no
            // convertView, and the tag gives back the Holder on reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_my_qiangdao, parent, false);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            }
            holder = (Holder) convertView.getTag();
            // Drops the first five characters and keeps the next eleven; a value shaped like
            // YYYY-MM-DD hh:mm:ss becomes MM-DD hh:mm. The value needs at least 16 characters, or
            // substring throws.
            String time_ = creat_time_list.get(position).substring(5).substring(0, 11);
            holder.list_time.setText(time_);
            holder.list_name.setText(nickname_list.get(position));
            PictureUtils.setWebPicture2ImageView(qiniu_url + head_pic_list.get(position) + small_endurl, holder.list_touxiang);
            holder.list_describe.setText(mission_describe_list.get(position));
            // The amount is the server string with the yuan sign appended; it is not parsed as a
            // number.
            holder.list_money.setText(money_list.get(position) + "元");
            LogUtils.showLog("1111111111" + mission_describe_list.get(position));
            // Status 1 is shown in progress colour; every other value, including 3, gets the
            // completed text and colour.
            if (mission_status_list.get(position).equals("1")) {
                holder.list_status.setText("进行中");
                holder.list_status.setTextColor(getResources().getColor(R.color.text_status_1));
            } else {
                holder.list_status.setText("任务完成");
                holder.list_status.setTextColor(getResources().getColor(R.color.text_status_0));
            }
            // Listeners are set again on each bind so they capture this row's position, replacing
            // those left on a recycled view by the row it showed before.
            holder.rl_drop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows with status 3 get both a call item and a delete item; all other rows
                    // get only the call item.
                    if ("3".equals(mission_status_list.get(position))) {
                        new ActionSheetDialog(getActivity())
                                .builder()
                                .setCancelable(false)
                                .setBottomTextColor(true)
                                .setCanceledOnTouchOutside(true)
                                .addSheetItem("电话联系TA",
                                        ActionSheetDialog.SheetItemColor.Black,
                                        new ActionSheetDialog.OnSheetItemClickListener() {
                                            @Override
                                            public void onClick(int which) {
                                                // Status is checked again at tap time against the
                                                // list as it is then, because a reload may have
                                                // changed it after the sheet was opened.
                                                if ("3".equals(mission_status_list.get(position))) {
                                                    // ACTION_DIAL opens the dialer with the stored
                                                    // username as the number; the user still has to
                                                    // start the call.
                                                    Intent phone_he = new Intent(
                                                            Intent.ACTION_DIAL,
                                                            Uri.parse("tel:" + username_list.get(position)));
                                                    phone_he.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    startActivity(phone_he);
                                                }
                                            }
                                        }
                                )
                                .addSheetItem("删除任务",
                                        ActionSheetDialog.SheetItemColor.Black,
                                        new ActionSheetDialog.OnSheetItemClickListener() {
                                            @Override
                                            public void onClick(int which) {
                                                if ("3".equals(mission_status_list.get(position))) {
                                                    // Delete does not send at once; it opens the
                                                    // confirmation dialog, and only confirm there calls
                                                    // grabMission.
                                                    showConfirmDialog(position);
                                                }
                                            }
                                        }
                                )
                                .show();
                    } else {
                        new ActionSheetDialog(getActivity())
                                .builder()
                                .setCancelable(false)
                                .setBottomTextColor(true)
                                .setCanceledOnTouchOutside(true)
                                .addSheetItem("电话联系TA",
                                        ActionSheetDialog.SheetItemColor.Black,
                                        new ActionSheetDialog.OnSheetItemClickListener() {
                                            @Override
                                            public void onClick(int which) {
                                                Intent phone_he = new Intent(
                                                        Intent.ACTION_DIAL,
                                                        Uri.parse("tel:" + username_list.get(position)));
                                                phone_he.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(phone_he);
                                            }
                                        }
                                )
                                .show();
                    }
                }
            });
            //********点击查看任务信息

                holder.list_describe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtils.showLog("list_describe" + mission_describe_list.size());
                        // The detail screen receives this row's mission id and user id, plus
                        // wanted_or_can as the string "false". Nothing opens while the lists are
                        // empty.
                        if (mission_describe_list.size() > 0) {
                            Intent intent = new Intent(getActivity(), TaskActivity.class);
                            intent.putExtra("mission_id", id_list.get(position));
                            intent.putExtra("user_id", user_id_list.get(position));
                            intent.putExtra("wanted_or_can","false");
                            startActivity(intent);
                        }
                    }
                });
            return convertView;
        }
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById; the drop-down listener is
     * attached to rl_drop rather than to list_drop.
     */
    class Holder {
        TextView list_time;
        TextView list_status;
        TextView list_describe;
        TextView list_name;
        TextView list_money;
        ImageView list_drop;
        RelativeLayout rl_drop;
        CircleImageView list_touxiang;

        public Holder(View view) {
            list_time = (TextView) view.findViewById(R.id.list_time);
            list_status = (TextView) view.findViewById(R.id.list_status);
            list_describe = (TextView) view.findViewById(R.id.list_describe);
            list_name = (TextView) view.findViewById(R.id.list_name);
            list_money = (TextView) view.findViewById(R.id.list_money);
            list_drop = (ImageView) view.findViewById(R.id.list_drop);
            rl_drop = (RelativeLayout) view.findViewById(R.id.rl_drop);
            list_touxiang = (CircleImageView) view.findViewById(R.id.list_touxiang);
        }
    }
}
