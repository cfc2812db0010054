package com.norletix.catalog;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import kotlin.jvm.functions.Function1;

/**
 * Hosts the RustWebView that the native core creates. Permission requests and activity results
 * come back through PermissionResultCallback to the two callback fields.
 */
public abstract class WryActivity extends ComponentActivity {
    public Function1 permissionsCallback;
    public Function1 activityResultCallback;
    public final ActivityResultLauncher<String[]> permissionsLauncher =
        registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new PermissionResultCallback(this, 0));
    public final ActivityResultLauncher<Intent> activityResultLauncher =
        registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new PermissionResultCallback(this, 1));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLifecycle().addObserver(WryLifecycleObserver.INSTANCE);
        Rust.create(this);
    }

    /** Called by the native core with the web view it made for this activity. */
    public void setWebView(RustWebView webView) {
        onWebViewCreate(webView);
        setContentView(webView);
    }

    public void onWebViewCreate(RustWebView webView) {
    }
}
