/*
 * Runs one WebView operation picked by an action code: codes 0 and 1 evaluate the string as
 * JavaScript, any other code loads it as a URL.
 */
package com.norletix.catalog;

import android.webkit.WebView;

public final class EvaluateScriptRunnable implements Runnable {
    public final int action;
    public final String script;
    public final WebView webView;

    public EvaluateScriptRunnable(final WebView webView, final String script, final int action) {
        this.action = action;
        this.webView = webView;
        this.script = script;
    }

    @Override
    public final void run() {
        // WebView calls belong on the view's UI thread, so run() must execute there.
        final int action = this.action;
        final String script = this.script;
        final WebView webView = this.webView;
        switch (action) {
        case 0: {
            // Passing null as the callback means the script's result value is discarded.
            webView.evaluateJavascript(script, null);
            return;
        }
        case 1: {
            webView.evaluateJavascript(script, null);
            return;
        }
        default: {
            // here the string is a URL to load
            webView.loadUrl(script);
            return;
        }
        }
    }
}
