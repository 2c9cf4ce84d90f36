/*
 * Loads a list of "like" notifications from the server, shows them in a pull-to-refresh list, and
 * lets the user swipe a row to delete it or tap parts of a row to open other screens. onCreate
 * registers a broadcast receiver and calls getData before initView runs, so getData checks whether
 * the adapter exists yet. getData clears beanList, requests the list again, and refills it from
 * the JSON reply; the adapter reads only beanList. Pull-to-refresh, a successful delete and an
 * incoming "message_update" broadcast all reload through getData. One shared map holds the
 * parameters for both the list request and the delete request.
 */
package com.soltera.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltera.R;
import com.soltera.bean.MessageLikeBean;
import com.soltera.utils.MyDialog;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;
import com.soltera.widget.CircleImageView;
import com.soltera.widget.pulltorefreshswipelistview.PullToRefreshSwipeMenuListView;
import com.soltera.widget.pulltorefreshswipelistview.SwipeMenu;
import com.soltera.widget.pulltorefreshswipelistview.SwipeMenuCreator;
import com.soltera.widget.pulltorefreshswipelistview.SwipeMenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageLikeActivity extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {
    /**
     * Holds the rows in server order; ListViewAdapter reads it directly, so every change must be
     * followed by notifyDataSetChanged.
     */
    List<MessageLikeBean> beanList = new ArrayList<MessageLikeBean>();
    PullToRefreshSwipeMenuListView listView;
    ListViewAdapter adapter;
    ImageView back;
    /**
     * Set true in onCreate and false in onDestroy; MessageUpdateReceiver ignores broadcasts while
     * it is false.
     */
    boolean isVisible;
    /**
     * Created in initView on the main thread, so the delayed refresh and load-more runnables run
     * on that thread.
     */
    private Handler mHandler;
    String qiniu_url, middle_endurl;
    /**
     * Shared by getData and deleteItem, and keys are never removed, so after a delete the like_id
     * entry is also sent with later list requests.
     */
    Map<String, String> map = new HashMap<>();
    final String table_name = "message_like_table";
    List<Integer> idList = new ArrayList<Integer>();
    MessageUpdateReceiver receiver;
    ImageView nothing_image;
    TextView nothing_text;
    /**
     * Both URLs are built once, when the activity instance is constructed.
     */
    String url = StartupUtil.getHost() + StartupUtil.getMsgLike();
    String deleteItemUrl = StartupUtil.getHost() + StartupUtil.getDeleItemteUrl();
    private MyDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_like);

        // 沉浸式状态栏
        initTotalBar();

        // 标识当前界面启动
        isVisible = true;
        qiniu_url = sp.GetString("qiniu_url", "");
        middle_endurl = sp.GetString("middle_endurl", "");

        // receiver部分
        receiver = new MessageUpdateReceiver();
        IntentFilter intentFilter = new IntentFilter("message_update");
        // Registered here and unregistered in onDestroy; the two calls must stay paired or the
        // receiver leaks.
        registerReceiver(receiver, intentFilter);

        progressDialog = new MyDialog(this, R.style.progress);

        // getData runs before initView, so the adapter is still null here; this is why getData
        // checks it for null.
        getData();
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so that the dialog window is not still
        // attached to the activity as it is torn down.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        isVisible = false;
        unregisterReceiver(receiver);
    }

    private void initView() {
        nothing_image = (ImageView) findViewById(R.id.message_like_nothing_image);
        nothing_text = (TextView) findViewById(R.id.message_like_nothing_text);
        back = (ImageView) findViewById(R.id.activity_like_back);
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.activity_like_listview);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageLikeActivity.this.finish();
            }
        });
        adapter = new ListViewAdapter();
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        // create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Every row gets the same menu with a single red delete item 50dp wide; no other item
            // is added.
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(50));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        listView.setMenuCreator(creator);

        listView.setOnSwipeListener(new PullToRefreshSwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });

        // set MenuItemClickListener
        listView.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
            // The menu has only one item, so index is not checked and any menu tap deletes the row
            // at position.
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu,
                                        int index) {
                deleteItem(position);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MessageLikeActivity.this, TaskActivity.class);
                // The tapped position is reduced by one before beanList is indexed, so position 1
                // opens element 0.
                intent.putExtra("mission_id", beanList.get(position - 1).getMission_id());
                intent.putExtra("user_id", beanList.get(position - 1).getClick_user_id());
                intent.putExtra("wanted_or_can", "false");
                startActivity(intent);
            }
        });

        mHandler = new Handler();
    }

    /**
     * Converts density-independent pixels to pixels using the screen density; for example, 50dp at
     * density 2.0 gives 100 px, and the cast truncates any fraction.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    private void getData() {
        // The list is emptied at once, so the old rows disappear while the new request is in
        // flight.
        beanList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // The timestamp and token are written again on each call, so every request carries current
        // values.
        map.put("timestamp", requestManager.getTimeStamp(MessageLikeActivity.this));
        map.put("token", sp.GetString("token", ""));
        // The dialog is only shown while the activity is neither finishing nor destroyed, because
        // showing it on a dead activity would fail.
        if (isValidContext(this)) {
            progressDialog.show();
        }
        requestManager.request(map, url, new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                if (isValidContext(MessageLikeActivity.this)) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // On "true", each object in data becomes one bean, appended in array order;
                    // three objects give three rows after notifyDataSetChanged.
                    if ("true".equals(jsonObject.getString("status"))) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            MessageLikeBean messageLikeBean = new MessageLikeBean();
                            messageLikeBean.setMy_nickname(jsonArray.getJSONObject(i).getString("my_nickname"));
                            messageLikeBean.setMy_comment(jsonArray.getJSONObject(i).getString("my_comment"));
                            messageLikeBean.setNickname(jsonArray.getJSONObject(i).getString("nickname"));
                            messageLikeBean.setDate_time(jsonArray.getJSONObject(i).getString("date_time"));
                            messageLikeBean.setHead_pic(jsonArray.getJSONObject(i).getString("head_pic"));
                            messageLikeBean.setClick_user_id(jsonArray.getJSONObject(i).getString("click_user_id"));
                            messageLikeBean.setLike_id(jsonArray.getJSONObject(i).getString("like_id"));
                            messageLikeBean.setMission_id(jsonArray.getJSONObject(i).getString("mission_id"));
                            beanList.add(messageLikeBean);
                        }
                        // Stops both the refresh and the load-more indicators, ending a pull that
                        // triggered this reload.
                        onLoadComplete();
                        adapter.notifyDataSetChanged();
                        listView.setVisibility(View.VISIBLE);
                        nothing_image.setVisibility(View.GONE);
                        listView.setPullLoadEnable(true);
                    }
                    // On "false", the empty-state image replaces the list and load-more is turned
                    // off; a status that is neither value leaves the screen as it was.
                    if ("false".equals(jsonObject.getString("status"))) {
                        listView.setVisibility(View.INVISIBLE);
                        nothing_image.setVisibility(View.VISIBLE);
                        listView.setPullLoadEnable(false);
                        onLoadComplete();
                    }
                } catch (JSONException e) {
                    // A missing key or malformed reply throws here, so the rest of the handler is
                    // skipped, including the adapter update and onLoadComplete.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                // The dialog and toast are only touched while the activity is still alive; the
                // list indicators are stopped either way.
                if (isValidContext(MessageLikeActivity.this)) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(MessageLikeActivity.this, error, Toast.LENGTH_SHORT).show();
                }
                onLoadComplete();
            }
        });
    }

    /**
     * Sends the like_id of the swiped row; the row leaves the list only when a later getData
     * returns without it.
     */
    private void deleteItem(int position) {
        map.put("timestamp", requestManager.getTimeStamp(MessageLikeActivity.this));
        // position is used here as given, without the minus-one shift applied in onItemClick.
        map.put("like_id", beanList.get(position).getLike_id());
        map.put("token", sp.GetString("token", ""));

        requestManager.request(map, deleteItemUrl, new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // On success the whole list is reloaded and the server's msg is shown; other
                    // statuses change nothing.
                    if ("true".equals(jsonObject.getString("status"))) {
                        getData();
                        Toast.makeText(MessageLikeActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed delete leaves the row in place and shows no message.
            @Override
            public void onFailure(String error) {

            }
        });
        // Runs as soon as request() returns, not after the server replies.
        adapter.notifyDataSetChanged();
    }

    /**
     * Called from every reply path of getData and from onLoadMore, so the pull indicators never
     * stay spinning after those calls.
     */
    private void onLoadComplete() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void onRefresh() {
        // The reload starts one second after the pull; getData's callbacks then stop the
        // indicator.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // No further data is requested; after two seconds the load-more indicator is simply
        // stopped.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoadComplete();
            }
        }, 2000);
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    class Holder {
        CircleImageView others_touxiang;
        TextView others_name;
        TextView date;
        TextView name;
        TextView content;
        TextView chat;

        public Holder(View v) {
            others_touxiang = (CircleImageView) v
                    .findViewById(R.id.message_like_item_others_touxiang);
            others_name = (TextView) v
                    .findViewById(R.id.message_like_item_others_name);
            date = (TextView) v.findViewById(R.id.message_like_item_date);
            name = (TextView) v.findViewById(R.id.message_like_item_name);
            content = (TextView) v.findViewById(R.id.message_like_item_content);
            chat = (TextView) v.findViewById(R.id.message_like_item_chat);
        }
    }

    /**
     * Adapter over beanList; item ids are positions, so an id changes whenever the list is
     * rebuilt.
     */
    class ListViewAdapter extends BaseAdapter {
        LayoutInflater inflater;

        public ListViewAdapter() {
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            return beanList.size();
        }

        @Override
        public MessageLikeBean getItem(int position) {
            return beanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A new row is inflated only when no recycled view is available; recycled views carry
            // their Holder in the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.message_like_list_item,
                        parent, false);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // 此处放数据
            String headPicUrl = StartupUtil.getQiniuUrl() + getItem(position).getHead_pic() + StartupUtil.getMiddleEndUrl();

            // The avatar URL is the StartupUtil prefix, the row's head_pic and the StartupUtil
            // suffix, joined in that order.
            ImageLoader.getInstance().displayImage(headPicUrl, holder.others_touxiang);

            holder.others_name.setText(getItem(position).getNickname());
            holder.date.setText(getItem(position).getDate_time());
            holder.content.setText(getItem(position).getMy_comment());
            holder.name.setText(getItem(position).getMy_nickname());
            // Listeners are attached again on every bind because recycled views may still hold
            // listeners for an earlier position.
            holder.chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //评论对话
                    Intent intent = new Intent(MessageLikeActivity.this, MessageChatActivity.class);
                    intent.putExtra("user_id", getItem(position).getClick_user_id());
                    intent.putExtra("nickname", getItem(position).getNickname());
                    startActivity(intent);
                }
            });
            holder.others_touxiang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //他人头像
                    Intent intent = new Intent(MessageLikeActivity.this, HisFormationActivity.class);
                    intent.putExtra("user_id", getItem(position).getClick_user_id());
                    startActivity(intent);
                }
            });

            return convertView;
        }

    }

    //判断界面是否存在
    private boolean isValidContext(Context c) {
        // The cast requires an Activity; every caller passes this activity. isDestroyed needs API
        // level 17 or higher.
        Activity a = (Activity) c;
        if (a.isDestroyed() || a.isFinishing()) {
            return false;
        } else {
            return true;
        }
    }

    // receiver，用于判断推送数据是否过来
    class MessageUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive after onDestroy has cleared isVisible are dropped.
            if (!isVisible) {
            } else {
                // The reload runs 500 ms after the broadcast, on the thread that delivered it,
                // which is the main thread for this registration.
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        getData();
                    }
                }.sendEmptyMessageDelayed(0, 500);
            }
        }
    }
}
