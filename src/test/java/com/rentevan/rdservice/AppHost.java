package com.rentevan.rdservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.core.DeviceInfoManager;

/**
 * The app's host for the README's start command (not part of the test suite): Robolectric starts
 * the launcher activity from the manifest, and this loop plays the rest of the host's part. It
 * delivers the boot broadcast, starts each activity and service the app asks for, lets the user
 * allow the runtime permissions, offers the stand-in scanner as an attached USB device when
 * -Dhost.usb=true, prints the visible text of each screen and dialog it shows and saves a PNG of
 * each screen under target/screens. It runs until stopped, or for -Dhost.seconds seconds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostDevices.ShadowScannerConnection.class)
public class AppHost {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication host = shadowOf(app);
    private final File screens = new File(System.getProperty("host.screens", "target/screens"));
    private final List<Object> shown = new ArrayList<>();
    private int shots;

    @Test
    public void run() throws Exception {
        screens.mkdirs();
        host.grantPermissions(DeviceInfoManager.requiredPermissions);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        if (Boolean.getBoolean("host.usb")) {
            HostDevices.attachScanner(app);
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        show(Robolectric.buildActivity(HomeActivity.class, launcher).setup().get());
        long seconds = Long.getLong("host.seconds", 0);
        long end = seconds > 0 ? System.currentTimeMillis() + seconds * 1000 : Long.MAX_VALUE;
        String port = "";
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = host.getNextStartedService();
            if (service != null) {
                startService(service);
            }
            Intent activity = host.getNextStartedActivity();
            if (activity != null) {
                startActivity(activity);
            }
            if (Boolean.getBoolean("host.usb") && HostDevices.allowPermission(app)) {
                System.out.println("== USB permission allowed for the scanner");
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && !shown.contains(dialog)) {
                shown.add(dialog);
                System.out.println("== Dialog");
                printTexts(dialog.getWindow().getDecorView());
            }
            String now = new DeviceInfoManager(app).getDiscoverStrPort();
            if (!now.equals(port)) {
                port = now;
                System.out.println("== Local RD service on http://127.0.0.1:" + port + " and https://127.0.0.1:" + port);
            }
            Thread.sleep(50);
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws Exception {
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        System.out.println("== Service " + type.getSimpleName());
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent) throws Exception {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                System.out.println("== No activity for " + intent);
                return;
            }
            name = info.activityInfo.name;
        }
        if (!name.startsWith(app.getPackageName())) {
            System.out.println("== Outside activity " + intent);
            return;
        }
        show(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup().get());
    }

    private void show(Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== Screen " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(screens, (++shots) + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screenshot " + file.getPath());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
