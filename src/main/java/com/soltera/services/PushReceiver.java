package com.soltera.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.soltera.activity.LogActivity;
import com.soltera.utils.LogUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.SharedPreferencesUtils;
import com.soltera.utils.StartupUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends PushMessageReceiver {
    RequestManager requestManager;
    SharedPreferencesUtils sp;
    StartupUtil su;

    @Override
    public void onBind(Context context, int i, String s, String s1, String s2, String s3) {
        su = new StartupUtil();
        sp = new SharedPreferencesUtils(context);
        LogUtils.showLog("PushReceiver s1 = " + s1 + " s2 = " + s2 + " i = " + i + " s = " + s);
        if (!TextUtils.isEmpty(s1)){
            sp.KeepString("bd_user_id", s1);
            sp.KeepString("bd_channel_id", s2);
            uploadChannelId(context);
        }
    }

    @Override
    public void onUnbind(Context context, int i, String s) {

    }

    @Override
    public void onSetTags(Context context, int i, List<String> list, List<String> list1, String s) {

    }

    @Override
    public void onDelTags(Context context, int i, List<String> list, List<String> list1, String s) {

    }

    @Override
    public void onListTags(Context context, int i, List<String> list, String s) {

    }

    @Override
    public void onMessage(Context context, String s, String s1) {
        LogUtils.showLog("s = " + s);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("result", s);
        intent.setAction("push_result");
        intent.putExtras(bundle);
        LogUtils.showLog("send broadcast");
        context.sendBroadcast(intent);

    }

    @Override
    public void onNotificationClicked(Context context, String s, String s1, String s2) {

    }

    @Override
    public void onNotificationArrived(Context context, String s, String s1, String s2) {
        LogUtils.showLog("s = " + s);
        LogUtils.showLog("s1 = " + s1);
    }

    private void uploadChannelId(final Context context) {
        requestManager = RequestManager.getInstance(context);
        String bd_user_id = sp.GetString("bd_user_id", "");
        String bd_channel_id = sp.GetString("bd_channel_id", "");
        String ifUploadId = sp.GetString("if_upload_id", "");
        if (TextUtils.isEmpty(ifUploadId)) {
            String url = StartupUtil.getHost() + StartupUtil.getPushChannel();
            Map<String, String> map = new HashMap<>();
            map.put("timestamp", requestManager.getTimeStamp(context));
            map.put("channel_id", bd_channel_id);
            map.put("user_id", bd_user_id);
            map.put("token", sp.GetString("token", ""));
            requestManager.request(map, url, new RequestManager.RequestListener() {
                @Override
                public void onFailure(String error) {
                    if ("login invalid".equals(error)) {
                        Toast.makeText(context, "登录信息过期，请重新登录", Toast.LENGTH_SHORT).show();
                        StartupUtil.ifRefreshDataDynamic = true;
                        StartupUtil.ifRefreshDataBang = true;
                        StartupUtil.ifRefreshDataMy = true;
                        StartupUtil.isApplicationAlive = false;
                        StartupUtil.ifWechatLogined = false;
                        Intent intent = new Intent(context, LogActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onResponse(String s) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        String status = jsonObject.getString("status");
                        if (("true").equals(status)) {
                            sp.KeepString("if_upload_id", "true");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
