/*
 * Account-and-security screen: shows the stored username after a label and opens
 * ChangePwdAcitivity from the change-password row, while the back button closes it.
 */
package com.soltera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soltera.R;

/**
 * 账号与安全：显示登录账号，进入修改登录密码
 */
public class ScuAcitivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_scu);
        ((TextView) findViewById(R.id.bar_title)).setText("账号与安全");
        findViewById(R.id.bar_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.scu_account)).setText("登录账号  " + sp.GetString("username", ""));
        findViewById(R.id.scu_change_pwd).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.scu_change_pwd) {
            startActivity(new Intent(this, ChangePwdAcitivity.class));
        } else {
            // Only the back button is left here.
            finish();
        }
    }
}
