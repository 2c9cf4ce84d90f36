/*
 * Handles the results WeChat delivers to this activity, both on first start and when an existing
 * instance gets a new intent. The WeChat API dispatches each result to onResp, which stores the
 * open id on success, reports a status to the static listener if one is set, and then closes the
 * screen.
 */
package com.soltera.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.soltera.utils.SharedPreferencesUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Receives the share and sign-in results WeChat returns to the app: keeps the WeChat open id
 * (read by BindToAccountActivity) and reports a share as "success", "cancel" or "fail" to the
 * registered listener.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;
	/**
	 * Static, so a listener set before WeChat opens this activity is still there when the result
	 * arrives, and it stays until it is replaced.
	 */
	private static ShareReturn shareReturn;

	public static void setShareReturn(ShareReturn m) {
		shareReturn = m;
	}

	public interface ShareReturn {
		void shareReturn(String status);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the result just received, so later reads do not see the
		// intent that first created the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Any error code other than success or user cancel ends up as "fail".
		String status = "fail";
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			status = "success";
			// The open id is kept only on success and only when it is non-empty, so a response
			// without one leaves any stored id in place.
			if (!TextUtils.isEmpty(resp.openId)) {
				new SharedPreferencesUtils(this).KeepString("wechat_openid", resp.openId);
			}
		} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
			status = "cancel";
		}
		// Every response is reported, whatever its kind, and it is dropped when no listener is
		// set.
		if (shareReturn != null) {
			shareReturn.shareReturn(status);
		}
		finish();
	}
}
