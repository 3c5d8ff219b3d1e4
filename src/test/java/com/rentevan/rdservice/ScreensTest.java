package com.rentevan.rdservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.core.DeviceInfoManager;
import push.PushMessage;
import requests.UserInfo;

/**
 * Each screen started as its sender starts it, with the input its code checks.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantPermissions() {
        shadowOf(app).grantPermissions(DeviceInfoManager.requiredPermissions);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SettingsActivity openSettings() {
        SettingsActivity.lastItemClickTime = 0;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // List taps within 2 s of the last one are ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return settings;
    }

    private static void clickItem(SettingsActivity settings, int position) {
        ListView list = settings.findViewById(R.id.lvSettings);
        list.performItemClick(null, position, 0);
        idle();
    }

    @Test
    public void settingsSupportOpensAboutUs() {
        SettingsActivity settings = openSettings();
        clickItem(settings, 2);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void settingsRefreshProgressClosesOnUpdate() {
        SettingsActivity settings = openSettings();
        clickItem(settings, 1);
        assertTrue(settings.progressDialog.isShowing());
        app.sendBroadcast(new Intent("com.rentevan.rdservice.device.UPDATE").setPackage(app.getPackageName()));
        idle();
        assertNull(settings.progressDialog);
    }

    @Test
    public void settingsProxyTestNeedsAddressAndPort() {
        SettingsActivity settings = openSettings();
        clickItem(settings, 3);
        settings.proxyDialog.etProxyIp.setText("");
        settings.proxyDialog.etProxyPort.setText("8080");
        settings.proxyDialog.btnTest.performClick();
        idle();
        assertEquals("Incomplete Proxy Configuration.", ShadowToast.getTextOfLatestToast());
        assertNull(settings.progressDialog);

        // Save stores what the fields hold, an empty address included, and closes the dialog.
        settings.proxyDialog.btnSave.performClick();
        DeviceInfoManager prefs = new DeviceInfoManager(app);
        assertEquals("", prefs.getProxyIp());
        assertEquals("8080", prefs.getProxyPort());
        assertFalse(settings.proxyDialogShowing);
    }

    @Test
    public void settingsSevenTapsSwitchEnvironment() {
        SettingsActivity settings = openSettings();
        View area = settings.findViewById(R.id.rlSettings);
        for (int i = 0; i < 7; i++) {
            area.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        }
        assertTrue(settings.envDialog.isShowing());
        settings.envDialog.spEnvironment.setSelection(2);
        idle();
        settings.envDialog.btnOk.performClick();
        idle();
        assertEquals("S", new DeviceInfoManager(app).getEnvironment());
        assertEquals("Environment changed from Production to Stage, please remove device and connect again.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutUsPhoneOpensDialer() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        idle();
        about.findViewById(R.id.tvPhone).performClick();
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());
    }

    @Test
    public void dialogActivityPromptButtonFinishes() {
        Intent intent = new Intent(app, DialogActivity.class).setAction("0R84a5OgPw26yUZbg+5o9Xf/pjv+gc1AXw==");
        DialogActivity screen = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        assertTrue(screen.promptDialog.isShowing());
        screen.promptDialog.positiveButton.performClick();
        assertFalse(screen.promptDialog.isShowing());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void dialogActivityPermissionWaitFinishesOnCheck() {
        Intent intent = new Intent(app, DialogActivity.class).setAction("0AMnd5yhLBSg4AKdDLKF7+u6YRTmOg13gNb3KQ==");
        DialogActivity screen = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void userInfoFormIsValidatedBeforeSending() {
        Intent intent = new Intent(app, UserInfoActivity.class).setAction("ywgmfZi7OBat7MezfKGRCVLtpwp/VpbyvHk=")
                .putExtra("USERINFO", new UserInfo());
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
        screen.infoDialog.nameInput.setText("Asha Rao");
        screen.infoDialog.phoneInput.setText("98ab543210");
        screen.infoDialog.emailInput.setText("asha@");
        screen.infoDialog.applicationInput.setText("Banking");
        screen.infoDialog.submitButton.performClick();
        assertNotNull(screen.infoDialog.phoneInput.getError());

        screen.infoDialog.phoneInput.setText("9876543210");
        screen.infoDialog.submitButton.performClick();
        idle();
        assertNotNull(screen.infoDialog.emailInput.getError());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        screen.infoDialog.emailInput.setText("asha@example.com");
        screen.infoDialog.submitButton.performClick();
        idle();
        assertEquals("Asha Rao", screen.userInfo.UN);
        assertEquals("asha@example.com", screen.userInfo.EM);
        assertEquals("registering user info.\nPlease do not disconnect device.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void forcedUpdateHidesLater() {
        Intent intent = new Intent(app, RDSUpdateActivity.class)
                .putExtra("rdsIsForceUpdate", "1").putExtra("rdsServerVersion", "1.0.9");
        RDSUpdateActivity screen = Robolectric.buildActivity(RDSUpdateActivity.class, intent).setup().get();
        idle();
        assertEquals(View.GONE, screen.updateDialog.laterButton.getVisibility());
        assertTrue(screen.updateDialog.messageText.getText().toString().contains("1.0.9"));
        screen.updateDialog.updateButton.performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals("market://details?id=com.rentevan.rdservice", store.getDataString());
    }

    @Test
    public void notificationMessageShowsText() {
        Intent intent = new Intent(app, NotificationMsgActivity.class).putExtra("message", "Your system is blocked");
        NotificationMsgActivity screen = Robolectric.buildActivity(NotificationMsgActivity.class, intent).setup().get();
        assertEquals("Your system is blocked", screen.messageDialog.messageText.getText().toString());
        assertEquals(View.GONE, screen.messageDialog.negativeButton.getVisibility());
    }

    @Test
    public void notificationPayloadIsHandledOnOk() {
        PushMessage payload = new PushMessage();
        payload.message = "Scanner S1 is blocked";
        payload.isBlock = "[\"S1\"]";
        Intent intent = new Intent(app, NotificationMsgActivity.class)
                .setAction("xAU7d4GhLQq+5guOcaPouNaJO+DMHi6xH4akxsCovRT7Aw==").putExtra("FCM_PAYLOAD", payload);
        NotificationMsgActivity screen = Robolectric.buildActivity(NotificationMsgActivity.class, intent).setup().get();
        assertEquals("Scanner S1 is blocked", screen.messageDialog.messageText.getText().toString());
        screen.messageDialog.positiveButton.performClick();
        assertEquals("[\"S1\"]", app.getSharedPreferences("MMCStoreValue", Context.MODE_PRIVATE).getString("isBlock", null));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void servicoShowsMessageWithLink() {
        Intent intent = new Intent(app, ServicoActivity.class).setAction("0AMyYZ6hPQ2g8guDcrrvtvUiPcQ0D8GdW10iCjvaOxU=")
                .putExtra("SERVICO", new String[]{"Please renew the device licence", "https://example.com/renew"});
        ServicoActivity screen = Robolectric.buildActivity(ServicoActivity.class, intent).setup().get();
        CharSequence text = screen.messageDialog.messageText.getText();
        assertTrue(text.toString().contains("Please renew the device licence"));
        URLSpan[] links = ((Spanned) text).getSpans(0, text.length(), URLSpan.class);
        assertEquals("https://example.com/renew", links[0].getURL());
        // Back cancels the dialog and closes the screen.
        screen.messageDialog.cancel();
        idle();
        assertTrue(screen.isFinishing());
    }
}
