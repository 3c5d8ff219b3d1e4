package app.location;

import callbacks.StatusCallback;
import tasks.TaskSource;

public final class TaskCompletionListener extends StatusCallback.Stub {
    public final TaskSource taskSource;

    public TaskCompletionListener(Object callback, TaskSource taskSource) {
        super();
        // Only the task source is kept; the callback argument is not stored.
        this.taskSource = taskSource;
    }
}
