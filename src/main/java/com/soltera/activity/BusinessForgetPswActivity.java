/*
 * First step of resetting the pay password: the user enters a phone number, requests a
 * verification code and types it in. getIdentyCode sends the phone with the stored token, and on
 * success starts a 60-second countdown that disables the code button. Next makes no server check
 * of the code. It passes phone and code with position 1 to BusinessForgetPswModifyActivity for a
 * result. When that screen returns RESULT_OK, this one forwards RESULT_OK and finishes; onDestroy
 * cancels any running timer.
 */
package com.soltera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltera.R;
import com.soltera.utils.RequestManager;
import com.soltera.utils.SharedPreferencesUtils;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessForgetPswActivity extends BaseActivity implements View.OnClickListener {
    ImageView back;
    EditText phone;
    EditText identy_code;
    TextView get_identy_code;
    Button next;

    /**
     * Assigned in onCreate before initView; getIdentyCode reads the token from it.
     */
    SharedPreferencesUtils sp;
    StartupUtil su;

    String getIdentyUrl = StartupUtil.getHost() + StartupUtil.getPayPswIdentyCode();

    Map<String,String> getIdentyMap = new HashMap<>();

    /**
     * Null until the first successful code request, hence the null check in onDestroy.
     */
    MyCountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_forget_psw);
        initTotalBar();
        sp = new SharedPreferencesUtils(this);
        su  = new StartupUtil();

        initView();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.business_psw_forget_forget_back);
        phone = (EditText) findViewById(R.id.business_psw_forget_forget_phone);
        identy_code = (EditText) findViewById(R.id.business_psw_forget_forget_identy_code);
        get_identy_code = (TextView) findViewById(R.id.business_psw_forget_forget_get_identy_code);
        next = (Button) findViewById(R.id.business_psw_forget_forget_next);

        back.setOnClickListener(this);
        get_identy_code.setOnClickListener(this);
        next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.business_psw_forget_forget_back://返回
                finish();
                break;
            case R.id.business_psw_forget_forget_get_identy_code://获取验证码
                if(TextUtils.isEmpty(phone.getText())) {
                    Toast.makeText(this,"请输入手机号码",Toast.LENGTH_SHORT).show();
                } else if(!StringUtils.isPhone(phone.getText().toString())) {
                    Toast.makeText(this,"请输入正确的手机号码",Toast.LENGTH_SHORT).show();
                } else {
                    getIdentyCode();
                }
                break;
            case R.id.business_psw_forget_forget_next: //下一步
                // checkIdentyCode returns true when a field is invalid, so the negation proceeds
                // only when every check passes.
                if(!checkIdentyCode()) {
                    Intent intent = new Intent(BusinessForgetPswActivity.this,BusinessForgetPswModifyActivity.class);
                    Bundle bundle = new Bundle();
                    // Position 1 selects the reset branch of the next screen, which sends this
                    // phone and code along with the new password.
                    bundle.putInt("position",1);
                    bundle.putString("phone",phone.getText().toString());
                    bundle.putString("identy_code",identy_code.getText().toString());
                    intent.putExtras(bundle);
                    // Only the result code is examined in onActivityResult, so request code 0 has
                    // no effect there.
                    startActivityForResult(intent,0);
                }
                break;
        }
    }

    private void getIdentyCode() {
        getIdentyMap.clear();
        getIdentyMap.put("phone",phone.getText().toString());
        // This code request carries the stored token, defaulting to an empty string.
        getIdentyMap.put("token",sp.GetString("token",""));
        getIdentyMap.put("timestamp",requestManager.getTimeStamp(this));

        requestManager.request(getIdentyMap, getIdentyUrl, new RequestManager.RequestListener() {
            @Override
            public void onFailure(String error) {
                checkLoginStatus(error);
            }

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");

                    // On success no toast is shown; the countdown label is the only feedback.
                    if("true".equals(status)) {
                        setTimerCount();
                        get_identy_code.setClickable(false);
                    } else {
                        Toast.makeText(BusinessForgetPswActivity.this,msg,Toast.LENGTH_SHORT).show();
                        // On failure the server's msg is shown and the phone field is cleared.
                        phone.setText("");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Inverted flag: it starts true and becomes false only when the phone is non-empty, is a valid
     * number and a code is present; the first failing check shows its toast.
     */
    private boolean checkIdentyCode() {
        boolean flag = true;
        if(TextUtils.isEmpty(phone.getText().toString())) {
            Toast.makeText(this,"手机号码为空，请填写",Toast.LENGTH_SHORT).show();
        } else if(!StringUtils.isPhone(phone.getText().toString())) {
            Toast.makeText(this,"手机号码格式有误，请重新填写",Toast.LENGTH_SHORT).show();
        } else if(TextUtils.isEmpty(identy_code.getText().toString())) {
            Toast.makeText(this,"验证码为空，请填写",Toast.LENGTH_SHORT).show();
        } else {
            flag = false;
        }
        return flag;
    }

    private void setTimerCount() {
        // 60 seconds with one-second ticks; the button is re-enabled in onFinish.
        countDownTimer = new MyCountDownTimer(60*1000,1000);
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes success from the modify screen up to whoever started this activity; any other
        // result keeps this screen open.
        if(resultCode == Activity.RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Updates the code button each second with whole seconds left, then restores the resend text
     * and clickability.
     */
    class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            get_identy_code.setText("重新发送");
            get_identy_code.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            get_identy_code.setText(millisUntilFinished/1000+"s");
        }
    }
}
