/*
 * Wraps an activity launch in a Runnable: each instance captures a MainActivity, an Intent and an
 * action code, and run() starts the intent. Codes 0, 1 and any other code start it directly; only
 * code 2 catches a launch failure and retries with a general settings screen.
 */
package com.norletix.catalog;

import android.content.Intent;

public final class StartActivityRunnable implements Runnable {
    public final int action;
    public final MainActivity activity;
    public final Intent intent;

    public StartActivityRunnable(final MainActivity activity, final Intent intent, final int action) {
        this.action = action;
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void run() {
        final int action = this.action;
        final Intent intent = this.intent;
        final MainActivity activity = this.activity;
        switch (action) {
        case 0: {
            // settings intent
            activity.startActivity(intent);
            return;
        }
        case 1: {
            // install intent
            activity.startActivity(intent);
            return;
        }
        case 2: {
            try {
                activity.startActivity(intent);
                return;
            }
            catch (Exception ex) {
                // fall back to the general all-files access settings screen
                final Intent intent2 = new Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION");
                // The fallback starts in a new task; an exception from this second launch is
                // not caught and leaves run().
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent2);
            }
            return;
        }
        default: {
            activity.startActivity(intent);
            return;
        }
        }
    }
}
