/*
 * Login screen that also warms up app state in the background. On creation it fetches server time
 * and version info into SharedPreferencesUtils, then starts a single location fix and a Qiniu
 * token request; the location callback stores coordinates and address in the same preferences. The
 * login button validates both fields and posts the credentials; on success it stores the session
 * and profile fields, opens MainActivity and, until one attempt succeeds, registers a JPush alias
 * through mHandler and mAliasCallback, which retries on timeout. Tapping register opens
 * RegisterActivity and starts a thread that fetches the school list and seeds the local "schools"
 * table if it has no rows.
 */
package com.soltera.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.soltera.R;
import com.soltera.application.MyApplication;
import com.soltera.bean.SchoolBean;
import com.soltera.utils.ExampleUtil;
import com.soltera.utils.LogUtils;
import com.soltera.utils.PictureUtils;
import com.soltera.utils.ProgressDialogUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.SharedPreferencesUtils;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogActivity extends BaseActivity implements View.OnClickListener,
        AMapLocationListener {

    private final static String TAG = LogActivity.class.getSimpleName();
    /**
     * What code for mHandler that triggers a JPush alias registration; mAliasCallback reuses it to
     * schedule retries.
     */
    private final static int MSG_SET_ALIAS = 1001;
    /**
     * Set true in onResume and false in onPause, so it reflects whether this screen is currently
     * resumed.
     */
    public static boolean isForeground = false;
    private EditText et_phone;
    private EditText et_password;
    private RelativeLayout b_login;
    private TextView tv_forget;
    private TextView tv_create;
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; 0 means there has
     * been none yet.
     */
    private long exitTime = 0;
    /**
     * Request parameters for login, reused across attempts; doLogin clears it first so no stale
     * keys are sent.
     */
    Map<String, String> map = new HashMap<>();
    /**
     * Built once when the activity is constructed, from the host plus the login path.
     */
    String url = StartupUtil.getHost() + StartupUtil.getLogin();
    private ProgressDialogUtils progressDialogUtils;
    private RequestManager requestManager;
    private ImageView iv_del;
    private ImageView iv_img;
    private SharedPreferencesUtils sp;
    /**
     * Parallel lists filled row by row in querySchools, so index i of this list and of
     * sh_school_id_list come from the same database row.
     */
    List<String> sh_school_list = new ArrayList<>();
    List<String> sh_school_id_list = new ArrayList<>();
    /**
     * Schools parsed from the server response, used to seed the database when it is empty; all
     * three lists are cleared in onPause.
     */
    List<SchoolBean> list = new ArrayList<>();
    /**
     * Opened in querySchools and reused by insertSchoolToDb, which expects it to still be open.
     */
    private SQLiteDatabase db;
    /**
     * Built on the main thread during construction, so alias requests and their delayed retries
     * run on the main looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    // Tags are passed as null, so only the alias is set.
                    JPushInterface.setAliasAndTags(getApplicationContext(),
                            (String) msg.obj, null, mAliasCallback);
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Tracks whether the password is shown in plain text; it flips on each tap of the eye icon.
     */
    private boolean isChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow()
                    .addFlags(
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        progressDialogUtils = new ProgressDialogUtils();
        sp = new SharedPreferencesUtils(this);
        requestManager = RequestManager.getInstance(this);
        // Only writes "false" when the key is absent, so a "true" saved after an earlier
        // successful alias registration survives restarts.
        if (TextUtils.isEmpty(sp.GetString("set_alias", ""))) {
            sp.KeepString("set_alias", "false");
        }
        initView();
        initClick();
        // Starts the chain getServerInfo, then getLocation, then getQiNiuToken, each called from
        // the previous step.
        getServerInfo();
    }

    /**
     * 控件初始化
     */
    private void initView() {
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_password = (EditText) findViewById(R.id.et_pwd);
        b_login = (RelativeLayout) findViewById(R.id.log_login);
        tv_forget = (TextView) findViewById(R.id.log_forget_pwd);
        tv_create = (TextView) findViewById(R.id.log_register);
        iv_del = (ImageView) findViewById(R.id.et_del);
        iv_img = (ImageView) findViewById(R.id.et_img);
        // Pre-fills the phone field with the username saved by the last successful login.
        if (!TextUtils.isEmpty(sp.GetString("username", ""))) {
            et_phone.setText(sp.GetString("username", ""));
        }
    }

    private void initClick() {
        b_login.setOnClickListener(this);
        tv_forget.setOnClickListener(this);
        tv_create.setOnClickListener(this);
        iv_del.setOnClickListener(this);
        iv_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isChecked = !isChecked;
                if (isChecked) {
                    et_password
                            .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    iv_img.setImageResource(R.drawable.login_icon_eye_p);
                } else {
                    et_password
                            .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    iv_img.setImageResource(R.drawable.login_icon_eye_n);
                }
                // Changing the input type can move the cursor, so it is put back at the end of the
                // typed password.
                et_password.setSelection(et_password.getText().length());
            }
        });
    }

    /**
     * 以最省内存的方式读取本地资源的图片
     */
    public static Bitmap readBitMap(Context context, int resId) {
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, so a 100x100 image takes
        // 20,000 bytes rather than 40,000.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // 获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            try {
                // The stream is closed in finally so it is released even when decoding throws; a
                // failed close is only printed.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void getServerInfo() {
        // Local variable that shadows the login url field; it points at the timestamp endpoint.
        String url = StartupUtil.getHost() + StartupUtil.getTimestamp();
        requestManager.request(null, url, new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    // Values are stored only when status is "true"; a missing key throws
                    // JSONException, which skips the remaining stores and the call to getLocation.
                    if ("true".equals(status)) {
                        String timestamp = jsonObject.getString("timestamp");
                        String version = jsonObject.getString("version");
                        String update_url = jsonObject.getString("url");
                        String local_time = RequestManager.getTimer();
                        sp.KeepString("server_time", timestamp);
                        // The device time is captured as the response arrives and saved next to
                        // the server timestamp, so the two readings belong together.
                        sp.KeepString("local_time", local_time);
                        sp.KeepString("version", version);
                        sp.KeepString("update_url", update_url);
                        LogUtils.showLog("server_time = " + timestamp + " version = " + version + " update_url = " + update_url);
                    }
                    // Runs whenever the response parses, even if status is not "true"; on request
                    // failure nothing further starts, so no location or token is fetched.
                    getLocation();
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
     * 获取位置
     */
    private void getLocation() {
        // 初始化定位
        locationClient = new AMapLocationClient(getApplicationContext());
        // 初始化定位参数
        locationOption = new AMapLocationClientOption();
        // 设置定位参数
        initOption();
        // 设置定位监听
        locationClient.setLocationListener(this);
        //设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
        // The token request starts right after location is requested, without waiting for a fix.
        getQiNiuToken();
    }

    /**
     * 获取七牛TOKEN
     */
    private void getQiNiuToken() {
        PictureUtils.getQiniuToken(LogActivity.this, new PictureUtils.GetQiniuTokenListener() {
            @Override
            public void getTokenSuccess() {
            }

            @Override
            public void getTokenFailed(String error) {
                // Only the failure path acts, handing the error text to checkLoginStatus; success
                // needs no work here.
                checkLoginStatus(error);
            }
        });
    }

    /**
     * 配置定位参数
     */
    private void initOption() {
        // 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        locationOption
                .setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否返回地址信息（默认返回地址信息）
        locationOption.setNeedAddress(true);
        //设置是否只定位一次,默认为false
        locationOption.setOnceLocation(true);
        //设置是否GPS优先
        locationOption.setGpsFirst(false);
    }

    /**
     * Returns true when input is missing, so callers proceed only on false; the phone is checked
     * first, so at most one toast appears.
     */
    private boolean checkEmpty() {
        if (TextUtils.isEmpty(et_phone.getText().toString())) {
            ToastUtil.showShort(LogActivity.this, "手机号码为空，请填写!");
            return true;
        }
        if (TextUtils.isEmpty(et_password.getText().toString())) {
            ToastUtil.showShort(LogActivity.this, "密码为空，请填写!");
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_del:
                if (!TextUtils.isEmpty(et_phone.getText().toString())) {
                    et_phone.setText("");
                }
                break;
            case R.id.log_login:
                if (!checkEmpty()) {
                    doLogin();
                }
                break;
            case R.id.log_forget_pwd:
                Intent intent = new Intent(this, ForgetActivity.class);
                startActivity(intent);
                break;
            case R.id.log_register:
                // The school list is fetched on a separate thread while RegisterActivity opens, so
                // the two run at the same time.
                Thread thread = new Thread(new MyRunnable());
                thread.start();
                Intent intent2 = new Intent(this, RegisterActivity.class);
                startActivity(intent2);
                break;
            default:
                break;
        }
    }

    private void doLogin() {
        map.clear();
        // Each login sends a fresh timestamp from RequestManager together with the raw username
        // and password text.
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("username", et_phone.getText().toString());
        map.put("password", et_password.getText().toString());
        progressDialogUtils.show(this, "正在登录，请稍候");
        requestManager.request(map,
                url, new RequestManager.RequestListener() {
                    @Override
                    public void onResponse(String result) {
                        // Dismissed before parsing so the dialog closes even when the JSON is
                        // malformed.
                        progressDialogUtils.dissmiss();
                        Log.e(TAG, "doLogin..result");
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String status = jsonObject.getString("status");
                            // Read before the status check, so a response without "msg" throws and
                            // neither branch runs.
                            String msg = jsonObject.getString("msg");
                            if ("true".equals(status)) {
                                // qiniu_url, end_url and token are stored only after a successful
                                // login. If any of them is missing, the JSONException skips
                                // everything after it.
                                String q_url = jsonObject.getString("qiniu_url");
                                sp.KeepString("qiniu_url", q_url);
                                String end_url = jsonObject.getString("end_url");
                                sp.KeepString("end_url", end_url);
                                String token = jsonObject.getString("token");
                                sp.KeepString("token", token);
                                JSONObject data = jsonObject.getJSONObject("data");
                                String id = data.getString("id");
                                sp.KeepString("id", id);
                                String username = data.getString("username");
                                sp.KeepString("username", username);
                                String nickname = data.getString("nickname");
                                sp.KeepString("nickname", nickname);
                                String sex = data.getString("sex");
                                sp.KeepString("sex", sex);
                                String head_pic = data.getString("head_pic");
                                sp.KeepString("head_pic", head_pic);
                                String school_id = data.getString("school_id");
                                sp.KeepString("school_id", school_id);
                                String home_address = data.getString("home_address");
                                sp.KeepString("home_address", home_address);
                                // Stores the phone number as typed, separately from the server's
                                // username.
                                sp.KeepString("phone", et_phone.getText().toString());
                                // Registers the alias only while the flag is not "true";
                                // mAliasCallback sets it to "true" on success, so later logins
                                // skip this step.
                                if (!sp.GetString("set_alias", "").equals("true")) {
                                    setAlias(data.getString("id"));
                                }
                                Intent intent = new Intent(LogActivity.this, MainActivity.class);
                                startActivity(intent);
                            } else {
                                String message = jsonObject.getString("msg");
                                ToastUtil.showShort(LogActivity.this, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        progressDialogUtils.dissmiss();
                        ToastUtil.showShort(LogActivity.this, error);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Exits only when two presses come within 2000 ms. Example: a press at t=10000 with
        // exitTime 0 shows the hint and sets exitTime to 10000; a press at 11500 differs by 1500
        // and exits.
        if (System.currentTimeMillis() - exitTime > 2000) {
            Toast.makeText(this, "再次按返回键退出", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            // Static refresh flags are reset before all activities are finished, so the next
            // launch reloads data and treats the WeChat login as cleared.
            StartupUtil.ifRefreshDataBang = true;
            StartupUtil.ifRefreshDataDynamic = true;
            StartupUtil.ifWechatLogined = false;
            MyApplication app = (MyApplication) getApplication();
            app.finishAllActivity();
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The client exists only if getServerInfo got a response that parsed, so it may still be
        // null here.
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation loc) {
        if (null == loc) {
            return;
        }
        // Coordinates are saved as strings built from the doubles; they are written on every fix,
        // even when no address came back.
        sp.KeepString("lng", "" + loc.getLongitude());
        sp.KeepString("lat", "" + loc.getLatitude());
        // location_changed is set only when an address string is present, so it marks that
        // location_address holds a new value.
        if (null != loc && !TextUtils.isEmpty(loc.getAddress())) {
            sp.KeepString("location_address", loc.getAddress());
            sp.KeepString("location_changed", "true");
        }
    }

    private void getAllSchools() {
        Map<String, String> map = new HashMap<>();
        map.put("timestamp", requestManager.getTimeStamp(this));
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getSchoolsList(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    // The data array is read before status is checked, so a response without
                    // "data" throws even when status is false.
                    JSONArray data = jsonObject.getJSONArray("data");
                    String status = jsonObject.getString("status");
                    if ("true".equals(status)) {
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject temp = data.getJSONObject(i);
                            SchoolBean bean = new SchoolBean();
                            bean.setId(temp.getString("sh_id"));
                            bean.setSchool(temp.getString("sh_school"));
                            list.add(bean);
                        }
                        // Called only after the whole array has parsed, so the list holds every
                        // school when the database is seeded.
                        querySchools();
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
     * 从数据库中查询学校列表
     */
    public void querySchools() {
        // Reads every row into the two parallel lists; if the table has none, the fetched list is
        // inserted while this same database stays open.
        db = sqliteHelper.getWritableDatabase();
        Cursor cursor = db.query("schools", new String[]{"id", "sh_id",
                "sh_school"}, null, null, null,
                null, null);
        while (cursor.moveToNext()) {
            String sh_id = cursor.getString(cursor.getColumnIndex("sh_id"));
            String sh_school = cursor.getString(cursor.getColumnIndex("sh_school"));
            sh_school_list.add(sh_school);
            sh_school_id_list.add(sh_id);
        }
        // An empty table is the only case that triggers seeding, so existing rows are never
        // replaced or merged with the server list.
        if (sh_school_list.size() <= 0) {
            insertSchoolToDb(list);
        }
        cursor.close();
        db.close();
    }

    public void insertSchoolToDb(List<SchoolBean> list) {
        try {
            // SQLiteDatabase.insert returns -1 on error; the loop stops at the first failure and
            // flag stays false.
            boolean flag = true;
            try {
                db.beginTransaction();
                for (SchoolBean schoolBean : list) {
                    ContentValues values = schoolBean.getValues();
                    long res = db.insert("schools", null, values);
                    if (res < 0) {
                        flag = false;
                        break;
                    }
                }

                // Without this mark, endTransaction rolls back every row inserted so far. Example:
                // with three schools, if the second insert returns -1, none are kept.
                if (flag) {
                    db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            try {
                if (db != null) {
                    // Ends the transaction and closes the database in finally, whichever path was
                    // taken above.
                    db.endTransaction();
                    db.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setAlias(String id) {
        // An empty or invalid id shows a push-failed toast and sends nothing, so set_alias stays
        // "false" and the next login tries again.
        if (TextUtils.isEmpty(id)) {
            Toast.makeText(this, "推送失败", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!ExampleUtil.isValidTagAndAlias(id)) {
            Toast.makeText(this, "推送失败", Toast.LENGTH_SHORT).show();
            return;
        }
        LogUtils.showLog("zzzzzzzzzzzz11111111");
        // 调用 Handler 来异步设置别名
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, id));
    }

    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            LogUtils.showLog(alias + " code        1111111111111111       ");
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    LogUtils.showLog(logs);
                    // Persisting "true" stops doLogin from registering the alias again.
                    sp.KeepString("set_alias", "true");
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    LogUtils.showLog(logs);
                    // Resends the same alias after 60,000 ms, and repeats this each time the
                    // timeout code comes back.
                    mHandler.sendMessageDelayed(
                            mHandler.obtainMessage(MSG_SET_ALIAS, alias),
                            1000 * 60);
                    break;
                default:
                    // Other codes are only logged and leave set_alias as "false", so the next
                    // successful login retries.
                    logs = "Failed with errorCode = " + code;
                    LogUtils.showLog(logs);
            }
        }
    };

    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
        // JPush is told about every resume and pause of this screen, paired with the isForeground
        // updates.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
        // Clears the school data whenever the screen pauses, for example when RegisterActivity
        // opens.
        list.clear();
        sh_school_list.clear();
        sh_school_id_list.clear();
        JPushInterface.onPause(this);
    }

    public class MyRunnable implements Runnable {
        /**
         * Runs getAllSchools on the thread started from the register click.
         */
        public void run() {
            getAllSchools();
        }
    }
}
