/*
 * On a broadcast, removes old logs and starts automatic device registration in the background,
 * unless the service is already running.
 */
package com.rentevan.rdservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import app.core.DeviceInfoManager;

import device.register.RegisterDeviceTask;

public class EventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DeviceInfoManager deviceInfoManager = new DeviceInfoManager(context);
            // If the service has already started, the receiver returns without pruning logs or
            // registering.
            if (deviceInfoManager.isServiceStarted()) {
                return;
            }

            // Logs are pruned through deleteOldLogs with a limit of 15 before registration starts.
            deviceInfoManager.deleteOldLogs(15);

            RegisterDeviceTask performAutoRegisterTask = new RegisterDeviceTask(context, "8SVFDvuCV/bFO/DdN3PNrctvLg==", false);
            performAutoRegisterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ex) {
            new DeviceInfoManager(context).writeErrorLog("EventReceiver.Error :: " + ex);
        }
    }
}
