// Stand-in for Play services' task completion helper: a success Status completes the task with
// the result, any other fails it with an ApiException carrying the Status.
package taskutil;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

import tasks.TaskCompletionSource;

public final class TaskResults {
    private TaskResults() {
    }

    @SuppressWarnings("unchecked")
    public static void complete(Status status, Object result, TaskCompletionSource source) {
        if (status.isSuccess()) {
            source.setResult(result);
        } else {
            source.setException(new ApiException(status));
        }
    }
}
