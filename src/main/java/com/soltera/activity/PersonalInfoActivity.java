/*
 * Shows and edits the signed-in user's profile: onCreate reads the image URL prefix and suffix
 * from preferences, binds the rows, then getUserInfo fetches the profile and fills the screen.
 * Picking a row starts a camera, gallery, nickname or address screen, and onActivityResult sends
 * each result on. Photos are downscaled, rotated and uploaded to Qiniu, and the returned key is
 * then posted to the server by uploadData. Nickname and address edits are posted together by
 * uploadAddress. All server calls go through requestManager with a timestamp and the stored token,
 * and failures go to checkLoginStatus.
 */
package com.soltera.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltera.R;
import com.soltera.amap.AddressActivity;
import com.soltera.utils.FileUtils;
import com.soltera.utils.GetPathFromUri;
import com.soltera.utils.LogUtils;
import com.soltera.utils.PictureUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.SharedPreferencesUtils;
import com.soltera.utils.StartupUtil;
import com.soltera.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Built anew on each avatar upload, using the Qiniu configuration from StartupUtil.
     */
    UploadManager uploadManager;

    ImageView     touxiang_image;
    TextView      touxiang;
    TextView      nickname,      nickname_text;
    TextView      sex,           sex_text;
    ImageView     sex_image;
    TextView      name,          name_text;
    TextView      phone,         phone_text;
    TextView      address,       address_text;
    TextView      school,        school_text;
    ImageView     back;

        /**
         * Profile values from the last getUserInfo response; nick_name is passed to the nickname
         * editor, and head_pic is joined with qiniu_url and end_url to form the avatar address.
         */
        String      nick_name,     phone_number,  real_name,  home_address,  school_name, head_pic;
        /**
         * Prefix and suffix for avatar addresses, read from preferences in onCreate before
         * getUserInfo needs them.
         */
        String      qiniu_url, end_url;

        /**
         * Both addresses are built from StartupUtil once per activity instance; commitUrl serves
         * address, nickname and avatar updates alike.
         */
        String      getInfoUrl   = StartupUtil.getHost() + StartupUtil.getUserInfo(),
                    commitUrl    = StartupUtil.getHost() + StartupUtil.getModifyMyInfo();
        /**
         * Reused between requests and cleared before each one, so a later call does not carry keys
         * from an earlier one.
         */
        Map<String, String> getInfoMap = new HashMap<>(),
                            commitMap  = new HashMap<>();
        String              qiniuKey   = "";  // 从七牛上传后返回过来的key
        /**
         * Set from the address picker's result in onActivityResult.
         */
        String              lat, lng;

    // 选择图片
    static final int REQUEST_IMAGE_CAPTURE = 0;
    /**
     * Each request code is distinct, so onActivityResult can tell the four screens apart.
     */
    static final int REQUEST_IMAGE_GALLERY = 1;
    static final int REQUEST_NICK_NAME     = 2;
    static final int REQUEST_ADDRESS       = 4;
    /**
     * Written by TakePicture or the gallery branch and read by uploadTouxiang, so it must be set
     * before any upload starts.
     */
    String            mCurrentPhotoPath;
    TextView          title, paizhao, bendi;

    // 图片缓存参数配置
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .considerExifParams(true)
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        initTotalBar();
        sp      = new SharedPreferencesUtils(this);
        su      = new StartupUtil();
        // These must be read before getUserInfo, because its response joins them around head_pic
        // to build the avatar address.
        qiniu_url = sp.GetString("qiniu_url", "");
        end_url   = sp.GetString("end_url", "");
        // initView has to run before getUserInfo, since the response handler writes into the views
        // it binds.
        initView();
        getUserInfo();
    }

    // 初始化View，为TextView、ImageView等设置监听器，第一次加载该页面时的一些设置
    private void initView() {
        back          = (ImageView) findViewById(R.id.personal_info_back);
        touxiang_image      = (CircleImageView) findViewById(R.id.personal_info_touxiang_image);
        touxiang      = (TextView)  findViewById(R.id.personal_info_touxiang);
        nickname      = (TextView)  findViewById(R.id.personal_info_nick_name);
        nickname_text = (TextView)  findViewById(R.id.personal_info_nick_name_text);
        sex           = (TextView)  findViewById(R.id.personal_info_sex);
        sex_text      = (TextView)  findViewById(R.id.personal_info_sex_text);
        sex_image     = (ImageView) findViewById(R.id.personal_info_sex_image);
        name          = (TextView)  findViewById(R.id.personal_info_name);
        name_text     = (TextView)  findViewById(R.id.personal_info_name_text);
        phone         = (TextView)  findViewById(R.id.personal_info_phone);
        phone_text    = (TextView)  findViewById(R.id.personal_info_phone_text);
        school        = (TextView)  findViewById(R.id.personal_info_school);
        school_text   = (TextView)  findViewById(R.id.personal_info_school_text);
        address       = (TextView)  findViewById(R.id.personal_info_usual_address);
        address_text  = (TextView)  findViewById(R.id.personal_info_usual_address_text);

        back.setOnClickListener(this);
        touxiang.setOnClickListener(this);
        nickname.setOnClickListener(this);
        sex.setOnClickListener(this);
        name.setOnClickListener(this);
        phone.setOnClickListener(this);
        school.setOnClickListener(this);
        address.setOnClickListener(this);
    }

    // 获取用户信息
    private void getUserInfo() {
        // Cleared so a later reload, such as the one after changeSex, sends a fresh timestamp and
        // token.
        getInfoMap.clear();
        getInfoMap.put("timestamp",    requestManager.getTimeStamp(this));
        getInfoMap.put("token",        sp.GetString("token", ""));

        progressDialogUtils.show(this, "");
        requestManager.request(getInfoMap, getInfoUrl, new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    progressDialogUtils.dissmiss();
                    JSONObject jsonObject = new JSONObject(result);
                    // Only a status of "true" fills the screen; any other status leaves the views
                    // as they were, and a parse error is just printed.
                    String status = jsonObject.getString("status");
                    if ("true".equals(status)) {
                        JSONObject data         = jsonObject.getJSONObject("data");
                        nick_name               = data.getString("nickname");
                        phone_number            = data.getString("username");
                        real_name               = data.getString("real_name");
                        head_pic                = data.getString("head_pic");
                        home_address            = data.getString("home_address");
                        school_name             = data.getString("school");
                        // 加载一些个人信息的TextView、以及他们旁边的ImageView
                        nickname_text.setText(nick_name);
                        // Masks the middle four digits, e.g. "12345678901" becomes "123****8901";
                        // the number needs at least seven characters for the replace.
                        StringBuilder sb = new StringBuilder(phone_number);
                        sb.replace(3, 7, "****");
                        phone_text.setText(sb.toString());

                        // Sex is coded "0" for female and "1" for male, the same codes changeSex
                        // sends.
                        if ("0".equals(data.getString("sex"))) {
                            sex_text.setText("女");
                            sex_image.setImageDrawable(getResources().getDrawable(R.drawable.women_1));
                        } else if ("1".equals(data.getString("sex"))){
                            sex_text.setText("男");
                            sex_image.setImageDrawable(getResources().getDrawable(R.drawable.men_1));
                        } else {
                            sex_text.setText("火星人");
                            sex_image.setImageDrawable(null);
                            // onClick has no case for the sex row, so the row only reacts when the
                            // sex is unknown; this listener replaces the one set in initView and
                            // opens the picker.
                            sex.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showSexSelectDialog();
                                }
                            });
                        }
                        // An empty real name is shown as not verified instead of as a blank row.
                        if (TextUtils.isEmpty(real_name)) {
                            name_text.setText("未实名验证");
                        } else {
                            name_text.setText(real_name);
                        }
                        address_text.setText(home_address);
                        school_text.setText(school_name);
                        // The avatar address is qiniu_url + head_pic + end_url, e.g. prefix "p/",
                        // key "k" and suffix "s" give "p/ks".
                        PictureUtils.setWebPicture2ImageView
                                (qiniu_url + head_pic + end_url, touxiang_image);
                        // Fetched only after the profile loads; success does nothing here, and
                        // failure is handled like any other login error.
                        getQiNiuToken();
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
            @Override
            public void onFailure(String error) {
                checkLoginStatus(error);
            }
        });
    }

    // 获取七牛token
    private void getQiNiuToken() {
        PictureUtils.getQiniuToken(this, new PictureUtils.GetQiniuTokenListener() {
            @Override
            public void getTokenSuccess() {

            }
            @Override
            public void getTokenFailed(String error) {
                checkLoginStatus(error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only back, avatar, nickname and address have cases here; other bound rows fall through
        // with no effect.
        switch (v.getId()) {
            case R.id.personal_info_back :
                finish();
                break;
            case R.id.personal_info_touxiang :
                showMyDialog();
                break;
            case R.id.personal_info_nick_name :
                // Sends the current nickname so the editor can show it; the edited value comes
                // back in onActivityResult under the same key.
                Intent intent = new Intent(this, EditNickNameActivity.class);
                intent.putExtra("nick_name", nick_name);
                startActivityForResult(intent, REQUEST_NICK_NAME);
                break;
            case R.id.personal_info_usual_address :
                intent = new Intent(this, AddressActivity.class);
                startActivityForResult(intent, REQUEST_ADDRESS);
                break;
        }
    }
    // 显示弹窗
    private void showMyDialog() {
        // A new dialog is inflated on every tap; each option dismisses it after starting its
        // picker.
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_edit_touxiang, null);
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(view);
        dialog.show();
        title = (TextView) view.findViewById(R.id.pic_title);
        paizhao = (TextView) view.findViewById(R.id.paizhao_shangchuan);
        bendi = (TextView) view.findViewById(R.id.bendi_shangchuan);
        paizhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TakePicture();
                dialog.dismiss();
            }
        });
        bendi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPicFromGallery();
                dialog.dismiss();
            }
        });
    }

    // 显示性别选择弹窗
    private void showSexSelectDialog() {
        // Reuses the avatar dialog layout, relabelling its title and two buttons for the sex
        // choice.
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_edit_touxiang, null);
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(view);
        dialog.show();
        TextView title  = (TextView) view.findViewById(R.id.pic_title),
                 man    = (TextView) view.findViewById(R.id.paizhao_shangchuan),
                 woman  = (TextView) view.findViewById(R.id.bendi_shangchuan);
        title.setText("选择性别");
        man.setText("男生");
        woman.setText("女生");
        man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends 1 for male, matching the "1" code read in getUserInfo.
                changeSex(1, dialog);
            }
        });
        woman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSex(0, dialog);
            }
        });
    }
    // 修改性别
    private void changeSex(int sex, final Dialog dialog) {
        // Builds its own map instead of commitMap and posts it to the separate change-sex address.
        Map<String, String> map = new HashMap<>();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("sex", sex + "");
        map.put("token", sp.GetString("token", ""));

        progressDialogUtils.show(this, "正在设置性别，请稍候...");
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getChangeSex(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    progressDialogUtils.dissmiss();
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    // The server message is shown only on success; either way the dialog closes
                    // and the profile is reloaded so the row shows the server's value.
                    if ("true".equals(status)) {
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(PersonalInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                    // If the response fails to parse, the exception skips these steps and the
                    // dialog stays open.
                    dialog.dismiss();
                    getUserInfo();
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
            @Override
            public void onFailure(String error) {
                checkLoginStatus(error);
            }
        });
    }

    // 调用系统图库
    private void getPicFromGallery() {
        // The pick result returns as a content Uri in onActivityResult, where it is turned into a
        // file path.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_IMAGE_GALLERY);
    }

    // 调用系统摄像头
    private void TakePicture() {
        Intent takePictureInten = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Does nothing when no app can handle the capture intent.
        if (takePictureInten.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                // If the file cannot be created, the user is told, photoFile stays null, and no
                // camera is started.
                photoFile = FileUtils.createImageFile();
            } catch (IOException ex) {
                Toast.makeText(this, "无法创建照片文件！", Toast.LENGTH_SHORT).show();
            }
            if (photoFile != null) {
                // With EXTRA_OUTPUT set, the camera writes the photo to this file, so the path is
                // saved here for onActivityResult and uploadTouxiang to read.
                mCurrentPhotoPath = photoFile.getAbsolutePath();
                takePictureInten.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(takePictureInten, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed screen returns before the switch, so the branches below can assume
        // a result.
        if (resultCode != RESULT_OK) {
            return ;
        }
        switch (requestCode) {
            case REQUEST_IMAGE_CAPTURE :
                // Shows the new photo at once, before the upload finishes; the capture result
                // carries no data, only the file saved earlier.
                ImageLoader.getInstance().displayImage("file://" + mCurrentPhotoPath, touxiang_image, options);
                uploadTouxiang();
                break;
            case REQUEST_IMAGE_GALLERY :
                Uri uri = data.getData();
                if (uri != null) {
                    // Converts the Uri to a file path so the same decode-and-upload path can run
                    // as for camera photos.
                    mCurrentPhotoPath = GetPathFromUri.getPath(this, uri);
                    ImageLoader.getInstance().displayImage("file://" + mCurrentPhotoPath, touxiang_image, options);
                    uploadTouxiang();
                }
                break;
            case REQUEST_NICK_NAME :
                // The nickname is only shown here; uploadAddress then posts it together with the
                // address.
                String nick_text = data.getStringExtra("nick_name");
                nickname_text.setText(nick_text);
                uploadAddress();
                break;
            case REQUEST_ADDRESS :
                // The address picker returns the text address plus lat and lng as strings.
                Bundle bundle = data.getExtras();
                String address = bundle.getString("address");
                address_text.setText(address);
                lat = bundle.getString("lat");
                lng = bundle.getString("lng");
                uploadAddress();
                break;
        }
    }

    // 上传地址 (with the nickname shown)
    private void uploadAddress() {
        // Values come from the TextViews, not the fields, so whatever is shown on screen is what
        // gets posted.
        commitMap.clear();
        commitMap.put("home_address",           address_text.getText().toString());
        commitMap.put("nickname",               nickname_text.getText().toString());
        commitMap.put("timestamp", requestManager.getTimeStamp(this));
        commitMap.put("token",     sp.GetString("token", ""));
        requestManager.request(commitMap, commitUrl, new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status         = jsonObject.getString("status");
                    if ("true".equals(status)) {
                        LogUtils.showLog("addres has been uploaded");
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }

            @Override
            public void onFailure(String result) {
                checkLoginStatus(result);
            }
        });
    }

    // 上传头像
    private void uploadTouxiang() {
        // If both timestamps are in seconds, 86400 is one day. The refresh is asynchronous, so the
        // upload starts again once the new token has been stored under "uptoken".
        String uptimestamp = sp.GetString("uptoken_timestamp", "0");
        // Both values are parsed as int; a stored default of "0" means no token time was ever
        // saved, so the difference is large and a refresh runs first.
        String time        = RequestManager.getTimer();
        int    aUptimestamp   = Integer.parseInt(uptimestamp),
               aTime          = Integer.parseInt(time);
        if (aTime - aUptimestamp > 86400) {
            PictureUtils.getQiniuToken(this, new PictureUtils.GetQiniuTokenListener() {
                @Override
                public void getTokenSuccess() {
                    uploadTouxiang();
                }
                @Override
                public void getTokenFailed(String error) {
                    checkLoginStatus(error);
                }
            });
            return;
        }
        // A first pass with inJustDecodeBounds reads only the size, without allocating pixels.
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        //获取图片高度宽度
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        int photoH = bmOptions.outHeight;
        int photoW = bmOptions.outWidth;
        // 设置图片大小
        int scaleFactor = Math.min(photoH / 128, photoW / 72);
        // 得到一个bitmap
        bmOptions.inJustDecodeBounds = false;
        // scaleFactor is the smaller of height/128 and width/72, e.g. 1920x1080 gives min(15, 15)
        // = 15; the decoder rounds that down to 8, and values below 1 decode at full size.
        bmOptions.inSampleSize = scaleFactor;
        Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        // Rotates the decoded bitmap by the degree PictureUtils reads from the file, so the upload
        // keeps the photo's upright orientation.
        bitmap = PictureUtils.rotateBitmap(PictureUtils.readPictureDegree(mCurrentPhotoPath), bitmap);
        // No key is given to Qiniu, so the stored name is taken from the key in the upload
        // response.
        String key = null;
        uploadManager = new UploadManager(StartupUtil.getQiniuConfig());

        // Uses the token under "uptoken", which the age check above has just confirmed or
        // refreshed.
        String token = sp.GetString("uptoken", "");
        uploadManager.put(toJpegBytes(bitmap), key, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {

                        // Success needs both HTTP 200 and a non-empty key in the response; either
                        // failing shows the network toast.
                        if (responseInfo.statusCode == 200) {
                            String key = null;
                            try {
                                key = jsonObject.getString("key");
                            } catch (JSONException je) {
                                je.printStackTrace();
                            }
                            if (!TextUtils.isEmpty(key)) {
                                qiniuKey = key;
                                uploadData();
                            } else {
                                Toast.makeText(PersonalInfoActivity.this, "上传失败，请检查网络!", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(PersonalInfoActivity.this, "上传失败，请检查网络!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, null);
    }

    // 图片转换为字节数组
    public byte[] toJpegBytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Compresses at JPEG quality 85 into memory, so the upload sends bytes and needs no
        // temporary file.
        bm.compress(Bitmap.CompressFormat.JPEG, 85, baos);
        return baos.toByteArray();
    }

    // 将七牛上传后返回的key提交给服务器
    private void uploadData() {
        // Sends only the new avatar key; the screen already shows the photo from onActivityResult.
        commitMap.clear();
        commitMap.put("head_pic",           qiniuKey);
        commitMap.put("token",             sp.GetString("token", ""));
        commitMap.put("timestamp",         requestManager.getTimeStamp(this));
        requestManager.request(commitMap, commitUrl, new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The status is parsed but nothing on screen depends on it.
                    String status         = jsonObject.getString("status");
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
            @Override
            public void onFailure(String result) {
                checkLoginStatus(result);
            }
        });
    }
}
