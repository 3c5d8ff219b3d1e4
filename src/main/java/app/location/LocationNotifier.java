/*
 * Holds one Location and hands it to onLocationChanged of each listener its holder notifies. Each
 * listener must be a LocationUpdateListener or the cast throws, and a null location is passed on
 * as is.
 */
package app.location;

import android.location.Location;

import com.google.android.gms.common.api.internal.ListenerHolder;

import locationapi.LocationUpdateListener;

/**
 * Delivers one fixed location to each listener. onNotifyListenerFailed has an empty body.
 */
public final class LocationNotifier implements ListenerHolder.Notifier {
    public final Location location;

    public LocationNotifier(Location location) {
        this.location = location;
    }

    @Override
    public final void notifyListener(Object obj) {
        ((LocationUpdateListener) obj).onLocationChanged(location);
    }

    @Override
    public final void onNotifyListenerFailed() {
    }
}
