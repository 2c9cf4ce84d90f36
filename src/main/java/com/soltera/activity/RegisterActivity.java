/*
 * Runs a phone-number sign-up screen: it requests an SMS code, checks that code with the server,
 * registers the account and then logs straight in. Each server call goes through
 * requestManager.request with a freshly cleared map and a listener, and each success callback
 * starts the next call, so the order is code check, then register, then login. The progress dialog
 * is shown once the code check passes, and only the register or login callbacks dismiss it. A
 * successful login stores the returned session and profile values in sp, binds a JPush alias
 * through a Handler unless one was already recorded, and opens MainActivity. A 60-second countdown
 * on the code button blocks repeat code requests.
 */
package com.soltera.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.soltera.R;
import com.soltera.utils.ExampleUtil;
import com.soltera.utils.LogUtils;
import com.soltera.utils.MyDialog;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.StringUtils;
import com.soltera.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_phone, et_code, et_password;
    private TextView tv_code;
    private RelativeLayout b_login;
    private ImageView back;
    private ImageView iv_del;
    private ImageView et_img;

    /**
     * Each endpoint URL joins StartupUtil's host with a path and is computed once, when the
     * activity object is constructed and before onCreate runs.
     */
    String getMsgCodeUrl =  StartupUtil.getHost() + StartupUtil.getMsgCode();
    /**
     * Shared by the code request and the code check; each clears it before filling it, so the code
     * and type keys from one call never ride along on the other.
     */
    Map<String, String> getIdentyMap = new HashMap<String, String>();
    Map<String, String> map = new HashMap<String, String>();
    String getIdentyUrl =  StartupUtil.getHost() + StartupUtil.getSignUpIdentyCode();
    Map<String, String> commitMap = new HashMap<>();
    Map<String, String> loginMap = new HashMap<>();
    String commitUrl = StartupUtil.getHost() + StartupUtil.getSignUp();
    String loginUrl = StartupUtil.getHost() + StartupUtil.getLogin();

    /**
     * Tracks the eye toggle; each tap flips it, and true means the password field is masked.
     */
    private boolean isChecked = false;
    /**
     * Holds the running countdown so onDestroy can cancel it.
     */
    private MyCountDownTimer timeCount;
    private Dialog progressDialog;
    private ProgressDialog progressDialog1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        // The back key and outside touches cannot dismiss it, so it stays up while register and
        // login are in flight; only the network callbacks in doRegister and doLogin close it.
        progressDialog = new MyDialog(this, R.style.progress);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog1 = new ProgressDialog(this);
        initView();
        initClick();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        iv_del = (ImageView) findViewById(R.id.et_del);
        tv_code = (TextView) findViewById(R.id.tv_code);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        et_password = (EditText) findViewById(R.id.et_pwd);
        et_img = (ImageView) findViewById(R.id.et_img);
        b_login = (RelativeLayout) findViewById(R.id.log_login);

        //给TextView中的文本加上下划线
        tv_code.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_code.getPaint().setAntiAlias(true);//抗锯齿
    }

    private void initClick() {
        b_login.setOnClickListener(this);
        back.setOnClickListener(this);
        tv_code.setOnClickListener(this);
        iv_del.setOnClickListener(this);
        et_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting from false, the first tap masks the password and shows the n eye icon;
                // the next tap makes the text visible again.
                isChecked = !isChecked;
                if (isChecked) {
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    et_img.setImageResource(R.drawable.login_icon_eye_n);
                } else {
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    et_img.setImageResource(R.drawable.login_icon_eye_p);
                }
                // Changing the input type can reset the caret, so it is put back after the last
                // character.
                et_password.setSelection(et_password.getText().length());
            }
        });
    }

    private void setTimerCount() {
        // 60,000 ms in 1,000 ms steps: onTick fires about once a second, and onFinish fires after
        // a minute.
        timeCount = new MyCountDownTimer(60000, 1000);
        timeCount.start();//开始计时
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops later ticks from writing to tv_code after the activity is gone.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.et_del:
                if (!TextUtils.isEmpty(et_phone.getText().toString())) {
                    et_phone.setText("");
                }
                break;
            case R.id.tv_code:
                // Checks run in order and stop at the first failure: empty, not 11 characters,
                // then StringUtils.isPhone; only a number that passes all three triggers a code
                // request.
                if (TextUtils.isEmpty(et_phone.getText().toString())) {
                    ToastUtil.showShort(this, "手机号码为空，请填写!");
                } else if (et_phone.getText().toString().length() != 11) {
                    ToastUtil.showShort(this, "请输入正确的手机号!");
                } else if (!StringUtils.isPhone(et_phone.getText().toString())) {
                    ToastUtil.showShort(this, "请输入正确的手机号!");
                } else {
                    getIdentyCode1();
                }
                break;
            case R.id.log_login:
                // checkEmpty returns true when some field is wrong and has already shown its
                // toast, so the register chain starts only when it returns false.
                if (!checkEmpty()) {
                    getIdentyCode();
                }
                break;
        }
    }

    private void getIdentyCode1() {
        getIdentyMap.clear();
        getIdentyMap.put("phone", et_phone.getText().toString());
        LogUtils.showLog("--------->>"+et_phone.getText().toString());
        // The timestamp comes from requestManager and is sent with every request on this screen.
        getIdentyMap.put("timestamp", requestManager.getTimeStamp(this));

        requestManager.request(getIdentyMap, getIdentyUrl, new RequestManager.RequestListener() {
            @Override
            public void onFailure(String error) {
                ToastUtil.showShort(RegisterActivity.this, error);
            }

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");
                    // status is compared as the string "true"; on success the countdown starts and
                    // tv_code is disabled, so no new code can be requested until onFinish enables
                    // it again.
                    if ("true".equals(status)) {
                        setTimerCount();
                        tv_code.setEnabled(false);
                    } else {
                        tv_code.setEnabled(true);
                        ToastUtil.showShort(RegisterActivity.this, msg);
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, so no toast appears and tv_code keeps its
                    // current state.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the phone, the typed code and type "sigup" to getMsgCodeUrl; a true status shows the
     * progress dialog and moves on to doRegister, otherwise the server's msg is shown.
     */
    private void getIdentyCode() {
        getIdentyMap.clear();
        getIdentyMap.put("phone", et_phone.getText().toString());
        getIdentyMap.put("code", et_code.getText().toString());
        getIdentyMap.put("type", "sigup");
        getIdentyMap.put("timestamp", requestManager.getTimeStamp(this));
        requestManager.request(getIdentyMap, getMsgCodeUrl, new RequestManager.RequestListener() {
            @Override
            public void onFailure(String error) {
                ToastUtil.showShort(RegisterActivity.this, error);
            }

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");
                    if ("true".equals(status)) {
                        // The dialog is shown here, not in doRegister, and stays up through both
                        // register and login.
                        progressDialog.show();
                        doRegister();
                    } else {
                        ToastUtil.showShort(RegisterActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 注册，并登陆
     */
    private void doRegister() {
        // Second step of the chain, run only after the code check succeeded; it sends the same
        // code again along with the password.
        commitMap.clear();
        commitMap.put("timestamp", requestManager.getTimeStamp(this));
        commitMap.put("phone", et_phone.getText().toString());
        commitMap.put("password", et_password.getText().toString());
        commitMap.put("code", et_code.getText().toString());

        requestManager.request(commitMap, commitUrl, new RequestManager.RequestListener() {
            @Override
            public void onFailure(String error) {
                ToastUtil.showShort(RegisterActivity.this, error);
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String msg = jsonObject.getString("msg");
                    // The server's msg is shown whether or not registration worked.
                    ToastUtil.showShort(RegisterActivity.this, msg);
                    String status = jsonObject.getString("status");
                    if ("true".equals(status)) {
                        // The dialog is left open on success because doLogin dismisses it; every
                        // other branch here dismisses it itself.
                        doLogin();
                    } else {
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }

    private boolean isValidContext(Context c) {
        Activity a = (Activity) c;
        return !a.isDestroyed() && !a.isFinishing();
    }

    /**
     * 登陆操作
     */
    private void doLogin() {
        loginMap.clear();
        // The login username is the phone number that was just registered.
        loginMap.put("username", et_phone.getText().toString());
        loginMap.put("password", et_password.getText().toString());
        loginMap.put("timestamp", requestManager.getTimeStamp(this));

        requestManager.request(loginMap, loginUrl, new RequestManager.RequestListener() {
            @Override
            public void onFailure(String error) {
                ToastUtil.showShort(RegisterActivity.this, error);
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(String result) {
                try {
                    // Dismissed before parsing, so a malformed reply cannot leave the dialog on
                    // screen.
                    progressDialog.dismiss();
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");

                    ToastUtil.showShort(RegisterActivity.this, msg);
                    // These three keys are read with getString before status is checked, so a
                    // response missing any of them throws JSONException and skips the move to
                    // MainActivity.
                    sp.KeepString("qiniu_url", jsonObject.getString("qiniu_url"));
                    sp.KeepString("end_url", jsonObject.getString("end_url"));
                    sp.KeepString("token", jsonObject.getString("token"));

                    if ("true".equals(status)) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        sp.KeepString("id", data.getString("id"));
                        sp.KeepString("username", data.getString("username"));
                        sp.KeepString("nickname", data.getString("nickname"));
                        sp.KeepString("sex", data.getString("sex"));
                        sp.KeepString("head_pic", data.getString("head_pic"));
                        sp.KeepString("school_id", data.getString("school_id"));
                        sp.KeepString("home_address", data.getString("home_address"));
                        sp.KeepString("phone", et_phone.getText().toString());

                        //标识显示是第一次启动APP
                        sp.KeepString("is_first", "true");
                        //尚未设置过别名时，向JPush绑定别名
                        if (!sp.GetString("set_alias", "").equals("true")) {
                            // The id string becomes the alias; setAlias rejects it with a toast if
                            // it is empty or fails ExampleUtil.isValidTagAndAlias.
                            setAlias(data.getString("id"));
                        }

                        // MainActivity opens only on a true status; this activity is not finished
                        // here, so it stays on the back stack.
                        Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    class MyCountDownTimer extends CountDownTimer{
        public MyCountDownTimer(long millisInFuture, long countDownInterval){
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Re-enables the code button so the user can request a new code once the minute is up.
            tv_code.setEnabled(true);
            // 计时结束，恢复按钮文字
            tv_code.setText("获取验证码");
        }

        /**
         * Integer division truncates, so 42,700 ms left shows "42s".
         */
        @Override
        public void onTick(long millisUntilFinished) {
            // 计时过程显示
            tv_code.setText(millisUntilFinished / 1000 + "s");
        }
    }

    private boolean checkEmpty() {
        // Starts true and only the final else clears it; each failing branch shows one toast, for
        // the first problem found.
        boolean hasError = true;
        if (TextUtils.isEmpty(et_phone.getText().toString())) {
            ToastUtil.showShort(this, "手机号码为空，请填写!");
        } else if (et_phone.getText().toString().length() != 11 || !StringUtils.isPhone(et_phone.getText().toString())) {
            ToastUtil.showShort(this, "请输入正确的手机号!");
        } else if (TextUtils.isEmpty(et_code.getText().toString())) {
            ToastUtil.showShort(this, "验证码为空，请填写!");
        } else if (TextUtils.isEmpty(et_password.getText().toString())) {
            ToastUtil.showShort(this, "密码为空，请填写!");
        } else if (et_password.getText().length() < 6) {
            ToastUtil.showShort(this, "密码长度最少为6位");
        } else {
            hasError = false;
        }
        return hasError;
    }

    /**
     * Message code the Handler uses to route an alias-binding request; msg.obj carries the alias
     * string.
     */
    private static final int MSG_SET_ALIAS = 1001;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only MSG_SET_ALIAS is handled, and tags are passed as null, so the alias is the only
            // value sent.
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    // 调用 Handler 来异步设置别名
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
            }
        }
    };

    /**
     * Receives JPush's result for each alias attempt and decides whether to record success, retry
     * or just log.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                // Code 0 stores set_alias as "true", which doLogin checks, so later logins skip
                // the binding.
                case 0:
                    logs = "Set tag and alias success";
                    LogUtils.showLog(logs);
                    // 记录设置成功的状态，以后不必再次设置
                    sp.KeepString("set_alias", "true");
                    break;
                // For this code, which the log text treats as a timeout, the same alias is posted
                // back to mHandler after 1000 * 60 = 60,000 ms, so retries repeat every minute
                // until a different code arrives.
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    LogUtils.showLog(logs);
                    // 延迟 60 秒来调用 Handler 设置别名
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    break;
                // Any other code is only logged; no retry is scheduled and set_alias stays unset.
                default:
                    logs = "Failed with errorCode = " + code;
                    LogUtils.showLog(logs);
            }
        }
    };

    private void setAlias(String id){
       // Both checks show the same toast and return without posting anything to the Handler.
       if(TextUtils.isEmpty(id)){
            Toast.makeText(this, "推送失败", Toast.LENGTH_SHORT).show();
            return;
        }
        if(!ExampleUtil.isValidTagAndAlias(id)){
            Toast.makeText(this, "推送失败", Toast.LENGTH_SHORT).show();
            return;
        }

        // 调用 Handler 来异步设置别名
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, id));
    }
}
