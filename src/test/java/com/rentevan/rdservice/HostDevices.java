package com.rentevan.rdservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

/**
 * The host's USB side: the stand-in scanner as an attached device (the vendor and product ids the
 * app looks for), and the user's answer to the app's permission request.
 */
public final class HostDevices {
    public static final UsbDevice SCANNER = new UsbDevice.Builder("/dev/bus/usb/001/002", 1204, 4101, 0, 0, 0,
            "maker", "scanner", "1.0", new UsbConfiguration[0], null, false, false, false, false, false)
            .build(new IUsbSerialReader.Stub() {
                @Override
                public String getSerial(String packageName) {
                    return null;
                }
            });

    private HostDevices() {
    }

    /** A USB connection's descriptor is never 0 on a handset; Robolectric's native stub gives 0. */
    @Implements(UsbDeviceConnection.class)
    public static class ShadowScannerConnection extends ShadowUsbDeviceConnection {
        @Implementation
        public int getFileDescriptor() {
            return 7;
        }
    }

    /** Plugs the scanner in: the system lists it and broadcasts the attach. */
    public static void attachScanner(Context context) {
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(SCANNER, true);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, SCANNER));
    }

    /** The user allows the app's pending USB permission request; false when there is none. */
    public static boolean allowPermission(Context context) throws PendingIntent.CanceledException {
        Intent request = new Intent("com.rentevan.rdservice.USB_PERMISSION").setPackage(context.getPackageName());
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, request, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        if (pending == null) {
            return false;
        }
        pending.send(context, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, SCANNER)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        pending.cancel();
        return true;
    }
}
