/*
 * The sum is computed once in onCreate and kept in total, which both the request and the payment
 * call use. The radio group is read only at submit time, and request failures go to
 * checkLoginStatus.
 */
package com.soltera.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.ToastUtil;
import com.soltera.utils.WxPayAndAliPayUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

/**
 * 还款：借款 id 的本金 money、手续费 fee、逾期费 over_fee 合计，用支付宝或微信支付。
 * 服务器先为这笔还款生成支付单号，再由 WxPayAndAliPayUtil 拉起支付。
 */
public class CountRepaymentActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Sum of the three amounts as a plain decimal string, e.g. "500" + "15.5" + "0" gives "515.5";
     * sent as money.
     */
    private String total;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_pay);
        ((TextView) findViewById(R.id.bar_title)).setText("还款");
        findViewById(R.id.bar_back).setOnClickListener(this);
        String money = getIntent().getStringExtra("money");
        String fee = getIntent().getStringExtra("fee");
        String over_fee = getIntent().getStringExtra("over_fee");
        // BigDecimal adds the strings exactly; each extra must be a numeric string, as a null or
        // non-numeric value throws here.
        total = new BigDecimal(money).add(new BigDecimal(fee)).add(new BigDecimal(over_fee)).toPlainString();
        ((TextView) findViewById(R.id.pay_info)).setText("借款金额  " + money + "元\n手续费  " + fee + "元\n逾期费  " + over_fee
                + "元\n应还合计  " + total + "元");
        TextView submit = (TextView) findViewById(R.id.pay_submit);
        submit.setText("立即还款");
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any other click comes from the back button, the only other view given this listener.
        if (v.getId() != R.id.pay_submit) {
            finish();
            return;
        }
        // Any choice other than the WeChat button, including no choice at all, goes to Alipay.
        final boolean wx = ((RadioGroup) findViewById(R.id.pay_way)).getCheckedRadioButtonId() == R.id.pay_wx;
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        map.put("id", getIntent().getStringExtra("id"));
        map.put("money", total);
        // The same parameters go to either endpoint; only the path differs by payment way.
        requestManager.request(map, StartupUtil.getHost() + (wx ? StartupUtil.getwxpay() : StartupUtil.getalipay()), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (!"true".equals(jsonObject.getString("status"))) {
                        ToastUtil.showShort(CountRepaymentActivity.this, jsonObject.getString("msg"));
                        return;
                    }
                    // data holds the server's id for this payment, which both payment calls
                    // receive.
                    String pay_id = jsonObject.getString("data");
                    WxPayAndAliPayUtil payUtil = new WxPayAndAliPayUtil(CountRepaymentActivity.this, "");
                    if (wx) {
                        // WXPayEntryActivity shows the repayment success page for this amount
                        sp.KeepString("repayment_wx", total);
                        payUtil.wxPay(total, pay_id);
                    } else {
                        payUtil.getAliPay(pay_id);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                checkLoginStatus(error);
            }
        });
    }
}
