/*
 * Listener transport that RequestLocationUpdatesOperation keeps per listener key. On each callback
 * it posts a NullLocationNotifier to the executor of whichever holder its box contains at that
 * moment.
 */
package app.location;

import com.google.android.gms.common.api.internal.ListenerHolder;

import java.util.Objects;

import listeners.NotifyListenerRunnable;
import locationapi.ListenerCallbackStub;

public final class LocationListenerFlusher extends ListenerCallbackStub {
    public final ListenerHolderBox holderBox;

    public LocationListenerFlusher(ListenerHolderBox holderBox) {
        super();
        this.holderBox = holderBox;
    }

    @Override
    public final void onCallback() {
        // Read at callback time, so a holder swapped into the box by a later registration is the
        // one notified.
        ListenerHolder holder = this.holderBox.getHolder();
        NullLocationNotifier notifier = new NullLocationNotifier(this);
        Objects.requireNonNull(holder);

        // notify the listener on the holder's executor
        holder.executor.execute(new NotifyListenerRunnable(holder, notifier));
    }
}
