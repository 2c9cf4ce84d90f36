/*
 * Shows one task and lets the user like it, comment on it, grab it or confirm it done. getDetail()
 * fetches the task by mission_id and fills the text views and the picture row. It records in type
 * whether the task is a reward ("xs") or an offer ("wn"), and picks which action button, if any,
 * to show. act() sends one mission request per button and, on success, reloads through
 * getDetail(), so the screen matches the server after each successful action. The action button's
 * current label decides which request it sends.
 */
package com.soltera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.utils.PictureUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务详情（mission_id）：描述、赏金、地址、图片、点赞与评论。wanted_or_can 为 "true" 时从我发布的
 * 列表打开：自己发布且进行中的悬赏可确认完成（我能由抢单人确认）；否则别人发布的待抢任务可抢单。
 */
public class TaskActivity extends BaseActivity implements View.OnClickListener {
    /**
     * type is null until the first detail response arrives, then "xs" or "wn"; act() sends it with
     * the confirm request.
     */
    private String mission_id, wanted_or_can, type;
    private TextView task_name, task_info, task_like, task_comments, task_action;
    private LinearLayout task_pics;
    private EditText task_comment_edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_task);
        mission_id = getIntent().getStringExtra("mission_id");
        wanted_or_can = getIntent().getStringExtra("wanted_or_can");
        ((TextView) findViewById(R.id.bar_title)).setText("任务详情");
        findViewById(R.id.bar_back).setOnClickListener(this);
        task_name = (TextView) findViewById(R.id.task_name);
        task_info = (TextView) findViewById(R.id.task_info);
        task_like = (TextView) findViewById(R.id.task_like);
        task_comments = (TextView) findViewById(R.id.task_comments);
        task_action = (TextView) findViewById(R.id.task_action);
        task_pics = (LinearLayout) findViewById(R.id.task_pics);
        task_comment_edit = (EditText) findViewById(R.id.task_comment_edit);
        task_like.setOnClickListener(this);
        task_action.setOnClickListener(this);
        findViewById(R.id.task_send).setOnClickListener(this);
        getDetail();
    }

    private void getDetail() {
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        map.put("mission_id", mission_id);
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getTaskDetailComment(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A status other than "true" shows msg and leaves the previous contents on
                    // screen.
                    if (!"true".equals(jsonObject.getString("status"))) {
                        ToastUtil.showShort(TaskActivity.this, jsonObject.getString("msg"));
                        return;
                    }
                    JSONObject data = jsonObject.getJSONObject("data");
                    String status = data.getString("mission_status");
                    // A server value of "0" maps to "xs"; every other value maps to "wn".
                    type = "0".equals(data.getString("wanted_or_can")) ? "xs" : "wn";
                    task_name.setText(data.getString("nickname"));
                    // Status "0" reads 待抢单, "1" reads 进行中, and any other value shows 已完成.
                    task_info.setText(("xs".equals(type) ? "悬赏" : "我能") + "  ￥" + data.getString("money")
                            + "\n" + data.getString("mission_describe") + "\n地址: " + data.getString("address")
                            + "\n发布时间: " + data.getString("creat_time")
                            + "\n状态: " + ("0".equals(status) ? "待抢单" : "1".equals(status) ? "进行中" : "已完成"));
                    // Cleared first because getDetail runs again after each action, and adding
                    // without clearing would duplicate the pictures.
                    task_pics.removeAllViews();
                    // Base url from preferences, falling back to StartupUtil's default; each image
                    // key is appended to it directly.
                    String qiniu_url = sp.GetString("qiniu_url", StartupUtil.getQiniuUrl());
                    // pic_url is a comma-separated list of keys; empty pieces are skipped, so
                    // "a,,b" gives two images and "" gives none.
                    for (String key : data.getString("pic_url").split(",")) {
                        if (key.length() > 0) {
                            ImageView pic = new ImageView(TaskActivity.this);
                            // Converts 80 dp to pixels; at density 2.0 each thumbnail is 160 by
                            // 160 px.
                            int size = (int) (80 * getResources().getDisplayMetrics().density);
                            pic.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                            pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            PictureUtils.setWebPicture2ImageView(qiniu_url + key, pic);
                            task_pics.addView(pic);
                        }
                    }
                    task_like.setText("赞 " + data.getString("like_count"));
                    JSONArray comment = data.getJSONArray("comment");
                    // The header carries the count, then each entry adds one "nickname: comment"
                    // line, so two comments give three lines.
                    StringBuilder sb = new StringBuilder("评论 " + comment.length());
                    for (int i = 0; i < comment.length(); i++) {
                        sb.append("\n").append(comment.getJSONObject(i).getString("nickname")).append(": ")
                                .append(comment.getJSONObject(i).getString("comment"));
                    }
                    task_comments.setText(sb.toString());
                    // own compares the stored login id with the publisher's user_id.
                    boolean own = sp.GetString("id", "").equals(data.getString("user_id"));
                    // mine needs both the "true" extra and ownership; opened any other way, even
                    // the owner sees no confirm button.
                    boolean mine = "true".equals(wanted_or_can) && own;
                    // Confirm appears only on the owner's in-progress reward task. Non-owners see
                    // grab only while the task is waiting to be taken. In every other case the
                    // button is hidden.
                    if (mine && "1".equals(status) && "xs".equals(type)) {
                        task_action.setText("确认完成");
                        task_action.setVisibility(View.VISIBLE);
                    } else if (!own && "0".equals(status)) {
                        task_action.setText("抢单");
                        task_action.setVisibility(View.VISIBLE);
                    } else {
                        task_action.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                checkLoginStatus(error);
            }
        });
    }

    /**
     * Sends mission_id (and the given extra field) to a mission path, shows msg, and reloads on
     * success.
     */
    private void act(String path, String key, String value) {
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        map.put("mission_id", mission_id);
        // Like and grab pass a null key and add nothing beyond mission_id; comment and confirm add
        // one field.
        if (key != null) map.put(key, value);
        // Decided from the path before the request, so the callback knows whether success opens
        // the evaluation screen or just shows msg.
        final boolean confirm = path.equals(StartupUtil.getConfirmDoneUrl());
        requestManager.request(map, StartupUtil.getHost() + path, new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("true".equals(jsonObject.getString("status"))) {
                        if (confirm) {
                            Intent intent = new Intent(TaskActivity.this, EvaluateActivity.class);
                            intent.putExtra("mission_id", mission_id);
                            startActivity(intent);
                        } else {
                            ToastUtil.showShort(TaskActivity.this, jsonObject.getString("msg"));
                        }
                        // Cleared after every successful action, not only comments, before
                        // getDetail refreshes the counts and the action button.
                        task_comment_edit.setText("");
                        getDetail();
                    } else {
                        ToastUtil.showShort(TaskActivity.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                checkLoginStatus(error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.task_like:
                act(StartupUtil.getLike(), null, null);
                break;
            case R.id.task_send:
                if (TextUtils.isEmpty(task_comment_edit.getText().toString().trim())) {
                    ToastUtil.showShort(this, "请输入评论内容");
                } else {
                    act(StartupUtil.getTaskAddComment(), "comment", task_comment_edit.getText().toString());
                }
                break;
            case R.id.task_action:
                // The request is chosen by the label getDetail last set: only 确认完成 confirms, and
                // any other visible label grabs.
                if ("确认完成".equals(task_action.getText().toString())) {
                    // Sends the "xs" or "wn" worked out from the last detail response as type.
                    act(StartupUtil.getConfirmDoneUrl(), "type", type);
                } else {
                    act(StartupUtil.getQiangDan(), null, null);
                }
                break;
            default:
                // Only bar_back is left for the default branch.
                finish();
        }
    }
}
