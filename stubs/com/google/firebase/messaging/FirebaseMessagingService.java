// Stand-in for Firebase Cloud Messaging's service base (com.google.firebase.messaging
// .FirebaseMessagingService): onMessageReceived(RemoteMessage) for a received message and
// onNewToken(String) for a new token. No Firebase host delivers to it here.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
