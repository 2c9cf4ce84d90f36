// Stand-in for Baidu push's PushMessageReceiver (com.baidu.android.pushservice), which no registry serves.
// It turns a broadcast, sent as the push service would, into the matching callback:
// action PREFIX + BIND (int error_code, app_id, user_id, channel_id, request_id), UNBIND (error_code,
// request_id), SET_TAGS / DEL_TAGS (error_code, success_tags, fail_tags as String lists, request_id),
// LIST_TAGS (error_code, tags, request_id), MESSAGE (message, custom_content), NOTIFICATION_CLICKED /
// NOTIFICATION_ARRIVED (title, description, custom_content).
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    private static final String PREFIX = "com.baidu.android.pushservice.action.";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null || !action.startsWith(PREFIX)) {
            return;
        }
        int code = intent.getIntExtra("error_code", 0);
        String requestId = intent.getStringExtra("request_id");
        switch (action.substring(PREFIX.length())) {
            case "BIND":
                onBind(context, code, intent.getStringExtra("app_id"), intent.getStringExtra("user_id"),
                        intent.getStringExtra("channel_id"), requestId);
                break;
            case "UNBIND":
                onUnbind(context, code, requestId);
                break;
            case "SET_TAGS":
                onSetTags(context, code, intent.getStringArrayListExtra("success_tags"),
                        intent.getStringArrayListExtra("fail_tags"), requestId);
                break;
            case "DEL_TAGS":
                onDelTags(context, code, intent.getStringArrayListExtra("success_tags"),
                        intent.getStringArrayListExtra("fail_tags"), requestId);
                break;
            case "LIST_TAGS":
                onListTags(context, code, intent.getStringArrayListExtra("tags"), requestId);
                break;
            case "MESSAGE":
                onMessage(context, intent.getStringExtra("message"), intent.getStringExtra("custom_content"));
                break;
            case "NOTIFICATION_CLICKED":
                onNotificationClicked(context, intent.getStringExtra("title"), intent.getStringExtra("description"),
                        intent.getStringExtra("custom_content"));
                break;
            case "NOTIFICATION_ARRIVED":
                onNotificationArrived(context, intent.getStringExtra("title"), intent.getStringExtra("description"),
                        intent.getStringExtra("custom_content"));
                break;
        }
    }

    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId,
                                String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
                                   String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
                                   String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description,
                                               String customContentString);

    public abstract void onNotificationArrived(Context context, String title, String description,
                                               String customContentString);
}
