/*
 * Lets the user photograph an identity card or pick an image of one from the gallery, sends it for
 * recognition, and fills the name, card number and address fields from the result.
 * mCurrentPhotoPath is set before the camera starts or after a gallery pick, and onActivityResult
 * then calls getIdentifyResult. That method decodes and scales the image on a worker thread,
 * base64-encodes it, posts it through IdCardOcrUtils, counts low-confidence characters and sends
 * message 17, 18 or 19 to the handler. The handler updates the photo, the fields and the toasts on
 * the main thread. The edit button toggles whether the three fields take focus, and the submit
 * button asks for confirmation before calling getIdentifyResult again.
 */
package com.soltera.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.soltera.R;
import com.soltera.utils.ActionSheetDialog;
import com.soltera.utils.FileUtils;
import com.soltera.utils.GetPathFromUri;
import com.soltera.utils.IdCardOcrUtils;
import com.soltera.utils.ImageUtil;
import com.soltera.utils.ToastUtil;
import com.soltera.widget.CustomDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardIdentifyActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = CardIdentifyActivity.class.getSimpleName();//LOG tag

    /**
     * Request codes tell onActivityResult which launch has returned.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 0; //静态常量、标识当前为拍照返回的图片
    private static final int REQUEST_IMAGE_GALLERY = 1; //静态常量、标识当前为相册选择图片（需要从Uri中转换成图片的真实路径）

    private ImageView mIvBack;     //返回
    private ImageView mIvCamera;   //开启相机
    private Button mBtnUploadAgain;//重新上传照片
    private Button mBtnSubmit;     //提交
    private ImageView mIvEditInfo; //修改信息按钮
    private ImageView mIvPhotoBack;//照片背景
    private EditText mEtName;      //姓名
    private EditText mEtCardNum;   //身份证号
    private EditText mEtAddress;   //住址

    /**
     * false means the fields are not editable; each tap on the edit button flips it, so the first
     * tap unlocks them.
     */
    private boolean flag = false;//信息是否可以编辑的标志位
    /**
     * Absolute path of the image to recognise. TakePicture sets it before the camera starts, and
     * onActivityResult sets it from a gallery Uri. getIdentifyResult and showImage read it.
     */
    private String mCurrentPhotoPath;//当前拍摄照片的路径


    /**
     * Used by showImage: caches the image in memory and on disc and applies the EXIF orientation.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
            .cacheOnDisc(true).considerExifParams(true).build();
    //为了和相机拍摄的结果相同，进行如下设置，否则拍摄的照片会在屏幕中变小。
    private BitmapFactory.Options opts = null;


    //显示界面图片、Toast等操作
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            // Only message 17 carries a Bundle with name, address and id, so only that case reads
            // it; 18 and 19 are sent without data.
            switch (msg.what) {
                // Accepted result: shows the photo, reveals the edit button and fills the three
                // fields.
                case 17:// 正常情况下显示图片
                    showImage();
                    progressDialogUtils.dissmiss();
                    mIvEditInfo.setVisibility(View.VISIBLE);
                    mEtAddress.setText(bundle.getString("address"));
                    mEtName.setText(bundle.getString("name"));
                    mEtCardNum.setText(bundle.getString("id"));
                    break;

                // Sent for a non-"OK" errormsg or any caught exception: restores the gray
                // placeholder and camera icon and clears the fields.
                case 18://识别失败时显示图片
                    progressDialogUtils.dissmiss();
                    mIvEditInfo.setVisibility(View.GONE);
                    mIvPhotoBack.setImageResource(R.drawable.round_background_gray);
                    mIvCamera.setVisibility(View.VISIBLE);
                    mEtAddress.setText("");
                    mEtName.setText("");
                    mEtCardNum.setText("");
                    ToastUtil.showShort(CardIdentifyActivity.this, "识别失败！");
                    break;

                // Recognition succeeded but more than three characters had low confidence. The
                // result is discarded with the same reset as a failure, but a different toast.
                case 19:// num的值大于3时不显示图片
                    progressDialogUtils.dissmiss();
                    mEtAddress.setText("");
                    mEtName.setText("");
                    mEtCardNum.setText("");
                    mIvEditInfo.setVisibility(View.GONE);
                    mIvPhotoBack.setImageResource(R.drawable.round_background_gray);
                    mIvCamera.setVisibility(View.VISIBLE);
                    ToastUtil.showShort(CardIdentifyActivity.this, "请上传清晰照片！");
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_identify);

        //初始化View
        initView();
        //进行一些设置，否则拍摄的照片会在屏幕中变小。
        opts = new BitmapFactory.Options();
        // Both densities equal the screen dpi, so decodeFile does not rescale the bitmap for
        // density.
        opts.inDensity = getResources().getDisplayMetrics().densityDpi;
        opts.inTargetDensity = getResources().getDisplayMetrics().densityDpi;

    }

    /**
     * 初始化View
     */
    private void initView() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvCamera = (ImageView) findViewById(R.id.iv_camera);
        mBtnUploadAgain = (Button) findViewById(R.id.btn_upload_again);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        mIvEditInfo = (ImageView) findViewById(R.id.iv_edit_info);
        mIvPhotoBack = (ImageView) findViewById(R.id.iv_photo_back);
        mEtName = (EditText) findViewById(R.id.et_name);
        mEtCardNum = (EditText) findViewById(R.id.et_card_num);
        mEtAddress = (EditText) findViewById(R.id.et_address);

        mIvBack.setOnClickListener(this);
        mIvCamera.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
        mBtnUploadAgain.setOnClickListener(this);
        mIvEditInfo.setOnClickListener(this);
        mIvPhotoBack.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back://返回，不保存任何数据
                finish();
                break;

            //开启相机或从相册选取照片
            case R.id.iv_photo_back://图像背景点击时触发
            case R.id.iv_camera://开启相机按钮
            case R.id.btn_upload_again://重新上传照片
                getImageByLocalOrCamera();
                break;

            case R.id.iv_edit_info://点击时触发，修改用户的基本信息（姓名、身份证号、地址），该三个EditText可编辑
                makeInfoEditableOrNot();
                break;

            case R.id.btn_submit://提交
                showCustomDialog();
                break;
        }
    }

    /**
     * 上传照片（本地或相机拍摄）
     */
    private void getImageByLocalOrCamera() {
        // The first sheet item has no listener, so it acts only as a title.
        new ActionSheetDialog(this).builder()
                .setCancelable(false)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("请选择", ActionSheetDialog.SheetItemColor.Grey, null)//不可点击
                .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        TakePicture();//拍照
                    }
                })
                .addSheetItem("相册", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        getPicFromGallery();//从本地相册获取图片
                    }
                })
                .show();
    }

    //从本地相册获取照片
    private void getPicFromGallery() {
        // The pick returns a content Uri, which onActivityResult converts to a file path.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_IMAGE_GALLERY);
    }

    //调用相机应用拍摄
    private void TakePicture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 确认在你的设备上至少有一个相机应用
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // 创建保存照片的文件
            File photoFile = null;
            try {
                // If the file cannot be created, photoFile stays null and the camera is not
                // started; the user is told with a short message.
                photoFile = FileUtils.createImageFile();
            } catch (IOException ex) {
                // 写在SD中的错误
                ToastUtil.showShort(this, "无法创建照片文件！");
            }
            // 如果操作成功，则执行进一步操作
            if (photoFile != null) {
                // Saved before launch because the capture result is handled without reading a path
                // from the returned intent; the REQUEST_IMAGE_CAPTURE case relies on this value.
                mCurrentPhotoPath = photoFile.getAbsolutePath();
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    /**
     * 重写onActivityResult方法，当拍照或从相册选择照片结束后触发。
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or capture returns early and leaves the previous path and fields as
        // they were.
        if (resultCode != RESULT_OK) {// result判定异常
            return;
        }
        switch (requestCode) {
            case REQUEST_IMAGE_GALLERY:// 从相册选择图片时的result处理，有可能为空。
                Uri uri = data.getData();
                // If the returned Uri is null, recognition does not start.
                if (uri != null) {
                    mCurrentPhotoPath = GetPathFromUri.getPath(this, uri);
                    getIdentifyResult();
                }
                break;
            case REQUEST_IMAGE_CAPTURE:// 照相拍摄result
                getIdentifyResult();
                break;
        }
    }

    /**
     * 在图像界面显示所获取到的图片
     */
    private void showImage() {
        mIvCamera.setVisibility(View.GONE);
        ImageLoader.getInstance().displayImage("file://" + mCurrentPhotoPath, mIvPhotoBack, options);
    }

    /**
     * 下一步触发的操作
     */
    private void showCustomDialog() {
        //普通类型的对话框
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("确定信息填写正确吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Confirming runs recognition again on mCurrentPhotoPath; the text in the
                        // three fields is not read here.
                        getIdentifyResult();
                    }
                });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
        builder.create().show();
    }

    //获取身份证识别结果
    private void getIdentifyResult() {
        // Stops when no photo has been chosen or captured yet.
        if (TextUtils.isEmpty(mCurrentPhotoPath)) {
            Toast.makeText(this, "请选择头像", Toast.LENGTH_SHORT).show();
            return;
        }
        // Shown on the calling thread; every handler case dismisses it.
        progressDialogUtils.show(this, "正在识别身份信息");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 标准身份证比例
                Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, opts);
                float bitmapWidth = (float) 500.0f;
                float bitmapHeight = (float) 376.0f;
                // A target width of 500 and height of 376 are passed to ImageUtil.ratio before the
                // image is encoded.
                Bitmap compressBitmap = ImageUtil.ratio(bitmap, bitmapWidth, bitmapHeight);
                String imageData = null;
                try {
                    imageData = IdCardOcrUtils.bitmapToBase64(compressBitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                JSONObject data = new JSONObject();
                try {
                    data.put("image", imageData);
                    data.put("card_type", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // Blocking network call, which is why all of this runs on a separate thread.
                    JSONObject result = IdCardOcrUtils.SendHttpRequest(data, "ocrapi/idcardocr");
                    Log.d("AsyncHttpClient", "=====================================");
                    Log.d("AsyncHttpClient", "idcardocr");
                    Log.d("AsyncHttpClient", "errormsg: " + result.optString("errormsg"));
                    // getString throws JSONException if errormsg is missing, and that path ends in
                    // message 18.
                    if (result.getString("errormsg").equals("OK")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("name", result.getString("name"));
                        bundle.putString("address", result.getString("address"));
                        bundle.putString("id", result.getString("id"));
                        bundle.putString("frontimage", result.getString("frontimage"));
                        // Per-character confidence values for each recognised field.
                        JSONArray nameArray = result.getJSONArray("name_confidence_all");
                        JSONArray addressArray = result.getJSONArray("address_confidence_all");
                        JSONArray idArray = result.getJSONArray("id_confidence_all");
                        // 统计置信度低于90的字符个数
                        int num = 0;
                        for (int i = 0; i < nameArray.length(); i++) {
                            int ArrNum = (int) nameArray.get(i);
                            if (ArrNum < 90) num++;
                        }
                        for (int i = 0; i < addressArray.length(); i++) {
                            int ArrNum = (int) addressArray.get(i);
                            if (ArrNum < 90) num++;
                        }
                        for (int i = 0; i < idArray.length(); i++) {
                            int ArrNum = (int) idArray.get(i);
                            if (ArrNum < 90) num++;
                        }
                        Log.d("AsyncHttpClient", "num" + num);
                        // At most three low-confidence characters across all fields are tolerated.
                        if (num > 3) {
                            Message msg = new Message();
                            msg.what = 19;
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = 17;
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }

                    } else {
                        // Any errormsg other than "OK" counts as a failed recognition.
                        handler.sendEmptyMessage(18);
                    }
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                } catch (IOException e) {

                    // Each checked exception sends message 18 so the progress dialog is dismissed
                    // and the user sees the failure toast.
                    handler.sendEmptyMessage(18);

                    e.printStackTrace();
                } catch (JSONException e) {
                    handler.sendEmptyMessage(18);

                    e.printStackTrace();
                } catch (KeyManagementException e) {
                    handler.sendEmptyMessage(18);

                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    handler.sendEmptyMessage(18);

                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 修改用户基本信息
     */
    private void makeInfoEditableOrNot() {
        // flag true means the fields are editable now, so this branch locks them.
        if (flag) {//不可编辑
            mEtName.setFocusableInTouchMode(false);//不获取焦点
            mEtName.setFocusable(false);
            mEtCardNum.setFocusableInTouchMode(false);
            mEtCardNum.setFocusable(false);
            mEtAddress.setFocusableInTouchMode(false);
            mEtAddress.setFocusable(false);
        } else {//可编辑
            mEtName.setFocusableInTouchMode(true);///可获取焦点，也就是文本框可编辑
            mEtName.setFocusable(true);
            mEtName.requestFocus();
            // Moves the cursor to the end of the existing name after focusing it.
            mEtName.setSelection(mEtName.getText().length());//使editText获取焦点后光标移动到编辑框内容结尾
            mEtCardNum.setFocusableInTouchMode(true);
            mEtCardNum.setFocusable(true);
            mEtAddress.setFocusableInTouchMode(true);
            mEtAddress.setFocusable(true);
        }
        //修改标志位状态
        flag = !flag;
    }
}
