/*
 * Receives the value of one evaluateJavascript call and hands it to Rust.onEval together with the
 * view's id and the eval id fixed at construction.
 */
package com.norletix.catalog;

import android.webkit.ValueCallback;

public final class EvalResultCallback implements ValueCallback<String> {
    public final RustWebView webView;
    public final int evalId;

    public EvalResultCallback(final RustWebView webView, final int evalId) {
        this.webView = webView;
        this.evalId = evalId;
    }

    @Override
    public final void onReceiveValue(final String s) {
        final RustWebView webView = this.webView;
        Rust.onEval(webView.id, this.evalId, s);
    }
}
