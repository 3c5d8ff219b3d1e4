// Stand-in for two obfuscated Play services helpers merged under one name in app/location: a box
// holding the current listener holder of a transport, and the listener of a location request's
// task that passes the task's outcome to the request as a Status.
package androidx.lifecycle;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ListenerHolder;

import app.location.RequestLocationUpdatesOperation;
import tasks.CompletionListener;
import tasks.Task;

public final class t_2 implements CompletionListener {
    public Object b;
    private final RequestLocationUpdatesOperation operation;

    public t_2(ListenerHolder holder) {
        this.b = holder;
        this.operation = null;
    }

    public t_2(RequestLocationUpdatesOperation operation) {
        this.operation = operation;
    }

    public synchronized ListenerHolder g() {
        return (ListenerHolder) b;
    }

    @Override
    public void onComplete(Task task) {
        operation.receiveResult(task.isSuccessful() ? new Status(0) : ((ApiException) task.getException()).getStatus());
    }
}
