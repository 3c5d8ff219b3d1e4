/*
 * A success continuation that turns a Bundle containing a google.messenger key into a null result.
 * Any other Bundle, including null, passes through unchanged as an already completed task.
 */
package app.messenger;

import android.os.Bundle;

import tasks.SuccessContinuation;
import tasks.Task;
import tasks.TaskUtils;

public final class ResponseConverter implements SuccessContinuation {
    public static final ResponseConverter INSTANCE = new ResponseConverter();

    private ResponseConverter() {
    }

    @Override
    public final Task then(Object object) {
        Bundle bundle = (Bundle) object;
        int i = Rpc.nextRequestId;
        boolean fromMessenger = bundle != null && bundle.containsKey("google.messenger");
        return TaskUtils.forResult(fromMessenger ? null : bundle);
    }
}
