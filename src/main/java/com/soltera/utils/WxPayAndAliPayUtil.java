package com.soltera.utils;

import android.app.Activity;
import android.content.Intent;

import com.soltera.activity.OrderSuccessActivity;
import com.soltera.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Pays a shop order through WeChat or Alipay. The server gives the pay parameters of the pay id;
 * they go to the pay app, whose answer comes back through WXPayEntryActivity. A paid order closes
 * the pay sheet (broadcast "action_close") and opens OrderSuccessActivity; otherwise the user is
 * told and the sheet stays open.
 */
public class WxPayAndAliPayUtil {
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    private Activity activity;
    private String orderId;
    private String money = "";
    private RequestManager requestManager;
    private SharedPreferencesUtils sp;
    private ProgressDialogUtils progressDialogUtils = new ProgressDialogUtils();

    /**
     * A recharge has no pay id: its sum goes to the server, which makes the pay of it.
     */
    public WxPayAndAliPayUtil(Activity activity, String orderId, String money) {
        this(activity, orderId);
        this.money = money;
    }

    public WxPayAndAliPayUtil(Activity activity, String orderId) {
        this.activity = activity;
        this.orderId = orderId;
        requestManager = RequestManager.getInstance(activity);
        sp = new SharedPreferencesUtils(activity);
    }

    /**
     * Asks the server for the Alipay order text of payId. No Alipay client is in the app, so the
     * payment ends unpaid.
     */
    public void getAliPay(String payId) {
        request(StartupUtil.getPayAli(), payId, StartupUtil.jumpToAliPay, new Payer() {
            @Override
            public void pay(JSONObject data) {
                payResult("支付取消");
            }
        });
    }

    /**
     * Asks the server for the WeChat pay parameters of payId and hands them to WeChat. money is
     * the sum shown; the server takes the sum from the pay id.
     */
    public void wxPay(String money, String payId) {
        request(StartupUtil.getPayWeixin(), payId, StartupUtil.jumpToWXPay, new Payer() {
            @Override
            public void pay(JSONObject data) throws JSONException {
                JSONObject p = data.getJSONObject("data");
                PayReq req = new PayReq();
                req.appId = p.getString("appid");
                req.partnerId = p.getString("partnerid");
                req.prepayId = p.getString("prepayid");
                req.nonceStr = p.getString("noncestr");
                req.timeStamp = p.getString("timestamp");
                req.packageValue = p.getString("package");
                req.sign = p.getString("sign");
                IWXAPI api = WXAPIFactory.createWXAPI(activity, WX_APP_ID);
                api.registerApp(WX_APP_ID);
                WXPayEntryActivity.setInterface(new WXPayEntryActivity.WXPayReturn() {
                    @Override
                    public void returnFromWXPay(String result) {
                        payResult(result);
                    }
                });
                if (!api.isWXAppInstalled() || !api.sendReq(req)) {
                    payResult("支付取消");
                }
            }
        });
    }

    private interface Payer {
        void pay(JSONObject data) throws JSONException;
    }

    private void request(String path, String payId, String text, final Payer payer) {
        progressDialogUtils.show(activity, text);
        Map<String, String> map = new HashMap<>();
        map.put("timestamp", requestManager.getTimeStamp(activity));
        map.put("token", sp.GetString("token", ""));
        map.put("pay_id", payId);
        map.put("money", money);
        requestManager.request(map, StartupUtil.getHost() + path, new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                progressDialogUtils.dissmiss();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("true".equals(jsonObject.getString("status"))) {
                        payer.pay(jsonObject);
                    } else {
                        ToastUtil.showShort(activity, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    payResult("支付失败");
                }
            }

            @Override
            public void onFailure(String error) {
                progressDialogUtils.dissmiss();
                ToastUtil.showShort(activity, error);
            }
        });
    }

    private void payResult(String result) {
        ToastUtil.showShort(activity, result);
        if ("支付成功".equals(result)) {
            activity.sendBroadcast(new Intent("action_close"));
            Intent intent = new Intent(activity, OrderSuccessActivity.class);
            intent.putExtra("order_id", orderId);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
