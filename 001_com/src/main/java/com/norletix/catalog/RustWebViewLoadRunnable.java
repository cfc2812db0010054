/*
 * Loads content into a RustWebView by action code: 0 treats the string as a URL, any other code as
 * an HTML page.
 */
package com.norletix.catalog;

import android.webkit.WebView;

public final class RustWebViewLoadRunnable implements Runnable {
    public final int action;
    public final String content;
    public final RustWebView view;

    public RustWebViewLoadRunnable(final RustWebView view, final String content, final int action) {
        this.action = action;
        this.view = view;
        this.content = content;
    }

    @Override
    public final void run() {
        switch (this.action) {
        case 0: {
            // content is a URL
            final RustWebView view = this.view;
            final String content = this.content;
            view.loadUrl(content);
            return;
        }
        default: {
            // content is an HTML document
            final WebView view2 = this.view;
            final String content2 = this.content;
            // Both the base URL and the history URL are null, and the string is declared as UTF-8
            // text/html.
            view2.loadDataWithBaseURL(null, content2, "text/html", "UTF-8", null);
            return;
        }
        }
    }
}
