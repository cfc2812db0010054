/*
 * A started, unbound foreground service that shows one ongoing download notification, driven by
 * intent actions. Start acquires a partial wake lock and a high-performance Wi-Fi lock and enters
 * the foreground with an indeterminate notification; update rebuilds the notification with a
 * percentage, speed and queue count; stop releases the locks and removes the notification.
 * onCreate prepares the channel and both locks without holding them, and onDestroy releases them
 * again. The title and queue count live in fields, so an update that omits them reuses the last
 * values, and both start and update use notification ID 10001, so each update replaces the
 * foreground notification.
 */
package com.norletix.catalog;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.Icon;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import androidx.collection.ArraySet;
import androidx.core.app.ServiceCompat;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class DownloadForegroundService extends Service {
    public static final int DEFAULT_FLAGS;
    /**
     * Replaced by each start intent and by each update that carries a title.
     */
    public String notificationTitle = "Descargando juego";
    /**
     * Shown as a "+N" queue suffix; negative extras are stored as 0, so it never drops below 0.
     */
    public int queueCount;
    /**
     * Created in onCreate with reference counting off, so one release frees it however many
     * acquires ran; null when the power service is unavailable.
     */
    public PowerManager.WakeLock wakeLock;
    /**
     * Also not reference counted; null when the Wi-Fi service is unavailable or creating the lock
     * failed.
     */
    public WifiManager.WifiLock wifiLock;
    /**
     * Null when the notification service could not be obtained; channel creation and update
     * posting are then skipped.
     */
    public NotificationManager notificationManager;

    static {
        DEFAULT_FLAGS = 0;
    }

    /**
     * Picks the content text, then builds a low-priority, ongoing, alert-once notification with a
     * progress bar out of 100 that opens MainActivity. Text rules: indeterminate gives the
     * starting text; otherwise a non-blank speed gives, for example, "42% • 1.2 MB/s", no speed
     * with progress 42 gives "42%", and progress 0 or below gives the generic downloading text. A
     * queue size of 3 then appends " • +3 en cola".
     */
    public final Notification buildNotification(String title, int progress, String speedStr, boolean indeterminate, int queueSize) {
        String str;
        if (indeterminate) {
            str = "Iniciando descarga...";
        } else {
            if (speedStr == null || StringsKt.isBlank(speedStr)) {
                if (progress > 0) {
                    str = progress + "%";
                } else {
                    str = "Descargando...";
                }
            } else {
                str = progress + "% • " + speedStr;
            }
        }
        if (queueSize > 0) {
            str = str + " • +" + queueSize + " en cola";
        }
        Intent intent = new Intent(this, MainActivity.class);
        // SINGLE_TOP with CLEAR_TOP brings an existing MainActivity to the front instead of
        // stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every build reuse one PendingIntent and
        // refresh its intent; IMMUTABLE keeps the receiver from changing it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ArrayList arrayList = new ArrayList();
        ArrayList persons = new ArrayList();
        ArrayList invisibleActions = new ArrayList();
        // A bare Notification used only as a holder of default field values, which are copied into
        // the builder below.
        Notification notificationBuilder = new Notification();
        notificationBuilder.when = System.currentTimeMillis();
        notificationBuilder.audioStreamType = Notification.STREAM_DEFAULT;
        ArrayList arrayList2 = new ArrayList();
        // Title and text are capped at 5120 characters; a 6000-character title keeps only its
        // first 5120.
        CharSequence charSequence2 = title.length() > 5120 ? title.subSequence(0, 5120) : title;
        CharSequence charSequence3 = str;
        if (charSequence3 != null && str.length() > 5120) {
            charSequence3 = str.subSequence(0, 5120);
        }
        notificationBuilder.icon = R.mipmap.ic_notification;
        // Ongoing keeps the user from swiping it away, and only-alert-once keeps frequent progress
        // updates from sounding again after the first.
        notificationBuilder.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE;
        if (indeterminate) {
            // An indeterminate bar ignores the value, so it is set to 0.
            progress = 0;
        }
        Bundle bundle = new Bundle();
        Notification.Builder builderBuilder;
        // API 26 and later need a channel ID, and it must match the channel created in onCreate or
        // the notification is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builderBuilder = new Notification.Builder(this, "norletix_downloads");
        } else {
            builderBuilder = new Notification.Builder(this);
        }
        int i = notificationBuilder.flags;
        // The bar's maximum of 100 matches the upper clamp applied to progress in the update
        // action.
        builderBuilder.setWhen(notificationBuilder.when)
            .setSmallIcon(notificationBuilder.icon, notificationBuilder.iconLevel)
            .setContent(notificationBuilder.contentView)
            .setTicker(notificationBuilder.tickerText, null)
            .setVibrate(notificationBuilder.vibrate)
            .setLights(notificationBuilder.ledARGB, notificationBuilder.ledOnMS, notificationBuilder.ledOffMS)
            .setOngoing((i & Notification.FLAG_ONGOING_EVENT) != 0).setOnlyAlertOnce((i & Notification.FLAG_ONLY_ALERT_ONCE) != 0).setAutoCancel((i & Notification.FLAG_AUTO_CANCEL) != 0).setDefaults(notificationBuilder.defaults).setContentTitle(charSequence2).setContentText(charSequence3)
            .setContentInfo(null).setContentIntent(pendingIntent).setDeleteIntent(notificationBuilder.deleteIntent).setFullScreenIntent(null, (i & Notification.FLAG_HIGH_PRIORITY) != 0).setNumber(0).setProgress(100, progress, indeterminate);
        builderBuilder.setLargeIcon((Icon) null);
        // Low priority mirrors the low-importance channel on releases older than API 26, which
        // have no channels.
        builderBuilder.setSubText(null).setUsesChronometer(false).setPriority(Notification.PRIORITY_LOW);
        Iterator iterator = arrayList.iterator();
        if (iterator.hasNext()) {
            iterator.next().getClass();
            throw new ClassCastException();
        }
        // Shows the build time, taken from System.currentTimeMillis above, so each update shows a
        // fresh time.
        builderBuilder.setShowWhen(true);
        builderBuilder.setLocalOnly(false);
        builderBuilder.setGroup(null);
        builderBuilder.setSortKey(null);
        builderBuilder.setGroupSummary(false);
        builderBuilder.setCategory(null);
        builderBuilder.setColor(0);
        builderBuilder.setVisibility(0);
        builderBuilder.setPublicVersion(null);
        builderBuilder.setSound(notificationBuilder.sound, notificationBuilder.audioAttributes);
        int i6 = Build.VERSION.SDK_INT;
        if (i6 < Build.VERSION_CODES.P) {
            int size = persons.size();
            ArrayList arrayList3 = new ArrayList(size);
            Iterator it2 = persons.iterator();
            if (it2.hasNext()) {
                it2.next().getClass();
                throw new ClassCastException();
            }
            ArraySet<Object> arraySet = new ArraySet<>(arrayList3.size() + arrayList2.size());
            arraySet.addAll(arrayList3);
            arraySet.addAll(arrayList2);
            arrayList2 = new ArrayList(arraySet);
        }
        if (!arrayList2.isEmpty()) {
            for (Object string2 : arrayList2) {
                builderBuilder.addPerson((String) string2);
            }
        }
        Bundle extras;
        if (!invisibleActions.isEmpty()) {
            extras = new Bundle();
            Bundle bundle2 = extras.getBundle("android.car.EXTENSIONS");
            bundle2 = bundle2 == null ? new Bundle() : bundle2;
            Bundle bundle3 = new Bundle(bundle2);
            Bundle bundle4 = new Bundle();
            if (invisibleActions.size() > 0) {
                Integer.toString(0);
                if (invisibleActions.get(0) == null) {
                    new Bundle();
                    throw null;
                }
                throw new ClassCastException();
            }
            bundle2.putBundle("invisible_actions", bundle4);
            bundle3.putBundle("invisible_actions", bundle4);
            extras.putBundle("android.car.EXTENSIONS", bundle2);
            bundle.putBundle("android.car.EXTENSIONS", bundle3);
        } else {
            extras = null;
        }
        builderBuilder.setExtras(extras);
        builderBuilder.setRemoteInputHistory((CharSequence[]) null);
        // The channel ID is a non-empty constant, so the inner branch always runs on API 26 and
        // later, clearing sound, lights and vibration because the channel governs them there.
        if (i6 >= Build.VERSION_CODES.O) {
            builderBuilder.setBadgeIconType(0);
            builderBuilder.setSettingsText(null);
            builderBuilder.setShortcutId(null);
            builderBuilder.setTimeoutAfter(0L);
            builderBuilder.setGroupAlertBehavior(0);
            if (!TextUtils.isEmpty("norletix_downloads")) {
                builderBuilder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
            }
        }
        if (i6 >= Build.VERSION_CODES.P) {
            Iterator it5 = persons.iterator();
            if (it5.hasNext()) {
                it5.next().getClass();
                throw new ClassCastException();
            }
        }
        // API 29 and later: lets the system suggest actions and attaches no bubble.
        if (i6 >= Build.VERSION_CODES.Q) {
            builderBuilder.setAllowSystemGeneratedContextualActions(true);
            builderBuilder.setBubbleMetadata(null);
        }
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = builderBuilder.build();
        } else {
            notification = builderBuilder.build();
        }
        Intrinsics.checkNotNullExpressionValue(notification, "build(...)");
        return notification;
    }

    /**
     * Releases each lock only while it is held, in separate try blocks so a failure on the wake
     * lock still lets the Wi-Fi lock be released; exceptions are swallowed. A second call does
     * nothing, since isHeld is then false.
     */
    public final void releaseWakeLocks() {
        try {
            PowerManager.WakeLock wakeLocks = this.wakeLock;
            if (wakeLocks != null && wakeLocks.isHeld()) {
                PowerManager.WakeLock wakeLocks2 = this.wakeLock;
                if (wakeLocks2 != null) {
                    wakeLocks2.release();
                }
            }
        } catch (Exception e) {
        }
        try {
            WifiManager.WifiLock wifiLocks = this.wifiLock;
            if (wifiLocks != null && wifiLocks.isHeld()) {
                WifiManager.WifiLock wifiLocks2 = this.wifiLock;
                if (wifiLocks2 != null) {
                    wifiLocks2.release();
                }
            }
        } catch (Exception e2) {
        }
    }

    @Override // android.app.Service
    public final IBinder onBind(Intent intent) {
        // Started-only service: returning null refuses all binds.
        return null;
    }

    @Override // android.app.Service
    public final void onCreate() {
        super.onCreate();
        WifiManager.WifiLock createdWifiLock = null;
        Object notificationService = this.getSystemService("notification");
        // The instanceof check yields null instead of throwing when the service is missing.
        this.notificationManager = notificationService instanceof NotificationManager ? (NotificationManager) notificationService : null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance shows the notification without sound or a heads-up popup.
            NotificationChannel channel = new NotificationChannel("norletix_downloads", "Descargas", NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = this.notificationManager;
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        Object powerService = this.getSystemService("power");
        PowerManager powerManager = powerService instanceof PowerManager ? (PowerManager) powerService : null;
        PowerManager.WakeLock newWakeLock;
        // A partial wake lock keeps the CPU running while the screen is off.
        if (powerManager != null && (newWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NorleTixCatalog:DownloadWakeLock")) != null) {
            newWakeLock.setReferenceCounted(false);
        } else {
            newWakeLock = null;
        }
        this.wakeLock = newWakeLock;
        try {
            // Taken from the application context, since a WifiManager obtained from a service
            // context can leak that context on older platform versions.
            Object wifiService = this.getApplicationContext().getSystemService("wifi");
            WifiManager wifiManager = wifiService instanceof WifiManager ? (WifiManager) wifiService : null;
            if (wifiManager != null) {
                // High-performance mode asks the radio to keep full throughput rather than
                // power-saving.
                WifiManager.WifiLock wifiLocks = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "NorleTixCatalog:DownloadWifiLock");
                if (wifiLocks != null) {
                    wifiLocks.setReferenceCounted(false);
                    createdWifiLock = wifiLocks;
                }
            }
            // Stays null if anything above fails, because the catch leaves wifiLock unset.
            this.wifiLock = createdWifiLock;
        } catch (Exception e2) {
        }
    }

    @Override // android.app.Service
    public final void onDestroy() {
        // Releases the locks even when the system destroys the service without a stop action.
        releaseWakeLocks();
        super.onDestroy();
    }

    @Override // android.app.Service
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown action changes nothing and just returns.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                // Each action is accepted under a short name and a package-qualified name.
                switch (action) {
                    case "ACTION_START":
                    case "com.norletix.catalog.action.START_DOWNLOAD_SERVICE":
                        try {
                            PowerManager.WakeLock wakeLocks = this.wakeLock;
                            if (wakeLocks == null || !wakeLocks.isHeld()) {
                                PowerManager.WakeLock wakeLocks2 = this.wakeLock;
                                if (wakeLocks2 != null) {
                                    // 43,200,000 ms is 12 hours, so the wake lock drops by itself
                                    // after that even if stop never arrives.
                                    wakeLocks2.acquire(43200000L);
                                }
                            }
                        } catch (Exception e) {
                        }
                        try {
                            WifiManager.WifiLock wifiLocks = this.wifiLock;
                            if (wifiLocks == null || !wifiLocks.isHeld()) {
                                WifiManager.WifiLock wifiLocks2 = this.wifiLock;
                                if (wifiLocks2 != null) {
                                    // No timeout here: the Wi-Fi lock stays held until
                                    // releaseWakeLocks runs.
                                    wifiLocks2.acquire();
                                }
                            }
                        } catch (Exception e2) {
                        }
                        String stringExtra = intent.getStringExtra("title");
                        if (stringExtra == null) {
                            stringExtra = "Descargando juego";
                        }
                        this.notificationTitle = stringExtra;
                        int intExtra = intent.getIntExtra("queue_count", 0);
                        // A negative queue_count, for example -2, is stored as 0.
                        this.queueCount = intExtra >= 0 ? intExtra : 0;
                        // Progress 0 with an indeterminate bar, so the text is the starting
                        // message plus any queue suffix.
                        Notification notificationBuild = buildNotification(stringExtra, 0, null, true, this.queueCount);
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                // From API 29 the foreground type is passed explicitly as data
                                // sync.
                                ServiceCompat.startForeground(this, 10001, notificationBuild, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
                            } else {
                                this.startForeground(10001, notificationBuild);
                            }
                        } catch (Exception e3) {
                        }
                        // START_NOT_STICKY: if the process is killed, the system does not recreate
                        // the service until a new start intent arrives.
                        return START_NOT_STICKY;
                    case "ACTION_UPDATE":
                    case "com.norletix.catalog.action.UPDATE_DOWNLOAD_SERVICE":
                        String stringExtra2 = intent.getStringExtra("title");
                        if (stringExtra2 == null) {
                            // A missing title keeps the last one, so updates may send only
                            // progress.
                            stringExtra2 = this.notificationTitle;
                        }
                        Intrinsics.checkNotNull(stringExtra2);
                        this.notificationTitle = stringExtra2;
                        // Clamped from above only: 150 becomes 100, while -5 stays -5 and, when no
                        // speed is given, shows the generic downloading text because it is not
                        // above 0.
                        int iClamp = RangesKt.coerceAtMost(intent.getIntExtra("progress_percent", 0), 100);
                        String stringExtra3 = intent.getStringExtra("speed_str");
                        // The count changes only when the extra is present, so updates that omit
                        // it keep the last value.
                        if (intent.hasExtra("queue_count")) {
                            int intExtra2 = intent.getIntExtra("queue_count", this.queueCount);
                            this.queueCount = intExtra2 >= 0 ? intExtra2 : 0;
                        }
                        Notification notificationBuild2 = buildNotification(stringExtra2, iClamp, stringExtra3, false, this.queueCount);
                        NotificationManager notificationManager = this.notificationManager;
                        if (notificationManager != null) {
                            // Same ID as startForeground, so this replaces the foreground
                            // notification instead of adding a second one.
                            notificationManager.notify(10001, notificationBuild2);
                        }
                        return START_NOT_STICKY;
                    case "ACTION_STOP":
                    case "com.norletix.catalog.action.STOP_DOWNLOAD_SERVICE":
                        releaseWakeLocks();
                        // STOP_FOREGROUND_REMOVE also removes the notification; stopSelf then
                        // leads to onDestroy, whose second release finds nothing held.
                        stopForeground(STOP_FOREGROUND_REMOVE);
                        stopSelf();
                        return START_NOT_STICKY;
                }
            }
        }
        return START_NOT_STICKY;
    }

    public static final class Companion {
    }
}
