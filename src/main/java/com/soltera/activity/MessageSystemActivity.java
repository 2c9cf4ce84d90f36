/*
 * Shows the user's system messages in a pull-to-refresh list whose rows can be swiped to reveal a
 * delete button. getData posts the token and a timestamp to the system-message endpoint, rebuilds
 * beanList from the JSON reply and tells ListViewAdapter to redraw. deleteItem posts one message
 * id to the delete endpoint and on success calls getData again. The same reload runs from
 * onCreate, from a pull-down refresh after one second, and from a "message_update" broadcast after
 * half a second while isVisible is true. beanList is the one list shared by the adapter, the
 * parser and the delete path.
 */
package com.soltera.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltera.R;
import com.soltera.bean.MessageSystemBean;
import com.soltera.database.DbHelper;
import com.soltera.utils.LogUtils;
import com.soltera.utils.MyDialog;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;
import com.soltera.widget.pulltorefreshswipelistview.PullToRefreshSwipeMenuListView;
import com.soltera.widget.pulltorefreshswipelistview.SwipeMenu;
import com.soltera.widget.pulltorefreshswipelistview.SwipeMenuCreator;
import com.soltera.widget.pulltorefreshswipelistview.SwipeMenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息
 */
public class MessageSystemActivity extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener{

    PullToRefreshSwipeMenuListView listView;
    ListViewAdapter adapter;
    /**
     * Backing rows for ListViewAdapter, which keeps no copy. getData clears and refills this list,
     * and deleteItem reads the id at the swiped position from it, so its order must match the rows
     * on screen.
     */
    List<MessageSystemBean> beanList = new ArrayList();
    private MyDialog progressDialog;//进度条
    ImageView back;
    private Handler mHandler;
    ImageView nothing_image;
    TextView nothing_text;
    private SQLiteDatabase readableDatabase;
    private SQLiteDatabase writableDatabase;
    final String table_name = "message_system_table";
    List<Integer> idList = new ArrayList<>();

    MessageUpdateReceiver receiver;
    /**
     * True from onCreate until onDestroy; MessageUpdateReceiver schedules a reload only while it
     * is true.
     */
    boolean isVisible;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_system);
        initTotalBar();

        isVisible = true;

        readableDatabase = DbHelper.getReadableDB();
        writableDatabase = DbHelper.getWriteableDB();

        // Any broadcast with action "message_update" sent to this context triggers a delayed
        // reload. The same instance is passed to unregisterReceiver in onDestroy.
        receiver = new MessageUpdateReceiver();
        IntentFilter filter = new IntentFilter("message_update");
        registerReceiver(receiver, filter);

        // Built before getData runs, because getData shows this dialog as soon as it starts.
        progressDialog = new MyDialog(MessageSystemActivity.this,R.style.progress);
        initView();

        // Must come after initView, because getData calls adapter.notifyDataSetChanged and changes
        // listView and nothing_image, which stay null until initView assigns them.
        getData();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }
    /**
     * onReceive runs on the main thread for a receiver registered without a handler, so the
     * Handler created here binds to the main looper and getData runs there 500 ms later. Each
     * broadcast creates its own Handler and message, so three broadcasts within 500 ms cause three
     * reloads.
     */
    class MessageUpdateReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.showLog("receive the broadcast");
            if (isVisible){
                new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        getData();
                    }
                }.sendEmptyMessageDelayed(0, 500);
             }
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed while the activity window still exists, before super.onDestroy
        // tears the activity down.
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        super.onDestroy();
        isVisible = false;
        // Balances the registerReceiver call in onCreate; clearing isVisible first stops any
        // broadcast delivered before this point from scheduling a new reload.
        unregisterReceiver(receiver);
    }

    /**
     * Looks up the views, wires the back button and the adapter, and installs a swipe menu with
     * one delete entry. setXListViewListener(this) routes pull-down to onRefresh and pull-up to
     * onLoadMore.
     */
    private void initView() {
        nothing_image = (ImageView) findViewById(R.id.message_system_nothing_image);
        nothing_text = (TextView) findViewById(R.id.message_system_nothing_text);
        back = (ImageView) findViewById(R.id.activity_system_back);
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.activity_system_listview);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new ListViewAdapter();
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);//设置是否可以下拉 刷新
        listView.setPullLoadEnable(true);//设置是否可以上拉 加载
        listView.setXListViewListener(this);
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            // Runs for each row's menu and adds a single item, so menu index 0 is the delete
            // button. Its width is 50 dp passed through dp2px, which is 150 px on a density 3.0
            // screen.
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(50));
                //设置标题
                deleteItem.setTitle("删除");
                //设置标题大小
                deleteItem.setTitleSize(18);
                //设置标题颜色
                deleteItem.setTitleColor(Color.WHITE);
                // add to delete menu
                menu.addMenuItem(deleteItem);
            }
        };
// set creator
        listView.setMenuCreator(creator);
// step 2. listener item click event
        listView.setOnSwipeListener(new PullToRefreshSwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {

            }

            @Override
            public void onSwipeEnd(int position) {

            }
        });
        // The delete item is the only menu entry, so index is not checked. A tap deletes the row
        // at once through deleteItem, with no confirmation step.
        listView.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                deleteItem(position);
            }
        });

        // Created on the main thread during onCreate, so the runnables posted by onRefresh and
        // onLoadMore run on the UI thread and may touch views.
        mHandler = new Handler();


    }
    /**
     * Scales by the screen density and truncates the fraction: 50 dp at density 1.5 gives 75 px,
     * and at 2.625 gives 131 px (131.25 truncated).
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }


    /**
     * These maps are fields reused across requests. Each call overwrites the same keys, so map
     * only ever holds "timestamp" and "token", and deleteMap only "timestamp", "id" and "token".
     */
    Map<String,String> map = new HashMap<>();
    Map<String,String> deleteMap = new HashMap<>();
    /**
     * Replaces the whole list with the server's reply. The request holds no page or offset field,
     * and the reply replaces beanList rather than extending it.
     */
    private void getData() {

        // Emptying the list and notifying first removes the old rows at once, so nothing stale can
        // be swiped or deleted while the request is in flight.
        beanList.clear();
        adapter.notifyDataSetChanged();
        map.put("timestamp",requestManager.getTimeStamp(MessageSystemActivity.this));
        map.put("token",sp.GetString("token",""));
        // Android rejects showing a dialog whose activity is finishing or destroyed, so the dialog
        // is only shown while isValidContext holds.
        if (isValidContext(MessageSystemActivity.this)){
            progressDialog.show();
        }
        requestManager.request(map, StartupUtil.getHost()+StartupUtil.getget_system_msg(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                // Dismissing before parsing makes the dialog close on every outcome, including a
                // JSON error.
                if (isValidContext(MessageSystemActivity.this)){
                    if (progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    // Only the exact strings "true" and "false" are handled. Any other status
                    // dismisses the dialog but leaves the list, the empty image and the refresh
                    // indicators as they are.
                    if ("true".equals(status)) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Each element must carry all seven string keys, because getString throws
                        // JSONException on a missing key and control jumps to the catch block.
                        // Rows parsed before that point stay in beanList. Example: with three
                        // elements where the second lacks "head", one row is kept and shown.
                        for (int i = 0; i <jsonArray.length(); i++) {
                            LogUtils.showLog("kmldjksjfksjfksfj"+jsonArray.length());
                            MessageSystemBean bean = new MessageSystemBean();
                            bean.setId(jsonArray.getJSONObject(i).getString("id"));
                            bean.setHead(jsonArray.getJSONObject(i).getString("head"));
                            bean.setContent(jsonArray.getJSONObject(i).getString("content"));
                            bean.setSend_user_id(jsonArray.getJSONObject(i).getString("send_user_id"));
                            bean.setSend_time(jsonArray.getJSONObject(i).getString("send_time"));
                            bean.setType(jsonArray.getJSONObject(i).getString("type"));
                            bean.setIs_new(jsonArray.getJSONObject(i).getString("is_new"));
                            beanList.add(bean);
                        }

                        // These run once per response, so an empty "data" array still stops the
                        // indicators and redraws the adapter.
                        onLoadComplete();
                        adapter.notifyDataSetChanged();
                        listView.setPullLoadEnable(true);
                        listView.setVisibility(View.VISIBLE);
                        nothing_image.setVisibility(View.GONE);
                    }
                    // A "false" status hides the list, shows the empty image and turns off pull-up
                    // loading; the "true" branch turns pull-up loading back on.
                    if ("false".equals(status)){
                         listView.setVisibility(View.INVISIBLE);
                         nothing_image.setVisibility(View.VISIBLE);
                         listView.setPullLoadEnable(false);
                         onLoadComplete();
                    }

                }catch (JSONException e){
                    // A parse error still redraws the adapter with whatever rows were added and
                    // stops both indicators. The toast appears only while the activity is still
                    // alive.
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                    onLoadComplete();
                    if (isValidContext(MessageSystemActivity.this)){
                        Toast.makeText(MessageSystemActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // After a transport failure beanList stays empty from the clear at the top of getData.
            // The dialog, the indicators and the toast are handled only while the activity is
            // valid.
            @Override
            public void onFailure(String error) {
                if (isValidContext(MessageSystemActivity.this)){
                    if (progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    onLoadComplete();
                    Toast.makeText(MessageSystemActivity.this, error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Asks the server to delete the message at an adapter position, identified by its server id.
     * On a "true" status it reloads the full list with getData rather than removing the row
     * locally, then toasts the server's "msg". Any other status, a parse error or a failure leaves
     * the list unchanged and shows nothing.
     */
    private void deleteItem(final int position) {
        deleteMap.put("timestamp", requestManager.getTimeStamp(MessageSystemActivity.this));
        // The id is read before the request is sent, so a later reload that reorders beanList does
        // not change which message is deleted.
        deleteMap.put("id", beanList.get(position).getId());
        deleteMap.put("token", sp.GetString("token", ""));
        requestManager.request(deleteMap, StartupUtil.getHost() + StartupUtil.getdel_system_msg(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    LogUtils.showLog("zahnsgaskdhaskfhasjkcbajk进入请求数据");
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    if ("true".equals(status)) {
                        LogUtils.showLog("zahnsgaskdhaskfhasjkcbajk进入请求数据状态成功");
                         // getData starts before "msg" is read. If that key is missing, the reload
                         // still happens and only the toast is lost to the JSONException.
                         getData();
                        Toast.makeText(MessageSystemActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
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
     * Builds a confirm dialog for one row. Confirm calls deleteItem for that position and then
     * dismisses; cancel only dismisses.
     */
    private void showDeleteConfirmDialog(final int position) {
        final Dialog dialog = new Dialog(MessageSystemActivity.this,R.style.dialog);

        View view = View.inflate(MessageSystemActivity.this,R.layout.dialog_confirm,null);

        TextView title = (TextView) view.findViewById(R.id.dialog_confirm_title);
        TextView cancel = (TextView) view.findViewById(R.id.dialog_confirm_cancel);
        TextView confirm = (TextView) view.findViewById(R.id.dialog_confirm_confirm);


        title.setText("确定要删除该条消息吗?");

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // deleteItem is only asynchronous request setup, so dismissing after it closes the dialog
        // without waiting for the server.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteItem(position);
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();

    }

    /**
     * Stops both the pull-down and the pull-up indicators. The getData outcomes and onLoadMore
     * call it so the spinners end.
     */
    private void onLoadComplete() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /**
     * Waits one second on mHandler, then reloads the full list. getData's response handling stops
     * the pull-down indicator.
     */
    @Override
    public void onRefresh() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }, 1000);
    }

    /**
     * Fetches nothing: after two seconds it only stops the indicators, so pulling up leaves
     * beanList unchanged.
     */
    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoadComplete();
            }
        }, 2000);
    }

    /**
     * Reads straight from beanList, so any change to that list must be followed by
     * notifyDataSetChanged before the ListView next lays out. Otherwise the ListView detects the
     * count mismatch and throws.
     */
    class ListViewAdapter extends BaseAdapter{

         LayoutInflater inflater = getLayoutInflater();
        public ListViewAdapter(){

        }
        @Override
        public int getCount() {
            return beanList.size();
        }

        @Override
        public MessageSystemBean getItem(int position) {
            return beanList.get(position);
        }

        /**
         * Row ids are just positions, so they shift when rows are removed or reordered.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder ;
            // A row is inflated only when the list offers no recycled view; otherwise the
            // ViewHolder stored in the tag is reused. That is why the icon and both texts are set
            // on every call: a recycled row would otherwise keep the previous message's values.
            if (convertView == null){
                convertView = inflater.inflate(R.layout.message_system_list_item,parent,false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            // Type "0" selects the task1 icon, "1" the system icon, and any other value other1.
            // Types come from getString in getData, so they are never null here.
            LogUtils.showLog(getItem(position).getType() + "       111111111");
            //按消息类型显示本地图标
            if (getItem(position).getType().equals("0")){
                holder.icon.setBackgroundResource(R.drawable.task1);
            }else if(getItem(position).getType().equals("1")){
                holder.icon.setBackgroundResource(R.drawable.system);
            }else {  //其它消息
                holder.icon.setBackgroundResource(R.drawable.other1);
            }
            holder.title.setText(getItem(position).getHead());
            holder.content.setText(getItem(position).getContent());
            return convertView;
        }
    }
    /**
     * Caches the three row views so getView skips findViewById on recycled rows.
     */
    class ViewHolder {
        private TextView title;
        private TextView content;
        private ImageView icon;

        public ViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.message_system_item_title);
            content = (TextView) view.findViewById(R.id.message_system_item_content);
            icon = (ImageView) view.findViewById(R.id.message_system_item_icon);
        }



    }

    /**
     * Casts the context, so it must be given an Activity. Returns true only while that activity is
     * neither finishing nor destroyed; Activity.isDestroyed exists from API 17.
     */
    private boolean isValidContext(Context c) {
        Activity a = (Activity) c;
        return !(a.isDestroyed() || a.isFinishing());
    }

}
