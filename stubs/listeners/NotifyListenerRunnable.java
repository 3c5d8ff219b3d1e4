// Stand-in for Play services' listener notification: hands the holder's current listener to the
// notifier, or tells the notifier the listener is gone.
package listeners;

import com.google.android.gms.common.api.internal.ListenerHolder;

public final class NotifyListenerRunnable implements Runnable {
    private final ListenerHolder holder;
    private final ListenerHolder.Notifier notifier;

    public NotifyListenerRunnable(ListenerHolder holder, ListenerHolder.Notifier notifier) {
        this.holder = holder;
        this.notifier = notifier;
    }

    @Override
    public void run() {
        Object listener = holder.listener;
        if (listener == null) {
            notifier.onNotifyListenerFailed();
            return;
        }
        try {
            notifier.notifyListener(listener);
        } catch (RuntimeException e) {
            notifier.onNotifyListenerFailed();
            throw e;
        }
    }
}
