/*
 * Runs one task on the bridge's activity by action code: 0 requests the notification permission,
 * any other code moves the task to the background.
 */
package com.norletix.catalog;

public final class BridgeTaskRunnable implements Runnable {
    public final int action;
    public final MainActivity.NorleTixAndroidBridge bridge;

    public BridgeTaskRunnable(final MainActivity.NorleTixAndroidBridge bridge, final int action) {
        this.action = action;
        this.bridge = bridge;
    }

    @Override
    public final void run() {
        switch (this.action) {
        case 0: {
            final MainActivity.NorleTixAndroidBridge bridge = this.bridge;
            // ask for the notification permission; failures are ignored
            try {
                // 9101 is the request code returned with the permission result.
                bridge.activity.requestPermissions(new String[] { "android.permission.POST_NOTIFICATIONS" }, 9101);
            }
            catch (Exception ex) {}
            return;
        }
        default: {
            final MainActivity.NorleTixAndroidBridge bridge = this.bridge;
            // Passing true moves the whole task back even when this activity is not the task's
            // root.
            bridge.activity.moveTaskToBack(true);
            return;
        }
        }
    }
}
