/*
 * Runs BootBroadcastReceiver directly with a boot intent under Robolectric, after setting the
 * "background" preference, and checks the ongoing notification, the oldBoot flag and the start of
 * MyService. Two tests then start MyService with the intent the receiver saved, against the scan
 * server of ScanServerTestBase, which flags two of the three installed apps. One waits for the
 * scan to end and expects the "found 2" notification and a self-stop. The other opens MainActivity
 * while the service is listed as running, and expects the scan cancelled and the service stopped.
 */
package com.fenmelin.booster.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.fenmelin.booster.antivirus.service.BootBroadcastReceiver;
import com.fenmelin.booster.antivirus.service.MyService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BootTest extends ScanServerTestBase {
    private NotificationManager notifications;

    @Before
    public void setUp() {
        // oldBoot is static, so it outlives each test in the same process; resetting it keeps one
        // test's boot from leaking into the next.
        BootBroadcastReceiver.oldBoot = false;
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void boot(boolean background) {
        // commit writes at once, so the receiver sees the value when onReceive reads it on the
        // next line.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("background", background).commit();
        new BootBroadcastReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
    }

    private String notificationText() {
        // Reads the text extra of the notification with id 0, the one both the receiver and
        // MyService are expected to update.
        return shadowOf(notifications).getNotification(0).extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void bootWithBackgroundOnNotifiesAndStartsTheService() {
        boot(true);
        assertEquals(context.getString(R.string.notification_text_run), notificationText());
        assertTrue(BootBroadcastReceiver.oldBoot);
        assertEquals(MyService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void bootWithBackgroundOffDoesNothing() {
        boot(false);
        assertEquals(0, shadowOf(notifications).size());
        assertFalse(BootBroadcastReceiver.oldBoot);
        assertNull(shadowOf(context).getNextStartedService());
    }

    @Test
    public void backgroundScanSaysHowManyAppsAreFlagged() throws Exception {
        boot(true);
        // startCommand(0, 1) runs onStartCommand with flags 0 and start id 1, which builds and
        // executes the scanner.
        ServiceController<MyService> service = Robolectric.buildService(MyService.class, BootBroadcastReceiver.serviceIntent).create().startCommand(0, 1);
        // AsyncTask sets FINISHED only after onPostExecute or onCancelled has run, so the
        // notification and stopSelf are done when the wait ends.
        waitUntil(() -> MyService.scanner.getStatus() == AsyncTask.Status.FINISHED);
        // Two of the three installed apps are in the server's flagged list, so the count passed to
        // the text is 2.
        assertEquals(context.getString(R.string.notification_text_found, 2), notificationText());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void openingTheAppCancelsTheBackgroundScan() throws Exception {
        boot(true);
        Robolectric.buildService(MyService.class, BootBroadcastReceiver.serviceIntent).create().startCommand(0, 1);
        // Lists MyService among the running services so that MainActivity, as these asserts
        // expect, finds it and stops it.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context, MyService.class);
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setServices(Collections.singletonList(running));

        Robolectric.setupActivity(MainActivity.class);
        // setupActivity runs create, start and resume, and by then the scanner must be cancelled
        // and the service stopped with the very intent the receiver kept.
        assertTrue(MyService.scanner.isCancelled());
        assertEquals(BootBroadcastReceiver.serviceIntent, shadowOf(context).getNextStoppedService());
        waitUntil(() -> MyService.scanner.getStatus() == AsyncTask.Status.FINISHED);
        // A cancelled task skips onPostExecute, so the notification still holds the run text put
        // up at boot.
        assertEquals(context.getString(R.string.notification_text_run), notificationText());
    }
}
