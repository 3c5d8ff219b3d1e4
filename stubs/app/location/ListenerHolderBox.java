// Stand-in for two Play services helpers that app/location uses as one class: a box holding the
// current listener holder of a transport, and the listener of a location request's task that
// passes the task's outcome to the request as a Status.
package app.location;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ListenerHolder;

import tasks.CompletionListener;
import tasks.Task;

public final class ListenerHolderBox implements CompletionListener {
    public Object holder;
    private final RequestLocationUpdatesOperation operation;

    public ListenerHolderBox(ListenerHolder holder) {
        this.holder = holder;
        this.operation = null;
    }

    public ListenerHolderBox(RequestLocationUpdatesOperation operation) {
        this.operation = operation;
    }

    public synchronized ListenerHolder getHolder() {
        return (ListenerHolder) holder;
    }

    @Override
    public void onComplete(Task task) {
        operation.receiveResult(task.isSuccessful() ? new Status(0) : ((ApiException) task.getException()).getStatus());
    }
}
