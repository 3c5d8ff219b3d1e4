/*
 * Reacts to boot, app-update, USB attach and detach broadcasts, an in-app find-device action and
 * the USB permission result, all for a USB scanner driven through mfs100api. onReceive first
 * checks runtime permissions and whether this installation is marked deactivated or blocked, then
 * dispatches on the action. Attach-style actions are debounced and gated on the rooted status,
 * then findDeviceAndRequestPermission asks UsbManager for access; the answer returns to this
 * receiver as the USB_PERMISSION action. That branch opens and initialises the device or loads
 * firmware on a worker thread, stores the result through DatabaseHelper and posts an outcome code
 * to resultHandler, while detach cleans up and reports through disconnectHandler.
 */
package com.rentevan.rdservice.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.widget.Toast;

import app.core.ToastHelper;
import app.core.ScannerState;
import app.core.DeviceInfoManager;

import app.database.DatabaseHelper;

import com.rentevan.rdservice.model.other.ScannerInfo;

import permission.PermissionChecker;

import com.rentevan.mfs100.mfs100api;
import com.rentevan.rdservice.DialogActivity;
import com.rentevan.rdservice.HomeActivity;
import com.rentevan.rdservice.NotificationMsgActivity;
import com.rentevan.rdservice.R;
import com.rentevan.rdservice.RDServiceActivity;
import com.rentevan.rdservice.sslservice.SecureService;

import java.util.ArrayList;
import java.util.Arrays;

public class ScannerReceiver extends BroadcastReceiver {
    /**
     * Handle returned by the latest mfs100api.Init. It is static so a later detach broadcast can
     * compare it with the stored record's handle before calling UnInit.
     */
    public static long deviceHandle = 0;
    /**
     * Set at the start of every onReceive. Both handlers read it later, after the worker threads
     * finish, to show toasts, start activities and send broadcasts.
     */
    public Context context;
    /**
     * Created again on every onReceive. The worker threads and resultHandler use the instance from
     * the broadcast that started them.
     */
    public DeviceInfoManager deviceSettings;

    /**
     * elapsedRealtime timestamps for the 1.5 s debounces. lastAttachTime is shared by
     * package-replaced, USB attach and find-device, so any one of them suppresses the others
     * within that window. Permission results and detaches each have their own timestamp.
     */
    public static long lastPermissionTime = 0;
    public static long lastAttachTime = 0;
    public static long lastDetachTime = 0;


    /**
     * Runs on the main thread for the detach worker. Only code 0 is handled: it shows the message
     * and broadcasts DEVICE_DISCONNECTED, limited to this app's package by setPackage. Exceptions
     * are swallowed.
     */
    public Handler disconnectHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 0:
                        ToastHelper.makeText(context.getApplicationContext(), String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                        Intent devIntent = new Intent("com.rentevan.DEVICE_DISCONNECTED");
                        devIntent.setPackage("com.rentevan.rdservice");
                        context.sendBroadcast(new Intent(devIntent));
                        break;
                }
            }
            catch (Exception ex){

            }
        }
    };

    /**
     * Main-thread sink for the permission worker's outcome codes: 0 init success, 1 permission
     * denied, 2 firmware load failed, 3 firmware loaded, 4 init error, 5 open or permission error,
     * 6 deactivated or blocked. The default -100 matches no case, so nothing is shown for it.
     */
    public Handler resultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 0:
                        ToastHelper.makeText(context.getApplicationContext(), String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();

                        // arg1 carries the level: -1 becomes "L-1" and selects the first dialog,
                        // while 0 becomes "L0" and selects the other.
                        showResultDialog(ScannerReceiver.this, deviceSettings, "L" + msg.arg1);
                    break;

                    case 3:
                    case 1:
                    case 2:
                    case 4:
                    case 5:
                        ToastHelper.makeText(context.getApplicationContext(), String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                        // Every code in this group refreshes listeners through sendUpdateBroadcast
                        // except 3, a successful firmware load.
                        if(msg.what!=3)
                            deviceSettings.sendUpdateBroadcast();
                        break;

                    case 6:
                        Intent intent = new Intent(context, NotificationMsgActivity.class);
                        // NEW_TASK is required to start an activity from a receiver context.
                        // MULTIPLE_TASK lets each message open in its own task instead of reusing
                        // an existing one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        intent.putExtra("message", String.valueOf(msg.obj));
                        context.startActivity(intent);
                        ToastHelper.makeText(context.getApplicationContext(), String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                        break;


                }
            }
            catch (Exception ex){

            }
        }
    };

    /**
     * Chooses between two DialogActivity actions by status. Only "L-1", compared
     * case-insensitively, selects the first; every other status, including "L0", selects the
     * second. The receiver is passed in so this static method can reach its context. Failures are
     * swallowed.
     */
    public static void showResultDialog(ScannerReceiver scannerReceiver, DeviceInfoManager dvInfoManager, String dvStatus) {
        try {

            Intent intent;
            if (dvStatus.equalsIgnoreCase("L-1")) {
                intent = new Intent(scannerReceiver.context, DialogActivity.class);
                intent.setAction("0AMxd4iyPYhrOlIJUj3lmms8C0wdS+I=");

            } else {
                intent = new Intent(scannerReceiver.context, DialogActivity.class);
                intent.setAction("0R8ld4+rMB+25hq8LngcumuikUAyYsHH2A4=");

            }
            // Read through the instance but the same static constant. It is needed because the
            // context belongs to a receiver, not an activity.
            intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
            scannerReceiver.context.startActivity(intent);
        } catch (Exception ex) {

        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored before anything else so the handlers can still use it after this method has
        // returned.
        this.context = context;
        try {

            // Only the first entry of requiredPermissions is checked below API 33 (TIRAMISU), and the
            // first two from TIRAMISU on. Arrays.copyOf pads with null if the array is shorter than
            // the requested length.
            String[] listPermissionsNeeded = Arrays.copyOf(DeviceInfoManager.requiredPermissions,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? 2 : 1);

            // A non-zero sum means at least one permission is missing
            int perSum = 0;
            for (String p : listPermissionsNeeded) {
                perSum += PermissionChecker.checkPermission(context, p);
            }
            // Missing permissions block only the USB-attached action, which opens the permission
            // dialog instead. Every other action continues. SINGLE_TOP keeps a dialog already on
            // top from being stacked again.
            if (perSum != 0 && intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
                Intent dialogIntent = new Intent(context, DialogActivity.class);
                dialogIntent.setAction("0AMnd5yhLBSg4AKdDLKF7+u6YRTmOg13gNb3KQ==");
                dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                try {
                    context.startActivity(dialogIntent);
                } catch (Exception ex) {

                }
                return;
            }

            UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

            // Both helpers are built per broadcast and are captured by the worker threads started
            // below.
            DatabaseHelper database = new DatabaseHelper(context);
            deviceSettings = new DeviceInfoManager(context);
            if (intent == null) {
                deviceSettings.writeErrorLog("ScannerReceiver.Intent data is null");
                return;
            }
            if (intent.getAction() == null) {
                deviceSettings.writeErrorLog("ScannerReceiver.Intent action is null");
                return;
            }

            try {
                String NOT_BLANK = "";

                Message msg = new Message();
                msg.what = -100;
                // If the stored IMEI value is non-empty and equals the device ID, ignoring case,
                // the receiver stops before the action switch. The blocked value below is tested
                // the same way, so either match makes every action a no-op.
                if((deviceSettings.getDeviceImei() != null && !deviceSettings.getDeviceImei().equalsIgnoreCase(NOT_BLANK))
                        && (deviceSettings.getDeviceImei().equalsIgnoreCase(deviceSettings.getDeviceId()))) {


                    msg.what = 6;
                    msg.obj = context.getResources().getString(R.string.system_deactivated);

                    return;
                }
                else if((deviceSettings.getDeviceImeiBlocked() != null && !deviceSettings.getDeviceImeiBlocked().equalsIgnoreCase(NOT_BLANK))
                        && (deviceSettings.getDeviceImeiBlocked().equalsIgnoreCase(deviceSettings.getDeviceId()))) {

                    msg.what = 6;
                    msg.obj = context.getResources().getString(R.string.system_blocked);

                    return;
                }

            }
            catch (Exception ex){
                // A failure in these checks is only logged, and processing falls through to the
                // action switch.
                deviceSettings.writeErrorLog("ScannerReceiver Error while show system Dialog  :: "+ex.toString());
                ex.getMessage();
            }

            switch (intent.getAction()) {
                case Intent.ACTION_BOOT_COMPLETED:
                    deviceSettings.writeErrorLog("ACTION_BOOT_COMPLETED");
                    // Boot resets shared state to defaults: scanner state 1, empty discover port,
                    // service not started, root check not running, and rooted status 3.
                    ScannerState.state = 1;
                    deviceSettings.setDiscoverStrPort("");
                    deviceSettings.setServiceStarted(false);
                    deviceSettings.managementPrefs.edit().putBoolean("IsRootCheckingRunning", false).apply();
                    deviceSettings.setRootedStatus(3);
                    // From Android O the service starts in the foreground. From S_V2 on it starts
                    // only if notifications are enabled, and below O a plain startService is used.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
                            if (mNotificationManager.areNotificationsEnabled()) {
                                context.startForegroundService(new Intent(context, SecureService.class));
                            }
                        }
                        else {
                            context.startForegroundService(new Intent(context, SecureService.class));
                        }

                    }
                    else {
                        context.startService(new Intent(context, SecureService.class));
                    }
                    break;

                case Intent.ACTION_MY_PACKAGE_REPLACED:
                    // Scanner records are cleared before the debounce check, so they are reset
                    // even when the rest of this case is suppressed.
                    database.resetScannerInfo();
                    // Ignore repeated broadcasts within 1.5 s
                    if (SystemClock.elapsedRealtime() - lastAttachTime < 1500) {
                        return;
                    }

                    lastAttachTime = SystemClock.elapsedRealtime();

                    deviceSettings.writeErrorLog("ACTION_USB_DEVICE_ATTACHED");
                    try {
                        // Any non-zero rooted status, including the 3 written at boot, stops
                        // SecureService and ends handling. A null status throws inside the try, so
                        // the search for a device still runs.
                        if (deviceSettings.getDeviceRootedStatus().intValue() != 0) {
                            context.stopService(new Intent(context, SecureService.class));
                            deviceSettings.writeErrorLog("ScannerReceiver.ACTION_USB_DEVICE_ATTACHED. Root device found");
                            return;
                        }
                    } catch (Exception ex) {
                        ex.getMessage();
                    }


                    try {
                        findDeviceAndRequestPermission(context, usbManager, database);
                    } catch (Exception e) {
                        deviceSettings.writeErrorLog("USB Attached Error :: " + e.toString());
                    }
                    break;
                // Same debounce, root check and device search as the package-replaced case,
                // sharing lastAttachTime.
                case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                    if (SystemClock.elapsedRealtime() - lastAttachTime < 1500) {
                        return;
                    }

                    lastAttachTime = SystemClock.elapsedRealtime();

                    deviceSettings.writeErrorLog("ACTION_USB_DEVICE_ATTACHED");
                    try {
                        if (deviceSettings.getDeviceRootedStatus().intValue() != 0) {
                            context.stopService(new Intent(context, SecureService.class));
                            deviceSettings.writeErrorLog("ScannerReceiver.ACTION_USB_DEVICE_ATTACHED. Root device found");
                            return;
                        }
                    } catch (Exception ex) {
                        ex.getMessage();
                    }


                    try {
                        findDeviceAndRequestPermission(context, usbManager, database);
                    } catch (Exception e) {
                        deviceSettings.writeErrorLog("USB Attached Error :: " + e.toString());
                    }
                    break;

                // Lets the app trigger the same device search on demand. It follows the identical
                // debounce and root-check path.
                case "com.rentevan.mfs100.FIND_DEVICE":

                    if (SystemClock.elapsedRealtime() - lastAttachTime < 1500) {
                        return;
                    }
                    lastAttachTime = SystemClock.elapsedRealtime();
                    deviceSettings.writeErrorLog("ACTION_USB_DEVICE_ATTACHED");
                    try {
                        if (deviceSettings.getDeviceRootedStatus().intValue() != 0) {
                            context.stopService(new Intent(context, SecureService.class));
                            deviceSettings.writeErrorLog("ScannerReceiver.ACTION_USB_DEVICE_ATTACHED. Root device found");
                            return;
                        }
                    } catch (Exception ex) {
                        ex.getMessage();
                    }

                    try {
                        findDeviceAndRequestPermission(context, usbManager, database);
                    } catch (Exception e) {
                        deviceSettings.writeErrorLog("USB Attached Error :: " + e.toString());
                    }
                    break;

                // Delivered by the PendingIntent built in findDeviceAndRequestPermission. The lock
                // covers only creating and starting the thread; the USB work runs outside it.
                case "com.rentevan.rdservice.USB_PERMISSION":
                    if (SystemClock.elapsedRealtime() - lastPermissionTime < 1500) {
                        return;
                    }
                    lastPermissionTime = SystemClock.elapsedRealtime();

                    deviceSettings.writeErrorLog("ACTION_USB_PERMISSION");
                    synchronized (this) {
                        try {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // -100 (ignored by resultHandler) stays set only for a vendor
                                    // or product outside the handled ones. The finally block hands
                                    // msg to resultHandler on every exit, including the early
                                    // returns after a failed openDevice, so each permission result
                                    // produces exactly one message.
                                    Message msg = new Message();
                                    msg.what = -100;
                                    try {
                                        // A missing extra counts as a denial and gives code 1.
                                        boolean perm = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                                        if (perm) {
                                            try {
                                                // A missing device extra throws a
                                                // NullPointerException here, which the outer catch
                                                // turns into code 5.
                                                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                                                int pid = device.getProductId();
                                                int vid = device.getVendorId();

                                                UsbDeviceConnection connection = null;
                                                int fileDescriptor = -1;
                                                try {
                                                    // A null connection sets code 5 and then returns at
                                                    // the null check below. A thrown exception sets its
                                                    // own code 5 message and returns immediately.
                                                    connection = usbManager.openDevice(device);
                                                    if (connection != null) {
                                                        fileDescriptor = connection.getFileDescriptor();
                                                    } else {
                                                        msg.what = 5;
                                                        msg.obj = "Error while usb permission: " + "Please Sensor unplug and plug again.";

                                                    }
                                                } catch (Exception ex) {

                                                    msg.what = 5;
                                                    msg.obj = "Error while usb permission: " + ex.toString() + ". Please Sensor unplug and plug again.";
                                                    return;
                                                }
                                                if (connection == null) {
                                                    return;
                                                }
                                                // Only vendor IDs 1204 or 11279 are handled. Product
                                                // 4101 takes the Init path and 34323 takes the
                                                // firmware path; any other pair leaves msg at -100.
                                                if (vid == 1204 || vid == 11279) {
                                                    if (pid == 4101) {
                                                        // Output buffers for Init, decoded as ASCII below:
                                                        // 10 bytes for the serial number, 257 for the
                                                        // secondary ID and 21 for extra info.
                                                        byte[] deviceInfoBuffer = new byte[10];
                                                        byte[] deviceRawData = new byte[257];
                                                        byte[] extraInfoBuffer = new byte[21];
                                                        // Old scanner records are cleared and serviceRunning
                                                        // reset before the new Init.
                                                        database.resetScannerInfo();
                                                        ScannerState.state = 1;
                                                        DeviceInfoManager.serviceRunning = false;
                                                        // The device ID and encrypted payload are handed to
                                                        // the native layer before Init uses them.
                                                        mfs100api.setDid(deviceSettings.getDeviceId());
                                                        byte[] pdata = deviceSettings.encryptPayload();
                                                        int[] mCode = new int[1];
                                                        // Init returns the handle and writes its status to
                                                        // mCode[0]. Success needs both mCode[0] and
                                                        // GetLastErrorCode() to be 0; otherwise code 4
                                                        // carries the message for whichever value is
                                                        // non-zero.
                                                        deviceHandle = mfs100api.Init(fileDescriptor, pdata, deviceInfoBuffer, deviceRawData, extraInfoBuffer, mCode);
                                                        if (mCode[0] == 0) {
                                                            int lastError = mfs100api.GetLastErrorCode();
                                                            if (lastError == 0) {
                                                                msg.what = 0;
                                                                msg.obj = "Init Success";
                                                                try {
                                                                    // trim removes NUL padding because it strips
                                                                    // characters up to a space, and "\\W" drops anything
                                                                    // that isn't a letter, digit or underscore. For
                                                                    // example "AB-12" followed by NULs becomes "AB12".
                                                                    // extraInfo is only trimmed, so its inner characters
                                                                    // are kept.
                                                                    String serialNo = new String(deviceInfoBuffer, "ASCII").trim().replaceAll("\\W", "").trim();
                                                                    String secondaryId = new String(deviceRawData, "ASCII").trim().replaceAll("\\W", "").trim();
                                                                    String extraInfo = new String(extraInfoBuffer, "ASCII").trim();

                                                                    boolean isDeactivated = false;
                                                                    try {
                                                                        // The serial is compared case-insensitively. If the
                                                                        // list lookup throws, the device counts as not
                                                                        // deactivated, and the blocked check below behaves
                                                                        // the same way.
                                                                        ArrayList<String> list = deviceSettings.getDeactivatedList();

                                                                        if (list != null) {
                                                                            for (int ix = 0; ix < list.size(); ix++) {
                                                                                if (serialNo.equalsIgnoreCase(list.get(ix))) {
                                                                                    isDeactivated = true;
                                                                                    break;
                                                                                }
                                                                            }
                                                                        }
                                                                    } catch (Exception ex) {

                                                                    }

                                                                    boolean isBlocked = false;
                                                                    try {
                                                                        ArrayList<String> list = deviceSettings.getBlockedList();

                                                                        if (list != null) {
                                                                            for (int ix = 0; ix < list.size(); ix++) {
                                                                                if (serialNo.equalsIgnoreCase(list.get(ix))) {
                                                                                    isBlocked = true;
                                                                                    break;
                                                                                }
                                                                            }
                                                                        }
                                                                    } catch (Exception ex) {

                                                                    }
                                                                    // Deactivation is checked before blocking. Both send
                                                                    // code 6, which opens NotificationMsgActivity, and
                                                                    // they refresh listeners here because
                                                                    // resultHandler's case 6 does not.
                                                                    if (isDeactivated) {
                                                                        msg.what = 6;
                                                                        msg.obj = context.getResources().getString(R.string.device_deactivated);
                                                                        deviceSettings.sendUpdateBroadcast();
                                                                    } else if (isBlocked) {
                                                                        msg.what = 6;
                                                                        msg.obj = context.getResources().getString(R.string.device_blocked);
                                                                        deviceSettings.sendUpdateBroadcast();
                                                                    } else {
                                                                        ScannerInfo devInfo = new ScannerInfo();
                                                                        devInfo.fd = fileDescriptor;
                                                                        devInfo.handle = deviceHandle;

                                                                        devInfo.make = mfs100api.GetMake(fileDescriptor);
                                                                        devInfo.model = mfs100api.GetModel(fileDescriptor);
                                                                        devInfo.serialNo = serialNo;

                                                                        // Level rules: a stored non-empty dc gives "L0",
                                                                        // otherwise "L-1", and a non-empty stored level
                                                                        // overrides both. Example: stored dc "" and level
                                                                        // "L1" give "L1", and therefore arg1 0.
                                                                        ScannerInfo dbDevice = database.getScannerInfoBySerial(serialNo);
                                                                        if (dbDevice.dc != null && dbDevice.dc.length() > 0) {

                                                                            devInfo.dc = dbDevice.dc;
                                                                            devInfo.level = "L0";
                                                                        } else {

                                                                            devInfo.dc = "";
                                                                            devInfo.level = "L-1";
                                                                        }
                                                                        if (dbDevice.level != null && !dbDevice.level.equals("")) {
                                                                            devInfo.level = dbDevice.level;
                                                                        }

                                                                        // Only "L-1" maps to arg1 -1. Any other level maps
                                                                        // to 0, so resultHandler shows the "L0" dialog.
                                                                        if (devInfo.level.equals("L-1"))
                                                                            msg.arg1 = -1;
                                                                        else
                                                                            msg.arg1 = 0;

                                                                        devInfo.secondaryId = secondaryId;
                                                                        devInfo.extra = extraInfo;
                                                                        // The saved record keeps fd and handle, which the
                                                                        // detach branch reads back through
                                                                        // getInitScannerInfo for StopCapture and UnInit.
                                                                        database.saveScannerInfo(devInfo);
                                                                        Intent devIntent = new Intent("com.rentevan.DEVICE_CONNECTED");
                                                                        devIntent.setPackage("com.rentevan.rdservice");
                                                                        context.sendBroadcast(devIntent);
                                                                    }
                                                                } catch (Exception ex) {

                                                                }
                                                            } else {
                                                                msg.what = 4;
                                                                msg.obj = "Error: " + mfs100api.GetErrorMsg(lastError);
                                                            }
                                                        } else {
                                                            msg.what = 4;
                                                            msg.obj = "Error: " + mfs100api.GetErrorMsg(mCode[0]);
                                                        }
                                                    } else if (pid == 34323) {

                                                        // serviceRunning stays true only after a successful
                                                        // firmware load (code 3). A failure clears it and
                                                        // reports code 2, and the detach branch skips its
                                                        // update broadcast while it is true.
                                                        database.resetScannerInfo();
                                                        ScannerState.state = 1;
                                                        DeviceInfoManager.serviceRunning = true;
                                                        int lastError = (int) mfs100api.LoadFirmware(fileDescriptor);
                                                        if (lastError != 0) {
                                                            DeviceInfoManager.serviceRunning = false;
                                                            msg.what = 2;
                                                            msg.obj = "Error: " + mfs100api.GetErrorMsg(lastError);
                                                        } else {
                                                            msg.what = 3;
                                                            msg.obj = "Load Firmware Success";
                                                        }
                                                    }

                                                }
                                            } catch (Exception ex) {
                                                msg.what = 5;
                                                DeviceInfoManager.serviceRunning = false;
                                                msg.obj = "Error while usb permission: " + ex.toString() + ". Please Sensor unplug and plug again.";
                                            }
                                        } else {
                                            // Code 1 makes resultHandler toast the denial and send
                                            // an update broadcast.
                                            msg.what = 1;
                                            msg.obj = "You just denied permission.";
                                        }
                                    } finally {
                                        resultHandler.sendMessage(msg);
                                    }
                                }
                            }).start();
                        } catch (Exception ex) {
                        }
                    }
                    break;

                // Has its own debounce timestamp, so a detach is never suppressed by a recent
                // attach.
                case UsbManager.ACTION_USB_DEVICE_DETACHED:
                    if (SystemClock.elapsedRealtime() - lastDetachTime < 1500) {
                        return;
                    }
                    lastDetachTime = SystemClock.elapsedRealtime();

                    deviceSettings.writeErrorLog("ACTION_USB_DEVICE_DETACHED");
                    DeviceInfoManager.retryCount = 1;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = -100;
                            // The service-started flag is cleared for any detached device, before
                            // its IDs are checked.
                            deviceSettings.setServiceStarted(false);

                            ScannerInfo devInfo = database.getInitScannerInfo();

                            try {

                                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                                int pid = device.getProductId();
                                int vid = device.getVendorId();
                                if (vid == 1204 || vid == 11279) {
                                    if (pid == 4101 || pid == 34323) {
                                        // Capture is stopped on the stored fd if either activity
                                        // reports an active capture.
                                        if (devInfo != null && (RDServiceActivity.capturing || HomeActivity.capturing))
                                            mfs100api.StopCapture(devInfo.fd);

                                        if (devInfo != null && devInfo.handle != 0) {
                                            try {
                                                try {
                                                    // The 1.5 s pause runs on this worker thread, not
                                                    // the main thread.
                                                    Thread.sleep(1500);
                                                } catch (InterruptedException e) {
                                                    e.getMessage();
                                                }

                                                // UnInit runs only when the stored handle matches
                                                // the latest Init handle, so a record from an
                                                // earlier Init is not uninitialised.
                                                if (deviceHandle == devInfo.handle) {
                                                    mfs100api.UnInit(devInfo.handle);
                                                }
                                            } catch (Exception ex) {
                                                ex.getMessage();
                                            }
                                        }
                                        database.resetScannerInfo();
                                        ScannerState.state = 1;
                                        msg.what = 0;
                                        msg.obj = "Scanner Remove";
                                        // The update broadcast is skipped while serviceRunning is
                                        // true, as it is after a successful firmware load.
                                        if (!DeviceInfoManager.serviceRunning)
                                            deviceSettings.sendUpdateBroadcast();
                                    }

                                }
                            } catch (Exception ex) {
                                // Any failure, such as a missing device extra, still resets the
                                // state and reports the removal.
                                ex.getMessage();
                                ScannerState.state = 1;

                                database.resetScannerInfo();
                                msg.what = 0;
                                msg.obj = "Scanner Remove";
                            } finally {
                                // -100 remains only for a device outside the handled vendor and
                                // product IDs, and then nothing is posted.
                                if (msg.what != -100)
                                    disconnectHandler.sendMessage(msg);
                            }

                        }
                    }).start();
                    break;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Picks the first attached device with vendor 1204 or 11279 and product 4101 or 34323, clears
     * stored scanner records and requests USB permission. The result comes back to onReceive as
     * the USB_PERMISSION action. When no device matches, or any step throws, listeners get an
     * update broadcast instead.
     */
    public final void findDeviceAndRequestPermission(Context context, UsbManager usbManager, DatabaseHelper database) {
        try {
            deviceSettings.writeErrorLog("findDeviceAndRequestPermission");
            UsbDevice device = null;
            for (UsbDevice dev : usbManager.getDeviceList().values()) {
                int Product_ID = dev.getProductId();
                int Vendor_ID = dev.getVendorId();

                // The log prints the product ID first, then the vendor ID.
                deviceSettings.writeErrorLog("ScannerReceiver.findDeviceAndRequestPermission.VID PID :: " + Product_ID + ", " + Vendor_ID);

                if ((Vendor_ID == 1204 || Vendor_ID == 11279) &&
                        (Product_ID == 4101 || Product_ID == 34323)) {
                    device = dev;
                    database.resetScannerInfo();
                    break;
                }
            }

            if (device != null) {

                Intent intent = new Intent("com.rentevan.rdservice.USB_PERMISSION");
                intent.setPackage("com.rentevan.rdservice");
                PendingIntent permissionIntent;
                // From Android S a mutability flag is required, and FLAG_MUTABLE lets the system
                // add EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED to the broadcast. Request code 0
                // with the same intent means repeated calls reuse one PendingIntent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    permissionIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);
                } else {
                    permissionIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

                }
                usbManager.requestPermission(device, permissionIntent);
            } else {
                deviceSettings.writeErrorLog("ScannerReceiver.findDeviceAndRequestPermission.Device not found");
                try {
                    deviceSettings.sendUpdateBroadcast();
                } catch (Exception ex) {
                    ex.getMessage();
                }
            }

        } catch (Exception e) {
            deviceSettings.writeErrorLog("ScannerReceiver.findDeviceAndRequestPermission.Error :: " + e.getMessage());
            try {
                deviceSettings.sendUpdateBroadcast();
            } catch (Exception ex) {

            }
        }
    }

}
