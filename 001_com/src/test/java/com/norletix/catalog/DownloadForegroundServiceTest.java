/*
 * Tests the download notification by replaying bridge-built intents into the service. Robolectric
 * only records started services, so each intent is taken with getNextStartedService and delivered
 * through a ServiceController. The first test runs start, update and stop in that order on one
 * service instance. It checks the notification id, channel and text, and that the wake lock is
 * held from start until stop. The second test builds its intents directly to show that an update
 * keeps the title and queue count it was not given.
 */
package com.norletix.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

/** Downloads: the bridge drives the foreground service through its three actions. */
@RunWith(RobolectricTestRunner.class)
public class DownloadForegroundServiceTest {
    @Test
    public void bridgeStartsUpdatesAndStopsTheDownloadNotification() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.NorleTixAndroidBridge bridge = new MainActivity.NorleTixAndroidBridge(activity);
        // A blank title and a negative queue count are still accepted, and the start intent then
        // carries the default title.
        assertEquals("OK", bridge.startDownloadForeground(" ", -3));
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("ACTION_START", start.getAction());
        assertEquals("Descargando juego", start.getStringExtra("title"));

        ServiceController<DownloadForegroundService> controller = Robolectric.buildService(DownloadForegroundService.class, start).create();
        DownloadForegroundService service = controller.get();
        controller.startCommand(0, 1);
        assertEquals(10001, shadowOf(service).getLastForegroundNotificationId());
        Notification started = shadowOf(service).getLastForegroundNotification();
        assertEquals("norletix_downloads", started.getChannelId());
        assertEquals(R.mipmap.ic_notification, started.getSmallIcon().getResId());
        assertEquals("Iniciando descarga...", started.extras.getString(Notification.EXTRA_TEXT));
        // The lock is captured now so that the stop step can check this same lock is released.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        // Progress 150 shows as 100%, and the speed and the queue count 3 are joined into the text
        // with bullets.
        bridge.updateDownloadForeground("Halo", 150, "2 MB/s", 3);
        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // withIntent reuses the same controller, so the update reaches the service that is already
        // in the foreground.
        controller.withIntent(update).startCommand(0, 2);
        NotificationManager manager = service.getSystemService(NotificationManager.class);
        Notification progress = shadowOf(manager).getNotification(10001);
        assertEquals("Halo", progress.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("100% • 2 MB/s • +3 en cola", progress.extras.getString(Notification.EXTRA_TEXT));

        bridge.stopDownloadForeground();
        controller.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 3);
        assertFalse(wakeLock.isHeld());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void updateKeepsTheTitleAndQueueItWasNotGiven() {
        // This start action differs from the bridge's ACTION_START, and the service still posts
        // notification 10001.
        ServiceController<DownloadForegroundService> controller = Robolectric.buildService(DownloadForegroundService.class,
            new Intent("com.norletix.catalog.action.START_DOWNLOAD_SERVICE").putExtra("title", "Doom").putExtra("queue_count", 2)).create().startCommand(0, 1);
        controller.withIntent(new Intent("ACTION_UPDATE").putExtra("progress_percent", 40)).startCommand(0, 2);
        Notification n = shadowOf(controller.get().getSystemService(NotificationManager.class)).getNotification(10001);
        assertEquals("Doom", n.extras.getString(Notification.EXTRA_TITLE));
        // No speed was given, so the text holds only the percent and the queue count kept from
        // start.
        assertEquals("40% • +2 en cola", n.extras.getString(Notification.EXTRA_TEXT));
    }
}
