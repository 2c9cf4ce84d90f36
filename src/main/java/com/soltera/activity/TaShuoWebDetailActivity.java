/*
 * Shows one comment thread opened from a web page. The top comment sits in a list header and its
 * replies are list rows. The screen also has a reply dialog, like and collect toggles, and sharing
 * to WeChat and QQ. onCreate reads the intent extras, builds the views, wires the listeners, then
 * loads the thread with getHerSayComment and, when an article id is present, the comment count and
 * collect state with getMsgCount. Each server call clears and refills the inherited map field,
 * sends it through requestManager, and treats a reply as successful only when its status is the
 * string "true". Posting a reply reloads both the thread and the count.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltera.R;
import com.soltera.bean.CommentBean;
import com.soltera.utils.ActionSheetDialog;
import com.soltera.utils.BaseUIListener;
import com.soltera.utils.LogUtils;
import com.soltera.utils.PictureUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.TimeUtils;
import com.soltera.utils.ToastUtil;
import com.soltera.utils.Utils;
import com.soltera.widget.CircleImageView;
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
 * Implements OnClickListener so the fixed toolbar views and the header avatar share one switch in
 * onClick. List rows, the like icons and the reply dialog get their own listeners.
 */
public class TaShuoWebDetailActivity extends BaseActivity implements View.OnClickListener {

    private View headView;
    ImageView back;
    private CircleImageView head;
    private TextView name;
    private TextView content;
    private TextView time;
    private ImageView like;
    private TextView like_count;
    private TextView dian;
    private TextView msg;
    private RelativeLayout rl_layout;
    private TextView tv_all;
    private ListView listView;
    private MyAdapter adapter;
    /**
     * Holds the top-level comments from the last load. Only element 0 is shown, in the list
     * header, and an empty list makes the header taps and the like setup do nothing.
     */
    List<CommentBean> commentBeans = new ArrayList<>();
    /**
     * Holds every reply of every top-level comment, flattened in response order. This list is the
     * adapter's data, so a list position minus the header count indexes it directly.
     */
    List<CommentBean> childBeans = new ArrayList<>();
    String qiniu_url = "http://cdn.example/";// 七牛服务器的域名
    private TextView msg_count;
    private ImageView tashuo_collect, tashuo_message, tashuo_share, more;
    /**
     * Tracks the collect state of the article, not of any comment. A tap on the collect icon flips
     * it, and getMsgCount overwrites it with the server's is_like value.
     */
    private boolean isLiked = false;
    private EditText ed_content, edittext;
    private String id;
    private String at_user_id;
    private String artical_id;
    /**
     * Holds only the most recently opened reply dialog. A successful post dismisses whichever
     * dialog this field points to at that moment.
     */
    private Dialog dialog;
    private Button submit;
    private boolean page = true;
    private Tencent mTencent;
    String url, text,wechat_url,wechat_describe;
    Intent intent;private String name1;private String father_comment_id;
    private IWXAPI api;

    /**
     * The calls run in a fixed order: extras first, because later steps read url, text, id and
     * artical_id; views before listeners, because initClick attaches to views found in initView;
     * and loading last, because the response handlers write into those views.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tashuo_web_detail);
        // The WeChat API object is created and registered once here, and shareToWechat reuses it
        // for every share.
        api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID");
        api.registerApp("WECHAT_APP_ID");
        initTotalBar();
        intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras every field stays null. The load then sends a null comment_id, and both
        // the count request and the opening dialog are skipped.
        if (bundle != null) {
            url = bundle.getString("url");
            text = bundle.getString("text");
            id = bundle.getString("id");
            at_user_id=bundle.getString("at_user_id");
            artical_id=bundle.getString("artical_id");
            name1=bundle.getString("name");
            father_comment_id=bundle.getString("father_comment_id");
        }
        // Sharing reads these copies, so the page address and text from the extras become the
        // shared link and its title.
        wechat_url=url;
        wechat_describe=text;
        mTencent = Tencent.createInstance("QQ_APP_ID", this);
        initView();
        initClick();
        getHerSayComment();
        // The count and the collect state are keyed by article, so they are requested only when an
        // article id came in.
        if(!TextUtils.isEmpty(artical_id)){
            getMsgCount();
        }
        // A name in the extras opens the reply dialog at once, with that name in its hint. Because
        // msg is "", the post is a plain comment.
        if(!TextUtils.isEmpty(name1)){
            showContentPop(name1,"","");
        }

    }

    private void initClick() {
        back.setOnClickListener(this);
        more.setOnClickListener(this);
        tashuo_message.setOnClickListener(this);
        head.setOnClickListener(this);
        tashuo_share.setOnClickListener(this);
        ed_content.setOnClickListener(this);
        // The collect icon is guarded twice, first by the 500 ms listener and then by
        // Utils.isFastClick. A tap that passes both flips isLiked, swaps the icon and sends the
        // matching request, without waiting for the server.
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

        // With one header view, tapping list position 3 reads childBeans index 2. Tapping a reply
        // sets at_user_id to its author and opens the dialog in reply mode, so the post is tagged
        // with that author.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                 at_user_id = childBeans.get(i-listView.getHeaderViewsCount()).getUser_id();
                 showContentPop(childBeans.get(i-listView.getHeaderViewsCount()).getNickname(),":"+childBeans.get(i-listView.getHeaderViewsCount()).getComment(),"1");
            }
        });
    }

    private void setLikeClick() {
        // This runs after every load, but the listener is attached only while the top comment is
        // not yet liked. It is removed once the like has been sent.
        if (!commentBeans.isEmpty() && !commentBeans.get(0).isLiked()) {
            like.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    if (!Utils.isFastClick()) {
                        like.setImageResource(R.drawable.icon_zan_p);
                        // The header shows the bean's like_times plus one, so "7" displays "8".
                        // The bean's own count string is left unchanged, and a value that does not
                        // parse as an integer throws here.
                        like_count.setText("" + (Integer.parseInt(commentBeans.get(0).getLike_times()) + 1));
                        commentBeans.get(0).setIsLiked(true);
                        like.setOnClickListener(null);
                        likeComment(commentBeans.get(0).getId());
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head:
                Intent intent = new Intent(TaShuoWebDetailActivity.this, HisFormationActivity.class);
                // The Intent is built first, but with no top comment loaded the tap ends here and
                // nothing starts.
                if (commentBeans.isEmpty()) {
                    break;
                }
                intent.putExtra("user_id", commentBeans.get(0).getUser_id());
                startActivity(intent);
                break;
            case R.id.web_view_back:
                finish();
                break;
            case R.id.ed_content:
                showContentPop(name1,"","");
                break;
            case R.id.tashuo_message:
                // Position 0 is the header, so this scrolls back to the top comment.
                listView.setSelection(0);
                break;
            case R.id.tashuo_share:
                // The sheet lists WeChat chat, QQ and WeChat Moments in that order. Both WeChat
                // items call shareToWechat, with 0 for a chat and 1 for Moments.
                new ActionSheetDialog(this).builder().setCancelable(false)
                        .setBottomTextColor(true)
                        .setCanceledOnTouchOutside(true)
                        .addSheetItem("微信好友",
                                ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        shareToWechat(0);

                                    }
                                })
                        .addSheetItem("QQ好友",
                                ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        onClickShare();
                                    }
                                })
                        .addSheetItem("微信朋友圈",
                                ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        shareToWechat(1);

                                    }
                                })
                        .show();
                break;
            default:
                break;
        }
    }

    /**
     * The header reuses the row layout. Its fields are the ones getHerSayComment fills, and the
     * bottom bar views come from the activity layout.
     */
    private void initView() {
        // A throwaway ListView is passed as the parent so the header's layout params are built for
        // a list. Passing false keeps the header unattached until addHeaderView.
        headView = getLayoutInflater().inflate(R.layout.listview_tashuo_normal, new ListView(this), false);
        head = (CircleImageView) headView.findViewById(R.id.head);
        name = (TextView) headView.findViewById(R.id.name);
        content = (TextView) headView.findViewById(R.id.content);
        time = (TextView) headView.findViewById(R.id.time);
        dian = (TextView) headView.findViewById(R.id.dian);
        msg = (TextView) headView.findViewById(R.id.msg);
        rl_layout = (RelativeLayout) headView.findViewById(R.id.rl_layout);
        tv_all = (TextView) headView.findViewById(R.id.tv_all);
        like_count = (TextView) headView.findViewById(R.id.like_count);
        like = (ImageView) headView.findViewById(R.id.like);
        rl_layout.setBackgroundColor(getResources().getColor(R.color.white));
        // The header uses the row layout, which has a reply button. Hiding dian and msg means the
        // top comment can only be replied to through the bottom bar.
        dian.setVisibility(View.INVISIBLE);
        msg.setVisibility(View.INVISIBLE);
        more = (ImageView) findViewById(R.id.more);
        back = (ImageView) findViewById(R.id.web_view_back);
        ed_content = (EditText) findViewById(R.id.ed_content);
        tashuo_message = (ImageView) findViewById(R.id.tashuo_message);
        tashuo_collect = (ImageView) findViewById(R.id.tashuo_collect);
        tashuo_share = (ImageView) findViewById(R.id.tashuo_share);
        msg_count = (TextView) findViewById(R.id.msg_count);
        // With touch focus off, the bottom bar never raises the keyboard itself. A tap reaches
        // onClick, which opens the reply dialog.
        ed_content.setFocusableInTouchMode(false);
        listView = (ListView) findViewById(R.id.listView);
        adapter = new MyAdapter();
        // The header is added before setAdapter, which older Android versions require. Passing
        // false for selectable keeps header taps away from the item listener.
        listView.addHeaderView(headView, null, false);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * The content argument is the reply target's name and fills the hint. content1 is the text
     * appended after that name when the post is tagged. msg picks the mode: "" posts a plain
     * comment, and any other value posts a reply tagged with the target.
     */
    private void showContentPop(String content,String content1,String msg) {
        // A new dialog is built on every call and replaces the field, so each open starts with an
        // empty text box.
        dialog = new Dialog(this, R.style.BottomDialog);
        //隐藏标题
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentview = View.inflate(this, R.layout.pop_tashuo_detail_web, null);
        dialog.setContentView(contentview);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;  //底部
        lp.alpha = 1.0f;      //设置本身透明度
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;    //默认可以不设宽度，不能充满屏幕
        window.setAttributes(lp);
        edittext = (EditText) contentview.findViewById(R.id.edittext);
        if(!TextUtils.isEmpty(content)){
            edittext.setHint("回复 "+content+":");
        }
        submit = (Button) contentview.findViewById(R.id.submit);
        edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(edittext.getText().toString().trim()))//判断输入是否为空，或者输入的是空格
                {
                    submit.setBackgroundResource(R.drawable.tashuo_pop_button_normal);
                    submit.setTextColor(Color.parseColor("#ffffff"));
                }
                //当有输入的时候
                else {
                    submit.setBackgroundResource(R.drawable.tashuo_pop_button_selected);
                    submit.setTextColor(Color.parseColor("#333333"));
                }


            }
        });
        // Focus is requested before show so the text box is active when the dialog appears.
        edittext.setFocusable(true);
        edittext.setFocusableInTouchMode(true);
        edittext.requestFocus();
        // Dismissing the dialog by tapping outside, or after a successful post, also hides the
        // keyboard.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hideSoftkeyboard();
            }
        });
        submit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Input that is empty or only spaces is rejected with a toast. The same trimmed
                // text is what comment sends.
                if (TextUtils.isEmpty(edittext.getText().toString().trim())) {//判断输入是否为空，或者输入的是空格
                    ToastUtil.showShort(TaShuoWebDetailActivity.this, "评论内容不能为空");
                } else {
                    if(!Utils.isFastClick()){
                        // Replying to "Ann", whose comment is "hi", passes "Ann:hi" with msg "1".
                        // Typing "ok" then posts "ok@Ann:hi". A bottom-bar comment passes name1
                        // and "", which posts the text alone.
                        comment(content+content1,msg);
                    }
                }
            }
        });
        dialog.show();
    }

    public void hideSoftkeyboard() {
        try {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus returns null when nothing has focus. The resulting exception is
            // caught, so the call then does nothing.
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (NullPointerException e) {

        }

    }

    /**
     * The QQ share uses the same link and text as WeChat. Its image is the app logo, written to
     * storage just before the call.
     */
    private void onClickShare() {
        Bundle params = new Bundle();
        params.putString("title", "帮帮");
        params.putString("summary", text);
        params.putString("targetUrl", wechat_url);
        // copyImage2Data returns null when the file cannot be opened, and then imageUrl is null.
        params.putString("imageUrl", copyImage2Data());
        params.putString("appName", "帮帮");
        mTencent.shareToQQ(this, params, new BaseUIListener(this));
    }

    /**
     * The logo is decoded and rewritten on every share to the same fixed file name, so each share
     * replaces the previous copy.
     */
    public String copyImage2Data() {
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
        return saveMyBitmap("zhihuilongji1", bmp);
    }

    /**
     * Writes the bitmap as a PNG at a fixed path under /sdcard named after bitName, replacing any
     * earlier file. The same path string is returned, or null when the file could not be opened.
     */
    public String saveMyBitmap(String bitName, Bitmap mBitmap) {
        File f = new File("/sdcard/" + bitName + ".png");
        try {
            // A failure to create the file is ignored. Opening the stream below creates or
            // truncates the file anyway, and it is the stream that decides whether null is
            // returned.
            f.createNewFile();
        } catch (IOException e) {
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fOut == null) {
            return null;
        }
        // PNG is lossless, so the quality value 100 has no effect on the output.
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
     * Shown only after WeChat reports a successful share. Tapping the button reports the share to
     * the server, and the dialog cannot be closed by tapping outside it.
     */
    private void showShareDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.share_dialog, null);
        final Dialog dialog = new Dialog(this, R.style.dialog); //样式
        TextView ok = (TextView) view.findViewById(R.id.ok);//确定按钮
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);//是否可取消
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                shareSuccess();
            }
        });
        dialog.show();
    }

    /**
     * A local map is used here, so this request does not clear or share the inherited map field.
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
     * When WeChat is not installed the user gets a toast and nothing is sent. Otherwise a result
     * callback is registered before sendReq, so WXEntryActivity can report the outcome back here.
     */
    private void shareToWechat(int position) {
        if (api.isWXAppInstalled()) {
            WXEntryActivity.setShareReturn(new WXEntryActivity.ShareReturn() {
                @Override
                public void shareReturn(String s) {
                    if ("success".equals(s)) {
                        showShareDialog();
                    }
                }
            });
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = wechat_url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = wechat_describe;
            msg.description = wechat_describe;
            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.share);
            msg.setThumbImage(thumb);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            // 0 sends to a single chat, and any other value posts to Moments.
            req.scene = position == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
        } else {
            Toast.makeText(this, "您并未安装微信，请下载微信后重试", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Returns the type followed by the current millisecond count, for example "webpage" plus that
     * number. A null type gives the number alone, so each request carries its own transaction id.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    /**
     * Lists the flattened replies in childBeans. Each row's like, reply and avatar taps act on the
     * bean captured for that row.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return childBeans.size();
        }

        @Override
        public Object getItem(int i) {
            return childBeans.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so the id passed to item clicks is always 0. Rows are found
            // by position instead.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Holder holder;
            // A recycled row already holds a Holder in its tag. Only new rows are inflated and
            // looked up.
            if (view == null) {
                view = LayoutInflater.from(TaShuoWebDetailActivity.this).inflate(R.layout.listview_tashuo_normal, viewGroup, false);
                holder = new Holder(view);
            } else {
                holder = (Holder) view.getTag();
            }
            final CommentBean bean = childBeans.get(i);
            holder.name.setText(bean.getNickname());
            holder.content.setText(bean.getComment());
            holder.like_count.setText(bean.getLike_times());
            // The avatar URL is the fixed host prefix followed by the bean's head_pic path.
            PictureUtils.setWebPicture2ImageView(qiniu_url + bean.getHead_pic(), holder.head);
            try {
                // comment_time is turned into a timestamp and compared with the current time in
                // milliseconds. A reply from two hours ago gives 120 minutes. If the date cannot
                // be parsed, the recycled row keeps its old time text.
                long hTime = Long.parseLong(TimeUtils.dateToStamp(bean.getComment_time()));
                long minutes = (System.currentTimeMillis() - hTime) / (1000 * 60);
                holder.time.setText(TimeUtils.getCorrectTime(String.valueOf(minutes)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The like listener is set or cleared on every bind. A recycled row would otherwise
            // keep the listener of the bean it showed before.
            if (bean.isLiked()) {
                holder.like.setImageResource(R.drawable.icon_zan_p);
                holder.like.setOnClickListener(null);
            } else {
                holder.like.setImageResource(R.drawable.icon_zan_n);
                final Holder holder1 = holder;
                holder.like.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        if (!Utils.isFastClick()) {
                            holder1.like.setImageResource(R.drawable.icon_zan_p);
                            // The bean's count goes up at once, e.g. "4" becomes "5", and it is
                            // marked liked. like_times must parse as an integer.
                            bean.setLike_times("" + (Integer.parseInt(bean.getLike_times()) + 1));
                            bean.setIsLiked(true);
                            holder1.like.setOnClickListener(null);
                            holder1.like_count.setText(bean.getLike_times());
                            likeComment(bean.getId());
                        }

                    }
                });
            }
            // Tapping a row's reply button targets that row's author, the same way a tap on the
            // row itself does.
            holder.msg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        at_user_id = bean.getUser_id();
                        showContentPop(bean.getNickname(),":"+bean.getComment(),"1");
                }
            });

            holder.head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(TaShuoWebDetailActivity.this, HisFormationActivity.class);
                    intent.putExtra("user_id", bean.getUser_id());
                    startActivity(intent);
                }
            });
            return view;

        }

        /**
         * Looks up the row's child views once and stores itself in the row's tag, so getView can
         * reuse them for recycled rows.
         */
        class Holder{
            CircleImageView head;
            ImageView like;
            TextView name;
            TextView content;
            TextView time;
            TextView msg;
            TextView like_count;
            TextView comment_count;
            TextView delete;
            LinearLayout linearlayout;

            public Holder(View view) {
                head= (CircleImageView) view.findViewById(R.id.head);
                like= (ImageView) view.findViewById(R.id.like);
                name= (TextView) view.findViewById(R.id.name);
                content= (TextView) view.findViewById(R.id.content);
                time= (TextView) view.findViewById(R.id.time);
                msg= (TextView) view.findViewById(R.id.msg);
                delete= (TextView) view.findViewById(R.id.delete);
                like_count= (TextView) view.findViewById(R.id.like_count);
                comment_count= (TextView) view.findViewById(R.id.comment_count);
                linearlayout= (LinearLayout) view.findViewById(R.id.linearlayout);
                view.setTag(this);
            }
        }
    }

    /**
     * Loads the thread for the comment id from the extras. Both lists are rebuilt from the
     * response, then the header is filled and the adapter is refreshed.
     */
    private void getHerSayComment() {
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        map.put("comment_id", id);
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getHerSayComment(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                // Both lists are emptied before parsing. A status other than "true" leaves them
                // empty, and the list then shows no rows.
                commentBeans.clear();
                childBeans.clear();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals("true")) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            CommentBean goodBean = new CommentBean();
                            goodBean.setId(data.getJSONObject(i).getString("id"));
                            goodBean.setFather_comment_id(data.getJSONObject(i).getString("father_comment_id"));
                            goodBean.setComment_time(data.getJSONObject(i).getString("comment_time"));
                            goodBean.setComment(data.getJSONObject(i).getString("comment"));
                            goodBean.setLike_times(data.getJSONObject(i).getString("like_times"));
                            goodBean.setNickname(data.getJSONObject(i).getString("nickname"));
                            goodBean.setHead_pic(data.getJSONObject(i).getString("head_pic"));
                            goodBean.setUser_id(data.getJSONObject(i).getString("user_id"));
                            // is_like is read as a string: "0" means not liked, and any other
                            // value means liked.
                            if (data.getJSONObject(i).getString("is_like").equals("0")) {
                                goodBean.setIsLiked(false);
                            } else {
                                goodBean.setIsLiked(true);
                            }
                            commentBeans.add(goodBean);
                            // A reply's own "child" array is never read, so only two levels
                            // appear. The second level is flattened into one list.
                            if (data.getJSONObject(i).has("child")) {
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
                                    childBeans.add(commentBean);
                                }
                            }
                        }
                        // The header shows only the first top-level comment. Its time is the raw
                        // comment_time string, unlike rows, which show elapsed minutes.
                        if (!commentBeans.isEmpty()) {
                        name.setText(commentBeans.get(0).getNickname());
                        content.setText(commentBeans.get(0).getComment());
                        time.setText(commentBeans.get(0).getComment_time());
                        like_count.setText(commentBeans.get(0).getLike_times());
                        if (commentBeans.get(0).isLiked()) {
                            like.setImageResource(R.drawable.icon_zan_p);
                        } else {
                            like.setImageResource(R.drawable.icon_zan_n);
                        }
                        PictureUtils.setWebPicture2ImageView(qiniu_url + commentBeans.get(0).getHead_pic(), head);
                        }
                        if(page){
                        }
                        // The tv_all label is shown only when at least one reply was loaded.
                        if (childBeans.size() > 0) {
                            tv_all.setVisibility(View.VISIBLE);
                        } else {
                            tv_all.setVisibility(View.GONE);
                        }
                    }
                    // This runs even when the status was not "true". With an empty commentBeans
                    // the like setup does nothing and the list is shown empty.
                    setLikeClick();
                    adapter.notifyDataSetChanged();

                } catch (JSONException e) {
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
     * 评论点赞
     */
    private void likeComment(String comment_id) {
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        map.put("comment_id", comment_id);
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getLikeHerSayComment(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                // The caller has already updated the icon, the count and the bean. Here the
                // response is only parsed, and nothing is rolled back when it fails.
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
     * The post always carries father_comment_id set to the thread id from the extras. artical_id
     * is sent only when present, and the comment text and at_user_id depend on msg.
     */
    private void comment(String content,String msg) {
        FormBody.Builder builder = new FormBody.Builder();
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        if (artical_id != null) {
            builder.add("artical_id", artical_id);
        }
        // An empty msg means a plain comment. Otherwise the text is tagged with "@" and the
        // target, and at_user_id, the author of the tapped reply, is added.
        if(TextUtils.isEmpty(msg)){
            builder.add("comment", edittext.getText().toString().trim());
        }else{
            builder.add("comment", edittext.getText().toString().trim()+"@"+content);
            builder.add("at_user_id",at_user_id);
        }
        builder.add("father_comment_id",id);
        LogUtils.showLog(father_comment_id+"   father_comment_id");
        requestManager.requestPost(builder, map, StartupUtil.getHost() + StartupUtil.getSendComment(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // On success the server's message is toasted, the dialog closes, and both the
                    // thread and the count reload so the new reply and the total appear.
                    if (jsonObject.getString("status").equals("true")) {
                        ToastUtil.showShort(TaShuoWebDetailActivity.this, jsonObject.getString("msg"));
                        dialog.dismiss();
                        page=false;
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
     * Reads the article's comment total and collect state, and updates the badge and the collect
     * icon from them.
     */
    private void getMsgCount() {
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        map.put("artical_id", artical_id);
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getHer_say_comment_and_like(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals("true")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // The badge is hidden for an empty total or "0". Any other string is shown
                        // as it is.
                        if (TextUtils.isEmpty(data.getString("comment_times")) || data.getString("comment_times").equals("0")) {
                            msg_count.setVisibility(View.GONE);
                        } else {
                            msg_count.setText(data.getString("comment_times"));
                            msg_count.setVisibility(View.VISIBLE);
                        }
                        // Server state wins over the local toggle: "0" shows the icon as not
                        // collected, and anything else as collected.
                        if (data.getString("is_like").equals("0")) {
                            tashuo_collect.setImageResource(R.drawable.tashuo_collect_normal);
                            isLiked = false;
                        } else {
                            tashuo_collect.setImageResource(R.drawable.tashuo_collect_selected);
                            isLiked = true;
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
     * Called after a tap has already turned collecting on. Only a successful reply shows the
     * server's message.
     */
    private void collectComment() {
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        map.put("artical_id", artical_id);
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getLike_her_say(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals("true")) {
                        ToastUtil.showShort(TaShuoWebDetailActivity.this, jsonObject.getString("msg"));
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
     * The mirror of collectComment for turning collecting off. It sends the same artical_id to a
     * different endpoint.
     */
    private void deleteTaShuo() {
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        map.put("artical_id", artical_id);
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getDelete_like_her_say(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals("true")) {
                        ToastUtil.showShort(TaShuoWebDetailActivity.this, jsonObject.getString("msg"));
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
     * Runs onNoDoubleClick at most once per 500 ms. Each listener instance keeps its own last
     * time, so separate views do not block each other.
     */
    public abstract class NoDoubleClickListener implements View.OnClickListener {
        public static final int MIN_CLICK_DELAY_TIME = 500;
        private long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            // lastClickTime starts at 0, so the first tap always passes. Taps at 1000 ms and 1300
            // ms run only the first, because 300 is not over 500. A tap at 1600 ms runs, because
            // 600 is over 500.
            if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentTime;
                onNoDoubleClick(v);
            }
        }

        protected abstract void onNoDoubleClick(View view);
    }
}
