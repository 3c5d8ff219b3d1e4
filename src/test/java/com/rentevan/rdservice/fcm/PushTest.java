package com.rentevan.rdservice.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.rentevan.rdservice.model.sysconfig.res.DK;
import com.rentevan.rdservice.receiver.NotificationIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import app.core.DeviceInfoManager;
import app.database.DatabaseHelper;

/**
 * Push from its delivery: a data message broadcast to MyFCMReciever, a new token given to
 * MyFirebaseMessagingService, the ok action of the payload's notification, and a token made on the
 * handset through DeviceInfoManager.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** A data message as it reaches the receiver: the data entries as raw extras. */
    private static Intent dataMessage(String... keysAndValues) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtra("from", "sender");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        return intent;
    }

    private void deliver(Intent intent) {
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void dataMessageWritesTheListsAndPostsItsNotification() {
        deliver(dataMessage("message", "Scanner S2 is blocked",
                "isDeactive", "[\"S1\"]", "isBlock", "[\"S2\",\"S3\"]",
                "DeviceImei", "IMEI-1", "DeviceImeiblocked", "IMEI-2"));

        DeviceInfoManager info = new DeviceInfoManager(app);
        assertEquals(Arrays.asList("S1"), info.getDeactivatedList());
        assertEquals(Arrays.asList("S2", "S3"), info.getBlockedList());
        assertEquals("IMEI-1", info.getDeviceImei());
        assertEquals("IMEI-2", info.getDeviceImeiBlocked());

        assertEquals(1, shadowOf(notifications).size());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Scanner S2 is blocked", shadowOf(shown).getContentText());
        assertEquals(MyFirebaseMessagingService.MESSAGE_CHANNEL_ID, shown.getChannelId());
        assertEquals(2, shown.actions.length);
    }

    @Test
    public void dataMessageWritesOnlyTheKeysItCarries() {
        deliver(dataMessage("isBlock", "[\"S2\"]"));
        deliver(dataMessage("isDeactive", "[\"S1\"]"));

        DeviceInfoManager info = new DeviceInfoManager(app);
        assertEquals(Arrays.asList("S1"), info.getDeactivatedList());
        assertEquals(Arrays.asList("S2"), info.getBlockedList());
        assertEquals("", info.getDeviceImei());
        // Without a text nothing is shown.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void okActionCancelsTheNotification() {
        deliver(dataMessage("message", "Device deactivated", "isDeactive", "[\"S1\"]"));
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        Intent ok = shadowOf(shown.actions[0].actionIntent).getSavedIntent();
        assertEquals("ok", ok.getAction());

        NotificationIntentService service = Robolectric.buildService(NotificationIntentService.class, ok).create().get();
        service.onHandleIntent(ok);
        ShadowLooper.idleMainLooper();

        assertEquals(0, shadowOf(notifications).size());
        assertEquals(Arrays.asList("S1"), new DeviceInfoManager(app).getDeactivatedList());
    }

    @Test
    public void okActionWithoutPayloadLeavesTheNotification() {
        deliver(dataMessage("message", "Hello"));
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        Intent ok = new Intent(shadowOf(shown.actions[0].actionIntent).getSavedIntent());
        ok.removeExtra("FCM_PAYLOAD");

        NotificationIntentService service = Robolectric.buildService(NotificationIntentService.class, ok).create().get();
        service.onHandleIntent(ok);
        ShadowLooper.idleMainLooper();

        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void newTokenIsStoredWithFcmUpdate() {
        DatabaseHelper db = new DatabaseHelper(app);
        db.saveDeviceConfig(1, new DK(), "P");
        assertFalse(db.getDeviceConfig(1, "P").lastInitTime.isEmpty());

        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-1");

        DeviceInfoManager info = new DeviceInfoManager(app);
        assertEquals("1", info.getFcmUpdate());
        assertEquals("token-1", info.getFcmToken());
        // The configuration is fetched again on the next start.
        assertEquals("", db.getDeviceConfig(1, "P").lastInitTime);
    }

    @Test
    public void refreshFcmTokenStoresATokenMadeOnTheHandset() throws InterruptedException {
        DeviceInfoManager info = new DeviceInfoManager(app);
        assertEquals("", info.getFcmToken());
        info.refreshFcmToken();
        // The token is made and stored on Firebase's own thread.
        long end = System.nanoTime() + 5_000_000_000L;
        while (info.getFcmToken().isEmpty() && System.nanoTime() < end) {
            Thread.sleep(10);
        }
        assertFalse(info.getFcmToken().isEmpty());
    }
}
