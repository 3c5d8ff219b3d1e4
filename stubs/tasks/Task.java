// Stand-in for the Play services task API (com.google.android.gms.tasks) under the names the app
// uses: a small in-process result holder, no Play services behind it.
package tasks;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
    private final List<Object> listeners = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized T getResult() {
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public void setResult(T value) {
        finish(value, null);
    }

    public void setException(Exception e) {
        finish(null, e);
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        return addListener(listener);
    }

    public Task<T> addListener(Object listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        notify(listener);
        return this;
    }

    private void finish(T value, Exception e) {
        List<Object> pending;
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            result = value;
            exception = e;
            pending = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Object listener : pending) {
            notify(listener);
        }
    }

    @SuppressWarnings("unchecked")
    private void notify(Object listener) {
        if (listener instanceof CompletionListener) {
            ((CompletionListener) listener).onComplete(this);
        } else if (listener instanceof OnSuccessListener && isSuccessful()) {
            ((OnSuccessListener<T>) listener).onSuccess(result);
        }
    }
}
