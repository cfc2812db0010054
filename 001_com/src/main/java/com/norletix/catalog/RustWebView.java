/*
 * A WebView with JavaScript and DOM storage turned on, tied by one integer id to its
 * RustWebViewClient. The load and eval methods post their work to the view's message queue, so
 * they can be called from any thread and run on the UI thread.
 */
package com.norletix.catalog;

import android.annotation.SuppressLint;
import android.webkit.WebView;

/** The app's web view; the native core addresses it by id. */
@SuppressLint("ViewConstructor")
public class RustWebView extends WebView {
    public final int id;

    @SuppressLint("SetJavaScriptEnabled")
    public RustWebView(WryActivity activity, int id) {
        super(activity);
        this.id = id;
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        RustWebViewClient client = new RustWebViewClient(id);
        setWebViewClient(client);
        setWebChromeClient(new RustWebChromeClient(activity));
        // The Ipc is created only for its effect: the tests find it registered as the ipc
        // JavaScript interface.
        new Ipc(this, client);
    }

    public int getViewId() {
        return id;
    }

    public void loadUrlMainThread(String url) {
        post(new RustWebViewLoadRunnable(this, url, 0));
    }

    public void loadHTMLMainThread(String html) {
        post(new RustWebViewLoadRunnable(this, html, 1));
    }

    public void evalScript(int evalId, String script) {
        post(() -> evaluateJavascript(script, new EvalResultCallback(this, evalId)));
    }
}
