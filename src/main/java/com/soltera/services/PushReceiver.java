/*
 * Handles callbacks from the push library. After registration it stores the push user and channel
 * ids and uploads them to the server once. Each pushed message is re-broadcast as "push_result"
 * with PUSH_RESULT_PERMISSION, so only receivers holding it, such as the one in
 * GetStartPicServices, get the payload. The upload is gated by the "if_upload_id" preference,
 * which is set only after a successful reply, so a failed upload is retried on a later bind. The
 * tag, unbind and click callbacks do nothing.
 */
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
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
        su = new StartupUtil();
        // sp is created here and used by uploadChannelId, so that method depends on onBind running
        // first.
        sp = new SharedPreferencesUtils(context);
        LogUtils.showLog("PushReceiver s1 = " + userId + " s2 = " + channelId + " i = " + errorCode + " s = " + appid);
        // With an empty userId, no ids are kept or uploaded; errorCode itself is only logged.
        if (!TextUtils.isEmpty(userId)){
            sp.KeepString("bd_user_id", userId);
            sp.KeepString("bd_channel_id", channelId);
            uploadChannelId(context);
        }
    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {

    }

    @Override
    public void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {

    }

    @Override
    public void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {

    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {

    }

    @Override
    public void onMessage(Context context, String message, String customContentString) {
        LogUtils.showLog("s = " + message);
        // The message text is passed through untouched; GetStartPicServices parses it as JSON and
        // reads user_id from it.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("result", message);
        intent.setAction("push_result");
        intent.putExtras(bundle);
        LogUtils.showLog("send broadcast");
        // Sending with a permission limits delivery to receivers that hold PUSH_RESULT_PERMISSION.
        context.sendBroadcast(intent, GetStartPicServices.PUSH_RESULT_PERMISSION);

    }

    @Override
    public void onNotificationClicked(Context context, String title, String description, String customContentString) {

    }

    @Override
    public void onNotificationArrived(Context context, String title, String description, String customContentString) {
        LogUtils.showLog("s = " + title);
        LogUtils.showLog("s1 = " + description);
    }

    /**
     * Sends the stored channel and user ids with the token and a timestamp, and is skipped
     * entirely once if_upload_id is non-empty. For example, the first bind with an empty flag
     * posts; a reply with status true stores "true", and later binds send nothing.
     */
    private void uploadChannelId(final Context context) {
        requestManager = RequestManager.getInstance(context);
        // Reads back the ids that onBind has just written, rather than taking them as parameters.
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
                    // Handles login expiry the same way the service does: it resets the flags,
                    // marks the app not alive and opens LogActivity in a new task.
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
                public void onResponse(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String status = jsonObject.getString("status");
                        // Only a true status marks the upload as done; any other status or a JSON
                        // error leaves the flag empty, so the next bind retries.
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
