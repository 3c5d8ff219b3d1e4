/*
 * Handles the "ok" and "cancel" actions sent from a push notification. Both branches post their
 * work to the main thread, read the notification ID from the "UNIQUE_ID" extra and cancel that
 * notification. "ok" also reads the serialized PushMessage from "FCM_PAYLOAD" and passes it to
 * PayloadHandler, unless the intent carries an "ActionPerform" extra. The payload and the ID are
 * kept in fields that the posted runnables overwrite each time.
 */
package com.rentevan.rdservice.receiver;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.core.DeviceInfoManager;

import push.PayloadHandler;
import push.PushMessage;

public class NotificationIntentService extends IntentService {
    public PushMessage fcmPayload = null;
    public NotificationManager notificationManager;
    /**
     * Stays 0 when the intent has no "UNIQUE_ID" extra, so in that case the cancel targets
     * notification ID 0.
     */
    public int uniqueId=0;

    public NotificationIntentService() {
        super("notificationIntentService");
    }

    @Override
    public void onHandleIntent(final Intent intent) {

        String action = intent.getAction();
        // An intent without an action, or with any other action, does nothing.
        if (action == null) {
            return;
        }
        switch (action) {
            case "ok": {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            try {
                                fcmPayload = (PushMessage) intent.getSerializableExtra("FCM_PAYLOAD");
                                uniqueId = intent.getIntExtra("UNIQUE_ID", 0);
                            } catch (Exception ex) {
                                new DeviceInfoManager(NotificationIntentService.this).writeErrorLog("NotificationIntentService.Payload.Error :: " + ex);
                            }
                            // If the payload could not be read, no handler runs and the
                            // notification is left showing.
                            if (fcmPayload != null) {
                                // An "ActionPerform" extra skips the handler but still dismisses
                                // the notification.
                                if (!intent.hasExtra("ActionPerform")) {
                                    new PayloadHandler().handle(fcmPayload, NotificationIntentService.this);
                                }
                                notificationManager = (NotificationManager) NotificationIntentService.this.getSystemService(Context.NOTIFICATION_SERVICE);
                                if (notificationManager != null) {
                                    notificationManager.cancel(uniqueId);
                                }
                            }
                        } catch (Exception ex) {
                            new DeviceInfoManager(NotificationIntentService.this).writeErrorLog("NotificationIntentService.Ok.Error :: " + ex);
                        }
                    }
                });
            }
            break;
            case "cancel": {
                // Only the posting is inside this try. A failure inside the runnable is not caught
                // here because the runnable runs later on the main thread.
                try {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            uniqueId = intent.getIntExtra("UNIQUE_ID", 0);
                            notificationManager = (NotificationManager) NotificationIntentService.this.getSystemService(Context.NOTIFICATION_SERVICE);
                            if (notificationManager != null) {
                                notificationManager.cancel(uniqueId);
                            }
                        }
                    });

                } catch (Exception ex) {
                }
            }
            break;
        }
    }
}
