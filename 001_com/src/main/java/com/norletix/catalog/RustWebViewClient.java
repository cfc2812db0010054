/*
 * A WebViewClient that carries the id of the RustWebView that created it.
 */
package com.norletix.catalog;

import android.webkit.WebViewClient;

public class RustWebViewClient extends WebViewClient {
    public final int clientId;

    public RustWebViewClient(int clientId) {
        this.clientId = clientId;
    }
}
