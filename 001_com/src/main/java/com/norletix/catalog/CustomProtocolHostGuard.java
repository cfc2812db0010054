/*
 * Blocks service worker requests to a chosen set of hosts. blockServiceWorkers stores the hosts
 * and, on its first call only, installs the intercepting client, which tests each request URL with
 * matchesHost and answers matches with forbiddenResponse. Matching lowercases the URL host and
 * strips trailing dots before an exact lookup in the set.
 */
package com.norletix.catalog;

import android.net.Uri;
import android.webkit.ServiceWorkerController;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

final class CustomProtocolHostGuard {
    public static final CustomProtocolHostGuard INSTANCE = new CustomProtocolHostGuard();
    /**
     * Volatile so reads on other threads see the newest set; it starts empty, so nothing is
     * blocked until blockServiceWorkers runs.
     */
    public static volatile Object blockedHosts;
    /**
     * Set once the client is installed; later calls only swap the host set.
     */
    public static boolean enabled;

    static {
        blockedHosts = SetsKt.emptySet();
    }

    public CustomProtocolHostGuard() {
    }

    /** Answers 403 to service worker requests for the given hosts (the custom protocol's). */
    public static void blockServiceWorkers(Set<String> hosts) {
        // The whole set is replaced, not merged with the hosts from earlier calls.
        blockedHosts = hosts;
        if (!enabled) {
            enabled = true;
            ServiceWorkerController.getInstance().setServiceWorkerClient(new CustomProtocolHostGuard$blockServiceWorkers$1());
        }
    }

    public static WebResourceResponse forbiddenResponse() {
        // no-store keeps the 403 out of caches, so a later unblocked request is not answered from
        // a stored refusal.
        Pair[] headers = {new Pair<>("Cache-Control", "no-store")};
        HashMap responseHeaders = new HashMap<>(1);
        Pair header = headers[0];
        responseHeaders.put(header.getFirst(), header.getSecond());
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
        Intrinsics.checkNotNullParameter(set, "hosts");
        String host = uri.getHost();
        // A URL with no host leaves name null, and the lookup then runs with null.
        String name = null;
        if (host != null) {
            // Locale.ROOT avoids language-specific case rules such as the Turkish dotless i.
            Locale locale = Locale.ROOT;
            String s = host.toLowerCase(locale);
            Intrinsics.checkNotNullExpressionValue(s, "toLowerCase(...)");
            // drop trailing dots
            int end = s.length();
            // For example "Example.COM.." becomes "example.com", and a host made only of dots
            // becomes the empty string.
            while (end > 0 && s.charAt(end - 1) == '.') {
                end--;
            }
            name = s.subSequence(0, end).toString();
        }
        return set.contains(name);
    }
}
