// Stand-in for Firebase Cloud Messaging's token job (messaging.FirebaseTask). Mode 0 fetches the
// token, making one on the handset when there is none; modes 1 and 2 delete it. The result goes to
// the given TaskCompletionSource.
package messaging;

import com.google.firebase.messaging.FirebaseMessaging;
import java.util.UUID;
import tasks.TaskCompletionSource;

public class FirebaseTask implements Runnable {
    private final FirebaseMessaging messaging;
    private final TaskCompletionSource<String> source;
    private final int mode;

    @SuppressWarnings({"rawtypes", "unchecked"})
    public FirebaseTask(FirebaseMessaging messaging, TaskCompletionSource source, int mode) {
        this.messaging = messaging;
        this.source = source;
        this.mode = mode;
    }

    @Override
    public void run() {
        String result = null;
        synchronized (messaging) {
            if (mode == 0) {
                if (messaging.token == null) {
                    messaging.token = UUID.randomUUID().toString();
                }
                result = messaging.token;
            } else {
                messaging.token = null;
            }
        }
        source.setResult(result);
    }
}
