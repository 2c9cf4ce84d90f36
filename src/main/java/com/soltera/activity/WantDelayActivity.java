/*
 * Requests a loan extension and pays its fee. onCreate reuses the pay layout with the day spinner
 * shown, then loads the extension options for borrow_id into two matching lists. On submit the
 * selected day goes to the apply request. The pay_id and delay_fee in the response then drive a
 * WeChat or Alipay payment. The payment method is read at click time, before the request is sent.
 */
package com.soltera.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.ToastUtil;
import com.soltera.utils.WxPayAndAliPayUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请延期：借款 borrow_id（金额 money）可选的延期天数及延期费，申请后用支付宝或微信支付延期费
 */
public class WantDelayActivity extends BaseActivity implements View.OnClickListener {
    private String borrow_id;
    private Spinner pay_day;
    /**
     * Day values sent in the apply request, index-matched with labels and with the spinner rows.
     */
    private List<String> days = new ArrayList<>();
    /**
     * Spinner text per option, e.g. day "15" and delay_fee "30" give "延期15天，延期费30元".
     */
    private List<String> labels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_pay);
        borrow_id = getIntent().getStringExtra("borrow_id");
        ((TextView) findViewById(R.id.bar_title)).setText("申请延期");
        findViewById(R.id.bar_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.pay_info)).setText("借款金额  " + getIntent().getStringExtra("money") + "元\n请选择延期天数");
        pay_day = (Spinner) findViewById(R.id.pay_day);
        pay_day.setVisibility(View.VISIBLE);
        TextView submit = (TextView) findViewById(R.id.pay_submit);
        submit.setText("支付延期费");
        submit.setOnClickListener(this);
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        map.put("borrow_id", borrow_id);
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.getDelayFee(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("true".equals(jsonObject.getString("status"))) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            days.add(data.getJSONObject(i).getString("day"));
                            labels.add("延期" + data.getJSONObject(i).getString("day") + "天，延期费" + data.getJSONObject(i).getString("delay_fee") + "元");
                        }
                        pay_day.setAdapter(new ArrayAdapter<>(WantDelayActivity.this, android.R.layout.simple_spinner_dropdown_item, labels));
                    } else {
                        // On a rejected status msg is shown and days stays empty, so submit keeps
                        // prompting for a day.
                        ToastUtil.showShort(WantDelayActivity.this, jsonObject.getString("msg"));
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

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.pay_submit) {
            finish();
            return;
        }
        // An empty days list means the options never arrived or were rejected; returning here
        // keeps days.get from running on an empty list.
        if (days.isEmpty()) {
            ToastUtil.showShort(this, "请选择延期天数");
            return;
        }
        // Captured as a final local so the callback uses the choice made at click time, even if
        // the radio changes while the request is pending.
        final boolean wx = ((RadioGroup) findViewById(R.id.pay_way)).getCheckedRadioButtonId() == R.id.pay_wx;
        map.clear();
        map.put("timestamp", requestManager.getTimeStamp(this));
        map.put("token", sp.GetString("token", ""));
        map.put("borrow_id", borrow_id);
        // Spinner row n maps to days entry n because one loop filled both lists.
        map.put("day", days.get(pay_day.getSelectedItemPosition()));
        requestManager.request(map, StartupUtil.getHost() + StartupUtil.applyDelay(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (!"true".equals(jsonObject.getString("status"))) {
                        ToastUtil.showShort(WantDelayActivity.this, jsonObject.getString("msg"));
                        return;
                    }
                    JSONObject data = jsonObject.getJSONObject("data");
                    // The payment starts only after the server accepts the extension, using the
                    // pay_id it returned.
                    WxPayAndAliPayUtil payUtil = new WxPayAndAliPayUtil(WantDelayActivity.this, "");
                    if (wx) {
                        // WeChat gets the fee amount and pay_id from the response; Alipay takes
                        // only pay_id.
                        payUtil.wxPay(data.getString("delay_fee"), data.getString("pay_id"));
                    } else {
                        payUtil.getAliPay(data.getString("pay_id"));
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
