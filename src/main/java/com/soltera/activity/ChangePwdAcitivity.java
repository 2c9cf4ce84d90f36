/*
 * Checks an old password, a new password and a repeat of the new one, then sends the change to the
 * server. Submit runs checkNotEmpty and then checkPwdEmpty. Each shows a toast and returns true on
 * the first rule broken, so ChangePwd runs only when both return false. ChangePwd posts the
 * timestamp, both passwords and the stored token. It toasts the server's msg and closes the screen
 * when status is "true".
 */
package com.soltera.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdAcitivity extends BaseActivity implements View.OnClickListener {

    private TextView submit;
    private ImageView setup_back;
    private EditText et_old_pwd;
    private EditText et_new_pwd;
    private EditText et_next_pwd;
    /**
     * Assigned from RequestManager.getInstance in onCreate before any click can reach ChangePwd.
     */
    RequestManager requestManager;
    /**
     * Shared by every submit; ChangePwd clears it before filling it.
     */
    Map<String, String> map = new HashMap<>();
    String getChangePwdUrl = StartupUtil.getHost() + StartupUtil.getChangePwdUrl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        initTotalBar();
        requestManager = RequestManager.getInstance(this);
        initView();
        initViewClick();
    }

    private void initView() {
        submit = (TextView) findViewById(R.id.submit);
        setup_back = (ImageView) findViewById(R.id.setup_back);
        et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
        et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
        et_next_pwd = (EditText) findViewById(R.id.et_next_pwd);
    }

    private void initViewClick() {
        submit.setOnClickListener(this);
        setup_back.setOnClickListener(this);
    }

    /**
     * 非空判断
     */
    private boolean checkNotEmpty() {
        if (TextUtils.isEmpty(et_old_pwd.getText().toString())) {
            ToastUtil.showShort(this, "密码不能为空");
            return true;
        }
        if (TextUtils.isEmpty(et_new_pwd.getText().toString())) {
            ToastUtil.showShort(this, "新密码不能为空");
            return true;
        }
        if (et_new_pwd.getText().toString().equals(et_old_pwd.getText().toString())) {
            ToastUtil.showShort(this, "新密码不能和旧密码相同");
            return true;
        }
        if (TextUtils.isEmpty(et_next_pwd.getText().toString())) {
            ToastUtil.showShort(this, "重复密码不能为空");
            return true;
        }
        if (!et_new_pwd.getText().toString().equals(et_next_pwd.getText().toString())) {
            ToastUtil.showShort(this, "密码不相同");
            return true;
        }
        return false;
    }

    /**
     * 密码长度判断
     */
    private boolean checkPwdEmpty() {
        // Allowed length is 6 to 16 inclusive: "12345" (5) is rejected, "123456" is accepted, and
        // a 17-character password is rejected.
        if (et_new_pwd.getText().toString().length() < 6 || et_new_pwd.getText().toString().length() > 16) {
            ToastUtil.showShort(this, "请输入6至16位新密码");
            return true;
        }
        // The repeated password gets the same bounds.
        if (et_next_pwd.getText().toString().length() < 6 || et_next_pwd.getText().toString().length() > 16) {
            ToastUtil.showShort(this, "请输入6至16位新密码");
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setup_back:
                finish();
                break;
            case R.id.submit:
                // Nested so the length check runs only after the presence and match checks pass.
                if (!checkNotEmpty()) {
                    if (!checkPwdEmpty()) {
                        ChangePwd();
                    }
                }
                break;
        }
    }

    /**
     * 修改密码
     */
    private void ChangePwd() {
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("old_password", et_old_pwd.getText().toString());
        // The repeated password is compared only on the device and is not sent.
        map.put("new_password", et_new_pwd.getText().toString());
        map.put("token", sp.GetString("token", ""));
        requestManager.request(map, getChangePwdUrl, new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws JSONException if status or msg is missing; the catch below
                    // only prints it, so no toast appears.
                    if (jsonObject.getString("status").equals("true")) {
                        // The screen closes first; the toast still shows because it is created
                        // with this activity as context.
                        finish();
                        ToastUtil.showShort(ChangePwdAcitivity.this, jsonObject.getString("msg"));
                    } else {
                        ToastUtil.showShort(ChangePwdAcitivity.this, jsonObject.getString("msg"));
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
}
