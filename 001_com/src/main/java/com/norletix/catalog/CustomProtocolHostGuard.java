package com.norletix.catalog;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import u1.q_2;
import u1.r_2;

final class CustomProtocolHostGuard {
    public static final CustomProtocolHostGuard INSTANCE = new CustomProtocolHostGuard();
    public static volatile Object blockedHosts;
    public static boolean enabled;

    static {
        blockedHosts = q_2.d;
    }

    public CustomProtocolHostGuard() {
    }

    public static WebResourceResponse forbiddenResponse() {
        t1.b_2[] headers = {new t1.b_2("Cache-Control", "no-store")};
        HashMap responseHeaders = new HashMap<>(r_2.E(1));
        t1.b_2 header = headers[0];
        responseHeaders.put(header.d, header.e);
        WebResourceResponse response = new WebResourceResponse(
            "text/plain",
            null,
            403,
            "Forbidden",
            responseHeaders,
            new ByteArrayInputStream(new byte[0])
        );
        return response;
    }

    public static boolean matchesHost(Set set, Uri uri) {
        D1.e_2.e("hosts", set);
        String host = uri.getHost();
        String name = null;
        if (host != null) {
            Locale locale = Locale.ROOT;
            String s = host.toLowerCase(locale);
            D1.e_2.d("toLowerCase(...)", s);
            // drop trailing dots
            int end = s.length();
            while (end > 0 && s.charAt(end - 1) == '.') {
                end--;
            }
            name = s.subSequence(0, end).toString();
        }
        return set.contains(name);
    }
}
