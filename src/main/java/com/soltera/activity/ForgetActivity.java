/*
 * Drives a password reset by phone: the user asks for an SMS code, enters it with a new password,
 * and is then logged straight in. Tapping tv_code validates the phone and calls getIdentyCode1; on
 * success a 60-second countdown starts and keeps that button disabled. Tapping the submit layout
 * runs checkEmpty and then a chain of three requests, each started only from the previous one's
 * success callback. getIdentyCode checks the code, doSubmit sets the new password, and doLogin
 * signs in, saves the profile and opens MainActivity. The request maps are fields that each step
 * clears and refills before sending.
 */
package com.soltera.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.utils.LogUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.StringUtils;
import com.soltera.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetActivity extends BaseActivity implements View.OnClickListener {

    private ImageView back;
    private RelativeLayout b_login;
    private EditText et_phone, et_password, et_code;
    private ImageView et_img, iv_del;
    private TextView tv_code;
    /**
     * Endpoint URLs are joined once, when the activity instance is constructed, from StartupUtil's
     * host and path getters.
     */
    String getMsgCodeUrl = StartupUtil.getHost() + StartupUtil.getMsgCode();
    /**
     * getIdentyMap is shared by getIdentyCode1 and getIdentyCode, and both clear it first. Without
     * that, keys from one request, such as "code" or "type", would leak into the other.
     */
    Map<String, String> getIdentyMap = new HashMap<String, String>();
    Map<String, String> map = new HashMap<String, String>();
    String getIdentyUrl = StartupUtil.getHost() + StartupUtil.getForgetPswIdentyCode();
    Map<String, String> loginMap = new HashMap<String, String>();
    String url = StartupUtil.getHost() + StartupUtil.getModifyPsw();
    String loginUrl = StartupUtil.getHost() + StartupUtil.getLogin();
    /**
     * Flipped by each tap on et_img: true selects the masked password input type, false the
     * visible one.
     */
    private boolean isChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        initView();
        initClick();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        iv_del = (ImageView) findViewById(R.id.et_del);
        tv_code = (TextView) findViewById(R.id.tv_code);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_password = (EditText) findViewById(R.id.et_pwd);
        et_img = (ImageView) findViewById(R.id.et_img);
        et_code= (EditText) findViewById(R.id.et_code);
        b_login = (RelativeLayout) findViewById(R.id.log_login);
        tv_code.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_code.getPaint().setAntiAlias(true);
    }

    private void initClick() {
        b_login.setOnClickListener(this);
        back.setOnClickListener(this);
        tv_code.setOnClickListener(this);
        iv_del.setOnClickListener(this);
        et_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isChecked = !isChecked;
                if (isChecked) {
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    et_img.setImageResource(R.drawable.login_icon_eye_n);
                } else {
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    et_img.setImageResource(R.drawable.login_icon_eye_p);
                }
                // Changing the input type can move the cursor, so it is put back after the last
                // character; with "abc123" it goes to index 6.
                et_password.setSelection(et_password.getText()
                        .length());
            }
        });
    }

    /**
     * Updates only tv_code's text and enabled state, which is why onDestroy cancels it.
     */
    class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            tv_code.setEnabled(true);
            tv_code.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors the remaining time, so 42,700 ms left shows "42s".
            tv_code.setText((millisUntilFinished / 1000) + "s");
        }
    }

    private MyCountDownTimer timer;

    private void setTimerCount() {
        // 60 seconds in total, ticking once a second; tv_code is re-enabled only in onFinish.
        timer = new MyCountDownTimer(60 * 1000, 1000);
        timer.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops later onTick and onFinish calls from writing to tv_code after
        // destruction; the null check covers the case where no code was ever requested.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    /**
     * Requests an SMS code for the typed phone. Only status "true" starts the countdown and
     * disables tv_code; any other status leaves it enabled and shows the server's msg.
     */
    private void getIdentyCode1() {
        getIdentyMap.clear();
        getIdentyMap.put("phone", et_phone.getText().toString());
        LogUtils.showLog("--------->>" + et_phone.getText().toString());
        getIdentyMap.put("timestamp", requestManager.getTimeStamp(ForgetActivity.this));
        requestManager.request(getIdentyMap, getIdentyUrl, new RequestManager.RequestListener() {

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");
                    // getString coerces a JSON boolean true to the text "true", so both a boolean
                    // and a string status pass this test.
                    if ("true".equals(status)) {
                        setTimerCount();
                        tv_code.setEnabled(false);
                    }else{
                        tv_code.setEnabled(true);
                        ToastUtil.showShort(ForgetActivity.this, msg);
                    }
                } catch (JSONException e) {
                    // A malformed body or a missing status or msg key is only logged, and tv_code
                    // keeps its current state.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                // On a network failure the error text is shown and tv_code stays enabled, so the
                // user can tap again.
                ToastUtil.showShort(ForgetActivity.this, error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.et_del:
                // Clears only the phone field; when it is already empty, setText is skipped.
                if (!TextUtils.isEmpty(et_phone.getText().toString())) {
                    et_phone.setText("");
                }
                break;
            case R.id.tv_code:
                // Each failed check breaks after its toast, so no request is sent. The phone must
                // be non-empty, exactly 11 characters long and accepted by StringUtils.isPhone; a
                // 10-digit number stops at the length check.
                if (TextUtils.isEmpty(et_phone.getText().toString())) {
                    ToastUtil.showShort(ForgetActivity.this, "手机号码为空，请填写!");
                    break;
                } else if (et_phone.getText().toString().length() != 11) {
                    ToastUtil.showShort(ForgetActivity.this, "请输入正确的手机号!");
                    break;
                } else if (!StringUtils.isPhone(et_phone.getText().toString())) {
                    ToastUtil.showShort(ForgetActivity.this, "请输入正确的手机号!");
                    break;
                } else {
                    getIdentyCode1();
                    break;
                }
            case R.id.log_login:
                // checkEmpty returns true when a check fails, so the request chain starts only
                // when every field passes.
                if(!checkEmpty()){
                    getIdentyCode();
                }
                break;
        }
    }

    /**
     * Verifies the SMS code with type "forget". Only status "true" moves on to doSubmit; otherwise
     * the server's msg is shown and the chain stops.
     */
    private void getIdentyCode(){
        getIdentyMap.clear();
        getIdentyMap.put("phone", et_phone.getText().toString());
        getIdentyMap.put("code", et_code.getText().toString());
        getIdentyMap.put("type", "forget");
        getIdentyMap.put("timestamp", requestManager.getTimeStamp(ForgetActivity.this));
        requestManager.request(getIdentyMap, getMsgCodeUrl, new RequestManager.RequestListener() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject jsonObject=new JSONObject(result);
                            String status = jsonObject.getString("status");
                            String msg = jsonObject.getString("msg");
                            if ("true".equals(status)) {
                                doSubmit();
                            }else{
                                ToastUtil.showShort(ForgetActivity.this, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(String error) {
                        ToastUtil.showShort(ForgetActivity.this, error);
                    }
        });
    }

    /**
     * Tests the fields in a fixed order and shows a message only for the first failure: phone
     * empty, phone not 11 characters or rejected by StringUtils.isPhone, code empty, password
     * empty, then password shorter than 6. It returns true when any check failed. A valid phone
     * with an empty code stops at the code check and returns true.
     */
    private boolean checkEmpty() {
        boolean hasError = true;
        if (TextUtils.isEmpty(et_phone.getText().toString())) {
            ToastUtil.showShort(ForgetActivity.this, "手机号码为空，请填写!");
        } else if (et_phone.getText().toString().length() != 11 || !StringUtils.isPhone(et_phone.getText().toString())) {
            ToastUtil.showShort(ForgetActivity.this, "请输入正确的手机号!");
        } else if (TextUtils.isEmpty(et_code.getText().toString())) {
            ToastUtil.showShort(ForgetActivity.this, "验证码为空，请填写!");
        } else if (TextUtils.isEmpty(et_password.getText().toString())) {
            ToastUtil.showShort(ForgetActivity.this, "密码为空，请填写!");
        } else if (et_password.getText().length() < 6) {
            ToastUtil.showShort(ForgetActivity.this, "密码长度最少为6位");
        } else {
            hasError = false;
        }
        return hasError;
    }

    /**
     * Sends the phone, the code and the new password, read fresh from the fields. On success it
     * shows msg, sets four StartupUtil flags and calls doLogin with the same phone and password.
     */
    private void doSubmit() {
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(ForgetActivity.this));
        map.put("phone", et_phone.getText().toString());
        map.put("code", et_code.getText().toString());
        map.put("password", et_password.getText().toString());
        requestManager.request(map, url, new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");
                    if ("true".equals(status)) {
                        ToastUtil.showShort(ForgetActivity.this, msg);
                        // These static flags are set before doLogin runs, so they stay set even if
                        // the login request then fails.
                        StartupUtil.ifRefreshDataBang = true;
                        StartupUtil.ifRefreshDataDynamic = true;
                        StartupUtil.ifRefreshDataMy = true;
                        StartupUtil.isApplicationAlive = false;
                        doLogin();
                    }else{
                        ToastUtil.showShort(ForgetActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }        
            @Override
            public void onFailure(String error) {
                ToastUtil.showShort(ForgetActivity.this, error);
            }
        });
    }

    /**
     * Logs in with the phone as username and the newly set password. A progress dialog is shown,
     * and both callbacks dismiss it.
     */
    private void doLogin(){
        loginMap.clear();
        loginMap.put("username", et_phone.getText().toString());
        loginMap.put("password", et_password.getText().toString());
        loginMap.put("timestamp", requestManager.getTimeStamp(ForgetActivity.this));
        progressDialogUtils.show(this,"正在登录，请稍候");
        requestManager.request(loginMap, loginUrl, new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    // Dismissing first closes the dialog even when the body then fails to parse.
                    progressDialogUtils.dissmiss();
                JSONObject jsonObject=new JSONObject(result);
                String status = jsonObject.getString("status");
                String msg = jsonObject.getString("msg");
                // The server's msg is shown on both success and failure.
                ToastUtil.showShort(ForgetActivity.this, msg);
                if ("true".equals(status)) {
                    // These three values are stored only after a successful login. If any of them
                    // is missing, getString throws, parsing stops and nothing after it runs.
                    sp.KeepString("qiniu_url", jsonObject.getString("qiniu_url"));
                    sp.KeepString("end_url", jsonObject.getString("end_url"));
                    sp.KeepString("token", jsonObject.getString("token"));
                    JSONObject data =jsonObject.getJSONObject("data");
                    sp.KeepString("id", data.getString("id"));
                    sp.KeepString("username", data.getString("username"));
                    sp.KeepString("nickname", data.getString("nickname"));
                    sp.KeepString("sex", data.getString("sex"));
                    sp.KeepString("head_pic", data.getString("head_pic"));
                    sp.KeepString("school_id", data.getString("school_id"));
                    sp.KeepString("home_address", data.getString("home_address"));
                    // The phone is saved from the input field, not from the response.
                    sp.KeepString("phone", et_phone.getText().toString());
                    sp.KeepString("is_first", "true");

                    // Reached only after every value above was read; a JSONException earlier skips
                    // opening MainActivity.
                    Intent intent=new Intent(ForgetActivity.this,MainActivity.class);
                    startActivity(intent);
                }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(String error) {
                progressDialogUtils.dissmiss();
                ToastUtil.showShort(ForgetActivity.this, error);
            }
        });
    }
}
