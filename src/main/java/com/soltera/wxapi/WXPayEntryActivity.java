/*
 * Receives WeChat payment results. onCreate builds the WeChat API handler and passes it the
 * launching intent, and onNewIntent passes later intents the same way, so every result reaches
 * onResp. onResp logs the error code and notifies the static WXPayReturn listener on success or
 * cancel. On success it also opens SuccessActivity, but only when a repayment amount is stored in
 * preferences. The listener is static, so setInterface must be called before a payment, and the
 * listener stays set across activity instances.
 */
package com.soltera.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.soltera.R;
import com.soltera.activity.SuccessActivity;
import com.soltera.utils.LogUtils;
import com.soltera.utils.SharedPreferencesUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;
	SharedPreferencesUtils sp;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wx_pay_result);

		// handleIntent may call onResp right away, which reads sp
		sp = new SharedPreferencesUtils(this);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls return this payment result
		// instead of the launch intent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		LogUtils.showLog("resp.errCode  " + resp.errCode);
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				if (wxPayReturn != null) {
					wxPayReturn.returnFromWXPay("支付成功");
				}
				if(!TextUtils.isEmpty(sp.GetString("repayment_wx","")))
				{
					Intent intent = new Intent(this, SuccessActivity.class);
					intent.putExtra("state", "微信");
					intent.putExtra("money", sp.GetString("repayment_wx","")+"元");
					startActivity(intent);
				}
				finish();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				finish();
				if (wxPayReturn != null) {
					wxPayReturn.returnFromWXPay("支付取消");
				}
				LogUtils.showLog("用户取消支付");
				break;
			// Only codes 0, user-cancel and -1 are matched; any other code leaves the activity
			// open with no callback.
			case -1:
				finish();
				LogUtils.showLog("其他原因支付失败");
				break;

		}
	}

	private static WXPayReturn wxPayReturn;

	public static void setInterface(WXPayReturn m) {
		wxPayReturn = m;
	}

	public interface WXPayReturn {

		void returnFromWXPay(String result);

	}

}
