package com.rentevan.rdservice;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.view.View;

import com.rentevan.mfs100.mfs100api;
import com.rentevan.rdservice.model.other.ScannerInfo;
import com.rentevan.rdservice.model.sysconfig.res.DK;
import com.rentevan.rdservice.model.sysconfig.res.SysConfig;
import com.rentevan.rdservice.model.sysconfig.res.UC;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.DeviceInfoManager;
import app.core.ScannerState;
import app.database.DatabaseHelper;

/**
 * INFO and CAPTURE as another app (startActivityForResult) and the local server (KEY_RECEIVER)
 * send them, with the handset already past the root gate, a registered stand-in scanner and its
 * configuration rows in the database.
 */
@RunWith(RobolectricTestRunner.class)
public class RDServiceActivityTest {
    private static final String INFO = "in.gov.uidai.rdservice.fp.INFO";
    private static final String CAPTURE = "in.gov.uidai.rdservice.fp.CAPTURE";
    private final Application app = RuntimeEnvironment.getApplication();
    private String serialNo;

    @Before
    public void registeredScanner() {
        shadowOf(app).grantPermissions(DeviceInfoManager.requiredPermissions);
        ScannerState.state = 1;
        DeviceInfoManager.errorCount = 0;
        app.getSharedPreferences("MMCStoreValue", Context.MODE_PRIVATE).edit().putBoolean("IsEncryptDB", true).commit();
        environment("S");
        int fd = 11;
        byte[] serial = new byte[10];
        ScannerInfo info = new ScannerInfo();
        info.handle = mfs100api.Init(fd, new byte[0], serial, new byte[257], new byte[21], new int[1]);
        info.fd = fd;
        info.serialNo = serialNo = new String(serial).trim();
        info.make = "MAKE";
        info.model = mfs100api.MODEL;
        info.level = "L0";
        info.dc = "DC-1";
        DatabaseHelper db = new DatabaseHelper(app);
        db.saveScannerInfo(info);
        SysConfig sys = new SysConfig();
        sys.dpId = "DP";
        sys.rdsId = "RDS";
        sys.mi = "MI";
        sys.rdAppVer = "1.0.8";
        db.saveSystemConfig(info.id, sys);
        db.saveUidConfig(new UC());
        DK dk = new DK();
        dk.status = "1";
        dk.aStatus = "1";
        dk.pub = "CERT";
        for (String env : new String[]{"S", "P"}) {
            db.saveDeviceConfig(info.id, dk, env);
        }
    }

    private void environment(String env) {
        app.getSharedPreferences("ManagementClient", Context.MODE_PRIVATE).edit()
                .putInt("DeviceRootedStatus", 0).putString("Environment", env).commit();
    }

    private RDServiceActivity start(Intent intent) {
        RDServiceActivity activity = Robolectric.buildActivity(RDServiceActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Intent reply(Intent request) {
        Intent result = shadowOf(start(request)).getResultIntent();
        assertNotNull("no reply", result);
        return result;
    }

    private static Intent capture(String pidOptions) {
        return new Intent(CAPTURE).putExtra("PID_OPTIONS", pidOptions);
    }

    private static String errCode(String pidData) {
        Matcher m = Pattern.compile("<Resp [^>]*errCode=\"(-?\\d+)\"").matcher(pidData);
        assertTrue(pidData, m.find());
        return m.group(1);
    }

    private static String opts(String attributes) {
        return "<PidOptions ver=\"1.0\"><Opts " + attributes + "/></PidOptions>";
    }

    @Test
    public void infoReportsTheRegisteredScannerReady() {
        Intent result = reply(new Intent(INFO));
        String deviceInfo = result.getStringExtra("DEVICE_INFO");
        assertTrue(deviceInfo, deviceInfo.startsWith("<DeviceInfo") && deviceInfo.contains("dpId=\"DP\"")
                && deviceInfo.contains("dc=\"dc-1\"") && deviceInfo.contains("mc=\"CERT\""));
        assertTrue(deviceInfo, deviceInfo.contains("<Param name=\"srno\" value=\"" + serialNo + "\"/>"));
        String rdService = result.getStringExtra("RD_SERVICE_INFO");
        assertTrue(rdService, rdService.contains("status=\"READY\"")
                && rdService.contains("<Interface id=\"CAPTURE\" path=\"in.gov.uidai.rdservice.fp.CAPTURE\"/>"));
    }

    @Test
    public void infoInProductionWithoutTheDeviceKeyIsNotReady() {
        // The key store's names are hidden strings, so no key is ever found in production.
        environment("P");
        Intent result = reply(new Intent(INFO));
        assertTrue(result.getStringExtra("RD_SERVICE_INFO").contains("status=\"NOTREADY\""));
        assertFalse(result.getStringExtra("DEVICE_INFO").contains("CERT"));
    }

    @Test
    public void infoFromADeactivatedHandsetOpensTheNoticeAndIsNotReady() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "handset-1");
        app.getSharedPreferences("MMCStoreValue", Context.MODE_PRIVATE).edit().putString("DeviceImei", "handset-1").commit();
        Intent result = reply(new Intent(INFO));
        assertTrue(result.getStringExtra("RD_SERVICE_INFO").contains("status=\"NOTREADY\""));
        Intent notice = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationMsgActivity.class.getName(), notice.getComponent().getClassName());
    }

    @Test
    public void captureRefusesBadOptionsWithTheRuleCode() {
        String good = "fType=\"0\" format=\"0\" pidVer=\"2.0\" env=\"S\" ";
        String[][] cases = {
                {null, "100"},
                {"not xml", "100"},
                {"<PidOptions><Opts fCount=\"1\" " + good + "/></PidOptions>", "100"},
                {opts("fCount=\"11\" fType=\"0\" format=\"0\" pidVer=\"2.0\""), "120"},
                {opts("fCount=\"0\" " + good), "120"},
                {opts("fCount=\"1\" fType=\"3\" format=\"0\" pidVer=\"2.0\""), "110"},
                {opts("fCount=\"1\" iCount=\"1\" " + good), "760"},
                {opts("fCount=\"1\" pCount=\"1\" " + good), "180"},
                {opts("fCount=\"1\" fType=\"0\" pidVer=\"2.0\""), "190"},
                {opts("fCount=\"1\" fType=\"0\" format=\"0\" pidVer=\"1.0\""), "150"},
                {opts("fCount=\"1\" posh=\"LEFT_TOE\" " + good), "170"},
                {opts("fCount=\"1\" fType=\"0\" format=\"0\" pidVer=\"2.0\" env=\"P\""), "270"},
                {opts("fCount=\"1\" timeout=\"-5\" " + good), "160"},
        };
        for (String[] c : cases) {
            Intent request = c[0] == null ? new Intent(CAPTURE) : capture(c[0]);
            assertEquals(String.valueOf(c[0]), c[1], errCode(reply(request).getStringExtra("PID_DATA")));
            assertEquals(1, ScannerState.getState());
        }
    }

    /** Starts a capture of the left index finger and waits for its reply, 730 at the hidden stamp pattern. */
    private RDServiceActivity captureLeftIndex(String demo) throws Exception {
        RDServiceActivity activity = start(capture("<PidOptions ver=\"1.0\"><Opts fCount=\"1\" posh=\"left_index\" fType=\"0\""
                + " format=\"0\" pidVer=\"2.0\" env=\"S\"/>" + demo + "</PidOptions>"));
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(activity).getResultIntent() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent result = shadowOf(activity).getResultIntent();
        assertNotNull("no reply", result);
        assertEquals("730", errCode(result.getStringExtra("PID_DATA")));
        assertEquals(1, ScannerState.getState());
        return activity;
    }

    @Test
    public void captureShowsTheFirstFingerAndEndsAtTheHiddenStampPattern() throws Exception {
        RDServiceActivity activity = captureLeftIndex("");
        assertEquals(View.VISIBLE, activity.mainLayout.getVisibility());
        assertEquals("Place left index finger on scanner", activity.statusText.getText().toString());
        assertEquals(View.VISIBLE, activity.leftIndexImage.getVisibility());
        assertEquals(View.GONE, activity.rightIndexImage.getVisibility());
    }

    @Test
    public void captureWithTheOtpOnlyInTheDemoSectionReachesTheScanner() throws Exception {
        RDServiceActivity activity = captureLeftIndex("<Demo><Pv otp=\"123456\"/></Demo>");
        assertEquals("Place left index finger on scanner", activity.statusText.getText().toString());
    }

    @Test
    public void captureWhileTheScannerIsHeldIsRefused() {
        ScannerState.setState(2);
        ActivityController<RDServiceActivity> controller = Robolectric.buildActivity(RDServiceActivity.class,
                capture(opts("fCount=\"1\" fType=\"0\" format=\"0\" pidVer=\"2.0\" env=\"S\""))).setup();
        assertEquals("710", errCode(shadowOf(controller.get()).getResultIntent().getStringExtra("PID_DATA")));
        controller.destroy();
        // The refused request leaves the other capture's claim in place, also when it closes.
        assertEquals(2, ScannerState.getState());
    }

    @Test
    public void localServerRequestsReplyThroughTheReceiver() {
        final AtomicReference<Bundle> got = new AtomicReference<>();
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle data) {
                got.set(data);
            }
        };
        start(new Intent("MFS100.BROWSE.INFO").setPackage(app.getPackageName())
                .putExtra("TYPE", 1).putExtra("KEY_RECEIVER", receiver));
        assertTrue(got.get().getString("RD_SERVICE_INFO").contains("status=\"READY\""));
        assertFalse(got.get().containsKey("DEVICE_INFO"));

        got.set(null);
        start(new Intent("MFS100.BROWSE.CAPTURE").setPackage(app.getPackageName()).putExtra("TYPE", 3)
                .putExtra("PID_OPTIONS", opts("fCount=\"1\" fType=\"0\" format=\"5\" pidVer=\"2.0\" env=\"S\""))
                .putExtra("KEY_RECEIVER", receiver));
        assertEquals("190", errCode(got.get().getString("PID_DATA")));

        // An unknown request is cancelled and its screen closes.
        final int[] code = {RESULT_OK};
        RDServiceActivity unknown = start(new Intent("MFS100.BROWSE.OTHER").setPackage(app.getPackageName())
                .putExtra("TYPE", 1).putExtra("KEY_RECEIVER", new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle data) {
                        code[0] = resultCode;
                    }
                }));
        assertEquals(RESULT_CANCELED, code[0]);
        assertTrue(unknown.isFinishing());
    }
}
