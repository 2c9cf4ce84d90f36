/*
 * Collects a free-text description for the order whose id arrives as the "mall_order_id" intent
 * extra, and posts it with a timestamp and the stored token to getReportUrl. onCreate builds the
 * non-cancelable progress dialog and the request manager before wiring the views, because the
 * submit handler uses both. A submit tap must pass a 500 ms debounce, two emptiness checks and
 * Utils.isFastClick before the dialog is shown and report runs. Every branch of report dismisses
 * the dialog again, and a reply with status "true" shows its msg and closes the screen.
 */
package com.soltera.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltera.R;
import com.soltera.utils.MyDialog;
import com.soltera.utils.ProgressDialogUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.StringUtils;
import com.soltera.utils.Utils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShouHouActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView submit;
    private EditText order_bianhao,content;
    ProgressDialogUtils progressDialogUtils;
    LayoutInflater inflater;
    private Dialog progressDialog;
    RequestManager requestManager;
    /**
     * Reused for every submit; report clears it first so keys from an earlier attempt are not sent
     * again.
     */
    Map<String, String> reportMap = new HashMap<String, String>();
    /**
     * Built once, when the activity object is created, from the host and the service path that
     * StartupUtil returns.
     */
    String getReportUrl = StartupUtil.getHost() + StartupUtil.getDxMallUserServiceModel();
    private String mall_order_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shouhou);
        initTotalBar();
        mall_order_id = getIntent().getStringExtra("mall_order_id");
        progressDialogUtils = new ProgressDialogUtils();
        progressDialog = new MyDialog(this, R.style.progress);
        // The user cannot dismiss this dialog, so only report's callbacks or its missing-id branch
        // close it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        inflater = LayoutInflater.from(this);
        requestManager = RequestManager.getInstance(this);
        initView();
        initViewClick();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        submit = (TextView) findViewById(R.id.submit);
        order_bianhao = (EditText) findViewById(R.id.order_bianhao);
        content = (EditText) findViewById(R.id.content);

        // This box only displays the id; report sends the mall_order_id field itself, not whatever
        // text this view holds.
        order_bianhao.setText(mall_order_id);
        order_bianhao.setClickable(false);
    }

    private void initViewClick() {
        iv_back.setOnClickListener(this);
        submit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Two checks run in order: a field with no characters gets the first toast, and
                // text that is not empty but that StringUtils.replaceBlank reduces to an empty
                // string gets the second.
                if (TextUtils.isEmpty(content.getText())) {
                    Toast.makeText(ShouHouActivity.this, "售后说明为空，请填写", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(StringUtils.replaceBlank(content.getText().toString()))) {
                    Toast.makeText(ShouHouActivity.this, "请正确填写售后说明内容", Toast.LENGTH_SHORT).show();
                } else {
                    // Utils.isFastClick is a second guard on top of NoDoubleClickListener; the
                    // dialog is shown and the request sent only when it returns false.
                    if (!Utils.isFastClick()) {
                        // Shown before report is called, so each path inside report has an open
                        // dialog to dismiss.
                        progressDialog.show();
                        report();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: {
                finish();
            }
            break;
            default:
                break;
        }
    }
    private void report() {
        reportMap.clear();
        reportMap.put("timestamp", requestManager.getTimeStamp(this));
        reportMap.put("token", sp.GetString("token", ""));
        // Without an order id nothing is sent, and the else branch only closes the dialog that the
        // click handler opened.
        if (!TextUtils.isEmpty(mall_order_id)) {
            reportMap.put("mall_order_id", mall_order_id);
            // Sends the replaceBlank result, which is the same text the second emptiness check
            // validated.
            reportMap.put("content", StringUtils.replaceBlank(content.getText().toString()));
            requestManager.request(reportMap, getReportUrl, new RequestManager.RequestListener() {
                @Override
                public void onResponse(String result) {
                    progressDialog.dismiss();
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(result);
                        // Any other status leaves the user on the screen with the text kept, and a
                        // missing key or malformed JSON falls into the catch, which only logs.
                        if ("true".equals(jsonObject.getString("status"))) {
                            Toast.makeText(ShouHouActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String error) {
                    // The error text is not shown; closing the dialog lets the user tap submit
                    // again.
                    progressDialog.dismiss();
                }
            });
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * Passes a click on only when more than MIN_CLICK_DELAY_TIME ms have gone by since the last
     * accepted one; dropped clicks do not move lastClickTime. With an accepted click at 10000 ms,
     * a click at 10400 differs by 400 and is ignored, while one at 10501 differs by 501, passes
     * and becomes the new lastClickTime. Because lastClickTime starts at 0, the first click
     * passes.
     */
    public abstract class NoDoubleClickListener implements View.OnClickListener {

        public static final int MIN_CLICK_DELAY_TIME = 500;
        private long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentTime;
                onNoDoubleClick(v);
            }
        }

        protected abstract void onNoDoubleClick(View v);
    }
}
