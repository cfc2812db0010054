package com.norletix.catalog;

import A1.k_2;

import D1.e_2;

import K.A0_2;
import K.B0_2;
import K.D0_2;
import K.I_2;

import a.E_2;
import a.F;
import a.o_2;
import a.p_2;
import a.q_2;
import a.r_2;
import a.s_2;
import a.t_2;
import a.v_2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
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

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class MainActivity extends TauriActivity {
  public static final class Companion {}

  public static final int NO_FLAGS = 0;
  public volatile boolean notificationPermissionRequested = false;
  public volatile String pendingApkPath = null;
  public volatile boolean pendingFlag = false;
  public volatile String pendingDeepLink = null;

  public static final class NorleTixAndroidBridge {
    public final MainActivity activity;

    public NorleTixAndroidBridge(MainActivity activity) {
      e_2.e("activity", activity);
      this.activity = activity;
    }

    @JavascriptInterface
    public final String consumePendingDeepLink() {
      String link = activity.pendingDeepLink;
      activity.pendingDeepLink = null;
      return link != null ? link : "";
    }

    @JavascriptInterface
    public final boolean isPackageInstalled(String pkg) {
      e_2.e("pkg", pkg);
      String cleanPkg = K1.i.Q(pkg).toString();
      if (cleanPkg.length() == 0) return false;
      PackageInfo pi = activity.getPackageInfoOrNull(cleanPkg);
      if (pi == null) return false;
      // The runner package only counts as installed from version code 35 on
      if (cleanPkg.equals("com.norletix.wr")) {
        long code = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? pi.getLongVersionCode() : (long) pi.versionCode;
        return code >= 35;
      }
      return true;
    }

    @JavascriptInterface
    public final String launchWinRunner(String exePath, String workingDir, String engineType, String gameTitle) {
      e_2.e("exePath", exePath);
      e_2.e("workingDir", workingDir);
      e_2.e("engineType", engineType);
      e_2.e("gameTitle", gameTitle);

      String trimmedExe = K1.i.Q(exePath).toString();
      if (trimmedExe.length() == 0) return "ERROR:exe_path_empty";

      try {
        File exeFile = new File(trimmedExe);
        File parentFile = exeFile.getParentFile();
        String trimmedWd = K1.i.Q(workingDir).toString();
        boolean hasInternal = (parentFile != null && new File(parentFile, "_internal").isDirectory())
                                  || (trimmedWd.length() > 0 && new File(trimmedWd, "_internal").isDirectory());

        Intent launchIntent = new Intent();
        launchIntent.setClassName("com.norletix.wr", "com.caltania.norletix.HeadlessLaunchActivity");
        launchIntent.putExtra("exe_path", trimmedExe);
        launchIntent.putExtra("working_dir", trimmedWd);
        launchIntent.putExtra("engine_type", K1.i.Q(engineType).toString());
        launchIntent.putExtra("game_title", K1.i.Q(gameTitle).toString());

        if (hasInternal) {
          launchIntent.putExtra("override_lc_all", "en_US.UTF-8");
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
        Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION",
            Uri.parse("package:" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.runOnUiThread(new StartActivityTask(activity, intent, 2));
        return true;
      } catch (Exception e) {
        return false;
      }
    }

    @JavascriptInterface
    public final String startDownloadForeground(String title, int queueCount) {
      e_2.e("title", title);
      try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
          if (!activity.notificationPermissionRequested && activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0) {
            activity.notificationPermissionRequested = true;
            activity.runOnUiThread(new BridgeUiTask(this,0));
          }
        }
        
        String finalTitle = K1.i.J(title) ? "Descargando juego" : title;
        int safeQueueCount = Math.max(0, queueCount);
        
        Context context = activity;
        Intent serviceIntent = new Intent(context, DownloadForegroundService.class);
        serviceIntent.setAction("ACTION_START");
        serviceIntent.putExtra("title", finalTitle);
        serviceIntent.putExtra("queue_count", safeQueueCount);

        try {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            I.d_2.m(context, serviceIntent);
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
      e_2.e("title", title);
      e_2.e("speed", speed);
      try {
        String finalTitle = K1.i.J(title) ? "Descargando juego" : title;
        int pct = C0.f_2.h(progressPercent, 100);
        String finalSpeed = K1.i.J(speed) ? null : speed;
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
      e_2.e("mode", mode);
      activity.runOnUiThread(new B.o_2(2,this,mode));
    }

    @JavascriptInterface
    public final void setFullscreen(boolean enabled) {
      activity.runOnUiThread(new FullscreenTask(this,enabled));
    }

    @JavascriptInterface
    public final boolean moveToBackground() {
      activity.runOnUiThread(new BridgeUiTask(this,1));
      return true;
    }

    @JavascriptInterface
    public final String installApk(String filePath) {
      e_2.e("filePath", filePath);
      return activity.installApkFile(filePath);
    }

    @JavascriptInterface
    public final String installBundledRuntime(String assetPath) {
      e_2.e("assetPath", assetPath);
      String cleanPath = K1.i.Q(assetPath).toString();
      // Only plain relative asset paths are accepted
      if (cleanPath.length() == 0 || K1.i.F(cleanPath, "..") || K1.i.M(cleanPath, "/") || K1.i.F(cleanPath, "\\")) {
        return "ERROR:invalid_asset_path";
      }

      File tmpFile = new File(activity.getCacheDir(), "norletix-winrunner.apk.tmp");
      File apkFile = new File(activity.getCacheDir(), "norletix-winrunner.apk");
      try {
        try (InputStream input = activity.getAssets().open(cleanPath);
             FileOutputStream output = new FileOutputStream(tmpFile)) {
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

        if (apkFile.exists()) {
          apkFile.delete();
        }
        if (!tmpFile.renameTo(apkFile)) {
          k_2.F(tmpFile, apkFile);
          tmpFile.delete();
        }
        String absolutePath = apkFile.getAbsolutePath();
        e_2.d("getAbsolutePath(...)", absolutePath);
        return activity.installApkFile(absolutePath);
      } catch (Exception err) {
        tmpFile.delete();
        String msg = err.getMessage();
        return "ERROR:" + (msg != null ? msg : "bundled_runtime_missing");
      }
    }

    @JavascriptInterface
    public final String launchOrInstallApk(String filePath) {
      e_2.e("filePath", filePath);
      Context context = activity;
      File apkFile = new File(filePath);
      
      if (!apkFile.exists()) {
        return "ERROR:Archivo APK no encontrado: " + filePath;
      }

      String absPath = apkFile.getAbsolutePath();
      e_2.d("getAbsolutePath(...)", absPath);
      Intent intent = null;
      PackageInfo archiveInfo = null;
      
      try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
          archiveInfo = context.getPackageManager().getPackageArchiveInfo(absPath, L.d_2.b());
        } else {
          archiveInfo = context.getPackageManager().getPackageArchiveInfo(absPath, 0);
        }
      } catch (Exception ignored) {
      }

      String pkgName = (archiveInfo != null && archiveInfo.packageName != null)
                           ? K1.i.Q(archiveInfo.packageName).toString()
                           : null;
      if (pkgName == null) pkgName = "";

      PackageInfo pi = pkgName.length() > 0 ? activity.getPackageInfoOrNull(pkgName) : null;

      boolean isInstalled = pi != null;
      boolean isUpToDate = false;
      
      if (isInstalled && archiveInfo != null) {
        long targetCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? archiveInfo.getLongVersionCode() : (long) archiveInfo.versionCode;
        long installedCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? pi.getLongVersionCode() : (long) pi.versionCode;
        isUpToDate = installedCode >= targetCode;
      }

      // An installed copy at least as new as the archive is launched instead of reinstalled
      if (isUpToDate) {
        try {
          intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
          if (intent == null) {
            intent = context.getPackageManager().getLeanbackLaunchIntentForPackage(pkgName);
          }
          if (intent == null) {
            List<ResolveInfo> launchable;
            Intent query = new Intent("android.intent.action.MAIN").setPackage(pkgName);
            e_2.d("setPackage(...)", query);
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
              launchable = context.getPackageManager().queryIntentActivities(query, L.d_2.c());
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
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
          activity.runOnUiThread(new StartActivityTask(activity, intent, 3));
          return "LAUNCHED:" + pkgName;
        }
      }
      
      return activity.installApkFile(filePath);
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    F lightStyle = new F(0, 0, E_2.e);

    F darkStyle = new F(o_2.a, o_2.b, E_2.e);
    
    Window window = getWindow();
    View decorView = window.getDecorView();
    e_2.d("window.decorView", decorView);
    
    boolean lightMode = (Boolean) E_2.e.d(decorView.getResources());
    boolean darkMode = (Boolean) E_2.e.d(decorView.getResources());
    
    int sdkInt = Build.VERSION.SDK_INT;
    D0.o_2 edgeToEdge;
    if (sdkInt >= Build.VERSION_CODES.R) {
      edgeToEdge = new t_2();
    } else if (sdkInt >= Build.VERSION_CODES.Q) {
      edgeToEdge = new s_2();
    } else if (sdkInt >= 28) {
      edgeToEdge = new r_2();
    } else if (sdkInt >= Build.VERSION_CODES.O) {
      edgeToEdge = new q_2();
    } else {
      edgeToEdge = new p_2();
    }
    
    Window window1 = getWindow();
    e_2.d("window", window1);
    edgeToEdge.K(lightStyle, darkStyle, window1, decorView, lightMode, darkMode);
    
    Window window2 = getWindow();
    e_2.d("window", window2);
    edgeToEdge.a(window2);
    
    super.onCreate(savedInstanceState);

    int backgroundColor = Color.parseColor("#12141a");
    getWindow().getDecorView().setBackgroundColor(backgroundColor);

    Window win = getWindow();
    View decor = getWindow().getDecorView();
    p0.j_2 insetsSync = new p0.j_2(decor);
    D0.o_2 barsController;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      D0_2 controller = new D0_2(win.getInsetsController(), insetsSync);
      controller.f = win;
      barsController = controller;
    } else {
      barsController = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O 
                             ? new B0_2(win, insetsSync) 
                             : new A0_2(win, insetsSync);
    }
    
    barsController.H(false);
    barsController.G(false);

    View contentView = (View)this.findViewById(android.R.id.content);
    I_2.u(contentView, new P.d_2(this));
    this.i().a(this, new v_2(true) {
      @Override
      public final void a() {
        dispatchWindowEvent("norletix://android-back-button");
      }
    });
    
    this.handleIntent(this.getIntent());
    
    Thread initThread = new Thread(new T.t_2(6, this));
    initThread.setDaemon(true);
    initThread.start();
  }

  @Override
  public final void onNewIntent(Intent intent) {
    e_2.e("intent", intent);
    super.onNewIntent(intent);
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
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        canInstall = this.getPackageManager().canRequestPackageInstalls();
      } else {
        canInstall = true;
      }
      
      if (canInstall) {
        this.pendingApkPath = null;
        this.installApkFile(apkPath);
      }
    }
    this.dispatchWindowEvent("norletix://app-resumed");
  }

  public final void handleIntent(Intent intent) {
    String dataStr = null;
    if (e_2.a(intent != null ? intent.getAction() : null, "android.intent.action.VIEW")) {
      if (intent != null) {
        dataStr = intent.getDataString();
      }
      
      String trimmedUri;
      if (dataStr != null) {
        trimmedUri = K1.i.Q(dataStr).toString();
      } else {
        trimmedUri = null;
      }
      
      String uri = trimmedUri != null ? trimmedUri : "";
      if (K1.i.K(0, 0, 15, uri, "onlyhcatalog://", true)) {
        this.pendingDeepLink = uri;
        View view = this.getWindow().getDecorView();
        e_2.d("getDecorView(...)", view);
        
        WebView webView = findWebView(view);
        if (webView != null) {
          String script = K1.b_2.E("\n      (function() {\n        try {\n          window.dispatchEvent(new CustomEvent('norletix://deep-link', { detail: " + JSONObject.quote(uri) + " }));\n        } catch (_) {}\n      })();\n      ");
          webView.post(new EvaluateScriptTask(webView,script,0));
        }
      }
    }
  }

  @Override
  public final void u(RustWebView webView) {
    e_2.e("webView", webView);
    webView.getSettings().setSupportZoom(false);
    webView.getSettings().setBuiltInZoomControls(false);
    webView.getSettings().setDisplayZoomControls(false);
    webView.addJavascriptInterface(new NorleTixAndroidBridge(this), "NorleTixAndroid");
  }

  public final void dispatchWindowEvent(String eventName) {
    View view = this.getWindow().getDecorView();
    e_2.d("getDecorView(...)", view);
    
    WebView webView = findWebView(view);
    if (webView == null) return;
    
    String script = K1.b_2.E("\n      (function() {\n        try {\n          if (window.__TAURI_INTERNALS__ && typeof window.__TAURI_INTERNALS__.invoke === 'function') {\n            window.__TAURI_INTERNALS__.invoke('plugin:event|emit', { event: '" + eventName + "' });\n          }\n        } catch (_) {}\n        try {\n          window.dispatchEvent(new CustomEvent('" + eventName + "'));\n        } catch (_) {}\n      })();\n      ");
    webView.post(new EvaluateScriptTask(webView,script,1));
  }

  public final String installApkFile(String filePath) {
    e_2.e("filePath", filePath);
    try {
      File apkFile = new File(filePath);
      if (!apkFile.exists()) {
        return "ERROR:Archivo APK no encontrado: " + filePath;
      }

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !this.getPackageManager().canRequestPackageInstalls()) {
        this.pendingApkPath = filePath;
        Uri packageUri = Uri.parse("package:" + this.getPackageName());
        Intent settingsIntent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", packageUri);
        settingsIntent.addFlags(268435456);
        this.runOnUiThread(new StartActivityTask(this,settingsIntent,0));
        return "PERMISSION_REQUIRED";
      }

      this.pendingApkPath = null;
      File stagedFile = this.stageApkFile(apkFile);
      Uri fileUri = FileProvider.d(this, this.getPackageName() + ".fileprovider", stagedFile);
      Intent installIntent = new Intent("android.intent.action.VIEW");
      installIntent.setDataAndType(fileUri, "application/vnd.android.package-archive");
      installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
      this.runOnUiThread(new StartActivityTask(this,installIntent,1));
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
    File canonicalSource;
    try {
      canonicalSource = sourceApk.getCanonicalFile();
    } catch (Exception e) {
      canonicalSource = sourceApk.getAbsoluteFile();
    }

    ArrayList<File> allowedDirs = u1.f_2.J(new File[]{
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
        e_2.d("getPath(...)", sourcePathStr);
        if (K1.i.M(sourcePathStr, allowedDir.getPath() + File.separator)) {
          return canonicalSource;
        }
      }
    }

    File stagingDir = new File(this.getCacheDir(), "apk_installer");
    if (!stagingDir.exists()) {
      stagingDir.mkdirs();
    }

    File[] existingFiles = stagingDir.listFiles();
    if (existingFiles != null) {
      for (File file : existingFiles) {
        if (!file.getName().equals(sourceApk.getName())) {
          k_2.G(file);
        }
      }
    }

    File stagedFile = new File(stagingDir, sourceApk.getName());
    if (!stagedFile.exists() || stagedFile.length() != sourceApk.length() || stagedFile.lastModified() < sourceApk.lastModified()) {
      if (stagedFile.exists()) {
        stagedFile.delete();
      }
      try {
        Os.link(sourceApk.getAbsolutePath(), stagedFile.getAbsolutePath());
      } catch (Throwable th) {
        k_2.F(sourceApk, stagedFile);
        stagedFile.setLastModified(sourceApk.lastModified());
      }
    }
    return stagedFile;
  }

  public final PackageInfo getPackageInfoOrNull(String pkg) {
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        return this.getPackageManager().getPackageInfo(pkg, L.d_2.b());
      }
      return this.getPackageManager().getPackageInfo(pkg, 0);
    } catch (Exception ignored) {
      return null;
    }
  }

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
          e_2.b(child);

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
