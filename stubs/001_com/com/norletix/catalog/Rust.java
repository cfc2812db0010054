/*
 * Stand-in for the native Rust core and the web front end it serves (a host that can't run here).
 * It makes the activity's web view with a plain start page, guards the custom protocol's host, and
 * answers each ipc message by handing it back to the page as an "ipc-reply" event.
 */
package com.norletix.catalog;

import android.util.SparseArray;

import java.util.Collections;

import org.json.JSONObject;

public final class Rust {
    public static final String HOST = "tauri.localhost";
    private static final SparseArray<RustWebView> views = new SparseArray<>();
    private static int nextId;
    private static int nextEvalId;
    /** The last evaluation result per view id, as JSON text. */
    public static final SparseArray<String> evalResults = new SparseArray<>();

    private Rust() {}

    public static void create(WryActivity activity) {
        RustWebView webView = new RustWebView(activity, ++nextId);
        views.put(webView.id, webView);
        activity.setWebView(webView);
        webView.loadHTMLMainThread("<!DOCTYPE html><html><body><h1>Catalog</h1>"
            + "<script>window.addEventListener('ipc-reply', e => document.title = e.detail);</script></body></html>");
    }

    public static void onFirstActivityCreate() {
        CustomProtocolHostGuard.blockServiceWorkers(Collections.singleton(HOST));
    }

    public static void onFirstActivityCreateWry() {
    }

    public static void ipc(int viewId, int clientId, String message) {
        RustWebView webView = views.get(viewId);
        if (webView != null) {
            webView.evalScript(++nextEvalId, "window.dispatchEvent(new CustomEvent('ipc-reply', { detail: " + JSONObject.quote(message) + " }))");
        }
    }

    public static void onEval(int viewId, int evalId, String result) {
        evalResults.put(viewId, result);
    }
}
