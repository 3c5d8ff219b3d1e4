package app.location;

import java.util.Objects;

import locationapi.LocationUpdateListener;

/**
 * Delivers nothing to the listener; it only requires the owner's taskHolder to be non-null.
 */
public final class NullLocationNotifier implements com.google.android.gms.common.api.internal.d_2.b_2 {
    @Override
    public final void a(Object obj) {
        LocationUpdateListener providerCallback = (LocationUpdateListener) obj;
        // Throws NullPointerException when the owner has no taskHolder.
        Objects.requireNonNull(this.owner.taskHolder);
    }

    public final LocationListenerFlusher owner;

    public NullLocationNotifier(LocationListenerFlusher owner) {
        this.owner = owner;
    }

    @Override
    public final void b() {
    }
}
