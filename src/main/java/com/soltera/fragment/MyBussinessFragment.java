/*
 * Shows missions fetched from a server in a pull-to-refresh list, keeping each row as parallel
 * string lists that the adapter reads by position. Loading starts in onResume through lazyLoad, or
 * from a pull-down through onRefresh. Both paths call getMissionData, which resets page to 0 and
 * replaces every row. A pull-up calls getMissionDataMore, which asks for the next page and appends
 * to the lists. Tapping a row's drop area opens an action sheet whose items depend on the mission
 * status; deleting goes through a confirm dialog to grabMission, which posts to the delete URL and
 * reloads the first page on success.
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
import com.soltera.utils.ProgressDialogUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.SharedPreferencesUtils;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.ToastUtil;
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
 * Registers itself as the list's refresh and load listener, so onRefresh and onLoadMore below are
 * driven by the list's pull gestures.
 */
public class MyBussinessFragment extends LazyLoadFragment implements PullToRefreshSwipeMenuListView.IXListViewListener{

    // 布局
    private PullToRefreshSwipeMenuListView listView;
    /**
     * Created once in onCreateView and kept if the view is created again, so the same adapter goes
     * on reading the row lists.
     */
    private MyAdapter adapter;
    /**
     * Placeholder image, shown when the first page comes back with no rows.
     */
    private ImageView blank;
    private TextView delete,delete1;
    private TextView phone_he;
    private View view1,view2;
    /**
     * Shared by every getView call; each call points it at the holder of the row it is binding
     * before reading from it.
     */
    Holder holder;
    PopupWindow popupWindow1, popupWindow;
    LayoutInflater inflater;
    private LayoutInflater layoutInflater;
    private boolean isPrepared = false;
    // tools
    Map<String, String> getMissionMap = new HashMap<>();
    /**
     * Built once, when the fragment object is constructed, from StartupUtil's host and path
     * getters.
     */
    String my_creat_Url = StartupUtil.getHost() + StartupUtil.getMyCreateUrl();
    private StartupUtil su;
    Map<String, String> map = new HashMap<>();
    String my_delete_Url = StartupUtil.getHost() + StartupUtil.getMyDeleteUrl();
    /**
     * Zero-based index of the last page requested. A full reload resets it to 0, each load-more
     * adds one before sending, and a failed load-more takes it back, so a retry asks for the same
     * page.
     */
    int page = 0;
    /**
     * Runs the delayed refresh and load-more work posted by the list callbacks.
     */
    private Handler mHandler = new Handler();

    RequestManager requestManager;
    ProgressDialogUtils progressDialogUtils;
    private Dialog progressDialog;
    /**
     * The adapter reads all these lists with one position and takes its row count from id_list, so
     * the other lists must hold at least as many entries.
     */
    List<String> id_list = new ArrayList<>();
    List<String> mission_describe_list = new ArrayList<>();
    List<String> creat_time_list = new ArrayList<>();
    List<String> mission_status_list = new ArrayList<>();
    List<String> money_list = new ArrayList<>();
    List<String> nickname_list = new ArrayList<>();
    /**
     * Read by the dial action, which puts the value after "tel:".
     */
    List<String> username_list = new ArrayList<>();  // phone
    private SharedPreferencesUtils sp;
    /**
     * Taken from the fragment arguments in onCreate and sent as the type parameter of every list
     * request.
     */
    private String my_we_can;

    private int pos;

    private String type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From KitKat on, the status bar is made translucent and tinted with the title colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(getActivity());
            tintManager.setStatusBarTintColor(getResources().getColor(R.color.title_yellow));//通知栏所需颜色
            tintManager.setStatusBarTintEnabled(true);
        }
        su = new StartupUtil();
        sp  = new SharedPreferencesUtils(getActivity());
        inflater = LayoutInflater.from(getActivity());
        progressDialog = new MyDialog(getActivity(), R.style.progress);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(true);
        requestManager = RequestManager.getInstance(getActivity());
        // Needs an arguments bundle; if the fragment was created without one, getArguments returns
        // null and this line throws.
        my_we_can = getArguments().getString("my_we_can");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_bussiness_fragment, container, false);
        layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view1 = layoutInflater.inflate(R.layout.pop_delete_dialog, null);
        phone_he = (TextView) view1.findViewById(R.id.phone_he);
        delete = (TextView) view1.findViewById(R.id.delete);
        view2 = layoutInflater.inflate(R.layout.pop_delete, null);
        delete1 = (TextView) view2.findViewById(R.id.delete);
        blank = (ImageView) view.findViewById(R.id.blank);
        listView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.listview);
        // Reuses an adapter left from an earlier view, so rows already loaded are shown again at
        // once.
        if (adapter == null) {
            adapter = new MyAdapter();
        }
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setPullRefreshEnable(true);
        // Pull-up loading stays off until getMissionData receives at least one row.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        return view;
    }

    /**
     * Builds a two-button dialog for the row at position. Confirm runs grabMission for that row
     * before dismissing; cancel only dismisses.
     */
    private void showConfirmDialog(final int position){
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_delete, null);
        TextView cancel = (TextView)view.findViewById(R.id.dialog_confirm_cancel);
        TextView confirm = (TextView)view.findViewById(R.id.dialog_confirm_confirm);
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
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
                grabMission(position);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // isPrepared is set only here, so lazyLoad does nothing before the first resume. After
        // that, every resume while the inherited isVisible flag is set causes a full reload.
        isPrepared = true;
        lazyLoad();
    }


    @Override
    protected void lazyLoad() {
        if (!isPrepared || !isVisible) {
            return;
        }
        getMissionData();
        // The request is asynchronous, so this redraw only shows the current lists; the response
        // handler redraws again once the new rows arrive.
        adapter.notifyDataSetChanged();
    }

    /**
     * Ends both the pull-down and the pull-up indicators.
     */
    public void onLoadComplete() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void onRefresh() {
        // After one second the indicator stops and a full reload from page 0 begins; the rows
        // change only when its response arrives.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoadComplete();
                getMissionData();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Loads more only while the last row is on screen. For example, with 10 rows the
                // last visible position must be 9; otherwise only the indicator is stopped.
                if(listView.getLastVisiblePosition() == (listView.getAdapter().getCount() - 1)) {
                    onLoadComplete();
                    getMissionDataMore();
                } else {
                    onLoadComplete();
                }
            }
        }, 2000);
    }

    /**
     * Sends the id of the row at position, type "creat" and the stored token to the delete URL. A
     * "true" status reloads the first page, any other status shows the server's msg, and a network
     * failure is ignored.
     */
    private void grabMission(int position){
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(getActivity()));
        map.put("mission_id", id_list.get(position));
        map.put("type", "creat");
        map.put("token", sp.GetString("token", ""));
        requestManager.request(map, my_delete_Url, new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The response can arrive after the fragment has left its activity; returning
                    // here stops the toast and the reload from running without one.
                    if (getActivity() == null) {
                        return;
                    }
                    if (jsonObject.getString("status").equals("true")){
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
     * Empties every row list together, so no list keeps rows the others lack.
     */
    private void clearRows() {
        id_list.clear();
        mission_describe_list.clear();
        creat_time_list.clear();
        mission_status_list.clear();
        money_list.clear();
        nickname_list.clear();
        username_list.clear();
    }

    /**
     * Asks for page 0 and replaces every row with the response data.
     */
    private void getMissionData(){
        getMissionMap.clear();
        page = 0;
        getMissionMap.put("timestamp", requestManager.getTimeStamp(getActivity()));
        getMissionMap.put("type", my_we_can);
        getMissionMap.put("mission", "creat");
        getMissionMap.put("page", page + "");
        getMissionMap.put("token", sp.GetString("token", ""));
        requestManager.request(getMissionMap, my_creat_Url, new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                // Clearing before parsing means a response whose status is not "true" leaves the
                // list empty, and the placeholder is shown below.
                clearRows();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("true".equals(jsonObject.getString("status"))) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        LogUtils.showLog("    tttttttt   "+data.length());
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject temp = data.getJSONObject(i);
                            id_list.add(temp.getString("id"));
                            mission_describe_list.add(temp.getString("mission_describe"));
                            creat_time_list.add(temp.getString("creat_time"));
                            mission_status_list.add(temp.getString("mission_status"));
                            money_list.add(temp.getString("money"));
                            username_list.add(temp.getString("username"));
                        }
                    }
                    LogUtils.showLog("                 tttttttttttttttttttttt   "+id_list.size());
                    onLoadComplete();
                    adapter.notifyDataSetChanged();
                    // An empty first page shows the placeholder and turns pull-up off. Otherwise
                    // the placeholder is hidden and loading more is allowed.
                    if (id_list.size() == 0) {
                        blank.setVisibility(View.VISIBLE);
                        listView.setPullLoadEnable(false);
                    } else {
                        blank.setVisibility(View.GONE);
                        listView.setPullLoadEnable(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error part way through the array can leave some rows already added;
                    // clearing again drops them so a partial page is not shown.
                    clearRows();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    /**
     * Asks for the next page with the same parameters and appends its rows to the lists; nothing
     * already loaded is removed.
     */
    private void getMissionDataMore(){
        page++;
        getMissionMap.clear();
        getMissionMap.put("timestamp", requestManager.getTimeStamp(getActivity()));
        getMissionMap.put("type", my_we_can);
        getMissionMap.put("mission", "creat");
        getMissionMap.put("page", page + "");
        getMissionMap.put("token", sp.GetString("token", ""));
        requestManager.request(getMissionMap, my_creat_Url, new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("true".equals(jsonObject.getString("status"))) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject temp = data.getJSONObject(i);
                            id_list.add(temp.getString("id"));
                            mission_describe_list.add(temp.getString("mission_describe"));
                            creat_time_list.add(temp.getString("creat_time"));
                            mission_status_list.add(temp.getString("mission_status"));
                            money_list.add(temp.getString("money"));
                            nickname_list.add(temp.getString("nickname"));
                            username_list.add(temp.getString("username"));
                        }
                    }
                    onLoadComplete();
                    adapter.notifyDataSetChanged();
                    // Pull-up stays on even when the page had no rows.
                    listView.setPullLoadEnable(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                // Undoes the increment made before sending, so the next load-more asks for the
                // same page again.
                page--;
            }
        });
    }

    /**
     * Reads the fragment's row lists directly instead of holding its own copy, so any change to
     * those lists must be followed by notifyDataSetChanged.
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
            // Every row reports the same id, 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A holder is created and attached only for a newly inflated view; a recycled view
            // gives back its holder from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_my_bussiness, parent, false);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            }
            holder = (Holder) convertView.getTag();
            // Drops the first five characters, then keeps the next eleven, which are indices 5 to
            // 15. For example, "ABCDEFGHIJKLMNOPQ" becomes "FGHIJKLMNOP". A creat_time shorter
            // than 16 characters throws StringIndexOutOfBoundsException.
            String time_ = creat_time_list.get(position).substring(5).substring(0, 11);
            holder.list_time.setText(time_);
            holder.list_describe.setText(mission_describe_list.get(position));
            holder.list_money.setText(money_list.get(position) + "元");
            // Status "0" and "1" each get their own label and colour; every other value, including
            // unknown ones, gets the completed label.
            if (mission_status_list.get(position).equals("0")) {
                holder.list_status.setText("待抢单");
                holder.list_status.setTextColor(getResources().getColor(R.color.text_status_3));
            } else if (mission_status_list.get(position).equals("1")) {
                holder.list_status.setText("进行中");
                holder.list_status.setTextColor(getResources().getColor(R.color.text_status_1));
            } else {
                holder.list_status.setText("任务完成");
                holder.list_status.setTextColor(getResources().getColor(R.color.text_status_0));
            }

            // The listener is set again on every bind, so a recycled view acts on the position it
            // now shows.
            holder.rl_drop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Status "3" or "1" gives a sheet with two items: dial the row's username and
                    // delete the mission.
                    if ("3".equals(mission_status_list.get(position))||"1".equals(mission_status_list.get(position))){
                        new ActionSheetDialog(getActivity()).builder().setCancelable(false).setBottomTextColor(true).setCanceledOnTouchOutside(true).addSheetItem("电话联系TA",
                                ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                LogUtils.showLog("sername_list.size      " + username_list.size());
                                // ACTION_DIAL opens the dialer with the number filled in and
                                // leaves placing the call to the user.
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + username_list.get(position)));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        })
                                // 删除任务
                                .addSheetItem("删除任务",
                                        ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        showConfirmDialog(position);
                                    }
                                })
                                .show();
                    } else {
                        // Any other status gets a sheet with only the delete item.
                        new ActionSheetDialog(getActivity()).builder().setCancelable(false).setBottomTextColor(true).setCanceledOnTouchOutside(true).addSheetItem("删除任务",
                                ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // In this branch the status is neither "1" nor "3", so only status
                                // "0" reaches the confirm dialog. Status "2", for example, shows
                                // the item, but tapping it does nothing.
                                if ("0".equals(mission_status_list.get(position)) || "1".equals(mission_status_list.get(position))) {
                                    showConfirmDialog(position);
                                }
                            }
                        })
                                .show();
                    }
                }
            });

            holder.list_describe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.showLog("list_describe"+mission_describe_list.size());
                    // Opens TaskActivity for the row's mission, passing the stored user id and
                    // "true" as wanted_or_can.
                    if (mission_describe_list.size() > 0 ) {
                        Intent intent = new Intent(getActivity(), TaskActivity.class);
                        intent.putExtra("mission_id", id_list.get(position));
                        intent.putExtra("user_id", sp.GetString("id", ""));
                        intent.putExtra("wanted_or_can", "true");
                        startActivity(intent);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Holds one row's child views, so each inflated row looks them up only once.
     */
    class Holder {
        TextView list_time;
        TextView list_status;
        TextView list_describe;
        TextView list_money;
        ImageView list_drop;
        RelativeLayout rl_drop;

        public Holder(View view) {
            list_time = (TextView) view.findViewById(R.id.list_time);
            list_status = (TextView) view.findViewById(R.id.list_status);
            list_describe = (TextView) view.findViewById(R.id.list_describe);
            list_money = (TextView) view.findViewById(R.id.list_money);
            list_drop = (ImageView) view.findViewById(R.id.list_drop);
            rl_drop = (RelativeLayout) view.findViewById(R.id.rl_drop);
        }
    }

}
