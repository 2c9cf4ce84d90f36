// Stand-in for TalkingData's TCAgent (com.tendcloud.tenddata), which no registry serves.
// Analytics only: records and sends nothing.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

public class TCAgent {

    public static void init(Context context) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
