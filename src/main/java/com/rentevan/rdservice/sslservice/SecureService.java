/*
 * Runs as a sticky foreground service that hosts the device's background work. onCreate shows the
 * ongoing notification, relaxes the StrictMode thread policy, registers the scanner and stop
 * receivers, and runs ServiceInitializer.initialize() on a new thread. Each onStartCommand
 * replaces two repeating alarms, timed from the stored policy and a preference, and starts
 * ServiceFusedLocation. MessageReceiver carries an activity's result bundle back to a
 * ResponseCallback as one reply string. A stop broadcast removes the notification and stops the
 * service; onDestroy then stops the initializer and clears the stored discovery port.
 */
package com.rentevan.rdservice.sslservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.os.StrictMode;
import android.os.SystemClock;

import callback.ResponseCallback;

import app.core.DeviceInfoManager;

import app.database.DatabaseHelper;

import com.rentevan.rdservice.HomeActivity;
import com.rentevan.rdservice.R;
import com.rentevan.rdservice.model.other.RDPolicy;
import com.rentevan.rdservice.receiver.EventLogReceiver;
import com.rentevan.rdservice.receiver.EventReceiver;
import com.rentevan.rdservice.receiver.ScannerReceiver;

import init.ServiceInitializer;

import notification.NotificationBuilder;

public class SecureService extends Service {
    public ScannerReceiver scannerReceiver;
    // The RDService info text; HttpRequestHandler marks it "Secure" on https
    public static final String SERVICE_INFO_TEXT = "Sample Authentication Vendor Device Manager";
    public ServiceInitializer serviceInitializer;

    /**
     * Called from onCreate, onStartCommand and onDestroy. Repeated calls post the same id, 12345,
     * so they replace one notification instead of adding new ones.
     */
    public final void showForegroundNotification() {
        try {
            String NOTIFICATION_CHANNEL_ID = "";
            // From Android O, a notification must name an existing channel. Creating a channel
            // whose id already exists only updates it, so repeated calls are harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
                    // When notifications are disabled, the method returns before startForeground,
                    // so the service keeps running as a plain started service.
                    if (!manager.areNotificationsEnabled()) {
                        return;
                    }
                }
                NOTIFICATION_CHANNEL_ID = getString(R.string.mantra_channel);
                NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                        getString(R.string.notification_title), NotificationManager.IMPORTANCE_DEFAULT);
                channel.setShowBadge(false);
                channel.setSound(null, null);
                manager.createNotificationChannel(channel);
            }

            Intent notificationIntent = new Intent(this, HomeActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // From Android S, a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
            // added there.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 12345, notificationIntent, flags);

            NotificationBuilder builder = new NotificationBuilder(this, NOTIFICATION_CHANNEL_ID);
            builder.setContentTitle("Mantra RDService");
            builder.setContentText("Mantra MFS100 RDService is running");
            builder.notification.icon = R.mipmap.ic_notification;
            builder.channelId = NOTIFICATION_CHANNEL_ID;
            builder.contentIntent = pendingIntent;
            builder.category = "service";
            builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
            startForeground(12345, builder.build());
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        showForegroundNotification();

        // onCreate runs on the main thread, so permitAll lifts disk and network checks on that
        // thread from here on.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        try {
            scannerReceiver = new ScannerReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.rentevan.rdservice.USB_PERMISSION");
            filter.addAction("com.rentevan.mfs100.FIND_DEVICE");
            filter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
            filter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");

            filter.addAction("android.intent.action.BOOT_COMPLETED");
            filter.addAction("android.intent.action.QUICKBOOT_POWERON");
            registerReceiver(scannerReceiver, filter);
        } catch (Exception ignored) {
        }

        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.rentevan.mfs100.rdservice.STOP_FOREGROUND");
            registerReceiver(stopReceiver, filter);
        } catch (Exception ignored) {
        }

        // Assigned before the initializer thread starts, because that thread logs its failures
        // through preferences.
        preferences = new DeviceInfoManager(this);
        serviceInitializer = new ServiceInitializer(this, 1);

        try {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Runs on its own thread so that onCreate can return while initialization
                        // is still in progress.
                        serviceInitializer.initialize();
                    } catch (Exception e) {
                        preferences.writeErrorLog("SecureService.initialize.Error :: " + e);
                    }
                }
            };
            Thread thread = new Thread(runnable);
            thread.start();
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    public DeviceInfoManager preferences;

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // After a stop broadcast, stopReceiver is already unregistered and this call throws
            // IllegalArgumentException. The catch absorbs it, and the separate try below still
            // runs.
            showForegroundNotification();
            unregisterReceiver(stopReceiver);
        } catch (Exception ignored) {
        }
        try {
            serviceInitializer.stop();
            // Clears the stored port when the service goes away.
            preferences.setDiscoverStrPort("");
            if (scannerReceiver != null) {
                unregisterReceiver(scannerReceiver);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showForegroundNotification();
        AlarmManager alarmManager = (AlarmManager) this.getApplicationContext().getSystemService(ALARM_SERVICE);
        try {
            // Runs on every start command, so both alarms are cancelled and recreated instead of
            // being added again.
            cancelAlarms();

            DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
            preferences = new DeviceInfoManager(this);
            RDPolicy policy = dbHelper.getPolicy();

            int intervalHours = 24;
            try {
                // A null policy or a non-numeric reInitTime keeps the 24-hour default, which is
                // 86,400,000 ms. "12" gives 43,200,000 ms.
                intervalHours = Integer.parseInt(policy.reInitTime);
            } catch (Exception exception) {
            }

            Intent alarmIntent = new Intent(this, EventReceiver.class);
            // Request code 19 with EventReceiver must stay the same in cancelAlarms, or that
            // cancel will not find this alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                    19,
                    alarmIntent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
            // The 60L makes the product long, so large hour counts do not overflow int arithmetic.
            long intervalInMillis = intervalHours * 60L * 60 * 1000;
            // ELAPSED_REALTIME does not wake the device. The first firing comes one full interval
            // after now.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + intervalInMillis, intervalInMillis,
                    pendingIntent);

            int logIntervalMinutes = 5;
            try {
                // The default of 5 minutes gives 300,000 ms.
                logIntervalMinutes = preferences.managementPrefs.getInt("Elog_LogInterval", 5);
            } catch (Exception exception) {
            }

            Intent intentEventLog = new Intent(this, EventLogReceiver.class);
            // Request code 21 with EventLogReceiver pairs with the second cancel in cancelAlarms.
            PendingIntent pendingEventLog = PendingIntent.getBroadcast(this,
                    21,
                    intentEventLog, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
            intervalInMillis = logIntervalMinutes * 60L * 1000;
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + intervalInMillis, intervalInMillis,
                    pendingEventLog);

            Intent service = new Intent(this, ServiceFusedLocation.class);
            startService(service);
        } catch (Exception ex) {
            ex.getMessage();
        }
        // START_STICKY asks the system to restart the service after it is killed; the restart may
        // bring a null intent, which this method does not read.
        return Service.START_STICKY;
    }

    /**
     * Rebuilds each alarm's PendingIntent with the same request code and receiver used in
     * onStartCommand. Each cancel has its own try, so a failure on the first still lets the second
     * run.
     */
    public final void cancelAlarms() {
        AlarmManager alarmManager = (AlarmManager) this.getApplicationContext().getSystemService(ALARM_SERVICE);
        try {
            int flag = PendingIntent.FLAG_CANCEL_CURRENT;
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)) {
                flag = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE;
            }
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                    19,
                    new Intent(this, EventReceiver.class),
                    flag);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        } catch (Exception ex) {
            ex.getMessage();
        }
        try {
            int flag = PendingIntent.FLAG_CANCEL_CURRENT;
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)) {
                flag = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE;
            }
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                    21,
                    new Intent(this, EventLogReceiver.class),
                    flag);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressLint("ParcelCreator")
    public static class MessageReceiver extends ResultReceiver {
        public ResponseCallback responseCallback;

        public MessageReceiver(ResponseCallback responseCallback) {
            super(null);
            this.responseCallback = responseCallback;
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            try {
                if (resultCode == Activity.RESULT_OK && resultData != null) {
                    String reply;
                    // Keys are checked in a fixed order: RD_SERVICE_INFO, then DEVICE_INFO, then
                    // PID_DATA. The first present key decides the reply.
                    if (resultData.get("RD_SERVICE_INFO") != null) {
                        String info = resultData.getString("RD_SERVICE_INFO");
                        if (info != null) {
                            // Both replaceAll calls treat their first argument as a regex.
                            // Together they turn the two action identifiers in the info text into
                            // the HTTP paths /rd/info and /rd/capture.
                            info = info.replaceAll("in.gov.uidai.rdservice.fp.INFO", "/rd/info");
                        } else {
                            info = "Response Blank";
                        }
                        if (info != null) {
                            info = info.replaceAll("in.gov.uidai.rdservice.fp.CAPTURE", "/rd/capture");
                        } else {
                            info = "Response Blank";
                        }
                        reply = info;
                    } else if (resultData.get("DEVICE_INFO") != null) {
                        // getString returns null when the stored value is not a String. The reply
                        // is then null, and "Response Blank" is sent.
                        reply = resultData.getString("DEVICE_INFO");
                    } else if (resultData.get("PID_DATA") != null) {
                        reply = resultData.getString("PID_DATA");
                    } else {
                        reply = null;
                    }
                    if (reply != null) {
                        responseCallback.onResponse(reply);
                        return;
                    }
                }
                // A non-OK result, a null bundle or no known key still sends "Response Blank", so
                // the waiting HTTP client always gets a reply.
                responseCallback.onResponse("Response Blank");
            } catch (Exception ignored) {
            }
        }
    }

    public BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A null action throws NullPointerException in the switch, and the catch ignores
                // it.
                switch (intent.getAction()) {
                    case "com.rentevan.mfs100.rdservice.STOP_FOREGROUND": {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // On Android N and later, STOP_FOREGROUND_REMOVE removes the
                            // notification, which is what stopForeground(true) does on older
                            // versions.
                            SecureService.this.stopForeground(STOP_FOREGROUND_REMOVE);
                        } else {
                            SecureService.this.stopForeground(true);
                        }
                        SecureService.this.unregisterReceiver(SecureService.this.stopReceiver);
                        SecureService.this.stopSelf();
                        break;
                    }
                }
            } catch (Exception ignored) {
            }
        }
    };
}
