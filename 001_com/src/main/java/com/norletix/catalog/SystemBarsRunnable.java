/*
 * Applies a window mode picked by one boolean to the bridge's activity. run() stores the flag on
 * the activity, on API 28+ rewrites the window attributes when enabled, then hides or shows the
 * system bars through the decor view's insets controller.
 */
package com.norletix.catalog;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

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
        activity.fullscreen = enabled;
        if (enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final Window window = activity.getWindow();
            final WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // Writing the attributes back applies the cutout mode to the window.
            window.setAttributes(attributes);
        }
        final Window window2 = activity.getWindow();
        final View decorView = activity.getWindow().getDecorView();
        final WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window2, decorView);
        if (enabled) {
            controller.hide(WindowInsetsCompat.Type.systemBars());
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
        else {
            controller.show(WindowInsetsCompat.Type.systemBars());
        }
        final View view = activity.findViewById(android.R.id.content);
        // The content view lookup can return null, in which case the view steps are skipped;
        // padding is cleared only when enabled, but the insets are requested again in both modes.
        if (view != null) {
            if (enabled) {
                view.setPadding(0, 0, 0, 0);
            }
            ViewCompat.requestApplyInsets(view);
        }
    }
}
