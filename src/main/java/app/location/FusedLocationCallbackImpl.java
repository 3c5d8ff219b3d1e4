/*
 * Concrete callback binder that carries two things: the task source that FusedLocationCallbackStub
 * completes on transaction code 1, and the ListenerCallback it runs on code 2.
 */
package app.location;

import locationapi.ListenerCallback;
import tasks.TaskCompletionSource;

public final class FusedLocationCallbackImpl extends FusedLocationCallbackStub {
    public final ListenerCallback callback;
    public final TaskCompletionSource taskSource;

    public FusedLocationCallbackImpl(TaskCompletionSource taskSource, ListenerCallback callback) {
        super();
        this.taskSource = taskSource;
        this.callback = callback;
    }
}
