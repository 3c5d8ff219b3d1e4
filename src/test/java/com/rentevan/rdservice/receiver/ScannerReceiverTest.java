package com.rentevan.rdservice.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.rentevan.mfs100.mfs100api;
import com.rentevan.rdservice.HostDevices;
import com.rentevan.rdservice.DialogActivity;
import com.rentevan.rdservice.model.other.ScannerInfo;
import com.rentevan.rdservice.sslservice.SecureService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import app.core.DeviceInfoManager;
import app.database.DatabaseHelper;

/**
 * The USB path as the system drives it: the test plays the system (attach and detach broadcasts,
 * and the answer to the app's permission request through the PendingIntent the app gave).
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
    private final UsbDevice scanner = HostDevices.SCANNER;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(DeviceInfoManager.requiredPermissions);
        // The debounce clocks are static and outlive a test; the clock restarts with each test.
        ScannerReceiver.lastAttachTime = ScannerReceiver.lastPermissionTime = ScannerReceiver.lastDetachTime = 0;
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
    }

    private void passRootCheck() {
        app.getSharedPreferences("ManagementClient", Context.MODE_PRIVATE).edit().putInt("DeviceRootedStatus", 0).commit();
    }

    private void attach() {
        HostDevices.attachScanner(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void grant() throws Exception {
        assertTrue(HostDevices.allowPermission(app));
    }

    private boolean sent(String action) {
        for (Intent intent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until action has been broadcast, for at most 10 s (workers sleep 1.5 s). */
    private boolean awaitBroadcast(String action) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (sent(action)) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The serial the stand-in scanner reports to this handset's Init (asked before the app's Init). */
    private String scannerSerial() {
        byte[] serial = new byte[10];
        mfs100api.setDid(new DeviceInfoManager(app).getDeviceId());
        mfs100api.UnInit(mfs100api.Init(0, null, serial, new byte[257], new byte[21], new int[1]));
        return new String(serial, StandardCharsets.US_ASCII).replaceAll("\\W", "");
    }

    @Test
    public void attachSavesTheScannerAndDetachResetsIt() throws Exception {
        String serial = scannerSerial();
        passRootCheck();
        attach();
        grant();
        assertTrue(awaitBroadcast("com.rentevan.DEVICE_CONNECTED"));
        ScannerInfo saved = new DatabaseHelper(app).getInitScannerInfo();
        assertNotNull(saved);
        assertEquals(serial, saved.serialNo);
        assertEquals("L-1", saved.level);
        assertEquals(ScannerReceiver.deviceHandle, saved.handle);
        assertEquals(0, mfs100api.isDeviceConnected(saved.fd));
        // The day's error log starts with the handset header followed by the first entry.
        File[] logs = new File(app.getExternalFilesDir(null), "Android/data/" + app.getPackageName() + "/Error_Logs").listFiles();
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.startsWith("Make:") && log.split("\n\n")[1].contains(" == ACTION_USB_DEVICE_ATTACHED\n"));

        shadowOf(usbManager).removeUsbDevice(scanner);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, scanner));
        assertTrue(awaitBroadcast("com.rentevan.DEVICE_DISCONNECTED"));
        assertNull(new DatabaseHelper(app).getInitScannerInfo());
        assertTrue(mfs100api.isDeviceConnected(saved.fd) != 0);
    }

    @Test
    public void rootStatusNotPassedStopsTheSearch() throws Exception {
        attach();
        assertFalse(HostDevices.allowPermission(app));
        assertEquals(SecureService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void missingPermissionsOpenThePromptInstead() throws Exception {
        shadowOf(app).denyPermissions(DeviceInfoManager.requiredPermissions);
        passRootCheck();
        attach();
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), prompt.getComponent().getClassName());
        assertFalse(HostDevices.allowPermission(app));
    }
}
