/*
 * Keeps a repeating alarm that broadcasts to EventReceiver every N hours, where N is read from the
 * RD policy's reInitTime. Each start command cancels the earlier alarm and schedules a fresh one,
 * so the newest policy interval applies. Errors during scheduling go to the device error log,
 * while errors during cancelling are ignored.
 */
package com.rentevan.rdservice.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import app.core.DeviceInfoManager;

import com.rentevan.rdservice.util.DeviceStatusChecker;
import com.rentevan.rdservice.model.other.RDPolicy;
import com.rentevan.rdservice.receiver.EventReceiver;

public class ManagementService extends Service {
    public ManagementService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        scheduleAlarm();
        // START_STICKY lets the system recreate the service after it is killed, which reschedules
        // the alarm again.
        return START_STICKY;
    }

    private void scheduleAlarm() {
        AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        try {
            // Cancelling first means repeated starts replace the alarm instead of adding another
            // one with an old interval.
            cancelAlarm();
            DeviceStatusChecker statusChecker = new DeviceStatusChecker(this.getApplicationContext());
            RDPolicy policy = statusChecker.getRDPolicy();
            int reInitHours = 0;

            // Falls back to 24 hours when the policy has no usable re-init time
            try {
                reInitHours = Integer.parseInt(policy.reInitTime);
            } catch (Exception e) {
                reInitHours = 24;
            }

            // Request code 19 and the EventReceiver intent match cancelAlarm, so both refer to the
            // same PendingIntent; Android 12 and later require a mutability flag.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 19,
                    new Intent(this, EventReceiver.class), Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);

            // Computed in long; 24 hours gives 86,400,000 ms.
            long reInitTime = ((reInitHours * 60L) * 60 * 1000);
            // ELAPSED_REALTIME does not wake the device, and the first broadcast comes one full
            // interval after now.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + reInitTime, reInitTime,
                    pendingIntent);
        } catch (Exception e) {
            new DeviceInfoManager(this).writeErrorLog("ManagementService.scheduleAlarm.Error :: " + e);
        }
    }

    private void cancelAlarm() {
        AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        try {
            // FLAG_CANCEL_CURRENT replaces any existing PendingIntent with the same request code
            // and intent before it is cancelled.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 19,
                    new Intent(this, EventReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0));

            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        } catch (Exception e) {
        }
    }
}
