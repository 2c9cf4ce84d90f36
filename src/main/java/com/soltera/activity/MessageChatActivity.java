/*
 * Shows a one-to-one chat with the user whose id and nickname arrive as intent extras: it loads
 * pages of messages from the server, draws them as left or right rows, and sends text or images.
 * getData fetches one page, parses it into temp, and copyArraylistToFront puts temp in front of
 * the existing conversation; the adapter reads shownMessages. Pull-to-refresh raises pageindex and
 * asks for the next page number. Picked or captured images go through uploadPhoto, which uploads
 * them to Qiniu one after another and collects the returned keys in qiniuKey. After the last
 * upload, a Handler message calls getSubmit("1"), and a successful send resets paging to page 0
 * and reloads.
 */
package com.soltera.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltera.R;
import com.soltera.bean.ChatMessageBean;
import com.soltera.photopick.ImageInfo;
import com.soltera.photopick.PhotoPickActivity;
import com.soltera.utils.ActionSheetDialog;
import com.soltera.utils.FileUtils;
import com.soltera.utils.LogUtils;
import com.soltera.utils.MyDialog;
import com.soltera.utils.PictureUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.ToastUtil;
import com.soltera.widget.CircleImageView;
import com.soltera.widget.MaterialImageView;
import com.soltera.widget.pulltorefreshswipelistview.PullToRefreshSwipeMenuListView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageChatActivity extends BaseActivity implements
        View.OnClickListener, PullToRefreshSwipeMenuListView.IXListViewListener {
    private ImageView more;
    private ImageView chat_back;
    private TextView chat_title;
    private EditText chat_content;
    private ImageView chat_submit;
    private ImageView choose_picture;
    private ImageView take_photo;
    private PullToRefreshSwipeMenuListView chat_listview;
    String head_pic;
    private String nickname;
    private String user_id;
    boolean isVisible;
    private RelativeLayout rl_picture;
    private View bottom_view;
    private int size = 0;
    /**
     * Built once when the activity object is constructed, from the configured host and
     * chat-history path; getData posts every page request here.
     */
    String messageChatActivityUrl = StartupUtil.getHost()
            + StartupUtil.getMessageChatActivityUrl();
    /**
     * Endpoint for the blacklist item of the more menu; the request sends only timestamp, user_id
     * and token.
     */
    String addTOBlackListUrl = StartupUtil.getHost()
            + StartupUtil.getAddToBlackListUrl();
    private ChatAdapter chatAdapter;
    /**
     * beanList and shownMessages hold the merged conversation, and after each merge in getData
     * both fields point to the same list; temp holds only the rows parsed from the latest
     * response.
     */
    ArrayList<ChatMessageBean> beanList = new ArrayList<ChatMessageBean>();
    ArrayList<ChatMessageBean> temp = new ArrayList<ChatMessageBean>();
    ArrayList<ChatMessageBean> shownMessages = new ArrayList<ChatMessageBean>();
    private Handler mHandler;
    final int GET_ADDRESS = 0;
    /**
     * Request code for a picker result that carries an "imageList" string list; the photo picker
     * started from onClick uses the literal code 14 instead.
     */
    final int CHOOSE_PHOTO = 1;
    /**
     * Request code passed with the camera intent in TakePicture and matched in onActivityResult.
     */
    final int TAKE_PHOTO = 2;
    /**
     * Comma-joined keys of images uploaded in the current batch, built as ",k1,k2"; getSubmit
     * trims the outer commas and then empties it.
     */
    String qiniuKey = "";
    /**
     * Local file paths to upload, in order; uploadPhoto's position argument is a 1-based count
     * into this list.
     */
    List<String> imageList = new ArrayList<String>();
    /**
     * Shown while a message is being sent by getSubmit and dismissed by either request callback.
     */
    private MyDialog progressDialog;
    /**
     * Horizontal progress dialog for image uploads; its maximum is the number of images in
     * imageList.
     */
    private ProgressDialog progressDialog1;
    /**
     * Absolute path of the file the camera app was told to write to; onActivityResult reads it
     * back when the camera returns.
     */
    String mCurrentPhotoPath;
    int progress = 0;
    List<Boolean> isPressed = new ArrayList<Boolean>();
    /**
     * Replaced with a new UploadManager on each uploadPhoto call.
     */
    private UploadManager uploadManager;
    /**
     * Base URL placed before every stored key when the adapter loads images; filled from each
     * successful page response.
     */
    private String qiniu_url;
    /**
     * Suffix added after avatar keys in the adapter, giving qiniu_url + key + middle_endurl.
     */
    private String middle_endurl;
    private String end_url;
    /**
     * Page number of the latest history request: raised by onRefresh, stepped back when a non-zero
     * page fails, and set to 0 after a successful send.
     */
    int pageindex = 0;

    private static final String TAG = MessageChatActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_chat);
        progressDialog1 = new ProgressDialog(this);
        initTotalBar();
        Intent intent = getIntent();
        // user_id and nickname must be read before initView, which shows the nickname as the title
        // and uses user_id to request page 0.
        user_id = intent.getStringExtra("user_id");
        nickname = intent.getStringExtra("nickname");
        progressDialog = new MyDialog(this, R.style.progress);
        initView();
        initViewClick();
    }

    /**
     * Binds the views, attaches the adapter and refresh listener, and starts the first history
     * load; the adapter is set before any data arrives, so the list starts empty.
     */
    private void initView() {
        more = (ImageView) findViewById(R.id.more);
        chat_back = (ImageView) findViewById(R.id.chat_back);
        chat_title = (TextView) findViewById(R.id.chat_title);
        chat_content = (EditText) findViewById(R.id.chat_content);
        chat_submit = (ImageView) findViewById(R.id.chat_submit);
        choose_picture = (ImageView) findViewById(R.id.choose_picture);
        take_photo = (ImageView) findViewById(R.id.take_photo);
        chat_listview = (PullToRefreshSwipeMenuListView) findViewById(R.id.chat_listview);
        // 显示各个对话的用户昵称
        chat_title.setText(nickname);
        rl_picture = (RelativeLayout) findViewById(R.id.rl_picture);
        rl_picture.setVisibility(View.GONE);
        chatAdapter = new ChatAdapter(this);
        // 加载聊天详情
        chat_listview.setAdapter(chatAdapter);
        chatAdapter.notifyDataSetChanged();
        chat_listview.setXListViewListener(MessageChatActivity.this);
        // Created on the main thread; onRefresh and onLoadMore post their delayed runnables to it.
        mHandler = new Handler();
        // Without a user_id no request is made at all, and the user only sees a failure toast.
        if (!TextUtils.isEmpty(user_id)) {
            getData("0");
        } else {
            ToastUtil.showShort(MessageChatActivity.this, "获取消息失败！");
        }
    }

    /**
     * Posts timestamp, chat partner id, token and page number, then parses the JSON reply into
     * ChatMessageBean rows. The page string i also decides whether the old conversation is dropped
     * (page "0") or kept behind the new rows.
     */
    private void getData(final String i) {
        Log.d(TAG, "getData start i=" + i);
        // map is a shared field reused by other requests, so it is cleared first to drop any keys
        // left from an earlier call.
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("chat_with_user_id", user_id);
        map.put("token", sp.GetString("token", ""));
        map.put("page", i);
        requestManager.request(map, messageChatActivityUrl,
                new RequestManager.RequestListener() {

                    @Override
                    public void onResponse(String result) {
                        Log.d(TAG, "getdata result=" + result);
                        // Cleared at the start of every response so only this page's rows are
                        // merged below.
                        temp.clear();
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(result);
                            // status is compared as the string "true"; any other value counts as a
                            // rejected page.
                            if ("true".equals((jsonObject.getString("status")))) {


                                // The URL pieces are refreshed from every successful page, and the
                                // adapter uses the latest ones for all rows.
                                qiniu_url = jsonObject.getString("qiniu_url");
                                middle_endurl = jsonObject
                                        .getString("middle_endurl");
                                end_url = jsonObject.getString("end_url");
                                JSONArray data = jsonObject
                                        .getJSONArray("data");
                                // Each row becomes one bean: msg_from "he" sets talk to true,
                                // which the adapter draws on the left with the other side's
                                // avatar; any other value sets it to false, drawn on the right.
                                for (int i = 0; i < data.length(); i++) {
                                    ChatMessageBean chatMessageBean = new ChatMessageBean();
                                    if ((data.getJSONObject(i)
                                            .getString("msg_from"))
                                            .equals("he")) {
                                        chatMessageBean.setTalk(true);
                                    } else {
                                        chatMessageBean.setTalk(false);
                                    }
                                    chatMessageBean.setType(data
                                            .getJSONObject(i).getString("type"));
                                    chatMessageBean
                                            .setContent(data.getJSONObject(i)
                                                    .getString("content"));
                                    chatMessageBean.setSend_time(data
                                            .getJSONObject(i).getString(
                                                    "send_time"));
                                    chatMessageBean
                                            .setMsg_from(data
                                                    .getJSONObject(i)
                                                    .getString("msg_from"));
                                    chatMessageBean
                                            .setHe_head_pic(data
                                                    .getJSONObject(i)
                                                    .getString("he_head_pic"));
                                    chatMessageBean
                                            .setMy_head_pic(data
                                                    .getJSONObject(i)
                                                    .getString("my_head_pic"));
                                    temp.add(chatMessageBean);
                                }
                                // Here i is the page string again, because the loop variable above
                                // ends with its loop. After the first load, beanList and
                                // shownMessages are the same list. Clearing it therefore also
                                // empties beanList, so page "0" replaces the whole conversation
                                // instead of being put in front of it.
                                if ("0".equals(i)) {
                                    shownMessages.clear();
                                }
                                // New rows go first, then the old ones: with beanList [a, b] and
                                // temp [x, y] the result is [x, y, a, b], and both inputs are
                                // emptied by the merge.
                                shownMessages = copyArraylistToFront(beanList,
                                        temp);
                                beanList = shownMessages;
                                chat_listview.setSelector(new ColorDrawable(0));
                                // Jumps the list to its last row after every load.
                                chat_listview.setSelection(shownMessages.size() - 1);
                            } else {
                                // A rejected page steps pageindex back, so the next refresh asks
                                // for the same page number again.
                                pageindex--;
                            }
                            // Stops both pull animations and re-enables the pulls that onRefresh
                            // and getSubmit turned off before their requests.
                            onLoadComplete();
                            chatAdapter.notifyDataSetChanged();
                            chat_listview.setPullRefreshEnable(true);
                            chat_listview.setPullLoadEnable(true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(String error) {
                        // Only a failed non-zero page steps pageindex back; a failed page 0 leaves
                        // it at 0.
                        if (!"0".equals(i)) {
                            pageindex--;
                        }
                        onLoadComplete();
                        chat_listview.setPullRefreshEnable(true);
                        chat_listview.setPullLoadEnable(true);
                    }
                });
    }

    /**
     * Sets up and shows the horizontal upload dialog with position out of imageList.size(); for
     * three images, uploading the second shows 2 of 3.
     */
    private void showProgress(int position) {
        progressDialog1.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        progressDialog1.setTitle("请稍等...");
        //设置进度条是否为不明确
        progressDialog1.setIndeterminate(false);

        progressDialog1.setCanceledOnTouchOutside(false);
        // The dialog is shown only while the activity is neither finishing nor destroyed, because
        // a dialog cannot be attached to such a window.
        if (isValidContext(MessageChatActivity.this))
            //显示
            progressDialog1.show();
        //设置进度条的最大值
        progressDialog1.setMax(imageList.size());
        progressDialog1.setProgress(position);

    }

    /**
     * Routes taps to onClick and adds the keyboard send action and the focus rule for the text
     * field.
     */
    private void initViewClick() {
        chat_back.setOnClickListener(this);
        chat_submit.setOnClickListener(this);
        more.setOnClickListener(this);
        choose_picture.setOnClickListener(this);
        take_photo.setOnClickListener(this);
        chat_content
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // The keyboard's send action hides the keyboard and sends the text as type
                        // "0", or shows a toast if the field is empty; returning true marks the
                        // action as handled.
                        if (actionId == EditorInfo.IME_ACTION_SEND) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(
                                    getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                            if (TextUtils.isEmpty(chat_content.getText()
                                    .toString())) {
                                ToastUtil.showShort(MessageChatActivity.this,
                                        "请输入私信内容");
                            } else {
                                getSubmit("0");
                            }
                            return true;
                        }
                        return false;
                    }
                });
        chat_content
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Giving focus to the text field closes the picture panel, so the keyboard
                        // and the panel are never open together from this path.
                        if (hasFocus) {
                            if (rl_picture.getVisibility() == View.VISIBLE) {
                                rl_picture.setVisibility(View.GONE);
                            }
                        }
                    }
                });
        // A tap on the field also closes the panel; see the chat_content case in onClick.
        chat_content.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A single switch on the view id serves the menu, back, text field, panel toggle, picker
        // and camera buttons.
        switch (v.getId()) {
            case R.id.more:
                // Opens a bottom sheet with two items, report and add to blacklist; a tap outside
                // closes it, but the cancel control does not dismiss it on back press.
                new ActionSheetDialog(MessageChatActivity.this).builder()
                        .setCancelable(false).setBottomTextStyle(true)
                        .setCanceledOnTouchOutside(true)
                        .addSheetItem("举报", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // 举报
                                Intent intent = new Intent(MessageChatActivity.this, MyReportActivity.class);
                                // The reported user's id is passed under the key "mission_id".
                                intent.putExtra("mission_id", user_id);
                                startActivity(intent);
                            }
                        }).addSheetItem("添加到黑名单", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // A local map is used here, so the shared map field that getData fills is
                        // left untouched.
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("timestamp", requestManager.getTimeStamp(MessageChatActivity.this));
                        map.put("user_id", user_id);
                        map.put("token", sp.GetString("token", ""));
                        requestManager.request(map, addTOBlackListUrl, new RequestManager.RequestListener() {
                            @Override
                            public void onResponse(String result) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    // Only a successful reply shows the server's msg; a rejected
                                    // reply and a network failure show nothing.
                                    if (jsonObject.getString("status").equals("true")) {
                                        Toast.makeText(MessageChatActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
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
                })
                        .show();
                break;
            case R.id.chat_back:
                finish();
                break;
            case R.id.chat_content:
                if (rl_picture.getVisibility() == View.VISIBLE) {
                    rl_picture.setVisibility(View.GONE);
                }
                break;
            // This button does not send; it toggles the picture panel, and opening the panel also
            // hides the keyboard.
            case R.id.chat_submit:
                if (rl_picture.getVisibility() == View.VISIBLE) {
                    rl_picture.setVisibility(View.GONE);
                } else {
                    rl_picture.setVisibility(View.VISIBLE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus()
                                    .getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }

                break;
            case R.id.choose_picture:
                // 选择图片
                Intent intent0 = new Intent(this, PhotoPickActivity.class);
                // Starts the photo picker in mode 12, allowing up to 9 images with an empty
                // preselection; its result comes back with request code 14.
                intent0.putExtra("EXTRA_MODE", 12);
                intent0.putExtra("EXTRA_MAX", 9);
                ArrayList<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
                intent0.putExtra("EXTRA_PICKED", imageInfos);
                startActivityForResult(intent0, 14);
                break;
            case R.id.take_photo:
                // 启动摄像头照相
                TakePicture();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored entirely.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CHOOSE_PHOTO:
                    // For this request code the picker returns the paths directly; upload starts
                    // at position 1 with the first path.
                    imageList = data.getExtras().getStringArrayList("imageList");
                    for (int i = 0; i < imageList.size(); i++) {
                        LogUtils.showLog(imageList.get(i));
                    }
                    uploadPhoto(imageList.get(0), 1);
                    break;
                case TAKE_PHOTO:
                    // The captured photo replaces any earlier list, and the key buffer starts
                    // empty; with one path, position 1 equals the size, so the send follows
                    // straight after that upload.
                    imageList.clear();
                    qiniuKey = "";
                    imageList.add(mCurrentPhotoPath);
                    uploadPhoto(imageList.get(0), 1);
                    break;
            }

            if (requestCode == 14 && resultCode == Activity.RESULT_OK) {
                @SuppressWarnings("unchecked")
                ArrayList<ImageInfo> imageInfos = (ArrayList<ImageInfo>) data
                        .getSerializableExtra("photoList");
                imageList.clear();
                qiniuKey = "";
                for (int i = 0; i < imageInfos.size(); i++) {
                    imageList.add(ImageInfo.pathAddPreFix(imageInfos.get(i).path)
                            .substring(
                                    ImageInfo.pathAddPreFix(
                                            imageInfos.get(i).path).indexOf(
                                            "file://") + 7));
                }
                // An empty selection starts no upload.
                if (imageList.size() > 0) {
                    uploadPhoto(imageList.get(0), 1);
                }
                if (null != chatAdapter) {
                    chatAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void TakePicture() {
        // Launches the system camera with a file of our own as output.
        Intent takePictureIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens when no camera app can handle the intent; a short message tells the
        // user when the image file cannot be created.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go

            File photoFile = null;
            try {
                photoFile = FileUtils.createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ToastUtil.showShort(this, "无法创建照片文件！");
            }

            if (photoFile != null) {
                // The path is saved before launching, because the camera result does not return
                // it; EXTRA_OUTPUT asks the camera app to write the full image to that file.
                mCurrentPhotoPath = photoFile.getAbsolutePath();
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, TAKE_PHOTO);
            }
        }
    }

    /**
     * Uploads one image and, on success, calls itself for the next one, so images go up strictly
     * one at a time. position is the 1-based count of this image, and the caller passes
     * imageList.get(position - 1) as photoPath.
     */
    private void uploadPhoto(String photoPath, final int position) {
        showProgress(position);
        sp.GetString("uptoken_timestamp", "");
        // The token request is asynchronous, while the upload below reads the "uptoken" already
        // stored in preferences, so this upload uses whatever token is saved at this moment.
        getQiNiuToken();
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // A bounds-only decode fills outHeight and outWidth without allocating pixels.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, bmOptions);
        int height = bmOptions.outHeight;
        int width = bmOptions.outWidth;

        // Determine how much to scale down the imageView
        int scaleFactor = Math.min(height / 640, width / 360);
        // Integer division: a 4000-high, 3000-wide photo gives min(4000/640, 3000/360) = min(6, 8)
        // = 6; the decoder rounds inSampleSize down to a power of two, so it uses 4, and any
        // result of 0 or 1 decodes at full size.
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;

        Bitmap bitmap = BitmapFactory.decodeFile(photoPath, bmOptions);
        // The angle read by readPictureDegree is applied with rotateBitmap before encoding, so the
        // uploaded JPEG carries the turned image.
        final int degree = PictureUtils.readPictureDegree(photoPath);
        bitmap = PictureUtils.rotateBitmap(degree, bitmap);
        // With a null key the stored name is chosen by the service and comes back in the
        // response's "key" field, read below.
        final String key = null;
        uploadManager = new UploadManager(StartupUtil.getQiniuConfig());
        String token = sp.GetString("uptoken", "");
        // The rotated bitmap is sent as JPEG bytes with the saved token; the last argument passes
        // no extra upload options.
        uploadManager.put(toJpegBytes(bitmap), key, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String s, ResponseInfo responseInfo,
                                         JSONObject jsonObject) {
                        // Only HTTP 200 counts as an upload; any other status closes both dialogs
                        // and shows a toast.
                        if (responseInfo.statusCode == 200) {
                            String key0 = null;
                            try {
                                key0 = jsonObject.getString("key");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (!TextUtils.isEmpty(key0)) {
                                // Each key is appended with a leading comma, so two uploads leave
                                // ",k1,k2".
                                qiniuKey = qiniuKey + "," + key0;
                                // With three images, position 1 uploads imageList[0] and calls
                                // uploadPhoto(imageList.get(1), 2), and so on; at position 3,
                                // which equals the size, the chain ends and the send is triggered.
                                if (position == imageList.size()) {

                                    // The send goes through the handler so getSubmit runs on the
                                    // main thread rather than in the upload callback.
                                    Message msg = new Message();
                                    msg.arg1 = 1;
                                    msg.arg2 = position;
                                    handler.sendMessage(msg);
                                } else {
                                    uploadPhoto(
                                            imageList.get(position),
                                            position + 1);
                                }

                            } else {
                                Toast.makeText(MessageChatActivity.this,
                                        "上传失败，请检查网络!", Toast.LENGTH_SHORT)
                                        .show();
                                if (isValidContext(MessageChatActivity.this))
                                    if (progressDialog1.isShowing()) {
                                        progressDialog1.dismiss();
                                    }
                            }
                        } else {
                            progressDialog.dismiss();

                            // 上传失败时提示; a network failure reports here on the upload's thread
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MessageChatActivity.this,
                                            "上传失败，请检查网络!", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            });
                            if (isValidContext(MessageChatActivity.this))
                                if (progressDialog1.isShowing()) {
                                    progressDialog1.dismiss();
                                }
                        }
                    }
                }, null);
    }

    /**
     * Receives the end-of-upload message: arg1 = 1 marks a finished batch and arg2 carries the
     * last position.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.arg1) {
                case 1:
                    if (isValidContext(MessageChatActivity.this))
                        if (progressDialog1.isShowing()) {
                            progressDialog1.dismiss();
                        }
                    progress = 0;
                    // The send runs only if the finished position still equals the current list
                    // size.
                    if (msg.arg2 == imageList.size()) {
                        getSubmit("1");
                    }
                    break;

            }
        }

    };

    /**
     * Compresses the whole bitmap to JPEG at quality 85 in memory and returns the bytes.
     */
    public byte[] toJpegBytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        bm.compress(Bitmap.CompressFormat.JPEG, 85, baos);
        return baos.toByteArray();
    }

    /**
     * Requests a fresh upload token; on failure the message goes to checkLoginStatus.
     */
    private void getQiNiuToken() {
        PictureUtils.getQiniuToken(MessageChatActivity.this,
                new PictureUtils.GetQiniuTokenListener() {
                    @Override
                    public void getTokenSuccess() {
                        LogUtils.showLog("111111111111111");
                    }

                    @Override
                    public void getTokenFailed(String msg) {
                        checkLoginStatus(msg);
                    }
                });
    }

    // 发送私信，type 为 0 时发送文字，为 1 时发送图片
    private void getSubmit(String type) {
        // Pulls are disabled while sending; getData's callbacks or this request's onFailure turn
        // them back on.
        chat_listview.setPullRefreshEnable(false);
        chat_listview.setPullLoadEnable(false);
        Log.d(TAG, "getSubmit");
        Map<String, String> map = new HashMap<String, String>();
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        if (type.equals("1")) {
            // For images the content is the key list with all leading and trailing commas removed:
            // ",k1,k2" becomes "k1,k2".
            map.put("content", qiniuKey.replaceAll("^,*|,*$", ""));
        } else {
            map.put("content", chat_content.getText().toString());
        }
        // The key buffer is emptied before the request, so the next batch starts fresh whether or
        // not this send succeeds.
        qiniuKey = "";
        map.put("user_id", user_id);
        map.put("type", type);
        map.put("token", sp.GetString("token", ""));
        if (isValidContext(MessageChatActivity.this))
            progressDialog.show();
        Log.d(TAG, "getSubmit progressDialog.show();" + progressDialog.isShowing());
        requestManager.request(map, StartupUtil.getHost()
                        + StartupUtil.getChatUrl(),
                new RequestManager.RequestListener() {

                    @Override
                    public void onResponse(String result) {
                        if (isValidContext(MessageChatActivity.this))
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        Log.d(TAG, "getSubmit result=" + result);
                        Log.d(TAG, "getSubmit progressDialog.show();" + progressDialog.isShowing());
                        ToastUtil.setViewDialog(MessageChatActivity.this);
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(result);
                            if ("true".equals((jsonObject.getString("status")))) {
                                chat_content.setText("");
                                imageList.clear();
                                // A successful send clears the input and reloads page 0, which
                                // replaces the whole list and resets paging.
                                pageindex = 0;
                                getData("0");
                            } else {

                                // A rejected send shows the server's msg and keeps the typed text.
                                ToastUtil.showShort(MessageChatActivity.this,
                                        jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        Log.d(TAG, "getSubmit result=" + error);
                        if (isValidContext(MessageChatActivity.this))
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        chat_listview.setPullRefreshEnable(true);
                        chat_listview.setPullLoadEnable(true);
                        ToastUtil.showShort(MessageChatActivity.this,
                                "发送失败，请检查网络!");
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isVisible = false;
    }

    /**
     * 停止拉取刷新
     */
    private void onLoadComplete() {
        // Ends both the pull-down and pull-up animations of the list.
        chat_listview.stopRefresh();
        chat_listview.stopLoadMore();
    }

    /**
     * Draws each message from shownMessages as a left row (other side) or right row (own), with a
     * text or an image body.
     */
    class ChatAdapter extends BaseAdapter {
        Context mContext;

        public ChatAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // The row count follows shownMessages; getItem and getItemId return placeholders.
            return shownMessages.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * Reuses recycled row views through the holder stored in the view's tag, then fills the
         * row for the message at position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            ChatListItemHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.list_message_chat, arg2, false);
                holder = new ChatListItemHolder(convertView);
            } else {
                holder = (ChatListItemHolder) convertView.getTag();
            }

            // talk true means the other side: left layout, list_content1 or list_iv_left, and the
            // he_head_pic avatar.
            if (shownMessages.get(position).isTalk()) {
                // 来源{me是我方,he是对方}
                if (shownMessages.get(position).getType().equals("0")) {
                    holder.list_content1.setText(shownMessages.get(position)
                            .getContent());
                    holder.list_content1.setVisibility(View.VISIBLE);
                    holder.list_iv_left.setVisibility(View.GONE);
                } else {

                    PictureUtils.setWebPicture2ImageView(qiniu_url
                                    + shownMessages.get(position).getContent(),
                            holder.list_iv_left);

                    holder.list_content1.setVisibility(View.GONE);
                    holder.list_iv_left.setVisibility(View.VISIBLE);
                    // The viewer gets a one-item list holding the full image URL and opens at
                    // index 0.
                    final ArrayList<String> pic_list = new ArrayList<String>();
                    pic_list.add(qiniu_url
                            + shownMessages.get(position).getContent());
                    holder.list_iv_left.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            imageBrower(0, pic_list);
                        }
                    });
                }
                LogUtils.showLog("uuuuuuuuuuuuuuuuuuuu");
                // Both halves are set on every call because recycled rows keep the visibility from
                // their last use.
                holder.ll_left.setVisibility(View.VISIBLE);
                holder.ll_right.setVisibility(View.GONE);
                holder.list_time1.setText(shownMessages.get(position)
                        .getSend_time());
                // Avatar URL is qiniu_url + he_head_pic + middle_endurl.
                PictureUtils.setWebPicture2ImageView(qiniu_url
                                + shownMessages.get(position).getHe_head_pic()
                                + middle_endurl,
                        holder.list_touxiang1);
            } else {
                LogUtils.showLog("mmmmmmmmmmmmmmmmmmmmmmmmmm");
                // Own messages mirror the left branch on the right-hand views, using my_head_pic
                // for the avatar.
                if (shownMessages.get(position).getType().equals("0")) {
                    holder.list_content.setText(shownMessages.get(position)
                            .getContent());
                    holder.list_content.setVisibility(View.VISIBLE);
                    holder.list_iv_right.setVisibility(View.GONE);
                } else {
                    PictureUtils.setWebPicture2ImageView(qiniu_url
                                    + shownMessages.get(position).getContent(),
                            holder.list_iv_right);
                    holder.list_content.setVisibility(View.GONE);
                    holder.list_iv_right.setVisibility(View.VISIBLE);
                    final ArrayList<String> pic_list = new ArrayList<String>();
                    pic_list.add(qiniu_url
                            + shownMessages.get(position).getContent());
                    holder.list_iv_right.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            imageBrower(0, pic_list);
                        }
                    });
                }
                // As with the left branch, both halves are set because the row may be recycled.
                holder.ll_left.setVisibility(View.GONE);
                holder.ll_right.setVisibility(View.VISIBLE);
                holder.list_time.setText(shownMessages.get(position)
                        .getSend_time());
                PictureUtils.setWebPicture2ImageView(qiniu_url
                                + shownMessages.get(position).getMy_head_pic()
                                + middle_endurl,
                        holder.list_touxiang);
            }
            return convertView;
        }

        /**
         * Looks up each row's views once and stores itself as the row's tag in its constructor.
         */
        class ChatListItemHolder {
            public CircleImageView list_touxiang;// 我方头像
            public CircleImageView list_touxiang1;// 对方头像
            public TextView list_content;// 我方内容
            public TextView list_content1;// 对方内容
            public TextView list_time;// 我方时间
            public TextView list_time1;// 对方时间
            public LinearLayout ll_left;
            public LinearLayout ll_right;
            public MaterialImageView list_iv_left;
            public MaterialImageView list_iv_right;

            public ChatListItemHolder(View convertView) {
                list_touxiang = (CircleImageView) convertView
                        .findViewById(R.id.list_touxiang);
                list_touxiang1 = (CircleImageView) convertView
                        .findViewById(R.id.list_touxiang1);
                list_content = (TextView) convertView
                        .findViewById(R.id.list_content);
                list_content1 = (TextView) convertView
                        .findViewById(R.id.list_content1);
                list_time = (TextView) convertView
                        .findViewById(R.id.list_message_right_time);
                list_time1 = (TextView) convertView
                        .findViewById(R.id.list_message_right_time1);
                list_iv_left = (MaterialImageView) convertView
                        .findViewById(R.id.list_iv_left);
                list_iv_right = (MaterialImageView) convertView
                        .findViewById(R.id.list_iv_right);
                ll_left = (LinearLayout) convertView.findViewById(R.id.ll_lfet);
                ll_right = (LinearLayout) convertView
                        .findViewById(R.id.ll_right);
                // Setting the tag here lets getView recover the holder from a recycled
                // convertView.
                convertView.setTag(this);
            }
        }
    }

    /**
     * 请求前一页数据
     */
    @Override
    public void onRefresh() {
        Log.d(TAG, "onrefresh");
        // Without a user_id the pull does nothing. Otherwise it disables both pulls, raises
        // pageindex, and after one second stops the animation and requests that page: after the
        // first load, pageindex goes from 0 to 1 and page "1" is requested.
        if (!TextUtils.isEmpty(user_id)) {
            chat_listview.setPullRefreshEnable(false);
            chat_listview.setPullLoadEnable(false);
            pageindex++;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onLoadComplete();
                    getData("" + pageindex);
                }
            }, 1000);
        }
    }

    /**
     * 上拉加载：延时后停止加载动画
     */
    @Override
    public void onLoadMore() {
        // Pulling up loads nothing; it only stops the animation after one second.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoadComplete();
            }
        }, 1000);
    }

    /**
     * Opens the picture viewer with the URL list; index is sent 1-based and count as strings, and
     * qiniu_url is empty because the URLs are already complete.
     */
    protected void imageBrower(int position, ArrayList<String> urls) {
        Intent intent = new Intent(MessageChatActivity.this, ShowPicturesActivity.class);
        intent.putStringArrayListExtra("url", urls);
        intent.putExtra("index", position + 1 + "");
        intent.putExtra("count", urls.size() + "");
        intent.putExtra("qiniu_url", "");
        startActivity(intent);
    }

    /**
     * Returns true only while the activity is neither destroyed nor finishing; c must be an
     * Activity, or the cast throws.
     */
    private boolean isValidContext(Context c) {
        Activity a = (Activity) c;
        return !(a.isDestroyed() || a.isFinishing());

    }

    /**
     * Returns a new list with newList's items first and then oldList's, and empties both inputs
     * afterward, so callers must keep only the returned list. With old [a, b] and new [x], the
     * result is [x, a, b].
     */
    public ArrayList<ChatMessageBean> copyArraylistToFront(
            ArrayList<ChatMessageBean> oldList,
            ArrayList<ChatMessageBean> newList) {

        ArrayList<ChatMessageBean> merged = new ArrayList<ChatMessageBean>();
        merged.clear();
        // With a null oldList the result is just a copy of newList.
        if (oldList == null) {
            for (int i = 0; i < newList.size(); i++) {
                merged.add(newList.get(i));
            }
            newList.clear();
        } else {
            // A single index runs over the combined length: indexes below newList.size() take new
            // items, and the rest take oldList.get(i - newList.size()).
            for (int i = 0; i < oldList.size() + newList.size(); i++) {
                if (i < newList.size()) {
                    merged.add(newList.get(i));
                } else {
                    merged.add(oldList.get(i - newList.size()));
                }

            }
            newList.clear();
            oldList.clear();
        }

        return merged;

    }

}
