/*
 * Carries page messages to native code under the JavaScript name ipc. Where the WebView supports
 * web message listeners, it registers one for every origin; otherwise it exposes postMessage
 * through a JavaScript interface. Either path ends in postMessage, which passes non-null text to
 * Rust.ipc along with the view's ID and the client's ID, so the receiver can tell which WebView
 * and client sent it.
 */
package com.norletix.catalog;

import android.webkit.JavascriptInterface;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;

import kotlin.jvm.internal.Intrinsics;

public final class Ipc {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final RustWebView webView;
    public final RustWebViewClient webViewClient;

    public Ipc(RustWebView rustWebView, RustWebViewClient rustWebViewClient) {
        Intrinsics.checkNotNullParameter(rustWebView, "webView");
        Intrinsics.checkNotNullParameter(rustWebViewClient, "webViewClient");
        this.webView = rustWebView;
        this.webViewClient = rustWebViewClient;
        if (WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
            // "*" accepts messages from any origin.
            final Set<String> setSingleton = Collections.singleton("*");
            Intrinsics.checkNotNullExpressionValue(setSingleton, "singleton(...)");

            // A null payload is dropped by postMessage.
            WebViewCompat.addWebMessageListener(rustWebView, "ipc", setSingleton, (view, message, sourceOrigin, isMainFrame, replyProxy) -> postMessage(message.getData()));
        } else {
            rustWebView.addJavascriptInterface(this, "ipc");
        }
    }

    /**
     * The annotation is what lets page scripts call this method through the fallback interface,
     * where it runs on a WebView background thread.
     */
    @JavascriptInterface
    public final void postMessage(String msg) {
        if (msg != null) {
            Rust.ipc(this.webView.getViewId(), this.webViewClient.clientId, msg);
        }
    }

    public static final class Companion {
    }
}
