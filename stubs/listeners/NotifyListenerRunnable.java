// Stand-in for Play services' listener notification: hands the holder's current listener to the
// notifier, or tells the notifier the listener is gone.
package listeners;

import com.google.android.gms.common.api.internal.d_2;

public final class NotifyListenerRunnable implements Runnable {
    private final d_2 holder;
    private final d_2.b_2 notifier;

    public NotifyListenerRunnable(d_2 holder, d_2.b_2 notifier) {
        this.holder = holder;
        this.notifier = notifier;
    }

    @Override
    public void run() {
        Object listener = holder.b;
        if (listener == null) {
            notifier.b();
            return;
        }
        try {
            notifier.a(listener);
        } catch (RuntimeException e) {
            notifier.b();
            throw e;
        }
    }
}
