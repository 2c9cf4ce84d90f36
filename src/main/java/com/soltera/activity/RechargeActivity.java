/*
 * Reuses the pay layout as a top-up form. It shows the amount field and checks that the amount
 * parses to a positive number. It then starts a WeChat or Alipay payment, depending on the checked
 * radio button.
 */
package com.soltera.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.utils.ToastUtil;
import com.soltera.utils.WxPayAndAliPayUtil;

/**
 * 余额充值：填写金额，用支付宝或微信支付。充值没有订单，支付单号为空，服务器按金额生成支付单。
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener {
    private EditText pay_money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_pay);
        ((TextView) findViewById(R.id.bar_title)).setText("充值");
        findViewById(R.id.bar_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.pay_info)).setText("充值到钱包余额");
        pay_money = (EditText) findViewById(R.id.pay_money);
        pay_money.setVisibility(View.VISIBLE);
        TextView submit = (TextView) findViewById(R.id.pay_submit);
        submit.setText("立即充值");
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.pay_submit) {
            finish();
            return;
        }
        String money = pay_money.getText().toString();
        double amount;
        try {
            // Empty and non-numeric text both become 0, so "", "abc" and "-5" all reach the same
            // prompt, while "12.5" passes.
            amount = TextUtils.isEmpty(money) ? 0 : Double.parseDouble(money);
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            ToastUtil.showShort(this, "请输入充值金额");
            return;
        }
        // The typed string, not the parsed amount, goes to the payment helper, so "012.50" is sent
        // as entered.
        WxPayAndAliPayUtil payUtil = new WxPayAndAliPayUtil(this, "", money);
        // Any checked id other than pay_wx, including -1 when nothing is checked, falls through to
        // Alipay.
        if (((RadioGroup) findViewById(R.id.pay_way)).getCheckedRadioButtonId() == R.id.pay_wx) {
            payUtil.wxPay(money, "");
        } else {
            payUtil.getAliPay("");
        }
    }
}
