/*
 * Service worker client that answers each request whose host is in the guard's current blocked set
 * with an empty 403, and returns null for all others so the WebView loads them normally.
 */
package com.norletix.catalog;

import android.webkit.ServiceWorkerClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public final class CustomProtocolHostGuard$blockServiceWorkers$1 extends ServiceWorkerClient {
    @Override
    public WebResourceResponse shouldInterceptRequest(WebResourceRequest request) {
        return intercept(request);
    }

    public static WebResourceResponse intercept(WebResourceRequest webResourceRequest) {
        Intrinsics.checkNotNullParameter(webResourceRequest, "request");
        // The volatile set is read on every request, so a later blockServiceWorkers call takes
        // effect without a new client.
        if (CustomProtocolHostGuard.matchesHost((Set) CustomProtocolHostGuard.blockedHosts, webResourceRequest.getUrl())) {
            return CustomProtocolHostGuard.forbiddenResponse();
        }
        return null;
    }
}
