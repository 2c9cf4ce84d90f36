// Stand-in for Baidu push's PushManager (com.baidu.android.pushservice), which no registry serves.
// There is no push service here: starting it does nothing; pushes come only as broadcasts (see PushMessageReceiver).
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

    public static void startWork(Context context, int loginType, String apiKey) {
    }

    public static void enableLbs(Context context) {
    }
}
