package app.location;

import com.google.android.gms.common.api.internal.ListenerHolder;

import java.util.Objects;

import locationapi.LocationUpdateListener;

/**
 * Delivers nothing to the listener; it only requires the owner's holderBox to be non-null.
 */
public final class NullLocationNotifier implements ListenerHolder.Notifier {
    @Override
    public final void notifyListener(Object obj) {
        LocationUpdateListener providerCallback = (LocationUpdateListener) obj;
        // Throws NullPointerException when the owner has no holderBox.
        Objects.requireNonNull(this.owner.holderBox);
    }

    public final LocationListenerFlusher owner;

    public NullLocationNotifier(LocationListenerFlusher owner) {
        this.owner = owner;
    }

    @Override
    public final void onNotifyListenerFailed() {
    }
}
