// Stand-in for Pgyer's PgyUpdateManager (com.pgyersdk.update), which no registry serves.
// The update check finds no update: a given listener hears onNoUpdateAvailable at once.
package com.pgyersdk.update;

import android.app.Activity;

public class PgyUpdateManager {

    public static void setIsForced(boolean forced) {
    }

    public static void register(Activity activity, UpdateManagerListener listener) {
        if (listener != null) {
            listener.onNoUpdateAvailable();
        }
    }

    public static void unregister() {
    }
}
