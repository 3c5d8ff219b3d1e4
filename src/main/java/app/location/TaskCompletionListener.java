/*
 * Status callback stub used on the newer registration path; it holds that registration's
 * TaskCompletionSource.
 */
package app.location;

import callbacks.StatusCallback;
import tasks.TaskCompletionSource;

public final class TaskCompletionListener extends StatusCallback.Stub {
    public final TaskCompletionSource taskSource;

    public TaskCompletionListener(Object callback, TaskCompletionSource taskSource) {
        super();
        this.taskSource = taskSource;
    }
}
