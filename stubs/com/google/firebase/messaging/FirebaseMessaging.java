// Stand-in for Firebase Cloud Messaging's client (com.google.firebase.messaging.FirebaseMessaging).
// There is no FirebaseApp and no Firebase server: the token is made on the handset (FirebaseTask)
// and kept in this process.
package com.google.firebase.messaging;

import iid.TokenProvider;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    /** No legacy instance-id service, so callers take the FirebaseTask path. */
    public final TokenProvider iid = null;
    public final Executor initExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Firebase-Messaging-Init");
        thread.setDaemon(true);
        return thread;
    });

    /** The current token, or null when none has been made or it was deleted. */
    public volatile String token;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public String getTokenWithoutTriggeringSync() {
        return token;
    }
}
