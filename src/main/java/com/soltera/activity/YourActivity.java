/*
 * Collects the profile for a new account (nickname, birthday, sex and avatar) and then registers
 * and logs in, using the phone, password, school id and school date passed in as intent extras. A
 * confirm tap checks the nickname and birthday text, then calls uploadPhoto, which first asks for
 * an upload token and then re-enters itself to decode, downsample and upload the chosen picture as
 * JPEG bytes. When the upload returns a key, doRegister posts the sign-up form with that key. A
 * true status leads to doLogin, which saves the returned account fields in shared preferences and
 * opens MainActivity. onActivityResult sets the picture source (mCurrentPhotoPath, photoUri,
 * getPhotoMethod), and the flags uploadTokenFetched and uploadRetried steer the token and retry
 * loop.
 */
package com.soltera.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.utils.FileUtils;
import com.soltera.utils.GetPathFromUri;
import com.soltera.utils.LogUtils;
import com.soltera.utils.MyDialog;
import com.soltera.utils.PictureUtils;
import com.soltera.utils.ProgressDialogUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.SharedPreferencesUtils;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.ToastUtil;
import com.soltera.utils.Utils;
import com.soltera.view.BirthDateDialog;
import com.soltera.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.widget.OnWheelChangedListener;
import com.widget.WheelView;
import com.widget.adapters.ArrayWheelAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YourActivity extends BaseActivity implements View.OnClickListener, OnWheelChangedListener {
    /**
     * Built again by each showBirthdayDialog call around the same inflated pop_birthday view.
     */
    PopupWindow popupWindow;
    /**
     * Absolute path of the camera output file, or the path resolved from the gallery Uri; used for
     * the preview and, when getPhotoMethod is 0, for decoding in uploadPhoto.
     */
    String mCurrentPhotoPath;
    private TextView tv_next, tv_year;
    private RelativeLayout rl_name, rl_year;
    private ImageView iv_back, icon_photo;
    private Button bt_submit;
    private WheelView year, month, day;
    private String mYear;
    private String mMOnth;
    private String mDay;
    private EditText et_name;
    private TextView sex_boy, sex_gril,paizhao,bendi;
    private View view;
    private CircleImageView photo;
    private TextView title;
    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery pick.
     */
    static final int REQUEST_IMAGE_CAPTURE=0;
    static final int REQUEST_IMAGE_GALLERY=1;

    /**
     * The values from phone through in_school_date come from the launching intent and go unchanged
     * into the sign-up map; phone and password are also reused as the login credentials.
     */
    private String phone;
    private String password;
    private String school_id;
    private String in_school_date;
    private String str2;
    /**
     * Default sex, written to preferences in onCreate so that doRegister has a value even if
     * neither sex button is tapped; the buttons store "1" or "0".
     */
    private String sex = "1";
    /**
     * Forty-one year labels from 1980 to 2020; setUpdateYear starts the wheel at index 20, which
     * is "2000年".
     */
    String[] years = new String[]{
            "1980年", "1981年", "1982年", "1983年", "1984年", "1985年", "1986年", "1987年", "1988年", "1989年",
            "1990年", "1991年", "1992年", "1993年", "1994年", "1995年", "1996年", "1997年", "1998年", "1999年",
            "2000年", "2001年", "2002年", "2003年", "2004年", "2005年", "2006年", "2007年", "2008年", "2009年",
            "2010年", "2011年", "2012年", "2013年", "2014年", "2015年", "2016年", "2017年", "2018年", "2019年",
            "2020年",
    };
    /**
     * setUpdateMonth starts at index 5, which is "06月".
     */
    String[] months = new String[]{
            "01月", "02月", "03月", "04月", "05月", "06月",
            "07月", "08月", "09月", "10月", "11月", "12月",
    };
    /**
     * A fixed 31 labels for every month; setUpdateDay starts at index 14, which is "15日".
     */
    String[] days = new String[]{
            "01日", "02日", "03日", "04日", "05日", "06日", "07日", "08日", "09日", "10日",
            "11日", "12日", "13日", "14日", "15日", "16日", "17日", "18日", "19日", "20日",
            "21日", "22日", "23日", "24日", "25日", "26日", "27日", "28日", "29日", "30日", "31日",
    };

    /**
     * Preference store shared by the whole flow: sex, location, tokens and the account fields
     * saved after login.
     */
    SharedPreferencesUtils sp;
    StartupUtil su;
    RequestManager requestManager;
    /**
     * Request maps kept as fields and cleared before each fill, so keys from an earlier attempt do
     * not carry into the next request.
     */
    Map<String, String> commitMap = new HashMap<String, String>();
    Map<String, String> loginMap = new HashMap<String, String>();
    Map<String, String> uploadMap = new HashMap<String, String>();
    /**
     * Endpoint URLs are built once, when the field is initialised, from the host and path that
     * StartupUtil returns.
     */
    String commitUrl = StartupUtil.getHost() + StartupUtil.getSignUp();

    String loginUrl = StartupUtil.getHost() + StartupUtil.getLogin();
    String uploadUrl = StartupUtil.getHost() + StartupUtil.getWanshanZiliao();
    /**
     * Shown in doRegister; it stays open through the login request and is closed on each failure
     * branch or when the login answers.
     */
    private Dialog progressDialog;
    ProgressDialogUtils progressDialogUtils;
    /**
     * Gallery Uri, decoded through the ContentResolver when getPhotoMethod is 1.
     */
    Uri photoUri=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_your);
        initTotalBar();
        sp = new SharedPreferencesUtils(this);
        su = new StartupUtil();
        progressDialogUtils = new ProgressDialogUtils();
        // Kept so that doRegister can check through isValidContext that the activity is still
        // alive before showing the progress dialog.
        ctx = this;
        requestManager = RequestManager.getInstance(YourActivity.this);
        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        password = intent.getStringExtra("password");
        school_id = intent.getStringExtra("school_id");
        in_school_date = intent.getStringExtra("in_school_date");
        // Seeds the preference with the default, because doRegister reads sex from preferences and
        // not from the field.
        sp.KeepString("sex",sex);
        // Inflated before initView, which looks up the wheels and the submit button inside this
        // view; reversing the order would leave them null.
        view = LayoutInflater.from(YourActivity.this).inflate(R.layout.pop_birthday,null);
        progressDialog = new MyDialog(this, R.style.progress);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(true);
        // initView must run before initClick and the wheel setup, since both dereference the views
        // it assigns.
        initView();
        initClick();
        setUpdateYear();
        setUpdateMonth();
        setUpdateDay();

    }

    /**
     * The null guard swaps in a one-item array with an empty label so the adapter always gets an
     * array; the wheel shows four rows and starts on index 14.
     */
    private void setUpdateDay() {
        if (days == null) {
            days = new String[] { "" };
        }
        day.setVisibleItems(4);
        day.setViewAdapter(new ArrayWheelAdapter<String>(this, days));
        day.setCurrentItem(14);

    }

    private void setUpdateMonth() {
        if (months == null) {
            months = new String[] { "" };
        }
        month.setVisibleItems(4);
        month.setViewAdapter(new ArrayWheelAdapter<String>(this, months));
        month.setCurrentItem(5);
    }

    private void setUpdateYear() {
        if (years == null) {
            years = new String[] { "" };
        }
        year.setVisibleItems(4);
        year.setViewAdapter(new ArrayWheelAdapter<String>(this, years));
        year.setCurrentItem(20);

    }

    /**
     * One listener object serves every view: clicks branch on the view id in onClick, and wheel
     * changes branch on the wheel's identity in onChanged.
     */
    private void initClick() {
        iv_back.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        year.addChangingListener(this);
        bt_submit.setOnClickListener(this);
        photo.setOnClickListener(this);
        rl_name.setOnClickListener(this);
        sex_boy.setOnClickListener(this);
        sex_gril.setOnClickListener(this);
        month.addChangingListener(this);
        day.addChangingListener(this);
        rl_year.setOnClickListener(this);

    }


    /**
     * Shared by the camera and gallery previews in onActivityResult.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true) //设置下载的图片是否缓存在内存中
            .cacheOnDisc(true) //设置下载的图片是否缓存在SD卡中
            .considerExifParams(true) //是否考虑JPEG图像EXIF参数（旋转，翻转）
            .build();//构建完成
    /**
     * Nothing is shown if the popup view is null. Focusable and outside-touchable, together with a
     * background drawable, let a tap outside close the popup; the window dims to 0.5 while it is
     * open and the dismiss callback sets it back to 1.
     */
    private void showBirthdayDialog() {


        if(view!=null){
            popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            backgroundAlpha(0.5f);
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {//弹出消失时候的回调
                @Override
                public void onDismiss() {
                    backgroundAlpha(1);//背景透明度恢复
                }
            });
        }
    }

    /**
     * Sets the activity window's alpha, from 0 (transparent) to 1 (opaque), and adds the
     * dim-behind flag before applying the changed attributes.
     */
    public void backgroundAlpha(float bgAlpah) {//控制背景透明度
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpah;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    /**
     * Top-level views come from the activity layout; the three wheels and the submit button come
     * from the popup view, so their ids must exist in pop_birthday.
     */
    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_next = (TextView) findViewById(R.id.tv_next);
        et_name = (EditText) findViewById(R.id.et_name);
        rl_name = (RelativeLayout) findViewById(R.id.rl_name);
        rl_year = (RelativeLayout) findViewById(R.id.rl_year);
        sex_boy = (TextView) findViewById(R.id.sex_boy);
        tv_year = (TextView) findViewById(R.id.tv_year);
        photo = (CircleImageView) findViewById(R.id.photo);
        icon_photo = (ImageView) findViewById(R.id.icon_photo);
        sex_gril = (TextView) findViewById(R.id.sex_gril);
        year = (WheelView) view.findViewById(R.id.yera);
        month = (WheelView) view.findViewById(R.id.month);
        day = (WheelView) view.findViewById(R.id.day);
        bt_submit = (Button) view.findViewById(R.id.bt_submit);

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped view; ids not listed are ignored.
        switch (v.getId()) {
            case R.id.iv_back://返回
                finish();
                break;
            case R.id.rl_year://选择生日
               getDate();
                break;
            case R.id.tv_next://确定

                // The nickname is checked before the birthday, so only the first missing value is
                // reported; each failed check breaks out before any upload starts.
                if (TextUtils.isEmpty(et_name.getText().toString())) {
                    ToastUtil.showShort(YourActivity.this, "昵称不能为空");
                    break;
                }
                if (TextUtils.isEmpty(tv_year.getText().toString())) {
                    ToastUtil.showShort(YourActivity.this, "生日不能为空");
                    break;

                }
                // The whole upload, register and login chain starts here, and only when
                // Utils.isFastClick returns false.
                if (!Utils.isFastClick())
                    uploadPhoto();
                break;
            case R.id.photo://上传头像
                showMyDialog();
                break;
            case R.id.sex_boy://选择男生
                sex_boy.setTextColor(Color.WHITE);
                sex_boy.setBackgroundResource(R.drawable.sex_bg_boy);
                sex_gril.setTextColor(getResources().getColor(R.color.text_color_gray));
                sex_gril.setBackgroundResource(R.drawable.bt_white_background);
                // Stored straight into preferences under "sex"; the same key is later overwritten
                // by the value the login response returns.
                sp.KeepString("sex", "1");
                break;
            case R.id.sex_gril://选择女生
                sex_gril.setTextColor(Color.WHITE);
                sex_gril.setBackgroundResource(R.drawable.sex_bg_gril);
                sex_boy.setTextColor(getResources().getColor(R.color.text_color_gray));
                sex_boy.setBackgroundResource(R.drawable.bt_white_background);
                sp.KeepString("sex", "0");
                break;

        }
    }

    /**
     * 返回日期
     */
    public static int[] getYMDArray(String datetime, String separator) {
        // Splits datetime on separator, which String.split treats as a regular expression, and
        // parses each part into the next of five slots, which default to 0. For example,
        // "2000-06-15" with "-" gives [2000, 6, 15, 0, 0]. Null or empty input returns all zeros.
        // A part that is not a number throws NumberFormatException, and more than five parts throw
        // ArrayIndexOutOfBoundsException.
        int[] date = new int[]{0,0,0,0,0};
        String[] parts;
        int i = 0;
        if (datetime != null && datetime.length() > 0) {

            parts = datetime.split(separator);
            for (String part : parts) {
                date[i] = Integer.valueOf(part);
                i++;
            }
        }
        return date;
    }

    /**
     * Opens the birthday picker, seeded with the date parsed from tv_year's current text; on the
     * first open that text is empty, so zeros are passed.
     */
    private void getDate() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        String curDate = tv_year.getText().toString();
        LogUtils.showLog("kmlisnew20160505" + tv_year.getText().toString());

        int[] date = getYMDArray(curDate, "-");
        // The callback joins the three chosen strings with dashes into tv_year. That text is what
        // getYMDArray parses on the next open, and what doRegister and doLogin save as the
        // birthday.
        BirthDateDialog birthDiolog = new BirthDateDialog(this, new BirthDateDialog.PriorityListener() {
            @Override
            public void refreshPriorityUI(String year, String month, String day) {
                tv_year.setText(year + "-" + month + "-" + day);
                LogUtils.showLog("kml20160505isnew " + tv_year.getText());
            }
        }, date[0], date[1], date[2], width, height, null);
        // The dialog window is anchored to the bottom of the screen with the dialogstyle
        // animation.
        Window window = birthDiolog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogstyle);
        birthDiolog.setCancelable(true);
        birthDiolog.show();
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == year) {
            mYear = years[newValue];
        }
        if (wheel == month) {
            mMOnth = months[newValue];
        }
        if (wheel == day) {
            mDay = days[newValue];
        }
    }

    /**
     * 切换头像 弹出框
     */
    private void showMyDialog() {

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_edit_touxiang, null);
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(view);
        dialog.show();
        title = (TextView) view.findViewById(R.id.pic_title);
        paizhao = (TextView) view.findViewById(R.id.paizhao_shangchuan);
        bendi = (TextView) view.findViewById(R.id.bendi_shangchuan);

        title.setText("头像上传");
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
    /**
     * Runs only when some activity can handle the capture intent. The target file is created first
     * and its path saved before launch, because the camera writes to the EXTRA_OUTPUT Uri and
     * onActivityResult reads that path rather than the returned intent. If the file cannot be
     * created, a toast is shown and nothing is launched.
     */
    private void TakePicture(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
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
                mCurrentPhotoPath =photoFile.getAbsolutePath();
                LogUtils.showLog("mCurrentPhotoPath = " + mCurrentPhotoPath);
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
                startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }
    /**
     * The picked image comes back as a content Uri in onActivityResult under
     * REQUEST_IMAGE_GALLERY.
     */
    private void getPicFromGallery(){
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_IMAGE_GALLERY);
    }
    /**
     * Only RESULT_OK is handled, so a cancelled pick leaves the previous picture, path and source
     * unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode){
                case REQUEST_IMAGE_CAPTURE:
                    // Previews the file the camera wrote and marks the source as the file path
                    // (0).
                    ImageLoader.getInstance().displayImage("file://"+mCurrentPhotoPath, photo,options);
                    icon_photo.setVisibility(View.GONE);
                    getPhotoMethod=0;
                    break;
                case REQUEST_IMAGE_GALLERY:
                     // The path resolved from the Uri is used for the preview, while the Uri
                     // itself is kept for decoding; source 1 makes uploadPhoto decode through the
                     // ContentResolver.
                     Uri uri = data.getData();
                     if (uri != null) {
                         mCurrentPhotoPath = GetPathFromUri.getPath(YourActivity.this, uri);
                         ImageLoader.getInstance().displayImage("file://"+mCurrentPhotoPath, photo,options);
                         icon_photo.setVisibility(View.GONE);
                         getPhotoMethod=1;
                         photoUri=uri;
                     }
                     break;
            }

        }
    }

    /**
     * 注册
     */
    private void doRegister() {
        commitMap.clear();
        commitMap.put("timestamp", requestManager.getTimeStamp(YourActivity.this));
        commitMap.put("phone", phone);
        commitMap.put("password", password);
        commitMap.put("school_id", school_id);
        commitMap.put("in_school_date", in_school_date);
        commitMap.put("birthday", tv_year.getText().toString());
        commitMap.put("head_pic", qiniuKey);
        commitMap.put("nickname", et_name.getText().toString());
        // Read from preferences, where the sex buttons and onCreate wrote it.
        commitMap.put("sex", sp.GetString("sex", ""));
        // Location fields are sent only when a non-empty location_address is stored; lat and lng
        // are then sent even if they are empty.
        if(!TextUtils.isEmpty(sp.GetString("location_address",""))){
            commitMap.put("last_address",sp.GetString("location_address",""));
            commitMap.put("last_lat",sp.GetString("lat",""));
            commitMap.put("last_lng",sp.GetString("lng",""));
        }

        if(isValidContext(ctx)){
            progressDialog.show();
        }

        requestManager.request(commitMap, commitUrl, new RequestManager.RequestListener() {
            @Override
            public void onFailure(String error) {
                ToastUtil.showShort(YourActivity.this, error);
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String msg = jsonObject.getString("msg");
                    ToastUtil.showShort(YourActivity.this, msg);
                    String status = jsonObject.getString("status");
                    if ("true".equals(status)) {
                        doLogin();
                    } else {
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }
        });
    }
    private Context ctx = null;
    /**
     * Casts to Activity, so ctx must be an Activity; Activity.isDestroyed needs API level 17 or
     * later.
     */
    private boolean isValidContext(Context ctx) {
        final Activity a = (Activity) ctx;
        return !a.isDestroyed() && !a.isFinishing();
    }
    private void doLogin() {
        loginMap.clear();
        // The login name is the phone number collected earlier in sign-up.
        loginMap.put("username", phone); loginMap.put("password", password);
        loginMap.put("timestamp", requestManager.getTimeStamp(YourActivity.this));
        requestManager.request(loginMap, loginUrl, new RequestManager.RequestListener() {
            @Override
            public void onFailure(String error) {
                ToastUtil.showShort(YourActivity.this, error);
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(String result) {
                try {
                    // Dismissed first, so the dialog closes even if parsing fails below.
                    progressDialog.dismiss();
                    JSONObject  jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");
                    ToastUtil.showShort(YourActivity.this, msg);
                    // These three values are saved before the status check, so they are stored
                    // even when login fails, provided each key is present; a missing key throws
                    // JSONException, and nothing after it is saved.
                    sp.KeepString("qiniu_url", jsonObject.getString("qiniu_url"));
                    sp.KeepString("end_url", jsonObject.getString("end_url"));
                    sp.KeepString("token",jsonObject.getString("token"));
                    if ("true".equals(status)) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        sp.KeepString("id", data.getString("id"));
                        sp.KeepString("username", data.getString("username"));
                        sp.KeepString("nickname", data.getString("nickname"));
                        sp.KeepString("sex", data.getString("sex"));
                        sp.KeepString("head_pic", data.getString("head_pic"));
                        sp.KeepString("school_id", data.getString("school_id"));
                        sp.KeepString("home_address", data.getString("home_address"));
                        sp.KeepString("phone", phone);
                        // The birthday is saved from the local text field, not from the response.
                        sp.KeepString("birthday", tv_year.getText().toString());
                        sp.KeepString("is_first", "true");
                        Intent intent = new Intent(YourActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * A new manager is created for each upload attempt with the config from StartupUtil.
     */
    UploadManager uploadManager;
    /**
     * Empty until an upload completes with a non-empty key from the response.
     */
    String qiniuKey = "";
    /**
     * Picture source: 0 means decode mCurrentPhotoPath, 1 means decode photoUri; set in
     * onActivityResult.
     */
    int getPhotoMethod=0;
    /**
     * Allows one automatic retry per upload sequence; cleared on success and after the final
     * failure.
     */
    boolean uploadRetried = false;
    boolean uploadTokenFetched = false; // true once the token request for this upload has answered
    /**
     * Runs in two passes. The first pass finds no token answer, requests one and returns; the
     * token callback sets the flag and calls back in for the second pass, which decodes and
     * uploads.
     */
    private void uploadPhoto(){
        // The upload waits for the token request's answer; getQiNiuToken comes back here with it.
        if (!uploadTokenFetched) {
            getQiNiuToken();
            return;
        }
        // Cleared before any early return, so the next tap or retry always begins with a new token
        // request.
        uploadTokenFetched = false;


        Bitmap bitmap = null;
        Log.i("lly", "getPhotoMethod = "+getPhotoMethod);
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // A bounds-only decode returns no bitmap but fills outHeight and outWidth for the scale
        // calculation.
        bmOptions.inJustDecodeBounds = true;
        if(getPhotoMethod==0) {
            BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        }
        else{
            ContentResolver resolver = getContentResolver();
            try {
                PictureUtils.decodeUri(resolver, photoUri, bmOptions);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        int Height=bmOptions.outHeight;
        int Width=bmOptions.outWidth;
        // For a 3264 x 2448 photo, 3264/128 = 25 and 2448/72 = 34, so the factor is 25; the
        // decoder rounds it down to a power of two, 16, which gives about 204 x 153. Pictures
        // under 128 x 72 give 0, which the decoder treats as 1.
        int scaleFactor = Math.min(Height /128, Width /72);
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        if(getPhotoMethod==0) {
            bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
            if (bitmap != null) {
                // Rotates the decoded bitmap by the angle PictureUtils.readPictureDegree returns
                // for the file.
                int degree = PictureUtils.readPictureDegree(mCurrentPhotoPath);
                bitmap = PictureUtils.rotateBitmap(degree, bitmap);
            }
        }
        else{

            ContentResolver resolver = getContentResolver();
            try {
                bitmap = PictureUtils.decodeUri(resolver, photoUri, bmOptions);
                if (bitmap != null) {
                    // The file path is resolved from the Uri again so the rotation angle can be
                    // read from the file.
                    int degree = PictureUtils.readPictureDegree(GetPathFromUri.getPath(YourActivity.this,photoUri));
                    bitmap = PictureUtils.rotateBitmap(degree, bitmap);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        }

        // Stops the chain with a toast asking for an avatar when neither source produced a bitmap;
        // register is not attempted.
        if (bitmap == null) {
            ToastUtil.showShort(YourActivity.this, "请选择头像");
            return;
        }

        // With no key given, the stored name is taken from the "key" field of the upload response.
        String key = null;
        uploadManager = new UploadManager(StartupUtil.getQiniuConfig());
        // Uses the token just stored under "uptoken", or the one kept before if that request
        // failed.
        String token = sp.GetString("uptoken", "");
        // Uploads the bitmap as JPEG at quality 85; the trailing null means no extra upload
        // options.
        uploadManager.put(toJpegBytes(bitmap), key, token, new
                UpCompletionHandler() {
                    public void complete(String key, ResponseInfo info, JSONObject
                            response) {
                        // On HTTP 200 the key comes from the response. A non-empty key is saved
                        // and registration begins; a missing key or a parse error shows the
                        // network toast instead.
                        if (info.statusCode == 200) {
                            uploadRetried = false;
                            key = null;
                            try {
                                key = response.getString("key");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if(!TextUtils.isEmpty(key)) {
                                qiniuKey = key;
                                doRegister();
                            }else{
                                ToastUtil.showShort(YourActivity.this,"上传失败，请检查网络!");
                            }

                        } else if (!uploadRetried) {
                            // Any other status runs the whole decode and upload again once, including a
                            // new token request.
                            uploadRetried = true;
                            uploadPhoto();
                        } else {
                            // Reset so that the next user attempt again gets one automatic retry.
                            uploadRetried = false;
                            ToastUtil.showShort(YourActivity.this,"上传失败，请检查网络!");
                        }


                    }
                }, null);
    }
    /**
     * Both outcomes set the flag and re-enter uploadPhoto; on failure the error first goes to
     * checkLoginStatus before the upload goes ahead.
     */
    private void getQiNiuToken() {
        PictureUtils.getQiniuToken(YourActivity.this, new PictureUtils.GetQiniuTokenListener() {
            @Override
            public void getTokenSuccess() {
                uploadTokenFetched = true;
                uploadPhoto();
            }

            @Override
            public void getTokenFailed(String error) {
                checkLoginStatus(error);
                uploadTokenFetched = true;
                uploadPhoto();
            }
        });
    }
    /**
     * Multiplies by the display density, then divides by 3; for example, 30 at density 2.0 gives
     * 20.0.
     */
    private double Dp2Px(int originPixel) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        double dpi = (double) dm.density;
        double convertPixel = (originPixel * dpi) / 3;
        return convertPixel;
    }
    /**
     * Compresses at quality 85 into an in-memory stream and returns its bytes; the bitmap itself
     * is left unchanged.
     */
    public byte[] toJpegBytes(Bitmap bm) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        int options = 85;
        bm.compress(Bitmap.CompressFormat.JPEG, options, stream);
        return stream.toByteArray();
    }
}
