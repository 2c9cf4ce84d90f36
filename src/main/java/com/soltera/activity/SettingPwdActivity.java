/*
 * Lets a user set a new password for the phone number and verification code passed in the starting
 * Intent, then signs them in with it. A tap on tv_next checks that both password fields are filled
 * and match. doSubmit then posts phone, code and password to the modify-password endpoint. Only
 * when the server's status is "true" does it raise the StartupUtil flags and call doLogin, which
 * posts the same phone and password to the login endpoint. A successful login stores the session
 * and profile fields through SharedPreferencesUtils and opens MainActivity.
 */
package com.soltera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.utils.ProgressDialogUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.SharedPreferencesUtils;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.ToastUtil;
import com.soltera.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingPwdActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_next;
    private EditText et_first_pwd,et_next_pwd;
    private String phone,code;
    ProgressDialogUtils progressDialogUtils;
    StartupUtil su;
    SharedPreferencesUtils sp;
    RequestManager requestManager;
    /**
     * Both request bodies are kept across taps, so doSubmit and doLogin each clear their map first
     * and no key from an earlier request carries over.
     */
    Map<String,String> map = new HashMap<>();
    Map<String,String> loginMap = new HashMap<>();
    /**
     * Both endpoint URLs are built once, when the activity instance is created, from StartupUtil's
     * host and path getters.
     */
    String url=StartupUtil.getHost()+StartupUtil.getModifyPsw();
    String loginUrl=StartupUtil.getHost()+StartupUtil.getLogin();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_pwd);
        initTotalBar();
        Intent intent = getIntent();
        // getStringExtra returns null for an absent extra, and that null is what doSubmit later
        // puts into the request for phone or code.
        phone = intent.getStringExtra("phone");
        code = intent.getStringExtra("code");
        su = new StartupUtil();
        sp = new SharedPreferencesUtils(this);
        progressDialogUtils = new ProgressDialogUtils();
        requestManager = RequestManager.getInstance(this);
        initView();
        initClick();
    }

    private void initClick() {
        iv_back.setOnClickListener(this);
        tv_next.setOnClickListener(this);
    }

    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        tv_next = findViewById(R.id.tv_next);
        et_first_pwd = findViewById(R.id.et_first_pwd);
        et_next_pwd = findViewById(R.id.et_next_pwd);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                //返回
                finish();
                break;
            case R.id.tv_next:
                //提交新密码
                if (TextUtils.isEmpty(et_first_pwd.getText().toString())){
                    ToastUtil.showShort(this,"第一次密码不能为空");
                }else if (TextUtils.isEmpty(et_next_pwd.getText().toString())){
                    ToastUtil.showShort(this,"第二次密码不能为空");
                }else if (et_first_pwd.getText().toString().equals(et_next_pwd.getText().toString())){
                    if (!Utils.isFastClick()){
                        doSubmit();
                    }
                }else {
                    ToastUtil.showShort(this,"密码不相同");
                }
                break;
        }
    }

    /*
    * 提交新密码
    * */
    private void doSubmit() {
        map.clear();
        map.put("timestamp",requestManager.getTimeStamp(this));
        map.put("phone",phone);
        map.put("code",code);
        // The password is read from the first field; the equality check in onClick guarantees it
        // matches the second one at the time of the tap.
        map.put("password",et_first_pwd.getText().toString());
        requestManager.request(map, url, new RequestManager.RequestListener() {
            @Override
            public void onFailure(String error) {
                ToastUtil.showShort(SettingPwdActivity.this,error);
            }

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");
                    // status is compared as the string "true". A missing status or msg key throws
                    // JSONException, which is only logged, so in that case the user sees no toast.
                    if ("true".equals(status)){
                        ToastUtil.showShort(SettingPwdActivity.this,msg);
                        //登录
                        StartupUtil.ifRefreshDataBang=true;
                        StartupUtil.ifRefreshDataDynamic=true;
                        StartupUtil.ifRefreshDataMy=true;
                        StartupUtil.isApplicationAlive=false;
                        doLogin();
                    }else {
                        ToastUtil.showShort(SettingPwdActivity.this,msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /*
    * 登录
    * */
    private void doLogin() {
        loginMap.clear();
        loginMap.put("username",phone);
        // Login reads the new password from the field again, so the field must still hold it when
        // this runs after the modify-password response.
        loginMap.put("password",et_first_pwd.getText().toString());
        loginMap.put("timestamp",requestManager.getTimeStamp(this));
        // The dialog stays up until a callback runs; both onFailure and onResponse dismiss it
        // first.
        progressDialogUtils.show(this,"正在登录，请稍候");
        requestManager.request(loginMap, loginUrl, new RequestManager.RequestListener() {
            @Override
            public void onFailure(String error) {
                progressDialogUtils.dissmiss();
                ToastUtil.showShort(SettingPwdActivity.this,error);
            }

            @Override
            public void onResponse(String result) {
                try {
                    // Dismissing before parsing means a malformed response still clears the
                    // dialog, even though its JSONException is only logged.
                    progressDialogUtils.dissmiss();
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");
                    ToastUtil.showShort(SettingPwdActivity.this,msg);
                    // These three keys are stored before status is checked. If any is absent,
                    // getString throws and the JSONException is only logged, so nothing below
                    // runs.
                    sp.KeepString("qiniu_url",jsonObject.getString("qiniu_url"));
                    sp.KeepString("end_url",jsonObject.getString("end_url"));
                    sp.KeepString("token",jsonObject.getString("token"));
                    // Only on status "true" is data read. Its seven string fields are stored,
                    // along with the local phone and is_first set to "true", and then MainActivity
                    // starts; this activity is not finished here.
                    if ("true".equals(status)){
                        JSONObject data = jsonObject.getJSONObject("data");
                        sp.KeepString("id",data.getString("id"));
                        sp.KeepString("username",data.getString("username"));
                        sp.KeepString("nickname",data.getString("nickname"));
                        sp.KeepString("sex",data.getString("sex"));
                        sp.KeepString("head_pic",data.getString("head_pic"));
                        sp.KeepString("school_id",data.getString("school_id"));
                        sp.KeepString("home_address",data.getString("home_address"));
                        sp.KeepString("phone",phone);
                        sp.KeepString("is_first","true");
                        Intent intent = new Intent(SettingPwdActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
