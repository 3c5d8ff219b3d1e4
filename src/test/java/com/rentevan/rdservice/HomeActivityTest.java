package com.rentevan.rdservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import com.rentevan.rdservice.model.other.ScannerInfo;
import com.rentevan.rdservice.receiver.ScannerReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;

import app.core.DeviceInfoManager;
import app.database.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostDevices.ShadowScannerConnection.class)
public class HomeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void passRootGate() {
        shadowOf(app).grantPermissions(DeviceInfoManager.requiredPermissions);
        app.getSharedPreferences("ManagementClient", Context.MODE_PRIVATE).edit()
                .putInt("DeviceRootedStatus", 0).commit();
    }

    /** Plugs the stand-in scanner in and lets the app use it, as the system and the user do. */
    private ScannerInfo attachScanner() throws Exception {
        ScannerReceiver.lastAttachTime = ScannerReceiver.lastPermissionTime = ScannerReceiver.lastDetachTime = 0;
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        HostDevices.attachScanner(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(HostDevices.allowPermission(app));
        // ScannerReceiver initialises the scanner on a worker, stores it and broadcasts DEVICE_CONNECTED.
        for (int i = 0; i < 500 && !connected(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return new DatabaseHelper(app).getInitScannerInfo();
    }

    private boolean connected() {
        for (Intent intent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
            if ("com.rentevan.DEVICE_CONNECTED".equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    private static String text(HomeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsAttachedScannerAndTestCaptureQuality() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ScannerInfo info = attachScanner();

        assertEquals("Stand-in", text(activity, R.id.tvMake));
        assertEquals("MFS100", text(activity, R.id.tvModel));
        assertEquals(info.serialNo, text(activity, R.id.tvSerialNo));
        assertTrue(info.serialNo.length() > 0);
        assertEquals(activity.getString(R.string.device_status_3), text(activity, R.id.tvDeviceStatus));

        // The capture keys of the scanner's device config (nothing in the app writes them yet).
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("rdservice.db").getPath(), null, 0)) {
            ContentValues row = new ContentValues();
            row.put("scannerId", info.id);
            row.put("env", "P");
            row.put("keyBytes", "model-key");
            row.put("hmacBytes", "hmac-key");
            db.insert("DeviceConfig", null, row);
        }

        activity.findViewById(R.id.btnCapture).performClick();
        String status = "";
        for (int i = 0; i < 200 && !status.startsWith("Capture"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            status = text(activity, R.id.tvStatus);
        }
        assertEquals("Capture Success. Quality: 60", status);
    }

    @Test
    public void showsDisconnectedWithoutScanner() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();

        assertEquals(activity.getString(R.string.device_status_0), text(activity, R.id.tvDeviceStatus));
        assertEquals("", text(activity, R.id.tvSerialNo));
    }

    @Test
    public void menuOpensSettings() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();

        activity.findViewById(R.id.imgMenu).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
    }
}
