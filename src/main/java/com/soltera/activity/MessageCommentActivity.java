/*
 * Shows one of four message lists, picked by the "status" string extra, in a pull-to-refresh list.
 * onCreate reads the extra, and initView sets the title and starts the matching fetch. Each fetch
 * clears beanList, posts the shared map (timestamp, token, page 0) to its own endpoint, and fills
 * beanList with MessageCommentBean entries from the response's "data" array. ListViewAdapter draws
 * beanList and also branches on status, so status must stay the same for the activity's life.
 * Pull-to-refresh re-runs the same fetch after one second; load-more only stops the footer after
 * one second.
 */
package com.soltera.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltera.R;
import com.soltera.bean.MessageCommentBean;
import com.soltera.utils.MyDialog;
import com.soltera.utils.PictureUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.TimeUtils;
import com.soltera.widget.CircleImageView;
import com.soltera.widget.pulltorefreshswipelistview.PullToRefreshSwipeMenuListView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCommentActivity extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {
    /**
     * Backing list for ListViewAdapter. Every fetch clears it first and then appends the parsed
     * items, so a refresh replaces the contents rather than adding to them.
     */
    List<MessageCommentBean> beanList = new ArrayList<>();
    List<Integer> idList = new ArrayList<>();
    String url = StartupUtil.getHost() + StartupUtil.getMsgComment();
    /**
     * One request map reused by all four fetches. Each fetch overwrites the same three keys
     * (timestamp, token, page), so no key from an earlier request is left behind.
     */
    Map<String, String> map = new HashMap<>();
    ImageView back;
    ImageView nothing_image;
    TextView nothing_text;
    ListViewAdapter adapter;
    boolean isVisible;
    private MyDialog progressDialog;
    PullToRefreshSwipeMenuListView listView;
    private TextView title;
    /**
     * Set back to 0 by every fetch and never incremented in this class, so every request asks for
     * page 0.
     */
    private int page = 0;
    private Handler mHandler;
    /**
     * Holds "1" to "4". It picks the endpoint and title in initView, the fetch repeated by
     * onRefresh, and the row layout in getView.
     */
    private String status;
    /**
     * Image keys from the response are placed between this prefix and end_url to build the address
     * passed to PictureUtils, e.g. prefix + "abc.jpg" + end_url.
     */
    private String qiniu_url = "http://images.example/";
    private String end_url = "?imageView2/1/w/220/h/220/interlace/1";
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_comment);
        initTotalBar();
        isVisible = true;
        // Switching on a null String throws NullPointerException, so the launching intent must
        // supply this extra before initView runs.
        status = getIntent().getStringExtra("status");
        progressDialog = new MyDialog(this, R.style.progress);
        initView();
    }

    private void initView() {
        nothing_image = (ImageView) findViewById(R.id.message_comment_nothing_image);
        title = (TextView) findViewById(R.id.activity_comment_title);
        nothing_text = (TextView) findViewById(R.id.message_comment_nothing_text);
        back = (ImageView) findViewById(R.id.activity_comment_back);
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.activity_comment_listview);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The fetch starts before the adapter is created below, which is why every fetch checks
        // adapter for null before notifying. A value outside "1" to "4" matches no case, so no
        // request is made and the title is left unchanged.
        switch (status) {
            case "1":
                title.setText("我的评论");
                getData();
                break;
            case "2":
                title.setText("评论我的");
                getMyComment();
                break;
            case "3":
                title.setText("赞我的");
                getZanMe();
                break;
            case "4":
                title.setText("@我的");
                getAtMe();
                break;
        }

        // If the response arrived before these lines ran, the callbacks would call
        // notifyDataSetChanged on a null adapter. The code relies on the response coming back
        // after initView returns.
        adapter = new ListViewAdapter();
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        // Registers this activity so that pulling down calls onRefresh and pulling up calls
        // onLoadMore.
        listView.setXListViewListener(this);

        // The no-argument Handler binds to the current thread's Looper, here the main thread. The
        // delayed runnables in onRefresh and onLoadMore therefore run on the UI thread and may
        // touch views.
        mHandler = new Handler();


    }

    /**
     * Converts dp to pixels using the display density, truncating toward zero. For example, 10 dp
     * at density 2.0 gives 20 px, and 3 dp at density 1.5 gives 4 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isVisible = false;
    }

    /**
     * Fetch used for status "1". It resets the list and page, then reads eight string fields per
     * item, putting "father_comment" into the quoted block that getView shows below the content.
     */
    private void getData() {
        beanList.clear();
        // This runs once from initView before the adapter exists, so the null check keeps that
        // first call from throwing.
        if (adapter != null) adapter.notifyDataSetChanged();
        page = 0;
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        map.put("page", page + "");
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getCOmmentToMeUrl(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // JSONObject.getString coerces the value to text, so both a JSON boolean true
                    // and the string "true" pass. A missing "status" key throws and lands in the
                    // catch.
                    if ("true".equals(jsonObject.getString("status"))) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // An empty page shows the empty-state image and disables load-more.
                        // beanList was already cleared and the adapter notified at the top, so any
                        // previous rows are gone.
                        if (jsonArray.length() == 0) {
                            onLoadComplete();
                            nothing_image.setVisibility(View.VISIBLE);
                            listView.setPullLoadEnable(false);
                        } else {
                            // Each item must carry every key read here. A missing key makes
                            // getString throw, which ends the loop in the catch below. Items
                            // parsed before that point stay in beanList, but the adapter is not
                            // notified.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                MessageCommentBean messageCommentBean = new MessageCommentBean();
                                messageCommentBean.setComment_time(jsonArray.getJSONObject(i).getString("comment_time"));
                                messageCommentBean.setComment(jsonArray.getJSONObject(i).getString("comment"));
                                messageCommentBean.setNickname(jsonArray.getJSONObject(i).getString("nickname"));
                                messageCommentBean.setPic(jsonArray.getJSONObject(i).getString("pic"));
                                messageCommentBean.setHead_pic(jsonArray.getJSONObject(i).getString("head_pic"));
                                messageCommentBean.setHead(jsonArray.getJSONObject(i).getString("head"));
                                messageCommentBean.setContent(jsonArray.getJSONObject(i).getString("content"));
                                messageCommentBean.setFather_comment(jsonArray.getJSONObject(i).getString("father_comment"));
                                beanList.add(messageCommentBean);
                            }

                            // Stops whichever header or footer animation is running before the new
                            // rows are announced to the list, then re-enables load-more for a
                            // non-empty page.
                            onLoadComplete();
                            adapter.notifyDataSetChanged();
                            listView.setPullLoadEnable(true);
                        }
                    } else {
                        // Any status other than "true" hides the list itself, shows the empty
                        // image, and disables load-more.
                        listView.setVisibility(View.INVISIBLE);
                        nothing_image.setVisibility(View.VISIBLE);
                        listView.setPullLoadEnable(false);
                        onLoadComplete();
                    }
                } catch (JSONException e) {
                    // Parse errors still stop the refresh and load-more indicators, so the header
                    // is not left spinning.
                    e.printStackTrace();
                    onLoadComplete();
                }

            }

            @Override
            public void onFailure(String error) {
                // Transport failures stop the indicators and show a short toast. The cleared list
                // stays empty.
                onLoadComplete();
                Toast.makeText(MessageCommentActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Fetch used for status "3". Unlike the others, it does not read nickname, comment or
     * head_pic, because getView's status-"3" branch takes the avatar and name from zan_me_user
     * instead.
     */
    private void getZanMe() {
        beanList.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
        page = 0;
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        map.put("page", page + "");
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getZanMe(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("true".equals(jsonObject.getString("status"))) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray.length() == 0) {
                            onLoadComplete();
                            nothing_image.setVisibility(View.VISIBLE);
                            listView.setPullLoadEnable(false);
                        } else {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                MessageCommentBean messageCommentBean = new MessageCommentBean();
                                messageCommentBean.setComment_time(jsonArray.getJSONObject(i).getString("comment_time"));
                                messageCommentBean.setPic(jsonArray.getJSONObject(i).getString("pic"));
                                messageCommentBean.setHead(jsonArray.getJSONObject(i).getString("head"));
                                messageCommentBean.setContent(jsonArray.getJSONObject(i).getString("content"));
                                // The response's "my_comment" goes into the father_comment field,
                                // so getView's quoted block shows it without a separate code path.
                                messageCommentBean.setFather_comment(jsonArray.getJSONObject(i).getString("my_comment"));
                                // Kept as a comma-joined pair that getView splits. Element 0 is
                                // the image key and element 1 is the display name.
                                messageCommentBean.setZan_me_user(jsonArray.getJSONObject(i).getString("zan_me_user"));
                                beanList.add(messageCommentBean);
                            }

                            onLoadComplete();
                            adapter.notifyDataSetChanged();
                            listView.setPullLoadEnable(true);
                        }
                    } else {
                        listView.setVisibility(View.INVISIBLE);
                        nothing_image.setVisibility(View.VISIBLE);
                        listView.setPullLoadEnable(false);
                        onLoadComplete();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onLoadComplete();
                }

            }

            @Override
            public void onFailure(String error) {
                onLoadComplete();
                Toast.makeText(MessageCommentActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Fetch used for status "4". It parses the same fields as getData, plus "father_comment_id".
     */
    private void getAtMe() {
        beanList.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
        page = 0;
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        map.put("page", page + "");
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getAt_comment(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("true".equals(jsonObject.getString("status"))) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray.length() == 0) {
                            onLoadComplete();
                            nothing_image.setVisibility(View.VISIBLE);
                            listView.setPullLoadEnable(false);
                        } else {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                MessageCommentBean messageCommentBean = new MessageCommentBean();
                                messageCommentBean.setComment_time(jsonArray.getJSONObject(i).getString("comment_time"));
                                messageCommentBean.setComment(jsonArray.getJSONObject(i).getString("comment"));
                                messageCommentBean.setNickname(jsonArray.getJSONObject(i).getString("nickname"));
                                messageCommentBean.setPic(jsonArray.getJSONObject(i).getString("pic"));
                                messageCommentBean.setHead_pic(jsonArray.getJSONObject(i).getString("head_pic"));
                                messageCommentBean.setHead(jsonArray.getJSONObject(i).getString("head"));
                                messageCommentBean.setContent(jsonArray.getJSONObject(i).getString("content"));
                                // father_comment_id is stored on the bean but is not read by
                                // getView.
                                messageCommentBean.setFather_comment_id(jsonArray.getJSONObject(i).getString("father_comment_id"));
                                messageCommentBean.setFather_comment(jsonArray.getJSONObject(i).getString("father_comment"));
                                beanList.add(messageCommentBean);
                            }

                            onLoadComplete();
                            adapter.notifyDataSetChanged();
                            listView.setPullLoadEnable(true);
                        }
                    } else {
                        listView.setVisibility(View.INVISIBLE);
                        nothing_image.setVisibility(View.VISIBLE);
                        listView.setPullLoadEnable(false);
                        onLoadComplete();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onLoadComplete();
                }

            }

            @Override
            public void onFailure(String error) {
                onLoadComplete();
                Toast.makeText(MessageCommentActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Fetch used for status "2". It is like getAtMe, except the quoted text comes from
     * "my_comment" rather than "father_comment".
     */
    private void getMyComment() {
        beanList.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
        page = 0;
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        map.put("page", page + "");
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getMy_comment(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("true".equals(jsonObject.getString("status"))) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray.length() == 0) {
                            onLoadComplete();
                            nothing_image.setVisibility(View.VISIBLE);
                            listView.setPullLoadEnable(false);
                        } else {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                MessageCommentBean messageCommentBean = new MessageCommentBean();
                                messageCommentBean.setComment_time(jsonArray.getJSONObject(i).getString("comment_time"));
                                messageCommentBean.setComment(jsonArray.getJSONObject(i).getString("comment"));
                                messageCommentBean.setNickname(jsonArray.getJSONObject(i).getString("nickname"));
                                messageCommentBean.setPic(jsonArray.getJSONObject(i).getString("pic"));
                                messageCommentBean.setHead_pic(jsonArray.getJSONObject(i).getString("head_pic"));
                                messageCommentBean.setHead(jsonArray.getJSONObject(i).getString("head"));
                                messageCommentBean.setContent(jsonArray.getJSONObject(i).getString("content"));
                                messageCommentBean.setFather_comment_id(jsonArray.getJSONObject(i).getString("father_comment_id"));
                                messageCommentBean.setFather_comment(jsonArray.getJSONObject(i).getString("my_comment"));
                                beanList.add(messageCommentBean);
                            }

                            onLoadComplete();
                            adapter.notifyDataSetChanged();
                            listView.setPullLoadEnable(true);
                        }
                    } else {
                        listView.setVisibility(View.INVISIBLE);
                        nothing_image.setVisibility(View.VISIBLE);
                        listView.setPullLoadEnable(false);
                        onLoadComplete();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onLoadComplete();
                }

            }

            @Override
            public void onFailure(String error) {
                onLoadComplete();
                Toast.makeText(MessageCommentActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * Builds a confirmation dialog from the dialog_confirm layout. Both buttons only dismiss it;
     * nothing in beanList or on the server is changed here.
     */
    private void showDeleteConfirmDialog(int position) {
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
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }


    /**
     * Stops both the pull-down header and the pull-up footer, because any callback may finish
     * either a refresh or a load-more.
     */
    private void onLoadComplete() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void onRefresh() {
        // Waits 1000 ms, then repeats the fetch for the current status. The fetch clears beanList
        // itself, so the refresh replaces all rows.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (status) {
                    case "1":
                        getData();
                        break;
                    case "2":
                        getMyComment();
                        break;
                    case "3":
                        getZanMe();
                        break;
                    case "4":
                        getAtMe();
                        break;
                }

            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {

        // After 1000 ms this only stops the footer. No further page is requested, so the list
        // keeps the rows from page 0.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                onLoadComplete();
            }
        }, 1000);
    }

    /**
     * Adapter over the activity's beanList. It reads status and the image prefix and suffix fields
     * directly, because it is an inner class.
     */
    class ListViewAdapter extends BaseAdapter {

        LayoutInflater inflater = getLayoutInflater();
        /**
         * Overwritten on every getView call, so it only ever holds the value for the last row
         * drawn.
         */
        private long minutes;

        public ListViewAdapter() {

        }


        @Override
        public int getCount() {
            return beanList.size();
        }

        @Override
        public MessageCommentBean getItem(int position) {
            return beanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids change whenever beanList is cleared and
            // refilled.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            Holder holder;
            // A new row is inflated only when no recycled view is offered. Otherwise the Holder
            // stored in the tag is reused, so every field below must be set again to clear the
            // earlier row's values.
            if (view == null) {
                view = inflater.inflate(R.layout.message_comment_list_item, parent, false);
                holder = new Holder(view);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            if (status.equals("3")) {
                // zan_me_user holds an image key and a name joined by a comma. For example,
                // "a1.jpg,Tom" splits into ["a1.jpg", "Tom"], which loads prefix + "a1.jpg" +
                // end_url as the avatar and shows "Tom" followed by the fixed suffix text.
                if (getItem(position).getZan_me_user().contains(",")) {
                    String[] pic_name_str = getItem(position).getZan_me_user().split(",");
                    PictureUtils.setWebPicture2ImageView(qiniu_url + pic_name_str[0] + end_url, holder.others_touxiang);
                    holder.others_name.setText(pic_name_str[1] + "  赞了我");
                    holder.others_comment.setVisibility(View.GONE);
                } else {
                    // Without a comma, the avatar and name are cleared explicitly so a recycled
                    // row does not keep another user's picture or name.
                    holder.others_touxiang.setImageDrawable(null);
                    holder.others_name.setText("");
                    holder.others_comment.setVisibility(View.GONE);
                }
            } else {
                // Statuses other than "3" show the other user's head_pic avatar, nickname and
                // comment text. others_comment is not made visible again here, so it relies on
                // views never recycled across statuses.
                PictureUtils.setWebPicture2ImageView(qiniu_url + getItem(position).getHead_pic() + end_url, holder.others_touxiang);
                holder.others_name.setText(getItem(position).getNickname());
                holder.others_comment.setText(getItem(position).getComment());
            }
            try {
                // TimeUtils.dateToStamp turns comment_time into a millisecond string. If the time
                // cannot be parsed, the catch leaves the date text as it was.
                long hTime = Long.parseLong(TimeUtils.dateToStamp(getItem(position).getComment_time()));
                // Integer division truncates to whole minutes. For example, a comment 150 000 ms
                // old gives 2, and that count is passed as a string to TimeUtils.getCorrectTime
                // for display.
                minutes = (System.currentTimeMillis() - hTime) / (60 * 1000);
                holder.date.setText(TimeUtils.getCorrectTime(String.valueOf(minutes)));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Every row loads its own "pic" image through the same prefix and suffix as the
            // avatars.
            PictureUtils.setWebPicture2ImageView(qiniu_url + getItem(position).getPic() + end_url, holder.pic);
            // Shows the "head" field with a leading "@", e.g. "Tom" becomes "@Tom".
            holder.name.setText("@" + getItem(position).getHead());
            holder.content.setText(getItem(position).getContent());
            // TextUtils.isEmpty covers both null and "". In that case the divider and the quoted
            // block are hidden, and both are shown again for rows that have quoted text.
            if (TextUtils.isEmpty(getItem(position).getFather_comment())) {
                holder.divider.setVisibility(View.GONE);
                holder.message_comment.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
                holder.message_comment.setVisibility(View.VISIBLE);
                // colour the name prefix up to and including the full-width colon
                SpannableStringBuilder fontStyleBuilder = new SpannableStringBuilder(getItem(position).getFather_comment());
                String[] strings = getItem(position).getFather_comment().split("：");
                // The colour span runs only when the full-width colon is present. Without it,
                // strings[0] is the whole text, and its length + 1 would run one past the end of
                // the builder. For example, "Tom：hi" splits to ["Tom", "hi"], giving a span from 0
                // to 4 that covers "Tom：".
                if (getItem(position).getFather_comment().contains("：")) {
                    fontStyleBuilder.setSpan(new ForegroundColorSpan(0xFF2F4E7A), 0, strings[0].length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.message_comment.setText(fontStyleBuilder);
            }
            return view;
        }


    }

    /**
     * View holder for one message_comment_list_item row. It finds each child view once per
     * inflated row and is stored in the row's tag by getView.
     */
    class Holder {
        CircleImageView others_touxiang;
        TextView others_name;
        TextView others_comment;
        TextView date;
        TextView name;
        TextView message_comment;
        TextView content;
        ImageView pic;
        View divider;

        public Holder(View view) {
            others_touxiang = (CircleImageView) view.findViewById(R.id.message_comment_item_others_touxiang);
            others_name = (TextView) view.findViewById(R.id.message_comment_item_others_name);
            others_comment = (TextView) view.findViewById(R.id.message_comment_item_others_comment);
            date = (TextView) view.findViewById(R.id.message_comment_item_chat);
            name = (TextView) view.findViewById(R.id.message_comment_item_name);
            message_comment = (TextView) view.findViewById(R.id.message_comment);
            content = (TextView) view.findViewById(R.id.message_comment_item_content);
            pic = (ImageView) view.findViewById(R.id.message_comment_item_pic);
            // The divider is looked up by the generic id "view" and is shown or hidden together
            // with message_comment.
            divider = view.findViewById(R.id.view);
        }
    }

    /**
     * Returns true only while the activity is neither destroyed nor finishing. It casts without
     * checking, so passing a non-Activity Context throws ClassCastException, and
     * Activity.isDestroyed needs API level 17 or higher.
     */
    private boolean isValidContext(Context c) {
        Activity a = (Activity) c;
        return !a.isDestroyed() && !a.isFinishing();
    }
}
