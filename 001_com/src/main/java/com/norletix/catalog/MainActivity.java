/*
 * Hosts the app's web view and gives its page scripts a JavaScript bridge to check installed
 * packages, start an external Windows-game runner, drive a download foreground service, change
 * orientation and system bars, and install or launch APK files. Native events go the other way:
 * back presses, resumes and VIEW intents with the app's custom scheme become scripts run in the
 * first WebView found under the decor view. A deep link is also kept in pendingDeepLink so a page
 * that loads later can take it once through the bridge. installApkFile parks a path in
 * pendingApkPath while the unknown-sources permission is missing, and onResume retries it. The
 * shared fields are volatile because the WebView calls bridge methods off the UI thread while
 * lifecycle methods run on it.
 */
package com.norletix.catalog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.system.Os;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class MainActivity extends TauriActivity {
  public static final class Companion {}

  public static final int NO_FLAGS = 0;
  /**
   * Set once the notification permission has been asked for, so startDownloadForeground asks at
   * most once per activity instance.
   */
  public volatile boolean notificationPermissionRequested = false;
  /**
   * Path of an APK waiting for the unknown-sources permission; installApkFile sets it and onResume
   * clears it and retries the install once the permission is granted.
   */
  public volatile String pendingApkPath = null;
  /**
   * Read by the insets listener set up in onCreate; while true the content view gets no padding
   * for the system bars.
   */
  public volatile boolean fullscreen = false;
  /**
   * Last custom-scheme link seen by handleIntent, held until the page takes it through
   * consumePendingDeepLink.
   */
  public volatile String pendingDeepLink = null;

  /**
   * Registered on the WebView under the name "NorleTixAndroid" in onWebViewCreate. The
   * String-returning methods report failure as text starting with "ERROR:" instead of throwing
   * into the page.
   */
  public static final class NorleTixAndroidBridge {
    public final MainActivity activity;

    public NorleTixAndroidBridge(MainActivity activity) {
      Intrinsics.checkNotNullParameter(activity, "activity");
      this.activity = activity;
    }

    @JavascriptInterface
    public final String consumePendingDeepLink() {
      // Reads and then clears the link, so each link is handed out once; "" means nothing is
      // waiting.
      String link = activity.pendingDeepLink;
      activity.pendingDeepLink = null;
      return link != null ? link : "";
    }

    @JavascriptInterface
    public final boolean isPackageInstalled(String pkg) {
      Intrinsics.checkNotNullParameter(pkg, "pkg");
      String cleanPkg = StringsKt.trim((CharSequence) pkg).toString();
      // A blank name is answered false without asking the package manager.
      if (cleanPkg.length() == 0) return false;
      PackageInfo pi = activity.getPackageInfoOrNull(cleanPkg);
      if (pi == null) return false;
      // The runner package only counts as installed from version code 35 on
      if (cleanPkg.equals("com.norletix.wr")) {
        // getLongVersionCode exists only from API 28; older systems fall back to the int
        // versionCode field.
        long code = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? pi.getLongVersionCode() : pi.versionCode;
        // For example, installed version code 34 gives false and 35 gives true.
        return code >= 35;
      }
      return true;
    }

    /**
     * Builds an explicit intent for the runner package's HeadlessLaunchActivity with trimmed
     * extras. "OK" means startActivity returned; any exception, such as no matching activity,
     * becomes "ERROR:" plus its message.
     */
    @JavascriptInterface
    public final String launchWinRunner(String exePath, String workingDir, String engineType, String gameTitle) {
      Intrinsics.checkNotNullParameter(exePath, "exePath");
      Intrinsics.checkNotNullParameter(workingDir, "workingDir");
      Intrinsics.checkNotNullParameter(engineType, "engineType");
      Intrinsics.checkNotNullParameter(gameTitle, "gameTitle");

      String trimmedExe = StringsKt.trim((CharSequence) exePath).toString();
      if (trimmedExe.length() == 0) return "ERROR:exe_path_empty";

      try {
        File exeFile = new File(trimmedExe);
        File parentFile = exeFile.getParentFile();
        String trimmedWd = StringsKt.trim((CharSequence) workingDir).toString();
        // True when an "_internal" folder sits next to the exe or in the working dir. For example,
        // exe /games/x/game.exe with /games/x/_internal present gives true.
        boolean hasInternal = (parentFile != null && new File(parentFile, "_internal").isDirectory())
                                  || (trimmedWd.length() > 0 && new File(trimmedWd, "_internal").isDirectory());

        Intent launchIntent = new Intent();
        launchIntent.setClassName("com.norletix.wr", "com.caltania.norletix.HeadlessLaunchActivity");
        launchIntent.putExtra("exe_path", trimmedExe);
        launchIntent.putExtra("working_dir", trimmedWd);
        launchIntent.putExtra("engine_type", StringsKt.trim((CharSequence) engineType).toString());
        launchIntent.putExtra("game_title", StringsKt.trim((CharSequence) gameTitle).toString());

        if (hasInternal) {
          launchIntent.putExtra("override_lc_all", "en_US.UTF-8");
          // One space-separated string of NAME=value pairs. It sets Python's I/O to UTF-8, limits
          // the numeric libraries to one thread each, and selects an SDL audio driver.
          String extraEnv = "PYTHONUTF8=1 " +
                            "PYTHONIOENCODING=utf-8 " +
                            "OPENBLAS_NUM_THREADS=1 " +
                            "OMP_NUM_THREADS=1 " +
                            "MKL_NUM_THREADS=1 " +
                            "NUMEXPR_NUM_THREADS=1 " +
                            "OPENBLAS_CORETYPE=CORE2 " +
                            "SDL_AUDIODRIVER=directsound";
          launchIntent.putExtra("override_extra_env", extraEnv);
        }

        // CLEAR_TOP makes the runner activity, if it is already in its task, drop the activities
        // above it and receive this intent.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(launchIntent);
        return "OK";
      } catch (Exception err) {
        String msg = err.getMessage();
        return "ERROR:" + (msg != null ? msg : "winrunner_launch_failed");
      }
    }

    @JavascriptInterface
    public final boolean hasAllFilesAccess() {
      // All-files access exists only from Android 11, so older versions report true.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        return Environment.isExternalStorageManager();
      }
      return true;
    }

    @JavascriptInterface
    public final boolean requestAllFilesAccess() {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
        return true;
      }
      try {
        // Opens the per-app all-files access settings screen. true only means the screen was
        // queued on the UI thread; the user's choice is read later through hasAllFilesAccess.
        Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION",
            Uri.parse("package:" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.runOnUiThread(new StartActivityRunnable(activity, intent, 2));
        return true;
      } catch (Exception e) {
        return false;
      }
    }

    @JavascriptInterface
    public final String startDownloadForeground(String title, int queueCount) {
      Intrinsics.checkNotNullParameter(title, "title");
      try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
          // Android 13 and later need POST_NOTIFICATIONS for the service's notification. A result
          // other than 0 (PERMISSION_GRANTED) means it is not granted, and the flag limits the
          // request to one attempt.
          if (!activity.notificationPermissionRequested && activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0) {
            activity.notificationPermissionRequested = true;
            activity.runOnUiThread(new BridgeTaskRunnable(this,0));
          }
        }
        
        String finalTitle = StringsKt.isBlank(title) ? "Descargando juego" : title;
        // Negative queue counts are clamped, e.g. -3 becomes 0.
        int safeQueueCount = Math.max(0, queueCount);
        
        Context context = activity;
        Intent serviceIntent = new Intent(context, DownloadForegroundService.class);
        serviceIntent.setAction("ACTION_START");
        serviceIntent.putExtra("title", finalTitle);
        serviceIntent.putExtra("queue_count", safeQueueCount);

        try {
          // From Android 8 a service started to run in the foreground must go through
          // startForegroundService. Start failures are swallowed, so "OK" means the intent was
          // sent, not that the service runs.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
          } else {
            context.startService(serviceIntent);
          }
        } catch (Exception ignored) {
        }
        return "OK";
      } catch (Exception err) {
        String msg = err.getMessage();
        return "ERROR:" + (msg != null ? msg : "foreground_start_failed");
      }
    }

    @JavascriptInterface
    public final String updateDownloadForeground(String title, int progressPercent, String speed, int queueCount) {
      Intrinsics.checkNotNullParameter(title, "title");
      Intrinsics.checkNotNullParameter(speed, "speed");
      try {
        String finalTitle = StringsKt.isBlank(title) ? "Descargando juego" : title;
        // Only the upper bound is clamped: 150 becomes 100, while -5 stays -5.
        int pct = RangesKt.coerceAtMost(progressPercent, 100);
        // A blank speed leaves out the "speed_str" extra altogether.
        String finalSpeed = StringsKt.isBlank(speed) ? null : speed;
        int safeQueueCount = Math.max(0, queueCount);
        
        Context context = activity;
        Intent serviceIntent = new Intent(context, DownloadForegroundService.class);
        serviceIntent.setAction("ACTION_UPDATE");
        serviceIntent.putExtra("title", finalTitle);
        serviceIntent.putExtra("progress_percent", pct);
        serviceIntent.putExtra("queue_count", safeQueueCount);
        if (finalSpeed != null) {
          serviceIntent.putExtra("speed_str", finalSpeed);
        }

        try {
          context.startService(serviceIntent);
        } catch (Exception ignored) {
        }
        return "OK";
      } catch (Exception err) {
        String msg = err.getMessage();
        return "ERROR:" + (msg != null ? msg : "foreground_update_failed");
      }
    }

    @JavascriptInterface
    public final String stopDownloadForeground() {
      try {
        Context context = activity;
        Intent serviceIntent = new Intent(context, DownloadForegroundService.class);
        // The stop request is delivered as an ordinary start command with ACTION_STOP, and
        // delivery errors are ignored.
        serviceIntent.setAction("ACTION_STOP");
        try {
          context.startService(serviceIntent);
        } catch (Exception ignored) {
        }
        return "OK";
      } catch (Exception err) {
        String msg = err.getMessage();
        return "ERROR:" + (msg != null ? msg : "foreground_stop_failed");
      }
    }

    @JavascriptInterface
    public final void setOrientation(String mode) {
      Intrinsics.checkNotNullParameter(mode, "mode");
      // "landscape" picks either landscape side by sensor, "portrait" either portrait side, and
      // any other value hands the choice back to the system. It runs on the UI thread because the
      // bridge thread must not touch the activity window.
      activity.runOnUiThread(() -> activity.setRequestedOrientation("landscape".equals(mode) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
          : "portrait".equals(mode) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
    }

    @JavascriptInterface
    public final void setFullscreen(boolean enabled) {
      activity.runOnUiThread(new SystemBarsRunnable(this,enabled));
    }

    @JavascriptInterface
    public final boolean moveToBackground() {
      activity.runOnUiThread(new BridgeTaskRunnable(this,1));
      // Returns true at once; the work runs later on the UI thread.
      return true;
    }

    @JavascriptInterface
    public final String installApk(String filePath) {
      Intrinsics.checkNotNullParameter(filePath, "filePath");
      return activity.installApkFile(filePath);
    }

    /**
     * Copies a packaged asset to a temp file in the cache, moves it to a fixed name, then hands it
     * to installApkFile, so the result strings match that method's.
     */
    @JavascriptInterface
    public final String installBundledRuntime(String assetPath) {
      Intrinsics.checkNotNullParameter(assetPath, "assetPath");
      String cleanPath = StringsKt.trim((CharSequence) assetPath).toString();
      // Only plain relative asset paths are accepted
      if (cleanPath.length() == 0 || cleanPath.contains("..") || cleanPath.startsWith("/") || cleanPath.contains("\\")) {
        return "ERROR:invalid_asset_path";
      }

      File tmpFile = new File(activity.getCacheDir(), "norletix-winrunner.apk.tmp");
      File apkFile = new File(activity.getCacheDir(), "norletix-winrunner.apk");
      try {
        try (InputStream input = activity.getAssets().open(cleanPath);
             FileOutputStream output = new FileOutputStream(tmpFile)) {
          // Copies in 64 KiB chunks until read signals the end of the stream.
          byte[] buffer = new byte[65536];
          while (true) {
            int read = input.read(buffer);
            if (read <= 0) {
              break;
            }
            output.write(buffer, 0, read);
          }
          output.flush();
        }

        // The old copy is removed first so renameTo can succeed. If rename still fails, the temp
        // file is copied without overwrite, which works because the target is already gone, and
        // then deleted.
        if (apkFile.exists()) {
          apkFile.delete();
        }
        if (!tmpFile.renameTo(apkFile)) {
          FilesKt.copyTo(tmpFile, apkFile, false, 8192);
          tmpFile.delete();
        }
        String absolutePath = apkFile.getAbsolutePath();
        Intrinsics.checkNotNullExpressionValue(absolutePath, "getAbsolutePath(...)");
        return activity.installApkFile(absolutePath);
      } catch (Exception err) {
        // Removes any partly written temp file on every failure path, including a missing asset.
        tmpFile.delete();
        String msg = err.getMessage();
        return "ERROR:" + (msg != null ? msg : "bundled_runtime_missing");
      }
    }

    /**
     * Compares the archive's package and version code with what is installed. It launches the
     * installed app when it is at least as new; otherwise, or when no launch intent is found, it
     * installs the file.
     */
    @JavascriptInterface
    public final String launchOrInstallApk(String filePath) {
      Intrinsics.checkNotNullParameter(filePath, "filePath");
      Context context = activity;
      File apkFile = new File(filePath);
      
      if (!apkFile.exists()) {
        return "ERROR:Archivo APK no encontrado: " + filePath;
      }

      String absPath = apkFile.getAbsolutePath();
      Intrinsics.checkNotNullExpressionValue(absPath, "getAbsolutePath(...)");
      Intent intent = null;
      PackageInfo archiveInfo = null;
      
      try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
          // Flags 0 ask for no extra details. API 33 requires the PackageInfoFlags overload.
          archiveInfo = context.getPackageManager().getPackageArchiveInfo(absPath, PackageManager.PackageInfoFlags.of(0));
        } else {
          archiveInfo = context.getPackageManager().getPackageArchiveInfo(absPath, 0);
        }
      } catch (Exception ignored) {
      }

      String pkgName = (archiveInfo != null && archiveInfo.packageName != null)
                           ? StringsKt.trim((CharSequence) archiveInfo.packageName).toString()
                           : null;
      // An unreadable archive leaves the name empty, so nothing counts as installed and the code
      // goes straight to install.
      if (pkgName == null) pkgName = "";

      PackageInfo pi = pkgName.length() > 0 ? activity.getPackageInfoOrNull(pkgName) : null;

      boolean isInstalled = pi != null;
      boolean isUpToDate = false;
      
      if (isInstalled && archiveInfo != null) {
        long targetCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? archiveInfo.getLongVersionCode() : archiveInfo.versionCode;
        long installedCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? pi.getLongVersionCode() : pi.versionCode;
        // For example, installed 12 and archive 12 gives launch; archive 13 gives install.
        isUpToDate = installedCode >= targetCode;
      }

      // An installed copy at least as new as the archive is launched instead of reinstalled
      if (isUpToDate) {
        try {
          // Tries the launcher intent first, then the TV (leanback) launcher intent, then the
          // first activity that answers MAIN in that package.
          intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
          if (intent == null) {
            intent = context.getPackageManager().getLeanbackLaunchIntentForPackage(pkgName);
          }
          if (intent == null) {
            List<ResolveInfo> launchable;
            Intent query = new Intent("android.intent.action.MAIN").setPackage(pkgName);
            Intrinsics.checkNotNullExpressionValue(query, "setPackage(...)");
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
              launchable = context.getPackageManager().queryIntentActivities(query, PackageManager.ResolveInfoFlags.of(0));
            } else {
              launchable = context.getPackageManager().queryIntentActivities(query, 0);
            }
            
            ResolveInfo first = null;
            if (launchable != null && !launchable.isEmpty()) {
              first = launchable.get(0);
            }
            
            if (first != null && first.activityInfo != null && first.activityInfo.name != null) {
              Intent explicitIntent = new Intent("android.intent.action.MAIN");
              explicitIntent.setClassName(pkgName, first.activityInfo.name);
              intent = explicitIntent;
            }
          }
        } catch (Exception ignored) {
        }
        if (intent != null) {
          // RESET_TASK_IF_NEEDED brings an existing task forward in the state a launcher start
          // would.
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
          activity.runOnUiThread(new StartActivityRunnable(activity, intent, 3));
          return "LAUNCHED:" + pkgName;
        }
      }
      
      // Passes the caller's path as given, not absPath.
      return activity.installApkFile(filePath);
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    // Called before super.onCreate so the window draws behind the system bars from the start; the
    // insets listener below then pads the content.
    EdgeToEdge.enable(this);
    
    super.onCreate(savedInstanceState);

    int backgroundColor = Color.parseColor("#12141a");
    getWindow().getDecorView().setBackgroundColor(backgroundColor);

    Window win = getWindow();
    View decor = getWindow().getDecorView();
    WindowInsetsControllerCompat barsController = WindowCompat.getInsetsController(win, decor);
    // false asks for light bar icons, which stay visible on the dark background set above.
    barsController.setAppearanceLightStatusBars(false);
    barsController.setAppearanceLightNavigationBars(false);

    View contentView = this.findViewById(android.R.id.content);
    // Pads the content by the system-bar insets unless fullscreen is on. Returning the insets
    // unconsumed lets child views still see them.
    ViewCompat.setOnApplyWindowInsetsListener(contentView, (view, insets) -> {
      Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
      if (fullscreen) view.setPadding(0, 0, 0, 0);
      else view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
      return insets;
    });
    // Back presses never finish the activity here; they become a page event, and the page decides
    // what happens.
    getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
      @Override
      public final void handleOnBackPressed() {
        dispatchWindowEvent("norletix://android-back-button");
      }
    });
    
    // Handles the launching intent too, so a cold start from a deep link is seen.
    this.handleIntent(this.getIntent());
    
    // Drops a runtime copy left half-written by an interrupted installBundledRuntime
    Thread initThread = new Thread(() -> new File(getCacheDir(), "norletix-winrunner.apk.tmp").delete());
    // Runs on a daemon thread to keep file I/O off the UI thread; if the file is absent, delete
    // just returns false.
    initThread.setDaemon(true);
    initThread.start();
  }

  @Override
  public final void onNewIntent(Intent intent) {
    Intrinsics.checkNotNullParameter(intent, "intent");
    super.onNewIntent(intent);
    // setIntent makes later getIntent calls return this newest intent.
    this.setIntent(intent);
    this.handleIntent(intent);
  }

  @Override
  public final void onResume() {
    super.onResume();
    String apkPath = this.pendingApkPath;
    // Retry an install that was waiting for the unknown-sources permission
    if (apkPath != null) {
      boolean canInstall;
      // Before Android 8 there is no per-app install permission to wait for.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        canInstall = this.getPackageManager().canRequestPackageInstalls();
      } else {
        canInstall = true;
      }
      
      if (canInstall) {
        this.pendingApkPath = null;
        // The result is dropped; a failure here is only logged inside installApkFile.
        this.installApkFile(apkPath);
      }
    }
    // Sent after every resume, including the first.
    this.dispatchWindowEvent("norletix://app-resumed");
  }

  public final void handleIntent(Intent intent) {
    String dataStr = null;
    if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, "android.intent.action.VIEW")) {
      if (intent != null) {
        dataStr = intent.getDataString();
      }
      
      String trimmedUri;
      if (dataStr != null) {
        trimmedUri = StringsKt.trim((CharSequence) dataStr).toString();
      } else {
        trimmedUri = null;
      }
      
      String uri = trimmedUri != null ? trimmedUri : "";
      // Case-insensitive compare of the first 15 characters with the custom-scheme prefix, so a
      // link whose scheme differs only in letter case also matches.
      if (uri.regionMatches(true, 0, "onlyhcatalog://", 0, 15)) {
        // Stored even when a WebView is found, so a page can get the link both from the event and
        // from consumePendingDeepLink.
        this.pendingDeepLink = uri;
        View view = this.getWindow().getDecorView();
        Intrinsics.checkNotNullExpressionValue(view, "getDecorView(...)");
        
        WebView webView = findWebView(view);
        if (webView != null) {
          // JSONObject.quote turns the URI into an escaped string literal inside the script, and
          // the try/catch keeps page errors from surfacing.
          String script = StringsKt.trimIndent("\n      (function() {\n        try {\n          window.dispatchEvent(new CustomEvent('norletix://deep-link', { detail: " + JSONObject.quote(uri) + " }));\n        } catch (_) {}\n      })();\n      ");
          // Posting runs the script on the WebView's thread after the current work.
          webView.post(new EvaluateScriptRunnable(webView,script,0));
        }
      }
    }
  }

  @Override
  public final void onWebViewCreate(RustWebView webView) {
    Intrinsics.checkNotNullParameter(webView, "webView");
    // Turns off pinch zoom and its on-screen controls.
    webView.getSettings().setSupportZoom(false);
    webView.getSettings().setBuiltInZoomControls(false);
    webView.getSettings().setDisplayZoomControls(false);
    webView.addJavascriptInterface(new NorleTixAndroidBridge(this), "NorleTixAndroid");
  }

  /**
   * Emits the event through the framework's event plugin when its internals are present, and also
   * as a DOM CustomEvent. Each path has its own try, so one failing doesn't stop the other.
   * eventName goes between single quotes unescaped, so callers pass fixed names without quotes.
   */
  public final void dispatchWindowEvent(String eventName) {
    View view = this.getWindow().getDecorView();
    Intrinsics.checkNotNullExpressionValue(view, "getDecorView(...)");
    
    WebView webView = findWebView(view);
    // With no WebView yet, the event is dropped.
    if (webView == null) return;
    
    String script = StringsKt.trimIndent("\n      (function() {\n        try {\n          if (window.__TAURI_INTERNALS__ && typeof window.__TAURI_INTERNALS__.invoke === 'function') {\n            window.__TAURI_INTERNALS__.invoke('plugin:event|emit', { event: '" + eventName + "' });\n          }\n        } catch (_) {}\n        try {\n          window.dispatchEvent(new CustomEvent('" + eventName + "'));\n        } catch (_) {}\n      })();\n      ");
    webView.post(new EvaluateScriptRunnable(webView,script,1));
  }

  /**
   * Returns "OK" when the system installer has been queued, "PERMISSION_REQUIRED" when the user
   * must first allow unknown sources, or "ERROR:" plus a message.
   */
  public final String installApkFile(String filePath) {
    Intrinsics.checkNotNullParameter(filePath, "filePath");
    try {
      File apkFile = new File(filePath);
      if (!apkFile.exists()) {
        return "ERROR:Archivo APK no encontrado: " + filePath;
      }

      // From Android 8 each app needs its own unknown-sources permission. The path is parked and
      // the settings screen opened, and onResume retries once the permission is granted.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !this.getPackageManager().canRequestPackageInstalls()) {
        this.pendingApkPath = filePath;
        Uri packageUri = Uri.parse("package:" + this.getPackageName());
        Intent settingsIntent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", packageUri);
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.runOnUiThread(new StartActivityRunnable(this,settingsIntent,0));
        return "PERMISSION_REQUIRED";
      }

      this.pendingApkPath = null;
      File stagedFile = this.stageApkFile(apkFile);
      // The authority must match the app's declared FileProvider, and the file must lie under a
      // path it shares, which stageApkFile arranges.
      Uri fileUri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", stagedFile);
      Intent installIntent = new Intent("android.intent.action.VIEW");
      installIntent.setDataAndType(fileUri, "application/vnd.android.package-archive");
      // The read grant lets the installer open the content URI; NEW_TASK is set because the intent
      // may be started from outside an activity stack.
      installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
      this.runOnUiThread(new StartActivityRunnable(this,installIntent,1));
      return "OK";
    } catch (Exception err) {
      Log.e("NorleTixCatalog", "installApkFile failed for " + filePath, err);
      String errMsg = err.getMessage();
      return "ERROR:" + (errMsg != null ? errMsg : "apk_install_failed");
    }
  }

  // Files inside the app's known directories are used in place; anything else is
  // linked or copied into the cache's "apk_installer" folder so the FileProvider can serve it.
  public final File stageApkFile(File sourceApk) throws IOException, IllegalAccessException, InvocationTargetException {
    // Canonical paths resolve symlinks and ".." before the prefix checks; if that fails, the
    // absolute path is used.
    File canonicalSource;
    try {
      canonicalSource = sourceApk.getCanonicalFile();
    } catch (Exception e) {
      canonicalSource = sourceApk.getAbsoluteFile();
    }

    // listOfNotNull drops directories that come back null, such as external dirs when no external
    // storage is mounted.
    List<File> allowedDirs = CollectionsKt.listOfNotNull(new File[]{
        this.getFilesDir(),
        this.getCacheDir(),
        this.getExternalCacheDir(),
        Environment.getExternalStorageDirectory(),
        this.getExternalFilesDir(null)});

    ArrayList<File> canonicalAllowed = new ArrayList<File>(allowedDirs.size());
    for (File dir : allowedDirs) {
      File canonicalDir;
      try {
        canonicalDir = dir.getCanonicalFile();
      } catch (Exception e2) {
        canonicalDir = dir.getAbsoluteFile();
      }
      canonicalAllowed.add(canonicalDir);
    }

    if (!canonicalAllowed.isEmpty()) {
      for (File allowedDir : canonicalAllowed) {
        String sourcePath = canonicalSource.getPath();
        String allowedPath = allowedDir.getPath();
        if (sourcePath.equals(allowedPath)) {
          return canonicalSource;
        }
        String sourcePathStr = canonicalSource.getPath();
        Intrinsics.checkNotNullExpressionValue(sourcePathStr, "getPath(...)");
        // The separator is appended so /data/files2/a.apk does not count as inside /data/files.
        if (sourcePathStr.startsWith(allowedDir.getPath() + File.separator)) {
          return canonicalSource;
        }
      }
    }

    File stagingDir = new File(this.getCacheDir(), "apk_installer");
    if (!stagingDir.exists()) {
      stagingDir.mkdirs();
    }

    // Deletes every entry except one with the same name as the source, so at most the current APK
    // stays in the folder.
    File[] existingFiles = stagingDir.listFiles();
    if (existingFiles != null) {
      for (File file : existingFiles) {
        if (!file.getName().equals(sourceApk.getName())) {
          FilesKt.deleteRecursively(file);
        }
      }
    }

    File stagedFile = new File(stagingDir, sourceApk.getName());
    // Reuses the staged file only when its size matches and it is not older than the source. For
    // example, equal length with a staged time later than or equal to the source's means no new
    // copy.
    if (!stagedFile.exists() || stagedFile.length() != sourceApk.length() || stagedFile.lastModified() < sourceApk.lastModified()) {
      if (stagedFile.exists()) {
        stagedFile.delete();
      }
      try {
        // A hard link avoids copying but fails across file systems. The copy fallback then copies
        // the source's modified time so the check above sees it as current next time.
        Os.link(sourceApk.getAbsolutePath(), stagedFile.getAbsolutePath());
      } catch (Throwable th) {
        FilesKt.copyTo(sourceApk, stagedFile, false, 8192);
        stagedFile.setLastModified(sourceApk.lastModified());
      }
    }
    return stagedFile;
  }

  /**
   * Any lookup failure, including an unknown package, gives null; flags 0 ask for basic info only.
   */
  public final PackageInfo getPackageInfoOrNull(String pkg) {
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        return this.getPackageManager().getPackageInfo(pkg, PackageManager.PackageInfoFlags.of(0));
      }
      return this.getPackageManager().getPackageInfo(pkg, 0);
    } catch (Exception ignored) {
      return null;
    }
  }

  /**
   * Depth-first search in child order that returns the first WebView. With 3 children the do-while
   * visits i = 0, 1, 2 and stops when 2 < 2 fails. A null child makes checkNotNull throw.
   */
  public static WebView findWebView(View view) {
    if (view instanceof WebView) {
      return (WebView)view;
    }
    if (view instanceof ViewGroup) {
      ViewGroup parent = (ViewGroup)view;
      int childCount = parent.getChildCount();
      if (childCount > 0) {
        int i = 0;
        do {
          View child = parent.getChildAt(i);
          Intrinsics.checkNotNull(child);

          WebView found = findWebView(child);
          if (found != null) {
            return found;
          }
        } while (i++ < childCount - 1);
      }
    }
    return null;
  }
}
