// Stand-in for Firebase Cloud Messaging's message (com.google.firebase.messaging.RemoteMessage)
// under the member names the app uses: g() is the data map, h() the notification part.
package com.google.firebase.messaging;

import android.os.Bundle;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /** The data entries as strings, without Firebase's own keys, as Firebase leaves them out. */
    public Map<String, String> g() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value != null && !key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")
                    && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, String.valueOf(value));
            }
        }
        return data;
    }

    /** The notification part, or null when the message has none ("gcm.notification.body"). */
    public Notification h() {
        String body = bundle.getString("gcm.notification.body");
        if (body == null) {
            return null;
        }
        Notification notification = new Notification();
        notification.a = body;
        return notification;
    }

    public static class Notification {
        /** The body text. */
        public String a;
    }
}
