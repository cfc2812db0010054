/*
 * Confirms a JavaScript prompt with the dialog's typed text, trimmed at both ends.
 */
package com.norletix.catalog;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.widget.EditText;

public final class PromptConfirmListener implements DialogInterface.OnClickListener {
    public final EditText editText;
    public final JsPromptResult promptResult;

    public PromptConfirmListener(final EditText editText, final JsPromptResult promptResult) {
        this.editText = editText;
        this.promptResult = promptResult;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, int n) {
        dialogInterface.dismiss();
        final String string = this.editText.getText().toString();
        // trim spaces and control characters from both ends
        n = string.length() - 1;
        int i = 0;
        // n2 turns from 0 to 1 at the first kept character from the front; after that the scan
        // trims from the back.
        int n2 = 0;
        while (i <= n) {
            int n3;
            if (n2 == 0) {
                n3 = i;
            }
            else {
                n3 = n;
            }
            final char char1 = string.charAt(n3);
            // A character counts as trimmable when it is a space or any code below a space.
            int n4 = ((char1 < ' ') ? 1 : 0);
            if (char1 == ' ') {
                n4 = 1;
            }
            if (n2 == 0) {
                if (n4 == 0) {
                    n2 = 1;
                }
                else {
                    ++i;
                }
            }
            else {
                if (n4 == 0) {
                    break;
                }
                --n;
            }
        }
        // Example: "  ab \n" ends with i 2 and n 3, so "ab" is confirmed; an all-blank input
        // leaves i past n and confirms an empty string.
        final String confirm = string.subSequence(i, n + 1).toString();
        this.promptResult.confirm(confirm);
    }
}
