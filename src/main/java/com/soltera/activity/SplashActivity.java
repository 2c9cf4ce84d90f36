/*
 * Runs the launch screen. It resets a few stored preferences, starts a one-shot AMap location fix
 * whose result is saved to preferences, and decides where the app goes next. A first launch,
 * marked by an empty is_first preference, goes straight to the guide screen. Later launches show
 * the ad path cached by the previous run under a three-second countdown or a skip tap, and both
 * end in checkLogin, which opens the main or login screen. appAd runs on a background thread on
 * every launch to fetch the next ad, cache its path and set is_first, calling checkLoginWithoutAd
 * when no ad will be on screen.
 */
package com.soltera.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.soltera.R;
import com.soltera.utils.LogUtils;
import com.soltera.utils.PictureUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity implements AMapLocationListener {
    ImageView imageView;
    private ImageView iv;
    private TextView out_ad;
    private Bitmap bitmap;
    private String ad_url;
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    String path;
    /**
     * Prefix joined to the stored relative ad path to form the image address, both in onCreate and
     * in appAd.
     */
    String qiniu_url="http://media.example/";
    /**
     * Set only when an ad is shown; null means no countdown was started, which the skip tap and
     * onDestroy check before cancelling.
     */
    private MyCountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        imageView = (ImageView) findViewById(R.id.splash_image);
        iv = (ImageView) findViewById(R.id.iv);
        out_ad = (TextView) findViewById(R.id.out_ad);
        // These keys are reset to their defaults on every launch, so values stored in an earlier
        // session start fresh.
        sp.KeepString("type_banggou","");
        sp.KeepString("area_banggou","");
        sp.KeepString("activity_status","1");
        sp.KeepString("bangshop_position","0");
        sp.KeepString("order_look","");


        // The client is built from the application context rather than this activity, and
        // onDestroy releases it.
        locationClient=new AMapLocationClient(getApplicationContext());
        locationOption = new AMapLocationClientOption();
        // initOption fills locationOption before it is handed to the client below.
        initOption();
        // 设置定位回调监听
        locationClient.setLocationListener(this);
        // 给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();

        // An ad path cached by a previous launch's appAd is shown at once; the countdown or a tap
        // on out_ad then leads to checkLogin.
        if(!TextUtils.isEmpty(sp.GetString("ad_url","")))
        {
            // The placeholder goes into splash_image while the ad image loads into iv.
            imageView.setImageResource(R.mipmap.load_pic);
            PictureUtils.setWebPicture2ImageView(qiniu_url+sp.GetString("ad_url",""),iv);
            out_ad.setVisibility(View.VISIBLE);
            setTimerCount();
        }

        // An empty is_first means no launch has yet stored it, so the guide opens and this screen
        // finishes; the ad request below is still started.
        if (TextUtils.isEmpty(sp.GetString("is_first",""))) {
            Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
            startActivity(intent);
            SplashActivity.this.finish();
        }

        // The ad request starts from a new thread on every launch, including a first launch that
        // has already left for the guide.
        new Thread(new Runnable() {
            @Override
            public void run() {
              appAd();
            }
        }).start();
        // Skipping cancels the countdown first so that its onFinish cannot run checkLogin a second
        // time.
        out_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                checkLogin();
            }
        });
    }

    private void setTimerCount() {
        // Three seconds in total with 1000 ms ticks; onTick does nothing, so only onFinish acts
        // when the time is up.
        countDownTimer = new MyCountDownTimer(3000, 1000);
        countDownTimer.start();
    }

    class MyCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    表示以毫秒为单位 倒计时的总数
         *                          <p/>
         *                          例如 millisInFuture=1000 表示1秒
         * @param countDownInterval 表示 间隔 多少毫秒 调用一次 onTick 方法
         *                          <p/>
         *                          例如: countDownInterval =1000 ; 表示每1000毫秒调用一次onTick()
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // The ad has run its full time, so the login check picks the next screen.
            checkLogin();
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getServerInfo();
        }
    };

    /**
     * Asks the server for its time and current version. On status "true" it stores the server
     * timestamp with the local time read at that moment, plus the version and update address.
     * After either outcome a first launch goes to the guide; otherwise is_first is set, and on
     * failure checkLogin also runs.
     */
    private void getServerInfo(){
        String url = StartupUtil.getHost() + StartupUtil.getTimestamp();
        requestManager.request(null, url, new RequestManager.RequestListener() {
            @Override
            public void onFailure(String error) {
                if (TextUtils.isEmpty(sp.GetString("is_first", ""))) {
                    Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
                    startActivity(intent);
                    SplashActivity.this.finish();
                }
                else {
                    checkLogin();
                    sp.KeepString("is_first","true");
                }
            }

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    if ("true".equals(status)) {
                        String timestamp = jsonObject.getString("timestamp");
                        String version=jsonObject.getString("version");
                        String update_url=jsonObject.getString("url");
                        String local_time = RequestManager.getTimer();
                        sp.KeepString("server_time", timestamp);
                        sp.KeepString("local_time", local_time);
                        sp.KeepString("version",version);
                        sp.KeepString("update_url",update_url);
                    }
                    if (TextUtils.isEmpty(sp.GetString("is_first", ""))) {
                        Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
                        startActivity(intent);
                        SplashActivity.this.finish();
                    }
                    else {
                        sp.KeepString("is_first","true");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != locationClient) {
            /**
             * 如果AMapLocationClient是在当前Activity实例化的，
             * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
             */
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
        // A countdown still running would open the next screen after the splash was left.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Options for a single high-accuracy fix that includes the address, so onLocationChanged is
     * fed one result per start.
     */
    private void initOption(){
        // 设置定位模式为高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否返回地址信息（默认返回地址信息）
        locationOption.setNeedAddress(true);
        // 单次定位
        locationOption.setOnceLocation(true);
        // 不优先使用GPS
        locationOption.setGpsFirst(false);
    }


    /**
     * Asks the server whether the stored token is logged in, sending the token only when one is
     * stored. A response stores the qiniu_url and end_url values, then opens MainActivity when
     * is_login is "true" and LogActivity otherwise; a failed request also opens LogActivity. Both
     * paths finish the splash, but a response that fails to parse leaves it open.
     */
    private void checkLogin()
    {
        String login_url = StartupUtil.getHost() + StartupUtil.getLogin();
        final Map<String, String> map = new HashMap<String, String>();
        map.put("timestamp", requestManager.getTimeStamp(this));
        if (!TextUtils.isEmpty(sp.GetString("token", ""))) {
            map.put("token", sp.GetString("token", ""));
        }
        requestManager.request(map, login_url, new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String is_login = jsonObject.getString("is_login");
                    sp.KeepString("qiniu_url", jsonObject.getString("qiniu_url"));
                    sp.KeepString("end_url", jsonObject.getString("end_url"));
                    if ("true".equals(is_login)) {
                        Intent mIntent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(mIntent);
                    } else {
                        Intent intent = new Intent(SplashActivity.this, LogActivity.class);
                        startActivity(intent);
                    }
                    SplashActivity.this.finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Intent intent=new Intent(SplashActivity.this,LogActivity.class);
                startActivity(intent);
                SplashActivity.this.finish();
            }
        });
    }
    /**
     * Fetches the current ad path and caches it together with is_first, so the next launch shows
     * it from onCreate.
     */
    private void  appAd(){
        String login_url = StartupUtil.getHost() + StartupUtil.getAppAd();
        final Map<String, String> map = new HashMap<String, String>();
        map.put("timestamp", requestManager.getTimeStamp(this));
        requestManager.request(map, login_url, new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
         try {
             JSONObject jsonObject = new JSONObject(result);
             String status = jsonObject.getString("status");
             if (status.equals("true")) {
                JSONObject data= jsonObject.getJSONObject("data");
                 // Only a later launch with no cached ad shows the fetched ad now; with a cached
                 // ad, onCreate already started the countdown. Example: launch one goes to the
                 // guide and this block is skipped; launch two shows the cached path from onCreate
                 // and skips it again.
                 if (TextUtils.isEmpty(sp.GetString("ad_url",""))&&!TextUtils.isEmpty(sp.GetString("is_first","")))
                 {
                     imageView.setImageResource(R.mipmap.load_pic);
                     PictureUtils.setWebPicture2ImageView(qiniu_url+data.getString("ad_url"),iv);
                     out_ad.setVisibility(View.VISIBLE);
                     setTimerCount();
                 }
                 // Storing ad_url and is_first here is what makes the next launch skip the guide
                 // and show this ad.
                 ad_url=data.getString("ad_url");
                 sp.KeepString("ad_url",ad_url);
                 sp.KeepString("is_first","true");
                } else {
                 // No ad data: the login check runs now only if no cached ad is counting down.
                 checkLoginWithoutAd();
                }
        } catch (JSONException e) {
            e.printStackTrace();
            // A response that fails to parse is treated like one with no ad.
            checkLoginWithoutAd();
            }
            }

            @Override
            public void onFailure(String error) {
                // onCreate has already left for the guide on a first launch.
                if (SplashActivity.this.isFinishing()) {
                    return;
                }
                if (TextUtils.isEmpty(sp.GetString("is_first",""))) {
                    Intent intent=new Intent(SplashActivity.this,GuideActivity.class);
                    startActivity(intent);
                    SplashActivity.this.finish();
                }
                else {
                    // A cached ad's countdown runs the login check when it ends.
                    checkLoginWithoutAd();
                    sp.KeepString("is_first","true");
                }
            }
        });
    }

    /** With no ad on screen nothing else leaves the splash, so the login check runs at once. */
    private void checkLoginWithoutAd() {
        // Example: with ad_url empty and is_first "true", checkLogin runs; a cached ad or a first
        // launch leaves the exit to the countdown or the guide.
        if (TextUtils.isEmpty(sp.GetString("ad_url","")) && !TextUtils.isEmpty(sp.GetString("is_first",""))) {
            checkLogin();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation loc) {

        // Null results are ignored. Coordinates are stored as decimal strings, while the address
        // and the location_changed flag are written only when an address came back, so an earlier
        // stored address stays otherwise.
        if (null != loc) {
            LogUtils.showLog("longtitude = "+loc.getLongitude()+" latitude = "+ loc.getLatitude()+ " location = "+ loc.getAddress());
            sp.KeepString("lng",""+loc.getLongitude());
            sp.KeepString("lat",""+loc.getLatitude());
            if(!TextUtils.isEmpty(loc.getAddress())) {
                sp.KeepString("location_address", loc.getAddress());
                sp.KeepString("location_changed","true");
            }
        }
    }
}
