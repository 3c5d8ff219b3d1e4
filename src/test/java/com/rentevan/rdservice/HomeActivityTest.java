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

import com.rentevan.mfs100.mfs100api;
import com.rentevan.rdservice.model.other.ScannerInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import app.core.DeviceInfoManager;
import app.database.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void passRootGate() {
        shadowOf(app).grantPermissions(DeviceInfoManager.requiredPermissions);
        app.getSharedPreferences("ManagementClient", Context.MODE_PRIVATE).edit()
                .putInt("DeviceRootedStatus", 0).commit();
    }

    /** Initialises the stand-in scanner on fd and stores it as ScannerReceiver does on attach. */
    private ScannerInfo attachScanner(int fd) {
        byte[] serial = new byte[10];
        long handle = mfs100api.Init(fd, new byte[0], serial, new byte[257], new byte[21], new int[1]);
        ScannerInfo info = new ScannerInfo();
        info.fd = fd;
        info.handle = handle;
        info.make = mfs100api.GetMake(fd);
        info.model = mfs100api.GetModel(fd);
        info.serialNo = new String(serial, StandardCharsets.US_ASCII).trim();
        info.level = "L0";
        new DatabaseHelper(app).saveScannerInfo(info);
        // Not the first launch, so the one-time table wipe does not remove the record.
        app.getSharedPreferences("MMCStoreValue", Context.MODE_PRIVATE).edit().putBoolean("IsEncryptDB", true).commit();
        return info;
    }

    private static String text(HomeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsAttachedScannerAndTestCaptureQuality() throws Exception {
        ScannerInfo info = attachScanner(7);
        // The capture keys of the scanner's device config (written by registration).
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("rdservice.db").getPath(), null, 0)) {
            ContentValues row = new ContentValues();
            row.put("scannerId", info.id);
            row.put("env", "P");
            row.put("keyBytes", "model-key");
            row.put("hmacBytes", "hmac-key");
            db.insert("DeviceConfig", null, row);
        }
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();

        assertEquals(info.make, text(activity, R.id.tvMake));
        assertEquals("MFS100", text(activity, R.id.tvModel));
        assertEquals(info.serialNo, text(activity, R.id.tvSerialNo));
        assertTrue(info.serialNo.length() > 0);
        assertEquals(activity.getString(R.string.device_status_3), text(activity, R.id.tvDeviceStatus));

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
