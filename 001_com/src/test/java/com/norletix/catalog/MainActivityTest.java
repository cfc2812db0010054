/*
 * Boots MainActivity with Robolectric for each test and checks the catalog shell through its real
 * web view and the NorleTixAndroid bridge that the page sees. Field initializers build the
 * activity, find the RustWebView in the decor view and fetch the bridge from the shadow's
 * registered JavaScript interfaces. Script output is read through lastScript, which first drains
 * the main looper because RustWebView posts its evaluations.
 */
package com.norletix.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** The catalog shell's jobs, each through MainActivity as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own activity. These
     * initializers must stay in this order, because each one uses the one before it.
     */
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    RustWebView webView = (RustWebView) MainActivity.findWebView(activity.getWindow().getDecorView());
    /**
     * This is the object MainActivity registered under NorleTixAndroid, so the tests call exactly
     * what the page calls.
     */
    MainActivity.NorleTixAndroidBridge bridge = (MainActivity.NorleTixAndroidBridge) web().getJavascriptInterface("NorleTixAndroid");

    @Before
    public void setUp() {
        // FileProvider keeps its roots per authority, and each test has its own data directory
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    ShadowWebView web() {
        return shadowOf(webView);
    }

    String lastScript() {
        // Idling runs the posted evaluateJavascript first; without it the shadow still reports the
        // previous script.
        shadowOf(Looper.getMainLooper()).idle();
        return web().getLastEvaluatedJavascript();
    }

    /**
     * A minimal GET request in which only the URL matters, which is all the service-worker guard
     * reads in these tests.
     */
    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void startShowsTheWebViewWithItsBridgesAndGuard() {
        assertEquals(activity, bridge.activity);
        assertTrue(web().getLastLoadDataWithBaseURL().data.contains("<h1>Catalog</h1>"));
        assertTrue(web().getJavascriptInterface("ipc") instanceof Ipc);
        assertTrue(ShadowServiceWorkerController.client instanceof CustomProtocolHostGuard$blockServiceWorkers$1);
        // Host matching ignores case and a trailing dot, so Tauri.Localhost. is still blocked with
        // 403. Another host returns null, so its request proceeds normally.
        WebResourceResponse blocked = ShadowServiceWorkerController.client.shouldInterceptRequest(request("https://Tauri.Localhost./sw.js"));
        assertEquals(403, blocked.getStatusCode());
        assertNull(ShadowServiceWorkerController.client.shouldInterceptRequest(request("https://example.org/sw.js")));
    }

    @Test
    public void deepLinksBackAndResumeReachThePage() throws Exception {
        // Surrounding spaces are trimmed and the scheme keeps its case. The link reaches the page
        // as the detail of a deep-link event, JSON-escaped with slashes written as \/.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(" OnlyHCatalog://game/7 ")));
        assertTrue(lastScript().contains("new CustomEvent('norletix://deep-link', { detail: \"OnlyHCatalog:\\/\\/game\\/7\" })"));
        // The stored link is returned once, then an empty string; an https link is never stored.
        assertEquals("OnlyHCatalog://game/7", bridge.consumePendingDeepLink());
        assertEquals("", bridge.consumePendingDeepLink());
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://game/7")));
        assertEquals("", bridge.consumePendingDeepLink());

        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(lastScript().contains("new CustomEvent('norletix://android-back-button')"));

        File apk = new File(activity.getFilesDir(), "game.apk");
        apk.createNewFile();
        // Without install permission, the unknown-sources settings screen opens. Once the
        // permission is granted, onResume clears pendingApkPath and installs through a
        // FileProvider content URI under files/.
        assertEquals("PERMISSION_REQUIRED", bridge.installApk(apk.getPath()));
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        activity.onResume();
        assertNull(activity.pendingApkPath);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("content://com.norletix.catalog.fileprovider/files/game.apk", install.getDataString());
        assertTrue(lastScript().contains("norletix://app-resumed"));
    }

    @Test
    public void runnerPackageCountsFromVersion35AndLaunchesHeadless() throws Exception {
        PackageInfo runner = new PackageInfo();
        runner.packageName = "com.norletix.wr";
        // The runner package counts only from version 35, so 34 is false. The app's own package
        // counts too, names are trimmed, and a blank name gives false.
        runner.setLongVersionCode(34);
        shadowOf(activity.getPackageManager()).installPackage(runner);
        assertFalse(bridge.isPackageInstalled(" com.norletix.wr "));
        runner.setLongVersionCode(35);
        shadowOf(activity.getPackageManager()).installPackage(runner);
        assertTrue(bridge.isPackageInstalled("com.norletix.wr"));
        assertTrue(bridge.isPackageInstalled(activity.getPackageName()));
        assertFalse(bridge.isPackageInstalled("  "));

        File game = new File(activity.getFilesDir(), "py/_internal");
        game.mkdirs();
        assertEquals("ERROR:exe_path_empty", bridge.launchWinRunner(" ", "", "", ""));
        // A blank exe path gives an error code. In this layout, where the exe's folder holds
        // py/_internal, the intent carries UTF-8 locale and PYTHONUTF8 overrides, and the trimmed
        // fourth argument becomes the title.
        assertEquals("OK", bridge.launchWinRunner(game.getParent() + "/main.exe ", "", " PC ", " Py "));
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.caltania.norletix.HeadlessLaunchActivity", launch.getComponent().getClassName());
        assertEquals("com.norletix.wr", launch.getComponent().getPackageName());
        assertEquals("Py", launch.getStringExtra("game_title"));
        assertEquals("en_US.UTF-8", launch.getStringExtra("override_lc_all"));
        assertTrue(launch.getStringExtra("override_extra_env").startsWith("PYTHONUTF8=1 "));
    }

    @Test
    public void apksOutsideTheAppAreStagedAndRuntimeAssetPathsChecked() throws Exception {
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        File outside = new File("target/other.apk").getAbsoluteFile();
        outside.createNewFile();
        // A missing file gives an ERROR: message. An APK outside the app's directories is copied
        // to cache/apk_installer and installed from there.
        assertTrue(bridge.launchOrInstallApk("/nowhere.apk").startsWith("ERROR:Archivo APK no encontrado"));
        assertEquals("OK", bridge.launchOrInstallApk(outside.getPath()));
        assertEquals("content://com.norletix.catalog.fileprovider/cache/apk_installer/" + outside.getName(),
            shadowOf(activity).getNextStartedActivity().getDataString());
        outside.delete();

        // Empty, parent-relative, absolute and backslash paths are all rejected with the same
        // code.
        for (String bad : new String[]{"", "../x.apk", "/x.apk", "a\\b.apk"}) {
            assertEquals("ERROR:invalid_asset_path", bridge.installBundledRuntime(bad));
        }
        // A missing asset returns an error and leaves no temporary copy in the cache.
        assertTrue(bridge.installBundledRuntime("runtime/missing.apk").startsWith("ERROR:"));
        assertFalse(new File(activity.getCacheDir(), "norletix-winrunner.apk.tmp").exists());
    }

    @Test
    public void windowCallsChangeOrientationBarsAndTask() {
        // landscape maps to sensor landscape, and any unknown value resets the orientation to
        // unspecified.
        bridge.setOrientation("landscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        bridge.setOrientation("other");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        bridge.setFullscreen(true);
        assertTrue(activity.fullscreen);
        bridge.moveToBackground();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        // The method returns true and opens a settings screen addressed with this package's URI.
        assertTrue(bridge.requestAllFilesAccess());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("package:com.norletix.catalog", settings.getDataString());
    }

    @Test
    public void ipcAndEvaluationGoThroughTheCore() {
        // The message posted through an Ipc on client id 4 comes back to the page as an ipc-reply
        // event.
        new Ipc(webView, new RustWebViewClient(4)).postMessage("hola");
        assertTrue(lastScript().contains("new CustomEvent('ipc-reply', { detail: \"hola\" })"));
        // Feeding the evaluation callback a value stores it in Rust.evalResults under the web
        // view's id.
        web().getLastEvaluatedJavascriptCallback().onReceiveValue("42");
        assertEquals("42", Rust.evalResults.get(webView.getViewId()));
        // loadUrlMainThread only posts the load, so the looper must idle before the URL shows as
        // loaded.
        webView.loadUrlMainThread("https://example.org/");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://example.org/", web().getLastLoadedUrl());
    }

    @Test
    public void pageDialogsSettleTheirResults() {
        String[] answer = new String[1];
        // The receiver records confirm plus the prompt text, or cancel, so each dialog path can be
        // read from one array slot.
        JsResult.ResultReceiver receiver = r -> answer[0] = r.getResult() ? "confirm:" + ((JsPromptResult) r).getStringResult() : "cancel";
        JsPromptResult prompt = new JsPromptResult(receiver);
        new RustWebChromeClient(activity).onJsPrompt(webView, "", "Nombre", "", prompt);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("  ab \n");
        // The typed text has surrounding spaces and a newline, which are trimmed to ab on confirm.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("confirm:ab", answer[0]);

        JsPromptResult confirm = new JsPromptResult(receiver);
        new RustWebChromeClient(activity).onJsConfirm(webView, "", "¿Seguro?", confirm);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(confirm).wasCancelled());
        JsPromptResult dismissed = new JsPromptResult(receiver);
        // Calling the cancel listener directly, as a back-press dismissal would, also cancels the
        // result.
        new JsResultCancelListener(dismissed, 2).onCancel(dialog);
        assertTrue(shadowOf(dismissed).wasCancelled());
    }

    @Test
    public void permissionResultsGrantOnlyWhenAllAre() {
        Object[] got = new Object[1];
        activity.permissionsCallback = v -> got[0] = v;
        Map<String, Boolean> results = new HashMap<>();
        // An empty result map counts as all granted, while one false among the results makes the
        // answer false.
        new PermissionResultCallback(activity, 0).onActivityResult(results);
        assertEquals(true, got[0]);
        results.put("a", true);
        results.put("b", false);
        new PermissionResultCallback(activity, 0).onActivityResult(results);
        assertEquals(false, got[0]);
    }
}
