/*
 * Binds a phone number to the account tied to the stored wechat_openid value, then logs in with
 * that open id. The user first requests a verification code through getIdentyCode; on success it
 * starts a 60-second MyCountDownTimer that keeps the code button disabled. Commit runs checkEmpty
 * and then bindWechat, whose successful response chains into doLogin. doLogin stores the returned
 * token and profile fields in sp and opens MainActivity. Each request refills its own field map,
 * and network failures go to checkLoginStatus.
 */
package com.soltera.activity;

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
import com.soltera.utils.StartupUtil;
import com.soltera.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindToAccountActivity extends BaseActivity implements View.OnClickListener  {
    EditText phone;
    EditText identy_code;
    TextView get_identy_code;
    ImageView back;
    Button commit;
    /**
     * Null until the first successful code request, which is why onDestroy checks it before
     * cancelling.
     */
    MyCountDownTimer countDownTimer;

    /**
     * Endpoint URLs are built once per instance from the host plus each path that StartupUtil
     * returns.
     */
    String bindUrl = StartupUtil.getHost() + StartupUtil.getBindWechat();
    String getIdentyUrl = StartupUtil.getHost() + StartupUtil.getWechatGetIdentyCode();
    String loginUrl = StartupUtil.getHost() + StartupUtil.getLogin();

    /**
     * One reusable parameter map per request; each sender clears its map first so values from an
     * earlier attempt never reach the next request.
     */
    Map<String,String> bindMap = new HashMap<>();
    Map<String,String> getIdentyMap = new HashMap<>();
    Map<String,String> loginMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_to_account);
        initTotalBar();

        initView();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.bind_to_account_back);
        phone = (EditText) findViewById(R.id.bind_to_account_phone);
        identy_code = (EditText) findViewById(R.id.bind_to_account_identy_code);
        get_identy_code = (TextView) findViewById(R.id.bind_to_account_get_identy_code);
        commit = (Button) findViewById(R.id.bind_to_account_commit);

        back.setOnClickListener(this);
        get_identy_code.setOnClickListener(this);
        commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_to_account_back://返回
                finish();
                break;
            case R.id.bind_to_account_get_identy_code: //获取验证码
                // Emptiness is checked before format so the user gets the more specific prompt;
                // only a number passing StringUtils.isPhone reaches the network.
                if(TextUtils.isEmpty(phone.getText())) {
                    Toast.makeText(this,"请输入手机号码",Toast.LENGTH_SHORT).show();
                } else if(!StringUtils.isPhone(phone.getText().toString())) {
                    Toast.makeText(this,"请输入正确的手机号码",Toast.LENGTH_SHORT).show();
                } else {
                    getIdentyCode();
                }
                break;
            case R.id.bind_to_account_commit: //提交
                // checkEmpty shows its own toast for the first failing field, so nothing more is
                // needed here when it returns false.
                if(checkEmpty())
                    bindWechat();
                break;
        }
    }

    /**
     * Sends the phone, the typed code, the stored open id, a timestamp and the token to the bind
     * endpoint; a status equal to the text "true" leads straight into doLogin.
     */
    private void bindWechat() {
        bindMap.clear();
        bindMap.put("phone",phone.getText().toString());
        bindMap.put("code",identy_code.getText().toString());
        // Falls back to an empty string when no open id has been stored.
        bindMap.put("wechat_open_id",sp.GetString("wechat_openid",""));
        bindMap.put("timestamp",requestManager.getTimeStamp(this));
        bindMap.put("token",sp.GetString("token",""));

        progressDialogUtils.show(this,"正在绑定微信，请稍候...");

        requestManager.request(bindMap, bindUrl, new RequestManager.RequestListener() {

            @Override
            public void onFailure(String error) {
                checkLoginStatus(error);
            }

            @Override
            public void onResponse(String result) {
                try {
                    // Dismissed before parsing so that a JSONException from a malformed body still
                    // leaves the dialog closed.
                    progressDialogUtils.dissmiss();
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws if status or msg is absent, which skips both the toast and
                    // the login; when present, the server's msg is shown whatever the status.
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");
                    Toast.makeText(BindToAccountActivity.this,msg,Toast.LENGTH_SHORT).show();
                    if("true".equals(status)) {
                        doLogin();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Logs in with only the stored open id and a timestamp; on success it copies the token and the
     * data object's profile fields into sp, then starts MainActivity.
     */
    private void doLogin() {
        loginMap.clear();
        loginMap.put("open_id",sp.GetString("wechat_openid",""));
        loginMap.put("timestamp",requestManager.getTimeStamp(this));

        progressDialogUtils.show(this,"正在登录中，请稍候...");

        requestManager.request(loginMap, loginUrl, new RequestManager.RequestListener() {

            @Override
            public void onFailure(String error) {
                checkLoginStatus(error);
            }

            @Override
            public void onResponse(String result) {
                try {
                    progressDialogUtils.dissmiss();
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");
                    Toast.makeText(BindToAccountActivity.this,msg,Toast.LENGTH_SHORT).show();
                    if("true".equals(status)) {
                        // The token is saved before data is read; if data or any listed field is
                        // missing, the exception comes after the token and earlier fields are
                        // already stored, and MainActivity is not started.
                        sp.KeepString("token", jsonObject.getString("token"));
                        JSONObject data = jsonObject.getJSONObject("data");
                        sp.KeepString("id", data.getString("id"));
                        sp.KeepString("username", data.getString("username"));
                        sp.KeepString("nickname", data.getString("nickname"));
                        sp.KeepString("sex", data.getString("sex"));
                        sp.KeepString("head_pic", data.getString("head_pic"));
                        sp.KeepString("school_id", data.getString("school_id"));
                        sp.KeepString("home_address", data.getString("home_address"));
                        // The saved phone comes from the input field, not from the response.
                        sp.KeepString("phone", phone.getText().toString());

                        Intent intent = new Intent(BindToAccountActivity.this,MainActivity.class);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns true only when the phone is non-empty, passes StringUtils.isPhone, and a code was
     * entered; checks run in that order and only the first failure is toasted.
     */
    private boolean checkEmpty() {
        boolean flag = false;
        if(TextUtils.isEmpty(phone.getText())) {
            Toast.makeText(this,"请输入手机号",Toast.LENGTH_SHORT).show();
        } else if(!StringUtils.isPhone(phone.getText().toString())) {
            Toast.makeText(this,"请输入正确的手机号",Toast.LENGTH_SHORT).show();
        } else if(TextUtils.isEmpty(identy_code.getText())) {
            Toast.makeText(this,"请输入验证码",Toast.LENGTH_SHORT).show();
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Requests a code for the entered phone; unlike the bind and login calls, no progress dialog
     * is shown.
     */
    private void getIdentyCode() {
        getIdentyMap.clear();
        getIdentyMap.put("phone",phone.getText().toString());//手机号码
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
                    String status = jsonObject.getString("status");//状态代码
                    String msg = jsonObject.getString("msg");//状态信息
                    // Both keys are read and stored before status is checked, so a response
                    // lacking either throws and neither the toast nor the timer runs, even when
                    // status is "true".
                    sp.KeepString("qiniu_url", jsonObject.getString("qiniu_url"));//七牛云域名
                    sp.KeepString("end_url", jsonObject.getString("end_url"));//图片后缀

                    if("true".equals(status)) {
                        Toast.makeText(BindToAccountActivity.this,msg,Toast.LENGTH_SHORT).show();
                        setTimerCount();
                        // Stays unclickable until MyCountDownTimer.onFinish re-enables it.
                        get_identy_code.setClickable(false);
                    } else {
                        Toast.makeText(BindToAccountActivity.this,msg,Toast.LENGTH_SHORT).show();
                        // On failure the phone field is cleared, so the number must be typed
                        // again.
                        phone.setText("");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    private void setTimerCount() {
        // 60 seconds with one-second ticks; a new timer object is created on each successful
        // request.
        countDownTimer = new MyCountDownTimer(60*1000,1000);
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Drives the code button's label: onTick shows whole seconds remaining, and onFinish restores
     * the resend text and clickability.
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
            // Integer division truncates, so 59,400 ms left shows "59s".
            get_identy_code.setText(millisUntilFinished/1000+"s");
        }
    }
}
