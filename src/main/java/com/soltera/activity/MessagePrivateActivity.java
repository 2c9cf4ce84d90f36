/*
 * Shows the user's private-message conversations in a swipe-to-delete, pull-to-refresh list and
 * keeps it in step with the server. getData clears beanList, posts the token and a timestamp, and
 * refills beanList from the response's "data" array, which SlideAdapter then renders row by row.
 * The list reloads on every onResume, on pull-to-refresh, and 500 ms after a "message_update"
 * broadcast while isVisible is true. A row tap opens MessageChatActivity, an avatar tap opens
 * HisFormationActivity, and the swipe menu's button deletes the conversation on the server and
 * then reloads the whole list.
 */
package com.soltera.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltera.R;
import com.soltera.bean.MessagePrivateBean;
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

/*
* 私信消息Activity */
public class MessagePrivateActivity extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {
    ImageView back;
    PullToRefreshSwipeMenuListView listView;
    private SlideAdapter mSlideAdapter;
    private Handler mHandler;
    SwipeMenuCreator creator;
    ImageView nothing_image;
    TextView nothing_text;
    Drawable male;
    Drawable female;
    Drawable male_backgroud;
    Drawable female_background;
    /**
     * Format pattern read from a string resource in initView; age_result holds the latest result
     * of formatting it and is overwritten for every bound row.
     */
    String age_origin;
    String age_result;
    private MyDialog progressDialog;
    /**
     * Set true in onCreate and false in onDestroy, so it covers the whole span between creation
     * and destruction, including paused time, not only on-screen time.
     */
    boolean isVisible;
    MessageUpdateReceiver receiver;
    /**
     * Single source of rows shared by getData (which clears and refills it), the adapter, the
     * click listeners and deleteItem.
     */
    List<MessagePrivateBean> beanList = new ArrayList<>();
    final String table_name = "message_private_table";
    List<Integer> idList = new ArrayList<>();
    /**
     * Appended after head_pic when building each avatar URL, giving qiniu_url + head_pic + this
     * suffix.
     */
    String middle_endurl = "?imageView2/1/w/70/h/70/interlace/1";
    String qiniu_url = "http://images.example/";
    /**
     * Reused request parameters for getData; the same keys are overwritten on each call rather
     * than building a new map.
     */
    Map<String, String> map = new HashMap<>();
    /**
     * Reused request parameters for deleteItem, kept apart from map so a delete request does not
     * overwrite the list request's keys.
     */
    Map<String, String> deleteMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_private);
        initTotalBar();
        isVisible = true;
        // Registered here and unregistered in onDestroy, so this pair must stay balanced or
        // unregisterReceiver throws for an unknown receiver.
        receiver = new MessageUpdateReceiver();
        IntentFilter intentFilter = new IntentFilter("message_update");
        registerReceiver(receiver, intentFilter);
        // Created before initView and before onResume, because getData shows this dialog on its
        // first run.
        progressDialog = new MyDialog(this, R.style.progress);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume also refreshes the list after returning from a chat or after
        // the screen was covered.
        getData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismissing before the window goes away avoids leaking a dialog window that is still
        // attached to a destroyed activity.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        isVisible = false;
        unregisterReceiver(receiver);
    }

    private void initView() {
        male = getResources().getDrawable(R.drawable.man);
        female = getResources().getDrawable(R.drawable.women);
        male_backgroud = getResources().getDrawable(R.drawable.male);
        female_background = getResources().getDrawable(R.drawable.female);
        age_origin = getResources().getString(R.string.message_private_age);
        nothing_image = (ImageView) findViewById(R.id.message_private_nothing_image);
        nothing_text = (TextView) findViewById(R.id.message_private_nothing_text);
        back = (ImageView) findViewById(R.id.activity_private_back);
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.activity_private_listview);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSlideAdapter = new SlideAdapter();
        listView.setAdapter(mSlideAdapter);
        // 设置可以下拉刷新
        listView.setPullRefreshEnable(true);
        // Load-more stays off until getData parses at least one row.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        // Bound to the main thread; onRefresh and onLoadMore post their delayed work on it.
        mHandler = new Handler();
        // 创建向左滑动Menu-
        creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // 创建侧滑删除menu
                SwipeMenuItem item1 = new SwipeMenuItem(getApplicationContext());
                // 删除
                item1.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
                // Converts 50 dp to pixels for the current screen density, so at density 2.0 the
                // delete button is 100 px wide.
                item1.setWidth(dp2px(50));
                item1.setTitle("删除");
                item1.setTitleSize(18);
                item1.setTitleColor(Color.WHITE);
                menu.addMenuItem(item1);
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnSwipeListener(new PullToRefreshSwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {

            }

            @Override
            public void onSwipeEnd(int position) {

            }
        });
        // 列表项点击
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MessagePrivateActivity.this, MessageChatActivity.class);
                // The click position is one greater than the beanList index, so position 1 reads
                // beanList[0].
                intent.putExtra("user_id", beanList.get(position - 1).getChat_with_user_id());
                intent.putExtra("nickname", beanList.get(position - 1).getNickname());
                startActivity(intent);
            }
        });
        // 侧滑删除点击
        listView.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // The menu's position is passed on as a beanList index as it is, with no offset
                // applied.
                deleteItem(position);
            }
        });
    }

    private void getData() {
        // Emptying the list and notifying first keeps the adapter's count matched to beanList
        // while the request is in flight; on failure the list stays empty.
        beanList.clear();
        mSlideAdapter.notifyDataSetChanged();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        // The dialog is shown only while the activity is neither finishing nor destroyed, since
        // showing a dialog on a dead window throws.
        if (isValidContext(this)) {
            progressDialog.show();
        }
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getget_private_msg(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                // The response may arrive after the activity has closed, so the dismissal is
                // guarded in the same way as the show.
                if (isValidContext(MessagePrivateActivity.this)) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Each row reads every field with getString, so a missing key throws
                    // JSONException and jumps to the catch block with only the rows parsed so far
                    // left in beanList.
                    if ("true".equals(jsonObject.getString("status"))) {
                        listView.setVisibility(View.VISIBLE);
                        nothing_image.setVisibility(View.GONE);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            MessagePrivateBean messagePrivateBean = new MessagePrivateBean();
                            messagePrivateBean.setType(jsonArray.getJSONObject(i).getString("type"));
                            messagePrivateBean.setNickname(jsonArray.getJSONObject(i).getString("nickname"));
                            messagePrivateBean.setAge(jsonArray.getJSONObject(i).getString("age"));
                            messagePrivateBean.setChat_with_user_id(jsonArray.getJSONObject(i).getString("chat_with_user_id"));
                            messagePrivateBean.setContent(jsonArray.getJSONObject(i).getString("content"));
                            messagePrivateBean.setHead_pic(jsonArray.getJSONObject(i).getString("head_pic"));
                            messagePrivateBean.setId(jsonArray.getJSONObject(i).getString("id"));
                            messagePrivateBean.setSend_time(jsonArray.getJSONObject(i).getString("send_time"));
                            messagePrivateBean.setSex(jsonArray.getJSONObject(i).getString("sex"));
                            beanList.add(messagePrivateBean);
                            // Load-more is enabled once a row has been parsed. If the data array
                            // is empty, load-more is left as it was.
                            listView.setPullLoadEnable(true);
                        }
                        // Stops the refresh header spinner before redrawing the newly filled list.
                        onLoadComplete();
                        mSlideAdapter.notifyDataSetChanged();

                    }
                    // status为false ,没有数据,显示空状态提示图,不让上拉加载
                    if ("false".equals(jsonObject.getString("status"))) {
                        // INVISIBLE rather than GONE keeps the list's layout space while the
                        // empty-state image is shown.
                        listView.setVisibility(View.INVISIBLE);
                        nothing_image.setVisibility(View.VISIBLE);
                        listView.setPullLoadEnable(false);
                        onLoadComplete();
                    }

                } catch (JSONException e) {
                    // On malformed JSON the indicators are still stopped and whatever rows were
                    // added before the failure are drawn.
                    e.printStackTrace();
                    onLoadComplete();
                    mSlideAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String error) {
                if (isValidContext(MessagePrivateActivity.this)) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                // beanList was already cleared in getData, so after a failed request the list
                // shows no rows and a toast shows the error text.
                onLoadComplete();
                mSlideAdapter.notifyDataSetChanged();
                Toast.makeText(MessagePrivateActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 点击删除时需要给出确认提示
    private void showDeleteConfirmDialog(final int position) {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View view = View.inflate(this, R.layout.dialog_confirm, null);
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

    private void deleteItem(int position) {
        deleteMap.put("timestamp", requestManager.getTimeStamp(this));
        // Deletion is keyed by the other user's id, so it removes the whole conversation with that
        // user; a position outside beanList throws IndexOutOfBoundsException.
        deleteMap.put("chat_with_user_id", beanList.get(position).getChat_with_user_id());
        deleteMap.put("token", sp.GetString("token", ""));
        requestManager.request(deleteMap, StartupUtil.getHost() + StartupUtil.getdel_preivte_msg(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // On success the list is reloaded from the server rather than edited locally,
                    // then the server's "msg" text is shown. Any other status gives no feedback.
                    if ("true".equals(jsonObject.getString("status"))) {
                        getData();
                        Toast.makeText(MessagePrivateActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Toast.makeText(MessagePrivateActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads beanList directly with no copy, so each change to beanList must be followed by
     * notifyDataSetChanged. getItemId returns the position itself.
     */
    class SlideAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return beanList.size();
        }

        @Override
        public MessagePrivateBean getItem(int position) {
            return beanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row view is inflated only when there is none to recycle. The ViewHolder
            // constructor stores itself as the view's tag, so the getTag call below works for both
            // new and recycled views.
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.message_private_list_item, null);
                holder = new ViewHolder(convertView);
            }
            holder = (ViewHolder) convertView.getTag();
            ImageLoader.getInstance().displayImage(qiniu_url + getItem(position).getHead_pic() + middle_endurl, holder.others_touxiang);
            holder.others_name.setText(getItem(position).getNickname());
            // String.format fills the resource pattern with the age text; with a pattern of "%s"
            // and age "25" the label reads "25".
            age_result = String.format(age_origin, getItem(position).getAge());
            holder.others_sex.setText(age_result);
            // 性别0为女，1为男
            if ("0".equals(getItem(position).getSex())) {
                holder.rl_sex.setBackground(female_background);
                holder.sex1.setImageResource(R.drawable.women);
            } else {
                holder.rl_sex.setBackground(male_backgroud);
                holder.sex1.setImageResource(R.drawable.man);
            }
            // The listener is set again on every bind, so a recycled row always opens the profile
            // for its current position.
            holder.others_touxiang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到查看他人信息界面
                    Intent intent = new Intent(MessagePrivateActivity.this, HisFormationActivity.class);
                    intent.putExtra("user_id", getItem(position).getChat_with_user_id());
                    startActivity(intent);
                }
            });
            // 消息类型type：0表示文本 1为图片
            if (getItem(position).getType().equals("0")) {
                holder.others_content.setText(getItem(position).getContent());
            } else {
                holder.others_content.setText("[图片]");
            }

            holder.date.setText(getItem(position).getSend_time());

            return convertView;
        }

        class ViewHolder {
            public CircleImageView others_touxiang;
            public TextView others_name;
            public TextView others_sex;
            public TextView date;
            public TextView others_content;
            public ImageView sex1;
            public RelativeLayout rl_sex;

            ViewHolder(View view) {
                others_touxiang = (CircleImageView) view.findViewById(R.id.message_private_item_touxiang);
                others_name = (TextView) view.findViewById(R.id.message_private_item_name);
                others_sex = (TextView) view.findViewById(R.id.message_private_item_sex);
                date = (TextView) view.findViewById(R.id.message_private_item_date);
                others_content = (TextView) view.findViewById(R.id.message_private_item_content);
                sex1 = (ImageView) view.findViewById(R.id.message_private_item_sex1);
                rl_sex = (RelativeLayout) view.findViewById(R.id.rl_sex);
                view.setTag(this);
            }

        }
    }

    /**
     * Stops both the pull-down header and the load-more footer, whichever one is active.
     */
    private void onLoadComplete() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void onRefresh() {
        // getData runs after a fixed delay of 1000 ms.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // No further data is requested; after 1000 ms the footer indicator is simply stopped.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoadComplete();
            }
        }, 1000);
    }

    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    // 接受消息更新广播
    class MessageUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 当前Activity处于可见状态时,延迟向服务器请求并刷新消息列表
            if (isVisible) {
                // A receiver registered with registerReceiver and no handler runs onReceive on the
                // main thread, so this Handler binds to the main looper and getData runs 500 ms
                // later on that thread.
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        getData();
                    }
                }.sendEmptyMessageDelayed(0, 500);
            }
        }
    }

    /**
     * Casts to Activity, so a Context that is not an Activity would throw ClassCastException;
     * every caller here passes this activity.
     */
    private boolean isValidContext(Context c) {
        Activity a = (Activity) c;
        return !a.isDestroyed() && !a.isFinishing();
    }
}
