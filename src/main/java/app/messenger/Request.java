/*
 * The base class for IPC requests. It pairs a request id and a message type with the argument
 * Bundle, and owns a TaskCompletionSource whose task callers wait on. Subclasses parse replies in
 * handleResponse and settle that task through complete or fail. toString reports the type, the id
 * and isOneWay.
 */
package app.messenger;

import android.os.Bundle;
import android.util.Log;

import tasks.TaskCompletionSource;

public abstract class Request<T> {
    public final Bundle data;
    public final TaskCompletionSource<T> completion;
    public final int messageType;
    /**
     * Connection looks pending requests up by this value, for example when a request times out.
     */
    public final int requestId;

    public Request(int requestId, int messageType, Bundle bundle) {
        this.completion = new TaskCompletionSource<>();
        this.requestId = requestId;
        this.messageType = messageType;
        this.data = bundle;
    }

    /**
     * Settles the task with a result. The debug branch only builds strings.
     */
    public final void complete(T result) {
        if (Log.isLoggable((String)"MessengerIpcClient", (int)3)) {
            String.valueOf(this);
            String.valueOf(result);
        }
        this.completion.task.setResult(result);
    }

    /**
     * Settles the task with the given exception.
     */
    public final void fail(RequestException requestException) {
        if (Log.isLoggable((String)"MessengerIpcClient", (int)3)) {
            String.valueOf(this);
            String.valueOf(requestException);
        }
        this.completion.task.setException(requestException);
    }

    public abstract void handleResponse(Bundle bundle);

    public abstract boolean isOneWay();

    @Override
    public final String toString() {
        int what = this.messageType;
        int id = this.requestId;
        boolean oneWay = this.isOneWay();
        // 55 is only the initial capacity; the builder grows if the text is longer.
        StringBuilder stringBuilder = new StringBuilder(55);
        stringBuilder.append("Request { what=");
        stringBuilder.append(what);
        stringBuilder.append("");
        stringBuilder.append(id);
        stringBuilder.append(" oneWay=");
        stringBuilder.append(oneWay);
        stringBuilder.append("}");
        return stringBuilder.toString();
    }
}
