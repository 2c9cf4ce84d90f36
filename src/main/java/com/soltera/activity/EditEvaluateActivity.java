/*
 * Shows each item of one order as a row where the user picks one of three ratings, writes a
 * comment and attaches up to four photos, then posts everything as one review. getData loads the
 * items and grows parallel per-item lists that use the same index as recordBeans: local photo
 * paths, upload keys, ratings and comments. Adding photos to a row uploads all of that row's
 * photos to Qiniu again, one after another on a background thread. Each upload starts the next,
 * and the last one stores the joined keys; an expired upload token is fetched first. Submit waits
 * until every photo has a key, then joins the lists into comma-, "|"- and "||"-separated form
 * fields for uploadData.
 */
package com.soltera.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltera.R;
import com.soltera.adapter.EvaluateAdapter;
import com.soltera.bean.RecordBean;
import com.soltera.photopick.ImageInfo;
import com.soltera.photopick.PhotoPickActivity;
import com.soltera.utils.ActionSheetDialog;
import com.soltera.utils.FileUtils;
import com.soltera.utils.LogUtils;
import com.soltera.utils.MyDialog;
import com.soltera.utils.PictureUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.StringUtils;
import com.soltera.utils.ToastUtil;
import com.soltera.widget.MyGridView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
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
 * Holds the state shared by the row adapter, the photo grids, the upload chain and the submit
 * handler. pos, imageList and keyList point at the row whose photo button was clicked last, and
 * onActivityResult relies on them.
 */
public class EditEvaluateActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private TextView title;
    private TextView submit;
    private ListView listView;

    /**
     * One bean per order item from getData; its index is the item index for list, key_list,
     * evaluate_list, comment_list and pic_list.
     */
    private List<RecordBean> recordBeans = new ArrayList<RecordBean>();
    /**
     * Per item, the local file paths of the attached photos; the rows' grid adapters and the
     * upload chain work on these same list objects.
     */
    List<List<String>> list = new ArrayList<List<String>>();
    /**
     * Per item, the upload keys: one comma-joined string once an upload chain finishes, or single
     * keys after a photo is removed in the grid. getJudgeList turns either form into "k0,k1".
     */
    List<List<String>> key_list = new ArrayList<List<String>>();
    Map<String, List<String>> imageMap = new HashMap<String, List<String>>();
    List<String> mKeyList = new ArrayList<String>();
    List<String> id_list = new ArrayList<String>();//接收goods_id
    List<String> comment_list = new ArrayList<String>();//接收评论
    List<String> pic_list = new ArrayList<String>();//接收暂无图片
    List<String> evaluate_list = new ArrayList<String>();//接收评价

    /**
     * Prefixed to each item's pic value to load the product picture in its row.
     */
    String qiniu_url = "http://images.example/" ;
    StringBuilder sb = new StringBuilder();
    private MyAdapter adapter;
    static final int REQUEST_IMAGE_CAPTURE = 0;
    static final int REQUEST_IMAGE_GALLERY = 1;
    private MyGridViewAdapter grid_adpter;
    private String content;
    /**
     * The photo list of the item whose photo button was clicked last; it is the same object as
     * that item's entry in list.
     */
    List<String> imageList;
    /**
     * The key list of that same item, taken from key_list; onActivityResult clears it before
     * uploading again.
     */
    List<String> keyList;
    private String order_id;
    /**
     * Set by TakePicture before the camera starts and read back when its result arrives.
     */
    String mCurrentPhotoPath;
    private EvaluateAdapter evaluateAdapter;
    /**
     * Static, so it is shared by all instances and holds the value from the most recently created
     * one.
     */
    public static double density;
    private MyDialog progressDialog;
    private boolean isFinished;
    private boolean isHaved;
    /**
     * Index of the item receiving photos; it is -1 until a row's photo button sets it, and
     * onActivityResult uses it as an index into list.
     */
    private int pos = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_evaluate);
        initTotalBar();
        // Sent with both the item request and the review post.
        order_id = getIntent().getStringExtra("order_id");
        initView();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        //得到当前屏幕的像素比例
        density = dm.density;
        progressDialog = new MyDialog(this, R.style.progress);
        initViewClick();
        getData();
        sp.KeepString("qiniu_key","");
        registerReciver();
    }

    /**
     * onDestroy undoes this registration, and unregisterReceiver throws IllegalArgumentException
     * for a receiver that is not registered, so the two calls must stay paired.
     */
    private void registerReciver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("action_record");
        //注册广播
        registerReceiver(BroadcastReceiver, myIntentFilter);
    }
    //声明一个广播接收器
    private BroadcastReceiver BroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_record")) {

            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //解注册广播
        unregisterReceiver(BroadcastReceiver);
    }

    private void initView() {
        // Resets the stored photo row index; a row's photo click stores its own index there again.
        sp.KeepString("img_position","-1");
        back = (ImageView) findViewById(R.id.townsman_back);
        title = (TextView) findViewById(R.id.townsman_title);
        submit = (TextView) findViewById(R.id.submit);
        listView = (ListView) findViewById(R.id.townsman_listview);

        title.setText("商品评价");
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void initViewClick() {
        //返回按钮的点击事件
        back.setOnClickListener(this);
        //底部提交点击事件
        submit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Nothing to review until the order's items are listed.
                if (recordBeans.isEmpty()) {
                    return;
                }
                // A photo whose key has not come back yet would be left out of the review.
                for (int i = 0; i < recordBeans.size(); i++) {
                    // Example: keys "k0,k1" count as 2, and 2 < 3 photos blocks the submit. An
                    // empty string counts as 0 because splitting "" would still give one element.
                    String keys = getJudgeList(key_list.get(i));
                    if ((keys.isEmpty() ? 0 : keys.split(",").length) < list.get(i).size()) {
                        ToastUtil.showShort(EditEvaluateActivity.this, "图片还未上传完成，请稍后提交");
                        return;
                    }
                }
                //判断是否有商品添加了图片
                for (int i = 0; i < recordBeans.size(); i++) {
                    if (list.get(i).size() > 0) {
                        isHaved = true;
                        break;
                    } else {
                        isHaved = false;
                    }
                }
                // The string returned here is only logged; uploadData calls getPic again to build
                // the form.
                if (isHaved) {
                    getPic();
                }
                // The dialog is dismissed in uploadData's response or failure callback.
                progressDialog.show();
                // Every photo has its key in key_list by now.
                uploadData();
            }
        });
    }

    /**
     * Marks tv1 as the chosen rating and the other two as not chosen; getView passes the button
     * that matches evaluate_list's code first.
     */
    private void init(TextView tv1, TextView tv2, TextView tv3) {
        tv1.setBackgroundResource(R.drawable.tv_price_pressed);
        tv2.setBackgroundResource(R.drawable.tv_price_normal1);
        tv3.setBackgroundResource(R.drawable.tv_price_normal1);
    }
    /**
     * Asks a camera app to write a full-size photo into a new file whose path is kept in
     * mCurrentPhotoPath. With no camera app nothing happens; if the file can't be created, a toast
     * is shown and the camera is not started.
     */
    private void TakePicture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = FileUtils.createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ToastUtil.showShort(this, "无法创建照片文件！");
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                mCurrentPhotoPath = photoFile.getAbsolutePath();
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }
    /**
     * Adds the new photo paths to the chosen item, then clears its keys and uploads all of its
     * photos again from the first, so the key order follows the photo order. A result other than
     * RESULT_OK changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_IMAGE_CAPTURE://拍照
                    imageList.add(mCurrentPhotoPath);
                    adapter.notifyDataSetChanged();
                    break;
                // 14 is the request code the row's "从本地选" choice passes to PhotoPickActivity.
                case 14://本地照片返回
                    ArrayList<ImageInfo> imageInfos = (ArrayList<ImageInfo>) data.getSerializableExtra("photoList");
                    LogUtils.showLog(imageInfos.toString()+"imageInfos");
                    for (int i = 0; i < imageInfos.size(); i++) {
                        //去掉路径前的 file:// 前缀
                        imageList.add(ImageInfo.pathAddPreFix(imageInfos.get(i).path).substring(ImageInfo.pathAddPreFix(imageInfos.get(i).path).indexOf("file://")+7));
                    }
                    for (int j = 0; j < imageList.size(); j++) {
                        LogUtils.showLog(imageList.get(j));
                    }
                    adapter.notifyDataSetChanged();
                    break;
            }
            LogUtils.showLog( imageList.toString()+ "  pos");
            // imageList was taken from list at pos in the row's photo click, so this stores the
            // same object back.
            list.set(pos,imageList);
            // This clears the item's entry in key_list, so the submit check waits until the new
            // chain has stored keys for every photo.
            keyList.clear();
            LogUtils.showLog(keyList.toString()+ "   keyList ");
            // Starts the chain with the item's first photo: position 1 means one photo will have
            // been sent when it completes, and "" means no keys have been gathered yet.
            uploadPhoto1(list.get(pos).get(0), 1,pos, "");
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.townsman_back:/**返回**/
                finish();
                list.clear();
                id_list.clear();
                break;
        }

    }
    /**
     * Per item, the comma-joined keys, with items separated by "|". Example: item 0 with keys
     * "a,b" and item 1 with none gives "a,b|" after the trailing "|" is cut off.
     */
    private String getPic() {
        //图片url
        String  pic = "";
        for (int i = 0; i < recordBeans.size(); i++) {
            LogUtils.showLog(getJudgeList(key_list.get(i)) + "   getJudgeList(key_list.get(i)) ");
            pic = pic + getJudgeList(key_list.get(i)) + "|";
        }
        if (pic.length() > 0) {
            pic = pic.substring(0, pic.length() - 1);
        }

        LogUtils.showLog(pic + "   pic ");
        return pic;
    }

    /**多回调上传七牛云*/
    private void uploadPhoto1(final String mCurrentPhotoPath, final int position,
                              final int posi, final String qiniuKey) {
        // position is how many of item posi's photos will have been sent once this one completes,
        // counting from 1; qiniuKey holds the keys gathered so far, each followed by a comma.
        String uptimestamp = sp.GetString("uptoken_timestamp", "0");
        LogUtils.showLog("uptimestamp = " + uptimestamp);
        String time = requestManager.getTimer();
        // With no stored timestamp the "0" default counts as expired. The token is requested
        // again once more than 86400 seconds (24 h) have passed since the stored timestamp, and
        // the upload starts again once the new token is stored.
        int aUptimestamp = Integer.parseInt(uptimestamp);
        int aTime = Integer.parseInt(time);
        if (aTime - aUptimestamp > 24 * 60 * 60) {
            //过期，重新获取
            getQiNiuToken(mCurrentPhotoPath, position, posi, qiniuKey);
            return;
        }
        // The upload reads whatever "uptoken" holds when this thread runs.
        new Thread() {
            @Override
            public void run() {
                // Format the bitmap with proportion compression
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // This first pass reads only the image size and allocates no pixels.
                bmOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
                int height = bmOptions.outHeight;
                int width = bmOptions.outWidth;
                // Calculate the scaleFactor
                int scaleFactor = Math.min(height / 640, width / 360);
                // Decode the image file into a Bitmap sized to fill the view
                bmOptions.inJustDecodeBounds = false;
                // Example: a photo 3264 high and 2448 wide gives min(5, 6) = 5. The decoder rounds
                // inSampleSize down to a power of two, so 4 is used and the bitmap is 816 by 612.
                // A photo under 640 high or 360 wide gives 0 and is decoded at full size.
                bmOptions.inSampleSize = scaleFactor;
                Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
                // The bitmap is turned by the degree PictureUtils reads for the file before it is
                // encoded.
                int degree = PictureUtils.readPictureDegree(mCurrentPhotoPath);
                bitmap = PictureUtils.rotateBitmap(degree, bitmap);
                // No key is passed to put, so the chain uses the key read from the response JSON.
                String path = null;
                UploadManager uploadManager = new UploadManager(StartupUtil.getQiniuConfig());
                String token = sp.GetString("uptoken", "");
                // The bytes come from toJpegBytes at quality 85; the completion handler starts the
                // next upload of the chain.
                uploadManager.put(toJpegBytes(bitmap), path, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String s, ResponseInfo responseInfo,
                                         JSONObject jsonObject) {
                        String key = null;
                        try {
                            // A failed upload answers no JSON at all.
                            if (jsonObject != null) {
                                key = jsonObject.getString("key");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A failed upload, a missing key (getString threw) or an empty key ends
                        // the chain for this item. Nothing is retried, and the item's keys stay as
                        // they were cleared before the upload.
                        if (!TextUtils.isEmpty(key)) {
                            // This item's keys build up, with a trailing comma, in the string that
                            // each upload of the chain hands to the next. The comma is cut off
                            // when the item's last photo completes.
                            String keys = qiniuKey + key + ",";
                            LogUtils.showLog(keys + "   qiniuKey ");
                            // Example with 3 photos: keys grow "k0,", "k0,k1,", "k0,k1,k2,". At
                            // position 3, which equals the size, "k0,k1,k2" is stored; before
                            // that, the photo at index position is sent with position + 1.
                            if (position == list.get(posi).size()) {
                                LogUtils.showLog(key_list.get(posi).toString() + "   keyList ");
                                // It is stored as one element; the submit check and getPic split
                                // or join it through getJudgeList.
                                key_list.get(posi).add(keys.substring(0, keys.length() - 1));
                                LogUtils.showLog(key_list.get(posi).toString());
                            } else {
                                uploadPhoto1(list.get(posi).get(position), position + 1, posi, keys);
                            }
                        }
                    }
                }, null);

            }
        }.start();
    }
    /**
     * Compresses the whole bitmap to JPEG at quality 85 in memory and returns the bytes.
     */
    public byte[] toJpegBytes(Bitmap bm) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 85, stream);
        return stream.toByteArray();
    }

    /**
     * 获取七牛token
     */
    private void getQiNiuToken(final String mCurrentPhotoPath, final int position, final int posi,
                               final String qiniuKey) {
        // getTokenSuccess runs uploadPhoto1 again with the same arguments, so the chain goes on
        // from the photo it stopped at. On failure the error goes to checkLoginStatus and nothing
        // is uploaded.
        PictureUtils.getQiniuToken(this,
                new PictureUtils.GetQiniuTokenListener() {
                    @Override
                    public void getTokenSuccess() {
                        uploadPhoto1(mCurrentPhotoPath, position, posi, qiniuKey);
                    }
                    @Override
                    public void getTokenFailed(String error) {
                        checkLoginStatus(error);
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Rebuilds id_list from recordBeans and joins the goods ids with commas, for example "12,15",
     * or "" with no items. getGood_format reuses id_list, so its contents only last until the next
     * of these calls.
     */
    public String getGood_id() {
        id_list.clear();
        for (int i = 0; i < recordBeans.size(); i++) {
            RecordBean bean = recordBeans.get(i);
            id_list.add(bean.getGoods_id());
        }
        StringBuffer bf = new StringBuffer();
        for (int i = 0; i < id_list.size(); i++) {
            bf.append(id_list.get(i) + ",");
        }
        int len = bf.length();
        if (len > 0) {
            bf.deleteCharAt(len - 1);
        }
        return bf.toString();
    }
    /**
     * Joins the formats with "||". Example: ["红","蓝"] builds "红||蓝||"; deleteCharAt removes one
     * '|' of the last pair and the substring removes the other, giving "红||蓝".
     */
    public String getGood_format() {
        boolean isFinish = false;
        id_list.clear();
        for (int i = 0; i < recordBeans.size(); i++) {
            RecordBean bean = recordBeans.get(i);
            id_list.add(bean.getGoods_format());
        }
        StringBuffer bf = new StringBuffer();
        for (int i = 0; i < id_list.size(); i++) {
            bf.append(id_list.get(i) + "||");

            // list has one entry per item, so this is true at the last item and lets the trailing
            // pair be trimmed.
            if (i == list.size() - 1) {
                isFinish = true;
            }
        }
        if (isFinish) {

            int len = bf.length();
            if (len > 0) {
                bf.deleteCharAt(len - 2);
            }
        }
        LogUtils.showLog(bf.toString().substring(0,bf.toString().length()-1));
        // At least one item is needed (the submit button waits for the list); with none the end
        // index is -1 and substring throws.
        return bf.toString().substring(0,bf.toString().length()-1);
    }

    /**
     * Joins with commas and drops the trailing one: ratings ["0","2"] give "0,2", and an empty
     * list gives "".
     */
    private String getIdList(List<String> list) {
        StringBuffer bf = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            bf.append(list.get(i) + ",");
        }
        int len = bf.length();
        if (len > 0) {
            bf.deleteCharAt(len - 1);
        }
        return bf.toString();
    }
    /**
     * Same comma join as getIdList.
     */
    private String getkeyList(List<String> list) {
        StringBuffer bf = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            bf.append(list.get(i) + ",");
        }
        int len = bf.length();
        if (len > 0) {
            bf.deleteCharAt(len - 1);
        }
        return bf.toString();
    }
    /**
     * Same comma join, used on one item's key_list entry, where ["k0,k1"] and ["k0","k1"] both
     * give "k0,k1".
     */
    private String getJudgeList(List<String> list) {
        StringBuffer bf = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            bf.append(list.get(i) + ",");
        }
        int len = bf.length();
        if (len > 0) {
            bf.deleteCharAt(len - 1);
        }
        return bf.toString();
    }

    /**
     * Joins the comments with "||": ["好","暂无评论"] builds "好||暂无评论||", which is trimmed to
     * "好||暂无评论". An empty list leaves "" and the substring throws, but getData adds one comment
     * per item and submit waits for items.
     */
    private String getCommentList(List<String> list) {
        boolean isFinish = false;
        StringBuffer bf = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            bf.append(list.get(i) + "||");
            if (i == list.size() - 1) {
                isFinish = true;
            }
        }
        if (isFinish){

            int len = bf.length();
            if (len > 0) {
                bf.deleteCharAt(len - 2);
            }
        }
        LogUtils.showLog(bf.toString().substring(0,bf.toString().length()-1));
        return bf.toString().substring(0,bf.toString().length()-1);
    }

    /**
     *上传评价数据
     */
        private void uploadData() {
        //清除之前的包含数据
        map.clear();
        //使用FormBody设置参数
        FormBody.Builder builder = new FormBody.Builder();
        // timestamp and token go in map and the review fields in the form body; requestPost
        // receives both.
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        builder.add("order_id", order_id);
        builder.add("goods_id", getGood_id());
        // getGood_format is built twice here. getData turns an empty format into "未知", so with at
        // least one item this string is not empty.
        if (!getGood_format().equals("")) {
            builder.add("goods_format", getGood_format());
        }
        // Rating codes in item order: "0" for haoping, "1" for zhongping, "2" for chaping.
        builder.add("judge", getIdList(evaluate_list));
        if (isHaved) {
            // Items are separated by "|" and an item's keys by ","; an item with no photos adds an
            // empty part.
            builder.add("pic", getPic());
        }
        builder.add("comment", getCommentList(comment_list));
        requestManager.requestPost(builder, map, StartupUtil.getHost() + StartupUtil.getJudgeOrder(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // On status "true" the screen finishes; msg is shown in both cases. A response
                    // that is not JSON, or lacks these fields, goes to the catch and the dialog
                    // stays shown.
                    if (jsonObject.getString("status").equals("true")) {
                        recordBeans.clear();
                        finish();
                    }
                    ToastUtil.showShort(EditEvaluateActivity.this, jsonObject.getString("msg"));
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                progressDialog.dismiss();
            }
        });
    }

    private void getData() {
        //清除之前的包含数据
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        // The order id goes in map here, unlike the form body used by uploadData.
        map.put("order_id", order_id);
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getJudgeInfo(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals("true")) {
                        // Only recordBeans is cleared. The parallel lists are appended to, so
                        // their indexes match recordBeans only while this runs once per screen,
                        // from onCreate.
                        recordBeans.clear();
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            RecordBean recordBean = new RecordBean();
                            recordBean.setPic(data.getJSONObject(i).getString("pic"));
                            recordBean.setGoods_describe(data.getJSONObject(i).getString("goods_describe"));
                            // An empty format becomes "未知", which is the value getGood_format
                            // joins.
                            if (TextUtils.isEmpty(data.getJSONObject(i).getString("goods_format"))) {
                                recordBean.setGoods_format("未知");
                            } else {
                                recordBean.setGoods_format(data.getJSONObject(i).getString("goods_format"));
                            }
                            recordBean.setGoods_id(data.getJSONObject(i).getString("goods_id"));
                            recordBean.setOrder_id(data.getJSONObject(i).getString("order_id"));
                            recordBeans.add(recordBean);
                            // Each item gets its own empty photo list and key list at the same
                            // index as its bean, plus default rating "0", the default comment and
                            // an empty pic entry.
                            List<String> imglist = new ArrayList<String>();
                            List<String> imglist1 = new ArrayList<String>();
                            list.add(imglist);
                            key_list.add(imglist1);
                            //设置默认评价为好评
                            evaluate_list.add("0");
                            //设置默认评论为暂无评论
                            comment_list.add("暂无评论");
                            //设置提交图片为空
                            pic_list.add("");
                        }
                    }
                    adapter.notifyDataSetChanged();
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
     * One row per recordBeans entry; each click handler in a row writes to the shared lists at the
     * row's index and then redraws.
     */
    public class MyAdapter extends BaseAdapter {
        LayoutInflater inflater = getLayoutInflater();

        @Override
        public int getCount() {
            return recordBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return recordBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Holder holder;
            // A recycled row keeps its Holder in the tag, so views are looked up only once per row
            // view.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_edit_evaluate, parent, false);
                convertView.setTag(new Holder(convertView));
            }
            holder = (Holder) convertView.getTag();
            final RecordBean recordBean = recordBeans.get(position);
            holder.good_descrip.setText(recordBean.getGoods_describe());
            // The rating code chooses which of the three buttons init highlights.
            if (evaluate_list.get(position).equals("0")) {
                init(holder.haoping, holder.zhongping, holder.chaping);
            } else if (evaluate_list.get(position).equals("1")) {
                init(holder.zhongping, holder.haoping, holder.chaping);
            } else if (evaluate_list.get(position).equals("2")) {
                init(holder.chaping, holder.zhongping, holder.haoping);
            }

            PictureUtils.setWebPicture2ImageView(qiniu_url + recordBean.getPic(), holder.good_pic);
            // A new grid adapter is made on every bind, over the item's own path and key lists, so
            // removals in the grid change list and key_list directly; grid_adpter ends up holding
            // the last bound row's adapter.
            grid_adpter = new MyGridViewAdapter(EditEvaluateActivity.this, list.get(position), key_list.get(position),position);
            holder.gridview.setAdapter(grid_adpter);
            // A recycled row still has the watcher of the row it showed before: it goes, and the
            // box shows this row's comment before this row's watcher is added.
            if (holder.watcher != null) {
                holder.input.removeTextChangedListener(holder.watcher);
            }
            // The default comment shows as an empty box; the setText runs while no watcher is
            // attached, so it writes nothing back.
            holder.input.setText("暂无评论".equals(comment_list.get(position)) ? "" : comment_list.get(position));
            holder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Only non-empty text is stored. Clearing the box leaves the last non-empty
                    // comment, or the default, in comment_list.
                    content = holder.input.getText().toString();
                    if (!TextUtils.isEmpty(holder.input.getText().toString())){
                        comment_list.set(position, StringUtils.replaceBlank(holder.input.getText().toString().trim()));
                    }
                }
            };
            holder.input.addTextChangedListener(holder.watcher);
            //增加好评点击事件
            holder.haoping.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Storing the code and redrawing lets init move the highlight to this button.
                    evaluate_list.set(position, "0");
                    notifyDataSetChanged();
                }
            });
            holder.zhongping.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    evaluate_list.set(position, "1");
                    notifyDataSetChanged();
                }
            });
            holder.chaping.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    evaluate_list.set(position, "2");
                    notifyDataSetChanged();
                }
            });
            holder.pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Points pos, imageList and keyList at this row before any result can arrive;
                    // onActivityResult writes to whatever they point at then.
                    pos = position;
                    sp.KeepString("img_position",position+"");
                    keyList = key_list.get(position);
                    imageList = list.get(position);
                    // Four photos is the limit per item, checked here and again in each sheet
                    // choice.
                    if (imageList.size() == 4) {
                        //item the most image
                        Toast.makeText(EditEvaluateActivity.this, "最多上传四张照片", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        new ActionSheetDialog(EditEvaluateActivity.this)
                                .builder()
                                .setCancelable(false)
                                .setBottomTextColor(true)
                                .setCanceledOnTouchOutside(true)
                                .addSheetItem("拍一张", ActionSheetDialog.SheetItemColor.Black,
                                        new ActionSheetDialog.OnSheetItemClickListener() {
                                            @Override
                                            public void onClick(int which) {
                                                //select the most image
                                                if (imageList.size() == 4) {
                                                    Toast.makeText(EditEvaluateActivity.this, "最多上传四张照片", Toast.LENGTH_SHORT).show();
                                                    return;
                                                } else {
                                                    TakePicture();
                                                }
                                            }
                                        }).addSheetItem("从本地选", ActionSheetDialog.SheetItemColor.Black,
                                        new ActionSheetDialog.OnSheetItemClickListener() {
                                            @Override
                                            public void onClick(int which) {
                                                //select the most image
                                                if (imageList.size() == 4) {
                                                    Toast.makeText(EditEvaluateActivity.this, "最多上传四张照片", Toast.LENGTH_SHORT).show();
                                                    return;
                                                } else {
                                                    Intent intent = new Intent(EditEvaluateActivity.this, PhotoPickActivity.class);
                                                    // EXTRA_MAX is 4 whatever the row already holds; the
                                                    // picked list starts empty, and the result comes
                                                    // back with request code 14.
                                                    intent.putExtra("EXTRA_MODE", 12);
                                                    intent.putExtra("EXTRA_MAX", 4);
                                                    ArrayList<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
                                                    intent.putExtra("EXTRA_PICKED", imageInfos);
                                                    startActivityForResult(intent, 14);
                                                }
                                            }
                                        }).show();
                    }
                }
            });
            return convertView;
        }


        /**
         * Views of one row, plus the watcher now attached to its comment box, kept so a rebind can
         * detach it.
         */
        class Holder {
            TextView good_descrip;
            TextView haoping;
            TextView zhongping;
            TextView chaping;
            RelativeLayout pic;
            EditText input;
            MyGridView gridview;
            ImageView good_pic;
            TextWatcher watcher;

            public Holder(View view) {
                good_descrip = (TextView) view.findViewById(R.id.good_descrip);
                haoping = (TextView) view.findViewById(R.id.haoping);
                zhongping = (TextView) view.findViewById(R.id.zhongping);
                chaping = (TextView) view.findViewById(R.id.chaping);
                pic = (RelativeLayout) view.findViewById(R.id.pic);
                input = (EditText) view.findViewById(R.id.input);
                gridview = (MyGridView) view.findViewById(R.id.gridview);
                good_pic = (ImageView) view.findViewById(R.id.good_pic);
            }
        }
    }

    /**
     * Shows one item's photos. mList and k_list are the same list objects as that item's entries
     * in list and key_list, and index is the item's index.
     */
    class MyGridViewAdapter extends BaseAdapter {
        List<String> mList = new ArrayList<String>();
        List<String> k_list = new ArrayList<String>();
        Context context;
        LayoutInflater inflater;
        int index;

        public MyGridViewAdapter(Context mContext, List<String> list, List<String> k_list, int index) {
            this.context = mContext;
            this.inflater = LayoutInflater.from(context);
            this.mList = list;
            this.k_list = k_list;
            this.index = index;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // A new view is inflated on every call; the view handed in is not reused, and this
            // Holder is not stored.
            Holder h = new Holder();
            view = inflater.inflate(R.layout.gridview_item_photo, parent, false);
            // While the grid reports it is measuring, the inflated view is returned unbound, so no
            // picture is loaded for that pass.
            if (parent instanceof MyGridView) {
                if (((MyGridView) parent).isOnMeasure) {
                    return view;
                }
            }
            h.photo = (ImageView) view.findViewById(R.id.grid_view_photo);
            h.cancel = (ImageView) view.findViewById(R.id.grid_view_cancel);
            h.cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mList is the item's entry in list, so the photo leaves the review data at
                    // once.
                    mList.remove(position);

                    // k_list holds the item's keys, as one comma-joined string from uploadPhoto1 or
                    // one key per element after an earlier removal. They are split into a new list
                    // of this item's own, so the key at the removed photo's index can be dropped.
                    // A photo whose upload has not finished, or failed, has no key to drop.
                    mKeyList = new ArrayList<String>();
                    for (String joined : k_list) {
                        for (String t : joined.split(",")) {
                            mKeyList.add(t);
                        }
                    }
                    // Example: k_list ["a,b,c"] and removing position 1 leave [a, c], which
                    // getJudgeList later joins as "a,c".
                    if (position < mKeyList.size()) {
                        mKeyList.remove(position);
                    }

                    key_list.set(index, mKeyList);

                    LogUtils.showLog( mList.toString());
                    // Redraws the outer list, which builds a new grid adapter for each row over
                    // the updated lists.
                    adapter.notifyDataSetChanged();
                }
            });
            // Loads the picture at the stored file path into the cell.
            PictureUtils.setPic(h.photo, null, EditEvaluateActivity.this, mList.get(position));

            return view;
        }

        class Holder {
            ImageView photo, cancel;
        }
    }

    //防止快速点击
    public abstract class NoDoubleClickListener implements View.OnClickListener {
        /**
         * Example: taps at 1000 ms and 1300 ms: the second is dropped; a tap at 1600 ms passes,
         * since 600 > 500.
         */
        public static final int MIN_CLICK_DELAY_TIME = 500;
        private long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            // lastClickTime changes only on an accepted tap, and it starts at 0, so the first tap
            // always passes.
            long currentTime = Calendar.getInstance().getTimeInMillis();
            if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentTime;
                onNoDoubleClick(v);
            }
        }

        protected abstract void onNoDoubleClick(View v);
    }



}
