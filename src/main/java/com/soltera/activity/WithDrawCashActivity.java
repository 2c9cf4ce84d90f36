/*
 * Lets a user withdraw their balance to the Alipay account on file. On creation it reads the
 * "balance" extra and requests the account's real name and phone number to fill the header. The
 * commit button is guarded twice against repeated taps, by NoDoubleClickListener and by
 * Utils.isFastClick. It requires a non-empty amount and payment password, then posts both with the
 * timestamp and token. A "true" status in the reply closes the screen; the reply's message is
 * always shown as a toast.
 */
package com.soltera.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltera.R;
import com.soltera.utils.MyDialog;
import com.soltera.utils.ProgressDialogUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.Utils;
import com.jungly.gridpasswordview.GridPasswordView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WithDrawCashActivity extends BaseActivity implements View.OnClickListener {

    ImageView back;

    TextView name;
    TextView phone;
    TextView balance;
    EditText value;
    GridPasswordView psw;
    Button commit;
    Button changeaccount;
    /**
     * Both endpoints are built from StartupUtil once, when the activity is constructed.
     */
    String getAliUrl = StartupUtil.getHost() + StartupUtil.getGetAliInfo();
    String commitUrl = StartupUtil.getHost() + StartupUtil.getWithdrawCash();
    /**
     * Request maps are reused across calls and cleared before each request is filled.
     */
    Map<String, String> getAliMap = new HashMap<>();
    Map<String, String> commitMap = new HashMap<>();
    private Dialog progressDialog;
    /**
     * Balance text from the launching intent. It is only displayed after the account info request
     * succeeds.
     */
    String balance_value;
    TextView change;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_draw_cash);
        initTotalBar();
        //初始化加载提示
        progressDialogUtils = new ProgressDialogUtils();
        // The dialog cannot be cancelled by the user. It is shown on commit and closed when the
        // commit request responds or fails.
        progressDialog = new MyDialog(this, R.style.progress);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            balance_value = bundle.getString("balance");
        }
        initView();
        // Must run after initView, because the response writes into the views looked up there.
        getAliInfo();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.with_draw_cash_back);
        name = (TextView) findViewById(R.id.with_draw_cash_name);
        phone = (TextView) findViewById(R.id.with_draw_cash_phone);
        balance = (TextView) findViewById(R.id.with_draw_cash_balance);
        value = (EditText) findViewById(R.id.with_draw_cash_value);
        psw = (GridPasswordView) findViewById(R.id.with_draw_cash_psw);
        commit = (Button) findViewById(R.id.with_draw_cash_commit);
        changeaccount = (Button) findViewById(R.id.with_draw_cash_changeaccount);
        back.setOnClickListener(this);
        changeaccount.setOnClickListener(this);
        commit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                //如果是不允许点击，或者检测没有通过，就不执行下面代码
                if (!checkEmpty() && !Utils.isFastClick()) {
                    progressDialog.show();
                    uploadCommit();
                }
            }
        });
    }


    /**
     * Fills name, masked phone and balance on a "true" status. Otherwise the fields stay blank,
     * and a failure is handed to checkLoginStatus.
     */
    private void getAliInfo() {
        getAliMap.clear();
        getAliMap.put("timestamp", requestManager.getTimeStamp(WithDrawCashActivity.this));
        progressDialogUtils.show(WithDrawCashActivity.this, "\u6b63\u5728\u83b7\u53d6\u6570\u636e\uff0c\u8bf7\u7a0d\u5019");
        getAliMap.put("token", sp.GetString("token", ""));
        requestManager.request(getAliMap, getAliUrl, new RequestManager.RequestListener() {
            @Override
            public void onFailure(String error) {
                checkLoginStatus(error);
            }

            @Override
            public void onResponse(String result) {
                try {
                    //关闭加载提示图
                    progressDialogUtils.dissmiss();
                    JSONObject jsonObject = new JSONObject(result);
                    //返回的状态
                    String status = jsonObject.getString("status");
                    if ("true".equals(status)) {
                        //如果成功，获取支付宝账户信息
                        JSONObject data = jsonObject.getJSONObject("data");
                        name.setText(data.getString("real_name"));
                        // The digits at indices 3 to 6 are replaced, so "13812345678" shows as
                        // "138****5678".
                        StringBuilder sb = new StringBuilder(data.getString("alipay_phone"));
                        sb.replace(3, 7, "****");
                        //隐藏手机号中间四位
                        phone.setText(sb.toString());
                        balance.setText(balance_value);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the grid password and the amount exactly as typed. No numeric check is made here, so
     * the server decides whether the amount is valid.
     */
    private void uploadCommit() {
        commitMap.clear();
        commitMap.put("pay_password", psw.getPassWord());
        commitMap.put("money", value.getText().toString());
        commitMap.put("timestamp", requestManager.getTimeStamp(WithDrawCashActivity.this));
        commitMap.put("token", sp.GetString("token", ""));
        progressDialogUtils.show(WithDrawCashActivity.this, "\u6b63\u5728\u63d0\u4ea4\u63d0\u73b0\u7533\u8bf7\uff0c\u8bf7\u7a0d\u5019");
        requestManager.request(commitMap, commitUrl, new RequestManager.RequestListener() {
            @Override
            public void onFailure(String error) {
                // Both loading indicators are closed on failure as well as on success, so neither
                // stays on screen.
                progressDialog.dismiss();
                progressDialogUtils.dissmiss();
                checkLoginStatus(error);
            }

            @Override
            public void onResponse(String result) {
                progressDialog.dismiss();
                try {
                    //关闭加载提示图
                    progressDialogUtils.dissmiss();
                    JSONObject jsonObject = new JSONObject(result);
                    //返回的状态
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");
                    Toast.makeText(WithDrawCashActivity.this, msg, Toast.LENGTH_SHORT).show();
                    // The server message is shown whatever the status. Only "true" closes the
                    // screen, so the user can correct input and retry.
                    if ("true".equals(status)) {
                        //如果成功，退出页面
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // The request was sent but the reply could not be parsed, so the outcome is
                    // reported as unknown instead of as a failure.
                    Toast.makeText(WithDrawCashActivity.this, "提交结果未知，请稍后查看余额", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.with_draw_cash_back:
                finish();
                break;
            case R.id.with_draw_cash_changeaccount:
                // The account cannot be changed here; this button only shows a centered toast.
                Toast toast = Toast.makeText(this, "\u5982\u9700\u4fee\u6539\u652f\u4ed8\u5b9d\u8d26\u6237\uff0c\u8bf7\u5728\u201c\u6295\u8bc9\u7ef4\u6743\u201d\u4e2d\u8054\u7cfb\u5ba2\u670d", Toast.LENGTH_SHORT);
                //居中显示
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                break;
        }
    }

    //自定义快速点击事件，保证连续点击的时候只执行一次。延迟时间
    public abstract class NoDoubleClickListener implements View.OnClickListener {

        /**
         * Minimum gap in milliseconds between accepted taps. A second tap 300 ms after the first
         * is dropped, and one 600 ms after it goes through.
         */
        public static final int MIN_CLICK_DELAY_TIME = 500;
        private long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            // The first tap always passes, because lastClickTime starts at 0.
            if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentTime;
                onNoDoubleClick(v);
            }
        }

        protected abstract void onNoDoubleClick(View v);
    }

    //检测是否为空
    private boolean checkEmpty() {
        // Checks the amount first, so only one toast appears, for the first missing field.
        if (TextUtils.isEmpty(value.getText())) {
            Toast.makeText(this, "\u8bf7\u8f93\u5165\u63d0\u73b0\u91d1\u989d", Toast.LENGTH_SHORT).show();
            return true;
        } else if (TextUtils.isEmpty(psw.getPassWord())) {
            Toast.makeText(this, "\u8bf7\u8f93\u5165\u652f\u4ed8\u5bc6\u7801", Toast.LENGTH_SHORT).show();
            return true;
        } else
            return false;
    }
}
