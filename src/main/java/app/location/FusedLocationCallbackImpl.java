package app.location;

import locationapi.ListenerCallback;
import tasks.TaskSource;

/**
 * Binder callback for the legacy call: code 1 completes the task, code 2 notifies the transport.
 */
public final class FusedLocationCallbackImpl extends FusedLocationCallbackStub {
    public final ListenerCallback callback;
    public final TaskSource taskSource;

    public FusedLocationCallbackImpl(TaskSource taskSource, ListenerCallback callback) {
        super();
        this.taskSource = taskSource;
        this.callback = callback;
    }
}
