/*
 * A continuation that passes a successful task's Bundle result through. Any failure becomes an
 * IOException with the message SERVICE_NOT_AVAILABLE, and the task's exception is kept as its
 * cause.
 */
package app.messenger;

import android.os.Bundle;
import android.util.Log;

import java.io.IOException;

import tasks.Continuation;
import tasks.Task;

public final class BundleExtractor implements Continuation {
    /**
     * The continuation keeps no state, so one shared instance serves every chain.
     */
    public static final BundleExtractor INSTANCE = new BundleExtractor();

    private BundleExtractor() {
    }

    @Override
    public final Object then(Task task) throws IOException {
        if (task.isSuccessful()) {
            return (Bundle) task.getResult();
        }
        if (Log.isLoggable((String)"Rpc", (int)3)) {
            String.valueOf(task.getException());
        }
        throw new IOException("SERVICE_NOT_AVAILABLE", task.getException());
    }
}
