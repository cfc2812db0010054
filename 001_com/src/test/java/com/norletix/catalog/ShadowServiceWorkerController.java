/*
 * Replaces ServiceWorkerController under Robolectric with a controller that only records the
 * registered ServiceWorkerClient. Tests can then call that client's shouldInterceptRequest
 * directly.
 */
package com.norletix.catalog;

import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Robolectric has no web view provider: this controller keeps the client the app registers. */
@Implements(ServiceWorkerController.class)
public class ShadowServiceWorkerController {
    /**
     * The field is static and nothing here resets it, so it holds the client from the latest
     * registration in the same JVM.
     */
    static ServiceWorkerClient client;

    @Implementation
    protected static ServiceWorkerController getInstance() {
        return new ServiceWorkerController() {
            @Override
            public ServiceWorkerWebSettings getServiceWorkerWebSettings() {
                return null;
            }

            @Override
            public void setServiceWorkerClient(ServiceWorkerClient serviceWorkerClient) {
                client = serviceWorkerClient;
            }
        };
    }
}
