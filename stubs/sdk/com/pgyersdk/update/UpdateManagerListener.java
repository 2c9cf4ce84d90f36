// Stand-in for Pgyer's UpdateManagerListener (com.pgyersdk.update), which no registry serves.
package com.pgyersdk.update;

public abstract class UpdateManagerListener {
    public abstract void onNoUpdateAvailable();

    public abstract void onUpdateAvailable(String result);
}
