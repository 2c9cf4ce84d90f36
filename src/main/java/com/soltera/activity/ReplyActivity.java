/*
 * Shows the comment thread for one article, whose url, text and id arrive as intent extras, and
 * lets the user post a comment, like comments, bookmark the article and share it to WeChat or QQ.
 * onCreate reads the extras and wires the views. Each onResume fetches the comment count and
 * bookmark state, and reloads the list. getHerSayComment fills two index-aligned lists: top-level
 * comments and, at the same index, their replies. MyAdapter renders rows from those lists. A
 * successful post dismisses the input dialog and runs both fetches again. Every request clears and
 * refills the shared map before sending.
 */
package com.soltera.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltera.R;
import com.soltera.adapter.ChildAdapter;
import com.soltera.bean.CommentBean;
import com.soltera.utils.ActionSheetDialog;
import com.soltera.utils.BaseUIListener;
import com.soltera.utils.PictureUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.TimeUtils;
import com.soltera.utils.ToastUtil;
import com.soltera.utils.Utils;
import com.soltera.widget.CircleImageView;
import com.soltera.widget.MyListview;
import com.soltera.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复列表
 */
public class ReplyActivity extends BaseActivity implements View.OnClickListener {
    ImageView more;
    ImageView back;
    String url;
    String text;
    /**
     * Top-level comments in server order; index i here pairs with index i in childBeans, and
     * MyAdapter relies on that pairing.
     */
    List<CommentBean> commentBeans = new ArrayList<>();
    /**
     * Replies per top-level comment, one list per comment; a comment without replies gets an empty
     * list, so sizes match after a full parse.
     */
    List<List<CommentBean>> childBeans = new ArrayList<>();
    /**
     * Reused as a scratch list inside the parse loop; each iteration assigns a fresh list before
     * collecting replies.
     */
    List<CommentBean> cBeans;
    /**
     * Prefix joined with each comment's head_pic to form the avatar URL passed to PictureUtils.
     */
    String qiniu_url = "http://images.example/";
    private ListView listView;
    private MyAdapter adapter;
    private EditText ed_content;
    private ImageView tashuo_message;
    private ImageView tashuo_collect;
    private ImageView tashuo_share;

    /**
     * The comment input dialog; showContentPop replaces it on every call, and comment() dismisses
     * whichever one is current when a post succeeds.
     */
    private Dialog dialog;
    private EditText edittext;
    private Button submit;
    /**
     * Article id from the extras; it is sent as "id" when listing comments and as "artical_id" for
     * posting, counting and bookmarking.
     */
    private String id;
    Intent intent;
    /**
     * Bookmark state. A tap flips it before the server answers, and getMsgCount overwrites it with
     * the server's is_like value.
     */
    private boolean isLiked = false;
    List<String> comment_list = new ArrayList<>();
    private TextView msg_count;

    private Tencent  mTencent;
    private IWXAPI api;
    /**
     * Share link and title, copied from url and text once extras are read; they stay null when the
     * intent has no extras.
     */
    String wechat_url;
    String wechat_describe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply);
        initTotalBar();
        // Registration happens before any share, so the api used by shareToWechat is already
        // registered when sendReq runs.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        intent=getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras, url, text and id all stay null, and every later request sends a null id.
        if (bundle != null) {
            url = bundle.getString("url");
            text = bundle.getString("text");
            id = bundle.getString("id");
        }
        wechat_url=url;
        wechat_describe=text;
        // Instance kept for onClickShare; it is created once per activity.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        initView();
    }


    /**
     * Reloading here, not in onCreate, means the count, bookmark icon and list are fetched again
     * each time the screen returns to the front, including after coming back from a detail screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getMsgCount();
        getHerSayComment();
    }

    private void initView() {
        more = (ImageView) findViewById(R.id.more);
        back = (ImageView) findViewById(R.id.about_back);
        listView = (ListView) findViewById(R.id.listView);
        ed_content = (EditText) findViewById(R.id.ed_content);
        tashuo_message = (ImageView) findViewById(R.id.tashuo_message);
        tashuo_collect = (ImageView) findViewById(R.id.tashuo_collect);
        tashuo_share = (ImageView) findViewById(R.id.tashuo_share);
        msg_count= (TextView) findViewById(R.id.msg_count);
        // The field is not touch-focusable, so a tap arrives as a click and opens the bottom input
        // dialog instead of typing in place.
        ed_content.setFocusableInTouchMode(false);
        back.setOnClickListener(this);
        more.setOnClickListener(this);
        // The adapter starts with empty lists; rows appear only after getHerSayComment fills
        // commentBeans and calls notifyDataSetChanged.
        if (adapter == null) {
            adapter = new MyAdapter();
        }
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        tashuo_message.setOnClickListener(this);
        tashuo_share.setOnClickListener(this);
        msg_count.setOnClickListener(this);
        ed_content.setOnClickListener(this);
        // Two guards apply: the 500 ms NoDoubleClickListener and Utils.isFastClick. The icon and
        // isLiked change at once; the request that follows only shows a toast on success, and
        // nothing reverts the icon on failure.
        tashuo_collect.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (!Utils.isFastClick()) {
                    isLiked = !isLiked;
                    if (isLiked) {
                        tashuo_collect.setImageResource(R.drawable.tashuo_collect_selected);
                        collectComment();
                    } else {
                        tashuo_collect.setImageResource(R.drawable.tashuo_collect_normal);
                        deleteTaShuo();
                    }
                }
            }
        });
        // A row tap opens the detail screen for that comment with an empty name; position indexes
        // commentBeans directly.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ReplyActivity.this, TaShuoWebDetailActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("text", text);
                intent.putExtra("name", "");
                intent.putExtra("father_comment_id", commentBeans.get(position).getFather_comment_id());
                intent.putExtra("id", commentBeans.get(position).getId());
                intent.putExtra("artical_id", ReplyActivity.this.id);
                intent.putExtra("at_user_id", commentBeans.get(position).getUser_id());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The more and share buttons open the same action sheet. Its first item shares to a WeChat
        // chat (position 0), the second to QQ, and the third to WeChat Moments (position 1).
        switch (v.getId()) {
            case R.id.about_back:
                finish();
                break;
            case R.id.more:
             case R.id.tashuo_share:
                new ActionSheetDialog(ReplyActivity.this).builder().setCancelable(false).setBottomTextColor(true)
                        .setCanceledOnTouchOutside(true)
                        .addSheetItem("微信好友",
                                ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        shareToWechat(0);
                                    }
                                }).
                                addSheetItem("QQ好友",
                                        ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
                                            @Override
                                            public void onClick(int which) {
                                                onClickShare();
                                            }
                                        }).
                                addSheetItem("微信朋友圈",
                                        ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
                                            @Override
                                            public void onClick(int which) {
                                                shareToWechat(1);
                                            }
                                        }).show();
                break;
            case R.id.ed_content:
                showContentPop();
                break;
        }

    }

    /**
     * The dialog is anchored to the bottom at full width, and its window attributes are set after
     * setContentView so the layout params apply to the shown window.
     */
    private void showContentPop() {
        dialog = new Dialog(this, R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentview = View.inflate(this, R.layout.pop_tashuo_detail_web, null);
        dialog.setContentView(contentview);
        // Set contentview as the custom dialog content view.
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp;
        //获取dialog的window，进而获取其layoutParams，然后改之，再设置回去
        lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.alpha = 1.0f;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        //改完lp的属性要设置回去哟
        window.setAttributes(lp);
        edittext = (EditText) contentview.findViewById(R.id.edittext);
        submit = (Button) contentview.findViewById(R.id.submit);
        // The button style tracks whether the trimmed text is empty, so input made only of spaces
        // keeps the inactive style.
        edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(edittext.getText().toString().trim())) {
                    submit.setBackgroundResource(R.drawable.tashuo_pop_button_normal);
                    submit.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    submit.setBackgroundResource(R.drawable.tashuo_pop_button_selected);
                    submit.setTextColor(Color.parseColor("#333333"));
                }
            }
        });
        // The text field gets focus as soon as the dialog opens, so typing can start at once.
        edittext.setFocusable(true);
        edittext.setFocusableInTouchMode(true);
        edittext.requestFocus();
        // Closing the dialog by any path, including a tap outside or a successful post, hides the
        // keyboard.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hideSoftkeyboard();
            }
        });

        // The emptiness check comes first, so empty input always shows the toast; only non-empty
        // input goes through the fast-click guard to comment(), which reads edittext itself.
        submit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (TextUtils.isEmpty(edittext.getText().toString().trim())) {
                    ToastUtil.showShort(ReplyActivity.this, "评论内容不能为空");
                } else if (!Utils.isFastClick()) {
                    comment();
                }
            }
        });
        dialog.show();
    }

    /**
     * QQ sharing uses the local file path from copyImage2Data as imageUrl; when that file cannot
     * be opened the path is null and is passed on as is.
     */
    private void onClickShare() {
        Bundle params = new Bundle();
        params.putString("title", "帮帮");
        params.putString("summary", text);
        params.putString("targetUrl", wechat_url);
        params.putString("imageUrl", copyImage2Data());
        params.putString("appName", "帮帮");
        mTencent.shareToQQ(this, params, new BaseUIListener(this));
    }
    /**
     * The launcher logo is decoded again on every call and written out through saveMyBitmap under
     * the name share_logo1.
     */
    public String copyImage2Data() {
        Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                R.mipmap.logo);
        return saveMyBitmap("share_logo1", bmp);
    }

    /**
     * Writes to a fixed path under /sdcard named after bitName, so each share overwrites the same
     * file. The quality value 100 has no effect for PNG, which is lossless. The returned string is
     * the same path the file was opened at, or null when the file could not be opened.
     */
    public String saveMyBitmap(String bitName, Bitmap mBitmap) {
        File file = new File("/sdcard/" + bitName + ".png");
        try {
            // A failed createNewFile is ignored; if the file still cannot be opened, the next step
            // returns null.
            file.createNewFile();
        } catch (IOException e) {
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Null comes back only when the stream could not be opened. Errors from flush or close are
        // printed, and the path is still returned.
        if (fOut == null) {
            return null;
        }
        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "/sdcard/" + bitName + ".png";
    }

    /**
     * Reached only from the WeChat success callback. A tap outside does not close it, so the
     * success report is sent from the ok button.
     */
    private void showShareDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.share_dialog, null);
        final Dialog dialog = new Dialog(this, R.style.dialog);
        TextView ok = (TextView) view.findViewById(R.id.ok);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shareSuccess();
            }
        });
        dialog.show();
    }

    /**
     * Uses its own new map rather than the shared one, and reports the shared item by its text;
     * the server's reply is ignored.
     */
    public void shareSuccess() {
        Map<String, String> map = new HashMap<>();
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("activity", text);
        map.put("token", sp.GetString("token", ""));
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getShareSuccess(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {

            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    /**
     * Position 0 sends to a chat; any other value sends to Moments. The static callback is set
     * before sendReq so the status passed back to WXEntryActivity reaches this screen, and only
     * "success" opens the confirmation dialog.
     */
    private void shareToWechat(int position) {
        if(api.isWXAppInstalled()){
            WXEntryActivity.setShareReturn(new WXEntryActivity.ShareReturn() {
                @Override
                public void shareReturn(String status) {
                    if("success".equals(status)){
                        showShareDialog();
                    }
                }
            });
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = wechat_url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = wechat_describe;
            msg.description = wechat_describe;
            // The thumbnail comes from the share drawable, not from the logo used for QQ.
            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.share);
            msg.setThumbImage(thumb);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            switch (position) {
                case 0:
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    break;
                default:
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    break;

            }
            api.sendReq(req);
        }else {
            Toast.makeText(this,"您并未安装微信，请下载微信后重试",Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Makes the transaction tag unique per send by appending the current milliseconds, e.g.
     * "webpage" becomes "webpage12345" when the clock reads 12345; a null type yields the bare
     * millisecond string.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * When no view has focus, getCurrentFocus returns null; the resulting NullPointerException is
     * caught, and the keyboard is left as is.
     */
    public void hideSoftkeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(ReplyActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (NullPointerException e) {
        }
    }

    /**
     * The lists are cleared in the response handler, not here, so the old rows stay on screen
     * until the reply arrives.
     */
    private void getHerSayComment() {
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        map.put("id", id);
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getHerSayComment(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                commentBeans.clear();
                childBeans.clear();
                comment_list.clear();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals("true")) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        // One empty slot is added per comment first, so childBeans.set(i, ...)
                        // below always has an index to write.
                        for (int i = 0; i < data.length(); i++) {
                            List<CommentBean> cBeans = new ArrayList<>();
                            childBeans.add(cBeans);
                        }
                        if (childBeans.size() == data.length()) {
                            // Example: data with two comments, the second holding a three-item
                            // child array, gives commentBeans of size 2, childBeans as [[], [r1,
                            // r2, r3]], and isChild true only on the second comment.
                            for (int i = 0; i < data.length(); i++) {
                                cBeans = new ArrayList<>();
                                CommentBean goodBean = new CommentBean();
                                goodBean.setId(data.getJSONObject(i).getString("id"));
                                goodBean.setFather_comment_id(data.getJSONObject(i).getString("father_comment_id"));
                                goodBean.setComment_time(data.getJSONObject(i).getString("comment_time"));
                                goodBean.setComment(data.getJSONObject(i).getString("comment"));
                                goodBean.setLike_times(data.getJSONObject(i).getString("like_times"));
                                goodBean.setNickname(data.getJSONObject(i).getString("nickname"));
                                goodBean.setHead_pic(data.getJSONObject(i).getString("head_pic"));
                                goodBean.setUser_id(data.getJSONObject(i).getString("user_id"));
                                // Any is_like value other than "0" counts as liked; a missing key
                                // throws JSONException and ends the parse.
                                if (data.getJSONObject(i).getString("is_like").equals("0")) {
                                    goodBean.setIsLiked(false);
                                } else {
                                    goodBean.setIsLiked(true);
                                }

                                if (data.getJSONObject(i).has("child")) {
                                    goodBean.setIsChild(true);
                                    JSONArray child = data.getJSONObject(i).getJSONArray("child");
                                    for (int j = 0; j < child.length(); j++) {
                                        CommentBean commentBean = new CommentBean();
                                        commentBean.setId(child.getJSONObject(j).getString("id"));
                                        commentBean.setFather_comment_id(child.getJSONObject(j).getString("father_comment_id"));
                                        commentBean.setComment_time(child.getJSONObject(j).getString("comment_time"));
                                        commentBean.setComment(child.getJSONObject(j).getString("comment"));
                                        commentBean.setLike_times(child.getJSONObject(j).getString("like_times"));
                                        commentBean.setNickname(child.getJSONObject(j).getString("nickname"));
                                        commentBean.setHead_pic(child.getJSONObject(j).getString("head_pic"));
                                        commentBean.setUser_id(child.getJSONObject(j).getString("user_id"));
                                        if (child.getJSONObject(j).getString("is_like").equals("0")) {
                                            commentBean.setIsLiked(false);
                                        } else {
                                            commentBean.setIsLiked(true);
                                        }
                                        cBeans.add(commentBean);
                                    }
                                } else {
                                    goodBean.setIsChild(false);
                                }
                                // The slot at i always receives a list, empty when there is no
                                // child array, which keeps childBeans aligned with commentBeans.
                                childBeans.set(i, cBeans);
                                commentBeans.add(goodBean);
                            }
                        }
                    }
                    // The refresh runs even when status is not "true", and after a JSONException.
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    // After a failure partway, commentBeans holds only the comments parsed so far,
                    // while childBeans already has one slot per server item.
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String error) {
            }
        });


    }

    /**
     * Timestamp and token go in the query map; the article id and the trimmed text go in the form
     * body.
     */
    private void comment() {
        FormBody.Builder builder = new FormBody.Builder();
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        builder.add("artical_id", id);
        builder.add("comment", edittext.getText().toString().trim());
        requestManager.requestPost(builder, map, StartupUtil.getHost() + StartupUtil.getSendComment(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only a "true" status closes the dialog and reloads the list and count;
                    // otherwise, or on network failure, the dialog stays open with its text.
                    if (jsonObject.getString("status").equals("true")) {
                        ToastUtil.showShort(ReplyActivity.this, jsonObject.getString("msg"));
                        dialog.dismiss();
                        getHerSayComment();
                        getMsgCount();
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
     * The adapter has already shown the like before this runs; the response is parsed but changes
     * nothing, so a refused like stays shown until the list reloads.
     */
    private void likeComment(String comment_id) {
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        map.put("comment_id", comment_id);
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getLikeHerSayComment(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals("true")) {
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
     * Fetches the comment total and whether the user bookmarked the article, then updates the
     * badge and the bookmark icon.
     */
    private void getMsgCount() {
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        map.put("artical_id", id);
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getHer_say_comment_and_like(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals("true")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // An empty or "0" count hides the badge; any other value is shown as
                        // received.
                        if (TextUtils.isEmpty(data.getString("comment_times")) || data.getString("comment_times").equals("0")) {
                            msg_count.setVisibility(View.GONE);
                        }else {
                            msg_count.setText(data.getString("comment_times"));
                            msg_count.setVisibility(View.VISIBLE);
                        }
                        // The server's is_like decides the icon and resets isLiked, replacing any
                        // tap made before the reply.
                        if(data.getString("is_like").equals("0")){
                            tashuo_collect.setImageResource(R.drawable.tashuo_collect_normal);
                            isLiked=false;
                        }else {
                            tashuo_collect.setImageResource(R.drawable.tashuo_collect_selected);
                            isLiked=true;
                        }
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
     * Removes the bookmark; only a "true" status shows the server's message.
     */
    private void deleteTaShuo() {
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        map.put("artical_id", id);
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getDelete_like_her_say(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals("true")) {
                        ToastUtil.showShort(ReplyActivity.this, jsonObject.getString("msg"));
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
     * Adds the bookmark; only a "true" status shows the server's message, and the icon is not
     * changed back on failure.
     */
    private void collectComment() {
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        map.put("artical_id", id);
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getLike_her_say(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals("true")) {
                        ToastUtil.showShort(ReplyActivity.this, jsonObject.getString("msg"));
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
     * Renders one row per top-level comment from commentBeans, with that comment's replies nested
     * from childBeans at the same position.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return commentBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return commentBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handlers read commentBeans by position or from the
            // bound bean.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Holder holder;
            // Recycled rows reuse the Holder stored as the view's tag, so every field set below
            // must be set on each bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(ReplyActivity.this).inflate(R.layout.listview_tashuo_normal, parent, false);
                holder = new Holder(convertView);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final CommentBean bean = commentBeans.get(position);
            holder.name.setText(bean.getNickname());
            holder.content.setText(bean.getComment());
            holder.like_count.setText(bean.getLike_times());
            // Replies are shown only when the bean has replies and childBeans has been filled; a
            // new ChildAdapter is built on every bind.
            if (bean.isChild()) {
                if (childBeans.size() > 0) {
                   holder.linearlayout.setVisibility(View.VISIBLE);
                    ChildAdapter adapter = new ChildAdapter(ReplyActivity.this, childBeans.get(position));
                    holder.listview.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    
                }else {
                    holder.linearlayout.setVisibility(View.GONE);
                }
            }else {
                holder.linearlayout.setVisibility(View.GONE);
            }

            PictureUtils.setWebPicture2ImageView(qiniu_url + bean.getHead_pic(), holder.head);
            // Example: a comment stamped 150000 ms before now gives correctTime 150000 and minutes
            // 150000 / 60000 = 2 (integer division), passed on as "2". On ParseException the time
            // view keeps its previous text.
            try {
                long hTime = Long.parseLong(TimeUtils.dateToStamp(bean.getComment_time()));
                long correctTime;
                long minutes;
                // 距发布时间的分钟数
                correctTime = System.currentTimeMillis() - hTime;
                minutes = correctTime / 60000;
                holder.time.setText(TimeUtils.getCorrectTime(String.valueOf(minutes)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            //设置点赞
            if (bean.isLiked()) {
                holder.like.setImageResource(R.drawable.icon_zan_p);
                holder.like.setOnClickListener(null);
            } else {
                holder.like.setImageResource(R.drawable.icon_zan_n);
                holder.like.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        if (!Utils.isFastClick()) {
                            // The bean's count goes up by one and it is marked liked, so a rebind
                            // shows the same state until the list reloads. bean.getLike_times()
                            // must be an integer string here.
                            bean.setLike_times((Integer.parseInt(bean.getLike_times()) + 1) + "");
                            bean.setIsLiked(true);
                            holder.like.setOnClickListener(null);
                            holder.like.setImageResource(R.drawable.icon_zan_p);
                            holder.like_count.setText(bean.getLike_times());
                            likeComment(bean.getId());
                        }
                    }
                });
            }

            // Replying to this comment passes its nickname as name, while the row and reply-area
            // taps pass an empty name.
            holder.msg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ReplyActivity.this, TaShuoWebDetailActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("text", text);
                    intent.putExtra("name", bean.getNickname());
                    intent.putExtra("father_comment_id", bean.getFather_comment_id());
                    intent.putExtra("id", bean.getId());
                    intent.putExtra("artical_id", id);
                    intent.putExtra("at_user_id", bean.getUser_id());
                    startActivity(intent);
                }
            });
            // Opens the author's profile by user_id.
            holder.head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(ReplyActivity.this,HisFormationActivity.class);
                    intent.putExtra("user_id",bean.getUser_id());
                    startActivity(intent);
                }
            });
            holder.linearlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ReplyActivity.this, TaShuoWebDetailActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("text", text);
                    intent.putExtra("name", "");
                    intent.putExtra("father_comment_id", bean.getFather_comment_id());
                    intent.putExtra("id", bean.getId());
                    intent.putExtra("artical_id", id);
                    intent.putExtra("at_user_id", bean.getUser_id());
                    startActivity(intent);
                }
            });
            // A tap on any nested reply opens the detail for the parent comment, since it reads
            // bean, not the tapped reply. The parameter id shadows the field, hence
            // ReplyActivity.this.id.
            holder.listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(ReplyActivity.this, TaShuoWebDetailActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("text", text);
                    intent.putExtra("name", "");
                    intent.putExtra("father_comment_id", bean.getFather_comment_id());
                    intent.putExtra("id", bean.getId());
                    intent.putExtra("artical_id", ReplyActivity.this.id);
                    intent.putExtra("at_user_id", bean.getUser_id());
                    startActivity(intent);
                }
            });

            return convertView;
        }

        /**
         * Looks up each child view once and stores itself as the view's tag, which getView reads
         * back for recycled rows.
         */
        class Holder {
            CircleImageView head;
            ImageView like;
            TextView name;
            TextView content;
            TextView time;
            TextView msg;
            TextView delete;
            MyListview listview;
            TextView like_count;
            TextView comment_count;
            LinearLayout linearlayout;
            public Holder(View view) {
                head = (CircleImageView) view.findViewById(R.id.head);
                like = (ImageView) view.findViewById(R.id.like);
                name = (TextView) view.findViewById(R.id.name);
                content = (TextView) view.findViewById(R.id.content);
                time = (TextView) view.findViewById(R.id.time);
                msg = (TextView) view.findViewById(R.id.msg);
                delete = (TextView) view.findViewById(R.id.delete);
                listview= (MyListview) view.findViewById(R.id.listview);
                like_count= (TextView) view.findViewById(R.id.like_count);
                comment_count= (TextView) view.findViewById(R.id.comment_count);
                linearlayout= (LinearLayout) view.findViewById(R.id.linearlayout);
                view.setTag(this);
            }
        }
    }

    /**
     * Each instance keeps its own last-accepted time, so a listener created anew in getView starts
     * with a fresh timer.
     */
    public abstract class NoDoubleClickListener implements View.OnClickListener {
        public static final int MIN_CLICK_DELAY_TIME = 500;
        private long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            // Example: with a click accepted at 1000 ms, one at 1400 is dropped (400 is not above
            // 500) and does not move the mark, and one at 1600 passes (600 > 500). The initial
            // value 0 lets the first click through.
            if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentTime;
                onNoDoubleClick(v);
            }
        }
        protected abstract void onNoDoubleClick(View v);
    }
}
