/*
 * Runs the app's four-tab bottom navigation. onCreate builds the tab fragments and buttons, then
 * asks the server for the tab labels. Only when exactly four labels are known does it pick an icon
 * and fragment per label, restore the last tab and show the bar. Tab clicks and the saved
 * "activity_status" value both go through initFramgent, which hides the fragment held in
 * mTempFragment and adds or shows the new one. onStop writes the visible tab's position back to
 * preferences so the next launch reopens it. onCreate also starts a one-shot location request,
 * push registration, a start-picture service and an update check; onDestroy undoes the receiver,
 * location and update registrations.
 */
package com.soltera.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.android.pushservice.PushManager;
import com.soltera.R;
import com.soltera.application.MyApplication;
import com.soltera.fragment.AuthorizeFragment;
import com.soltera.fragment.BangBangFragment;
import com.soltera.fragment.BangShopFragment;
import com.soltera.fragment.FindFragment;
import com.soltera.fragment.HomeBangBangFragment;
import com.soltera.fragment.MyProfileFragment;
import com.soltera.services.GetStartPicServices;
import com.soltera.utils.LogUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.SharedPreferencesUtils;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.StatusBarUtil;
import com.pgyersdk.update.PgyUpdateManager;
import com.tendcloud.tenddata.TCAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener {

    /**
     * Preferences wrapper shared by every step here: it holds "activity_status", "push_result",
     * "id" and the "vibrate"/"ringtone" switches.
     */
    SharedPreferencesUtils sp;
    private View rootView;

    /**
     * Created in onCreate and destroyed and nulled in onDestroy; the null check there guards a
     * second teardown.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;

    private RadioButton home_page_tv;
    private RadioButton bang_bang_tv;
    private RadioButton message_tv;
    private RadioButton my_profile_tv;
    private FrameLayout framelayout;
    /**
     * Made visible only after four labels have been applied to the buttons in getMainBottomValue.
     */
    private LinearLayout navigation_radiogroup;

    private HomeBangBangFragment homeBangBangFragment;
    private BangBangFragment bangBangFragment;
    private BangShopFragment bangShopFragment;
    private FindFragment findFragment;
    private MyProfileFragment myProfileFragment;
    private Intent intent1;
    private Intent intent;
    private AuthorizeFragment authorizeFragment;
    StartupUtil su;
    /**
     * Time of the last back press that showed the exit toast; 0 means the first press always shows
     * the toast.
     */
    private long exitTime = 0;
    /**
     * The fragment currently shown, compared by identity in onClick, onStop and initFramgent;
     * initView starts it as bangBangFragment.
     */
    private Fragment mTempFragment;

    final int PUBLISH_ORDER = 0;
    Drawable line;
    private TextView textView;
    private ImageView shelter;
    Drawable line_shelter;
    private LayoutInflater layoutInflater;
    private ViewGroup view;
    private ImageView imageview;
    private RelativeLayout rl_layout;
    /**
     * A new window is built on each showPublishDialog call; the popup click cases dismiss
     * whichever one was last shown.
     */
    PopupWindow popupWindow;
    RequestManager requestManager;
    /**
     * Tab labels from the server or the four defaults; label i goes onto button_list entry i.
     */
    private List<String> bottom_value_list = new ArrayList<>();
    /**
     * The four radio buttons, always in the order home, bang bang, message, profile.
     */
    private List<RadioButton> button_list = new ArrayList<>();
    /**
     * Fragments in tab order; index 0 to 3 pairs with the stored "activity_status" values "1" to
     * "4".
     */
    private List<Fragment> fragment_list = new ArrayList<>();
    private ImageView publish_xuangshang;
    private ImageView publish_woneng;
    /**
     * Popup layout, inflated once in onCreate and reused by every showPublishDialog call.
     */
    private View view1;
    public MyApplication myApplication;
    //进度对话框
    public static ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated before initView runs, because initView looks up the publish views inside it.
        view1 = layoutInflater.inflate(R.layout.publish_pop_dialog, null);
        su = new StartupUtil();
        sp = new SharedPreferencesUtils(this);
        requestManager = RequestManager.getInstance(this);
        initView();
        registerReciver();
        TCAgent.init(this);
        // Marks the app as running; onDestroy sets it back to false.
        StartupUtil.isApplicationAlive = true;
        sp.KeepString("is_first", "true");
        LogUtils.showLog("isApplicationAlive = true");
        myApplication = (MyApplication) getApplication();
        myApplication.addActivity(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在获取数据，请稍候...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设置数据格式为圆形进度条
        //获取标题下方的横线drawable
        line = getResources().getDrawable(R.drawable.line);
        line_shelter = getResources().getDrawable(R.drawable.line_shelter);
        locationClient = new AMapLocationClient(getApplicationContext());
        locationOption = new AMapLocationClientOption();
        // Options are filled before setLocationOption, so the client gets high accuracy and a
        // single fix rather than repeated updates.
        initOption();
        locationClient.setLocationListener(this);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();  //启动定位
        startService(new Intent(this, GetStartPicServices.class));

        //绑定百度推送
        PushManager.startWork(this, 0, "YOUR_BAIDU_PUSH_API_KEY");
        PushManager.enableLbs(this);

        // A stored push is shown only if its "user_id" equals the saved "id", then cleared so it
        // shows once. Example: push_result {"user_id":"42"} with id "42" opens the push screen and
        // resets push_result to "". A missing "user_id" throws JSONException, which is logged and
        // leaves the stored push in place.
        String user_id = sp.GetString("id", "");
        if (!TextUtils.isEmpty(sp.GetString("push_result", ""))) {
            String pushResult = sp.GetString("push_result", "");
            try {
                JSONObject jsonObject = new JSONObject(pushResult);
                String push_id = jsonObject.getString("user_id");
                if (push_id.equals(user_id)) {
                    LogUtils.showLog("showPushDialog");
                    showPushDialog(pushResult);
                    sp.KeepString("push_result", "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (sp.GetString("activity_status", "").equals("1")) {
        }

        PgyUpdateManager.setIsForced(false);//设置是否强制更新,true为强制更新；false为不强制更新（默认为false）
        PgyUpdateManager.register(MainActivity.this, null);

        // The tabs are built asynchronously from this request's response; until then the fragment
        // and button lists are empty.
        getMainBottomValue();
    }

    /**
     * Hook from BaseActivity; the receiver below may later change the bar colour.
     */
    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucentForImageViewInFragment(this, null);
    }

    /**
     * Reacts to "update_statebar": status "true" gives a white bar with alpha 112, "false" a
     * translucent bar, and any other value, such as the "111" sent by tab clicks, a yellow bar.
     */
    private BroadcastReceiver BroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("update_statebar")) {
                if (intent.getStringExtra("status").equals("true")) {
                    StatusBarUtil.setColor(MainActivity.this, getResources().getColor(R.color.white), 112);
                } else if (intent.getStringExtra("status").equals("false")) {
                    StatusBarUtil.setTranslucentForImageViewInFragment(MainActivity.this, null);
                } else {
                    StatusBarUtil.setColor(MainActivity.this, getResources().getColor(R.color.title_yellow), 0);
                }
            }
        }
    };

    /**
     * Paired with unregisterReceiver in onDestroy.
     */
    private void registerReciver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("update_statebar");
        registerReceiver(BroadcastReceiver, myIntentFilter);
    }

    /**
     * Copies label i onto button i, then gives each labelled button its icon and fragment, then
     * restores the last tab. It needs at least as many buttons as labels; getMainBottomValue calls
     * it only with four of each.
     */
    private void initBottomData() {
        if (bottom_value_list.size() > 0) {
            for (int i = 0; i < bottom_value_list.size(); i++) {
                button_list.get(i).setText(bottom_value_list.get(i));
            }
        }
        LogUtils.showLog(bottom_value_list.toString() + " zymd");
        for (int i = 0; i < bottom_value_list.size(); i++) {
            initBottomImage(button_list.get(i));
        }

        // nextResume indexes button_list and fragment_list, so it runs only once buttons exist.
        if (button_list.size() > 0) {
            nextResume();
        }
    }

    /**
     * Matches the button text against four known labels; a match sets the top icon and appends
     * that label's fragment. So when fragment_list starts empty its order follows the server's
     * label order: a label list starting with "我的" puts myProfileFragment at index 0. An unknown
     * label gets no icon and no fragment.
     */
    private void initBottomImage(RadioButton button) {
        if (button.getText().toString().equals("兼职")) {
            button.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.navigation_image1), null, null);
            fragment_list.add(homeBangBangFragment);
        } else if (button.getText().toString().equals("金融")) {
            button.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.navigation_image2), null, null);
            fragment_list.add(authorizeFragment);
        } else if (button.getText().toString().equals("她说")) {
            button.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.navigation_image3), null, null);
            fragment_list.add(findFragment);
        } else if (button.getText().toString().equals("我的")) {
            button.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.navigation_image4), null, null);
            fragment_list.add(myProfileFragment);
        }
        LogUtils.showLog("button_list  " + button.getText().toString());
        LogUtils.showLog("fragment_list  " + fragment_list.toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        //统计时长,所有的Activity都要放
        TCAgent.onResume(this);
    }

    /**
     * Sends only a timestamp to the tab-order endpoint. On a "true" status the labels come from
     * "data"; otherwise, or on a parse error, the four default labels are used. Nothing happens on
     * failure, so the bar is left as it was.
     */
    private void getMainBottomValue() {
        Map<String, String> map = new HashMap<String, String>();
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getAppStartupModelSort(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                // All three lists are cleared first, so a repeated response replaces the tabs
                // instead of appending to them.
                bottom_value_list.clear();
                fragment_list.clear();
                button_list.clear();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals("true")) {
                        JSONArray array = jsonObject.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            bottom_value_list.add(array.getString(i));
                        }
                    } else {
                        bottom_value_list.add("兼职");
                        bottom_value_list.add("金融");
                        bottom_value_list.add("她说");
                        bottom_value_list.add("我的");
                        fragment_list.add(homeBangBangFragment);
                        fragment_list.add(authorizeFragment);
                        fragment_list.add(findFragment);
                        fragment_list.add(myProfileFragment);
                    }
                    button_list.add(home_page_tv);
                    button_list.add(bang_bang_tv);
                    button_list.add(message_tv);
                    button_list.add(my_profile_tv);
                    // Example: a "data" array of three labels gives size 3, so initBottomData is
                    // skipped and the bar is never shown.
                    if (bottom_value_list.size() == 4) {
                        initBottomData();
                        navigation_radiogroup.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    bottom_value_list.add("兼职");
                    bottom_value_list.add("金融");
                    bottom_value_list.add("她说");
                    bottom_value_list.add("我的");
                    button_list.add(home_page_tv);
                    button_list.add(bang_bang_tv);
                    button_list.add(message_tv);
                    button_list.add(my_profile_tv);
                    fragment_list.add(homeBangBangFragment);
                    fragment_list.add(authorizeFragment);
                    fragment_list.add(findFragment);
                    fragment_list.add(myProfileFragment);
                    if (bottom_value_list.size() == 4) {
                        initBottomData();
                        navigation_radiogroup.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        //统计时长,所有的Activity都要放
        TCAgent.onPause(this);
    }

    /**
     * Saves the position of the shown fragment as "1" to "4" for nextResume; if mTempFragment is
     * none of the first four entries, the stored value is left unchanged.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (fragment_list.size() > 0) {
            if (mTempFragment == fragment_list.get(0)) {
                sp.KeepString("activity_status", "1");
            } else if (mTempFragment == fragment_list.get(1)) {
                sp.KeepString("activity_status", "2");
            } else if (mTempFragment == fragment_list.get(2)) {
                sp.KeepString("activity_status", "3");
            } else if (mTempFragment == fragment_list.get(3)) {
                sp.KeepString("activity_status", "4");
            }
        }
    }

    /**
     * Vibrates for 1000 ms and plays the default notification sound once (each unless switched off
     * in MessageTiXingActivity), then opens
     * PushResultActivity with the raw JSON under "result". A sound IOException is only logged, so
     * the activity still opens.
     */
    private void showPushDialog(String s) {
        try {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (sp.GetBoolean("vibrate", true)) vibrator.vibrate(1000);
            Uri nofitication = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // Prepared even when sound is off; it is then released at once, and otherwise released
            // by the completion listener after one play.
            MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(this, nofitication);
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            mediaPlayer.setLooping(false);
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            if (sp.GetBoolean("ringtone", true)) mediaPlayer.start();
            else mediaPlayer.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Intent mIntent = new Intent(this, PushResultActivity.class);
        // Opens the push screen as a new task.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putString("result", s);
        mIntent.putExtras(bundle);
        startActivity(mIntent);
    }

    /**
     * High accuracy with an address, a single fix, and GPS not preferred over network positioning.
     */
    private void initOption() {
        //设置定位模式为高精度模式 Hight_Accuracy 高精度 Battery_Saving 低功耗 Device_Sensors 仅设备
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否返回地址信息（默认返回地址信息）
        locationOption.setNeedAddress(true);
        //设置是否只定位一次
        locationOption.setOnceLocation(true);
        //设置是否GPS优先
        locationOption.setGpsFirst(false);
    }

    /**
     * Each fragment is created once here; later switches reuse these instances, which the identity
     * checks rely on.
     */
    private void initView() {
        homeBangBangFragment = new HomeBangBangFragment();
        bangShopFragment = new BangShopFragment();
        findFragment = new FindFragment();
        myProfileFragment = new MyProfileFragment();
        bangBangFragment = new BangBangFragment();
        authorizeFragment = new AuthorizeFragment();
        mTempFragment = bangBangFragment;
        rootView = this.findViewById(R.id.layout);
        navigation_radiogroup = (LinearLayout) this.findViewById(R.id.navigation_radiogroup);
        home_page_tv = (RadioButton) this.findViewById(R.id.home_page_tv);
        bang_bang_tv = (RadioButton) this.findViewById(R.id.bang_bang_tv);
        message_tv = (RadioButton) this.findViewById(R.id.message_tv);
        my_profile_tv = (RadioButton) this.findViewById(R.id.my_profile_tv);
        framelayout = (FrameLayout) this.findViewById(R.id.framelayout);
        // These views live in the popup layout, not the activity layout, so they come from view1.
        publish_xuangshang = (ImageView) view1.findViewById(R.id.publish_xuangshang);
        publish_woneng = (ImageView) view1.findViewById(R.id.publish_woneng);
        imageview = (ImageView) view1.findViewById(R.id.imageview);
        rl_layout = (RelativeLayout) view1.findViewById(R.id.rl_layout);

        home_page_tv.setOnClickListener(this);
        rl_layout.setOnClickListener(this);
        bang_bang_tv.setOnClickListener(this);
        message_tv.setOnClickListener(this);
        my_profile_tv.setOnClickListener(this);
        publish_xuangshang.setOnClickListener(this);
        imageview.setOnClickListener(this);
        publish_woneng.setOnClickListener(this);
    }

    /**
     * Maps the stored "activity_status" "1" to "4" to index 0 to 3; any other value, including the
     * empty default, opens index 0. Example: "3" shows fragment_list.get(2) and checks
     * button_list.get(2).
     */
    private void nextResume() {
        if (sp.GetString("activity_status", "").equals("1")) {
            initFramgent(fragment_list.get(0));
            button_list.get(0).setChecked(true);
        } else if (sp.GetString("activity_status", "").equals("2")) {
            initFramgent(fragment_list.get(1));
            button_list.get(1).setChecked(true);
        } else if (sp.GetString("activity_status", "").equals("3")) {
            initFramgent(fragment_list.get(2));
            button_list.get(2).setChecked(true);
        } else if (sp.GetString("activity_status", "").equals("4")) {
            initFramgent(fragment_list.get(3));
            button_list.get(3).setChecked(true);
        } else {
            initFramgent(fragment_list.get(0));
            button_list.get(0).setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_page_tv:
                // A tap on the mission tab while it is shown opens the publish popup.
                if (mTempFragment == homeBangBangFragment) { showPublishDialog(); break; }
                // Every button is unchecked and re-enabled before one is checked, so at most one
                // tab shows as selected.
                setAllRadioButtonUnchecked();
                setAllRadioButtonEnable();
                home_page_tv.setChecked(true);
                initFramgent(fragment_list.get(0));
                // Lets listeners of "action_up" react to the home tab being chosen.
                sendBroadcast(new Intent("action_up"));
                intent1 = new Intent("update_statebar");
                intent1.putExtra("status", "111");
                sendBroadcast(intent1);
                break;
            case R.id.bang_bang_tv:
                setAllRadioButtonUnchecked();
                setAllRadioButtonEnable();
                bang_bang_tv.setChecked(true);
                initFramgent(fragment_list.get(1));
                // This tab also opens EmptyActivity on top after switching fragments.
                startActivity(new Intent(MainActivity.this, EmptyActivity.class));
                intent = new Intent("update_statebar");
                intent.putExtra("status", "111");
                sendBroadcast(intent);
                break;
            case R.id.message_tv:
                setAllRadioButtonUnchecked();
                setAllRadioButtonEnable();
                message_tv.setChecked(true);
                // No "update_statebar" broadcast is sent here, so the status bar keeps its
                // previous colour.
                initFramgent(fragment_list.get(2));
                break;
            case R.id.my_profile_tv:
                setAllRadioButtonUnchecked();
                setAllRadioButtonEnable();
                my_profile_tv.setChecked(true);
                initFramgent(fragment_list.get(3));
                intent = new Intent("update_statebar");
                intent.putExtra("status", "111");
                sendBroadcast(intent);
                break;
            // Both publish buttons open PublishTaskActivity and differ only in "wanted_or_can":
            // "0" here, "1" below.
            case R.id.publish_xuangshang:
                popupWindow.dismiss();
                intent = new Intent(MainActivity.this, PublishTaskActivity.class);
                intent.putExtra("wanted_or_can", "0");
                startActivity(intent);
                break;
            case R.id.rl_layout:
            // Tapping the popup background or this image only closes the popup.
            case R.id.imageview:
                popupWindow.dismiss();
                break;
            case R.id.publish_woneng:
                popupWindow.dismiss();
                intent = new Intent(MainActivity.this, PublishTaskActivity.class);
                intent.putExtra("wanted_or_can", "1");
                startActivity(intent);
                break;
        }
    }

    /**
     * view1 is detached from its earlier popup, since a view can have only one parent. A
     * full-screen popup is then built and shown at the bottom, and the window is dimmed to 0.5
     * until dismissal sets it back to 1.
     */
    private void showPublishDialog() {
        if (view1 != null) {
            ViewGroup parent = (ViewGroup) view1.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }

            popupWindow = new PopupWindow(view1, WindowManager.LayoutParams.
                    MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            //设置点击popupwindow外屏幕其它地方消失
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());//解决popupwindow点击外部不会消失问题，全部设置背景
            popupWindow.setAnimationStyle(R.style.anim_pop_bottombar);
            backgroundAlpha(0.5f);
            popupWindow.showAtLocation(view1, Gravity.BOTTOM, 0, 0);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(1f);
                }
            });
        }
    }

    /**
     * Sets the activity window's alpha, from 0 fully transparent to 1 opaque, with dimming behind
     * it; showPublishDialog calls it with 0.5 on show and 1 on dismiss.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        //0.0-1.0，1.0表示不透明，0.0表示完全透明
        lp.alpha = bgAlpha;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    public void setAllRadioButtonUnchecked() {
        home_page_tv.setChecked(false);
        bang_bang_tv.setChecked(false);
        message_tv.setChecked(false);
        my_profile_tv.setChecked(false);
    }

    public void setAllRadioButtonEnable() {
        home_page_tv.setEnabled(true);
        bang_bang_tv.setEnabled(true);
        message_tv.setEnabled(true);
        my_profile_tv.setEnabled(true);
    }

    @Override
    public void onLocationChanged(AMapLocation loc) {

    }

    /**
     * Switching from the current fragment hides it and either adds the new one into framelayout on
     * first use or shows it if already added. Example: home to profile the first time hides home
     * and adds profile; going back later hides profile and shows home. Choosing the shown fragment
     * changes nothing but still commits.
     */
    private void initFramgent(Fragment fragment) {
        LogUtils.showLog("fragment  " + fragment);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragment != mTempFragment) {
            if (!fragment.isAdded()) {
                transaction.hide(mTempFragment).add(R.id.framelayout, fragment);
            } else {
                transaction.hide(mTempFragment).show(fragment);
                LogUtils.showLog("isAdded");
            }
        }
        mTempFragment = fragment;
        transaction.addToBackStack(null);
        // State loss is allowed, so the switch can also commit from the network callback after
        // state has been saved.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Two presses within 2000 ms exit. Example: a press at 10000 ms shows the toast and stores
     * 10000; a press at 11500 differs by 1500, so the refresh and login flags are reset and every
     * tracked activity is finished.
     */
    @Override
    public void onBackPressed() {
        if (System.currentTimeMillis() - exitTime > 2000) {
            Toast.makeText(MainActivity.this, "再次按返回键退出", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            StartupUtil.ifRefreshDataBang = true;
            StartupUtil.ifRefreshDataDynamic = true;
            StartupUtil.ifWechatLogined = false;
            MyApplication myapplication = (MyApplication) getApplication();
            myapplication.finishAllActivity();
            finish();
        }
    }

    /**
     * Undoes the receiver and update registration from onCreate, marks the app as not running,
     * releases the location client, and empties the "type_banggou" and "area_banggou" preferences.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(BroadcastReceiver);
        StartupUtil.isApplicationAlive = false;
        PgyUpdateManager.unregister();
        LogUtils.showLog("isApplicationAlive = false");
        myApplication = null;
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
        sp.KeepString("type_banggou", "");
        sp.KeepString("area_banggou", "");

    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
