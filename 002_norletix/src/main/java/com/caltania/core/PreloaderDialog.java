/*
 * Keeps at most one non-cancelable progress dialog open per instance: show replaces any open
 * dialog, and close dismisses it.
 */
package com.caltania.core;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A modal progress dialog with a message, shown while a long task runs. */
public class PreloaderDialog {
    private final Activity activity;
    private Dialog dialog;

    public PreloaderDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(String text) {
        // Closing first means repeated show calls replace the dialog rather than stack new ones.
        close();
        LinearLayout layout = new LinearLayout(activity);
        layout.setPadding(48, 48, 48, 48);
        layout.addView(new ProgressBar(activity));
        TextView message = new TextView(activity);
        message.setText(text);
        layout.addView(message);
        dialog = new Dialog(activity);
        // Back press can't dismiss the dialog, so close must be called when the task ends.
        dialog.setCancelable(false);
        dialog.setContentView(layout);
        dialog.show();
    }

    public void close() {
        // The field is cleared after dismissing, so a second close call does nothing.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
