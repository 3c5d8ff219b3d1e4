// Stand-in for Firebase Cloud Messaging's service base (com.google.firebase.messaging
// .FirebaseMessagingService) under the member names the app uses: c(RemoteMessage) for a received
// message and d(String) for a new token. No Firebase host delivers to it here.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void c(RemoteMessage message) {
    }

    public void d(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
