/*
 * Applies a window mode picked by one boolean to the bridge's activity. run() stores the flag on
 * the activity, on API 28+ rewrites the window attributes when enabled, then wraps the decor view
 * in a controller chosen by API level and calls it.
 */
package com.norletix.catalog;

import D0.o_2;

import K.A0_2;
import K.B0_2;
import K.D0_2;
import K.G_2;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class SystemBarsRunnable implements Runnable {
    public final MainActivity.NorleTixAndroidBridge bridge;
    public final boolean enabled;

    public SystemBarsRunnable(final MainActivity.NorleTixAndroidBridge bridge, final boolean enabled) {
        this.bridge = bridge;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        final MainActivity.NorleTixAndroidBridge bridge = this.bridge;
        final boolean enabled = this.enabled;
        final MainActivity activity = bridge.activity;
        activity.pendingFlag = enabled;
        if (enabled && Build.VERSION.SDK_INT >= 28) {
            final Window window = activity.getWindow();
            final WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            I.e_2.r(attributes);
            // Writing the attributes back applies whatever r set on them to the window.
            window.setAttributes(attributes);
        }
        final Window window2 = activity.getWindow();
        final View decorView = activity.getWindow().getDecorView();
        final p0.j_2 decorViewHelper = new p0.j_2(decorView);
        final int sdkInt = Build.VERSION.SDK_INT;
        // pick the controller implementation for the running API level
        final o_2 controller;
        if (sdkInt >= 30) {
            final D0_2 insetsController = new D0_2(window2.getInsetsController(), decorViewHelper);
            controller = insetsController;
            // Only the API 30+ controller gets the window through this field; the other two
            // receive it in their constructors.
            insetsController.f = window2;
        }
        else if (sdkInt >= 26) {
            controller = new B0_2(window2, decorViewHelper);
        }
        else {
            controller = new A0_2(window2, decorViewHelper);
        }
        if (enabled) {
            controller.w();
            controller.I();
        }
        else {
            controller.M(7);
        }
        final View view = activity.findViewById(16908290);
        // The lookup by fixed id can return null, in which case the view steps are skipped;
        // padding is cleared only when enabled, but G_2.c runs in both modes.
        if (view != null) {
            if (enabled) {
                view.setPadding(0, 0, 0, 0);
            }
            G_2.c(view);
        }
    }
}
