/*
 * Button handler that ends a pending JavaScript dialog result by action code: 0 and 1 confirm it,
 * 2 cancels it, and any other code cancels it as a prompt result.
 */
package com.norletix.catalog;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

public final class JsResultClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final JsResult result;

    public JsResultClickListener(final JsResult result, final int action) {
        this.action = action;
        this.result = result;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, int n) {
        final int action = this.action;
        final JsResult result = this.result;
        switch (action) {
        case 0: {
            // Every branch dismisses first and then settles the result with exactly one confirm or
            // cancel call.
            dialogInterface.dismiss();
            result.confirm();
            return;
        }
        case 1: {
            dialogInterface.dismiss();
            result.confirm();
            return;
        }
        case 2: {
            dialogInterface.dismiss();
            result.cancel();
            return;
        }
        default: {
            // This cast needs the result to be a JsPromptResult, or it throws ClassCastException.
            final JsPromptResult jsPromptResult = (JsPromptResult)result;
            dialogInterface.dismiss();
            jsPromptResult.cancel();
            return;
        }
        }
    }
}
