package com.norletix.catalog;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.util.Set;

public final class CustomProtocolHostGuard$blockServiceWorkers$1 {
    public static WebResourceResponse intercept(WebResourceRequest webResourceRequest) {
        D1.e_2.e("request", webResourceRequest);
        if (CustomProtocolHostGuard.matchesHost((Set) CustomProtocolHostGuard.blockedHosts, webResourceRequest.getUrl())) {
            return CustomProtocolHostGuard.forbiddenResponse();
        }
        return null;
    }
}
