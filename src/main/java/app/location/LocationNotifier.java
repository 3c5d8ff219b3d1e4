package app.location;

import android.location.Location;

import locationapi.LocationUpdateListener;

/**
 * Delivers one fixed location to each listener. b has an empty body.
 */
public final class LocationNotifier implements com.google.android.gms.common.api.internal.d_2.b_2 {
    public final Location location;

    public LocationNotifier(Location location) {
        this.location = location;
    }

    /**
     * The listener must be a LocationUpdateListener, or the cast throws.
     */
    @Override
    public final void a(Object obj) {
        ((LocationUpdateListener) obj).onLocationChanged(location);
    }

    @Override
    public final void b() {
    }
}
