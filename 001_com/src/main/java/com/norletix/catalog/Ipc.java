package com.norletix.catalog;

import android.webkit.JavascriptInterface;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

import p0.n_2;
import p0.p_2;

import r0.V_2;

public final class Ipc {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final RustWebView webView;
    public final RustWebViewClient webViewClient;

    public Ipc(RustWebView rustWebView, RustWebViewClient rustWebViewClient) {
        D1.e_2.e("webView", rustWebView);
        D1.e_2.e("webViewClient", rustWebViewClient);
        this.webView = rustWebView;
        this.webViewClient = rustWebViewClient;
        if (V_2.t("WEB_MESSAGE_LISTENER")) {
            final Set setSingleton = Collections.singleton("*");
            D1.e_2.d("singleton(...)", setSingleton);

            P.d_2 listener = new P.d_2(this);
            if (!n_2.d.b()) {
                throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
            }
            p_2 providerAdapter = o0.d_2.b(rustWebView);
            String[] allowedOrigins = (String[]) setSingleton.toArray(new String[0]);
            WebViewProviderBoundaryInterface boundaryInterface = providerAdapter.a;
            p0.j_2 listenerAdapter = new p0.j_2(0, listener);
            boundaryInterface.addWebMessageListener("ipc", allowedOrigins, new O1.a_2(listenerAdapter));
        } else {
            rustWebView.addJavascriptInterface(this, "ipc");
        }
    }

    @JavascriptInterface
    public final void postMessage(String msg) {
        if (msg != null) {
            Rust.ipc(this.webView.getViewId(), this.webViewClient.clientId, msg);
        }
    }

    public static final class Companion {
    }
}
