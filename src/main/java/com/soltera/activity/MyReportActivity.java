/*
 * Collects complaint text and posts it, with a timestamp and the stored token, to the advice
 * endpoint. A submit tap first passes NoDoubleClickListener, which drops taps within 500 ms of the
 * last accepted one. It then passes the content checks and Utils.isFastClick before the progress
 * dialog shows and report runs. The server's "msg" is toasted for any reply that parses, and a
 * "true" status also closes the screen.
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
import com.soltera.utils.SharedPreferencesUtils;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.StringUtils;
import com.soltera.utils.Utils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交投诉界面
 */
public class MyReportActivity extends BaseActivity implements View.OnClickListener {
	Map<String, String> reportMap = new HashMap<String, String>();

	private TextView submit;
	private EditText report_content;

	private String mission_id;

	String getReportUrl = StartupUtil.getHost() + StartupUtil.getAdvice();
	RequestManager requestManager;
	SharedPreferencesUtils sp;
	StartupUtil su;

	private Dialog progressDialog;
	LayoutInflater inflater;
	ProgressDialogUtils progressDialogUtils;
	private ImageView iv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_report);
		initTotalBar();
		mission_id = getIntent().getStringExtra("mission_id");
		sp = new SharedPreferencesUtils(this);
		su = new StartupUtil();
		progressDialogUtils = new ProgressDialogUtils();

		progressDialog = new MyDialog(MyReportActivity.this, R.style.progress);
		// Neither the back key nor an outside touch can dismiss the dialog, so it stays up until
		// onResponse or onFailure closes it.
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
		report_content = (EditText) findViewById(R.id.report_content);
	}

	private void initViewClick() {
		iv_back.setOnClickListener(this);
		submit.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				// The first check catches an empty field. The second catches text that
				// StringUtils.replaceBlank reduces to an empty string.
				if (TextUtils.isEmpty(report_content.getText())) {
					Toast.makeText(MyReportActivity.this, "投诉内容为空，请填写", 0).show();
				} else if (TextUtils.isEmpty(StringUtils.replaceBlank(report_content.getText().toString()))) {
					Toast.makeText(MyReportActivity.this, "请正确填写投诉内容", 0).show();
				} else if (Utils.isFastClick()) {
					return;
				} else {
					progressDialog.show();
					report();
				}
			}
		});
	}

	/**
	 * Throttles taps by wall-clock time. Since lastClickTime starts at 0, the first tap always
	 * passes. A second tap 300 ms later fails the 500 ms test and is dropped, while one 600 ms
	 * later passes and becomes the new reference time.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	private void report() {
		reportMap.clear();
		reportMap.put("timestamp", requestManager.getTimeStamp(this));
		reportMap.put("token", sp.GetString("token", ""));
		// Sends the same replaceBlank output that passed validation, not the raw field text.
		reportMap.put("advice", StringUtils.replaceBlank(report_content.getText().toString()));
		requestManager.request(reportMap, getReportUrl, new RequestManager.RequestListener() {

			@Override
			public void onResponse(String result) {
				progressDialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.getString("status");
					if ("true".equals(status)) {
						MyReportActivity.this.finish();
					}
					// This toast runs on both status branches. If "msg" is absent, the
					// JSONException path shows the generic failure text instead, even after a
					// "true" status has already finished the screen.
					Toast.makeText(MyReportActivity.this, jsonObject.getString("msg"), 0).show();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MyReportActivity.this, "提交失败，请重试", 0).show();
				}
			}

			@Override
			public void onFailure(String error) {
				progressDialog.dismiss();
				Toast.makeText(MyReportActivity.this, "提交失败，请重试", 0).show();
			}
		});
	}
}
