/*
 * Serves as a menu for the payment password: one row opens the screen that changes it, the other
 * opens the screen for a forgotten password, and the back button closes this one.
 */
package com.soltera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soltera.R;

/**
 * 支付密码：修改（验证旧密码）或忘记（短信验证码，也用于首次设置）
 */
public class BusinessPswActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_business_psw);
        ((TextView) findViewById(R.id.bar_title)).setText("支付密码");
        findViewById(R.id.bar_back).setOnClickListener(this);
        findViewById(R.id.psw_modify).setOnClickListener(this);
        findViewById(R.id.psw_forget).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.psw_modify:
                startActivity(new Intent(this, BusinessModifyPswActivity.class));
                break;
            case R.id.psw_forget:
                startActivity(new Intent(this, BusinessForgetPswActivity.class));
                break;
            // Only the back button reaches here, since the two password rows are the only other
            // views given this listener.
            default:
                finish();
        }
    }
}
