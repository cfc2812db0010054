/*
 * Handles a dialog being cancelled by cancelling its JavaScript result, so the page is not left
 * with an unanswered alert, confirm or prompt; the action code only chooses how the result is
 * typed.
 */
package com.norletix.catalog;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

public final class JsResultCancelListener implements DialogInterface.OnCancelListener {
    public final int action;
    public final JsResult result;

    public JsResultCancelListener(final JsResult result, final int action) {
        this.action = action;
        this.result = result;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        final int action = this.action;
        final JsResult result = this.result;
        switch (action) {
        case 0: {
            dialogInterface.dismiss();
            result.cancel();
            return;
        }
        case 1: {
            dialogInterface.dismiss();
            result.cancel();
            return;
        }
        default: {
            // Any code other than 0 or 1 requires a JsPromptResult here; another type throws
            // ClassCastException.
            final JsPromptResult jsPromptResult = (JsPromptResult)result;
            dialogInterface.dismiss();
            jsPromptResult.cancel();
            return;
        }
        }
    }
}
