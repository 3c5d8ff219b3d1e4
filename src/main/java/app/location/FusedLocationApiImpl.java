/*
 * Starts a location-update registration from the calling thread. The listener is wrapped in a
 * ListenerHolder bound to that thread's Looper, and a RequestLocationUpdatesOperation built from
 * the client, holder and request is handed to the client to run. The call returns that operation's
 * pending Status result.
 */
package app.location;

import android.os.Looper;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.location.LocationRequest;

import java.util.Objects;

import locationapi.LocationUpdateListener;
import locationapi.LocationUpdatesApi;
import result.PendingApiResult;

public final class FusedLocationApiImpl implements LocationUpdatesApi {
    public final PendingApiResult<Status> requestLocationUpdates(com.google.android.gms.common.api.GoogleApiClient client, LocationRequest request, LocationUpdateListener listener) {
        Looper looper = Looper.myLooper();
        // Looper.myLooper() is null on a thread without a prepared Looper, so a call from such a
        // thread fails here with NullPointerException before anything is queued.
        Objects.requireNonNull(looper, "invalid null looper");
        ListenerHolder listenerHolder = new ListenerHolder<>(looper, listener, LocationUpdateListener.class.getSimpleName());
        return client.execute(new RequestLocationUpdatesOperation(client, listenerHolder, request));
    }
}
