// Stand-in for the Play services location client together with the Play services host it talks
// to. The host cannot run here, so this client is its own service (getService() gives itself, no
// binder): location updates come from Android's LocationManager and the settings check answers
// from the enabled providers. connectionInfo stays null, so RequestLocationUpdatesOperation always
// takes the legacy call.
package app.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.internal.location.LocationReceiver;
import com.google.android.gms.internal.location.LocationRequestUpdateData;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;

import java.util.HashMap;
import java.util.Map;

import callbacks.ConnectedListener;
import callbacks.ConnectionFailedListener;
import callbacks.StatusCallback;
import client.BaseServiceClient;
import client.ClientConfig;
import listeners.NotifyListenerRunnable;
import taskutil.TaskResults;

public final class LocationServiceClient extends BaseServiceClient
        implements Api.Client, LocationManagerService {
    /** What the service offers; never set here. */
    public static final class ConnectionInfo {
        public Feature[] features;
    }

    public ConnectionInfo connectionInfo;
    public final Map<ListenerHolder.ListenerKey, LocationListenerFlusher> listenerTransports = new HashMap<>();

    private final Context context;
    private final Looper looper;
    private final LocationManager locationManager;
    private final Map<IBinder, LocationListener> updates = new HashMap<>();

    public LocationServiceClient(Context context, Looper looper, ClientConfig config,
                                 ConnectedListener connectedListener, ConnectionFailedListener failedListener) {
        this.context = context;
        this.looper = looper;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public IInterface getService() {
        return this;
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    /** High accuracy uses GPS when it is on; passive uses the passive provider; others the network. */
    private String provider(int priority) {
        if (priority == LocationRequest.PRIORITY_HIGH_ACCURACY && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        return priority == LocationRequest.PRIORITY_NO_POWER ? LocationManager.PASSIVE_PROVIDER : LocationManager.NETWORK_PROVIDER;
    }

    @Override
    public void requestLocationUpdatesLegacy(LocationRequestUpdateData request) {
        LocationRequest locationRequest = request.request.request;
        LocationListenerFlusher transport = (LocationListenerFlusher) request.transport;
        // Each location goes to the listener as the transport would pass it on: on the holder's
        // executor, through LocationNotifier.
        LocationListener listener = location -> {
            ListenerHolder holder = transport.holderBox.getHolder();
            holder.executor.execute(new NotifyListenerRunnable(holder, new LocationNotifier(location)));
        };
        synchronized (updates) {
            locationManager.requestLocationUpdates(provider(locationRequest.priority), locationRequest.intervalMillis, locationRequest.minUpdateDistanceMeters, listener, looper);
            LocationListener previous = updates.put(request.transport, listener);
            if (previous != null) {
                locationManager.removeUpdates(previous);
            }
        }
        TaskResults.complete(new Status(0), null, ((FusedLocationCallbackImpl) request.callback).taskSource);
    }

    @Override
    public void requestLocationUpdates(LocationReceiver request, LocationRequest request2, StatusCallback callback) {
        throw new UnsupportedOperationException("connectionInfo is null: only the legacy call is made");
    }

    @Override
    public void checkLocationSettings(LocationSettingsRequest request, SettingsCallbacks callback, String moduleId) {
        boolean usable = true;
        for (LocationRequest locationRequest : request.locationRequests) {
            usable &= locationManager.isProviderEnabled(provider(locationRequest.priority));
        }
        // When a provider is off, the resolution opens the system location settings.
        Status status = usable ? new Status(0) : new Status(Status.RESOLUTION_REQUIRED, PendingIntent.getActivity(context, 0,
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE));
        ((SettingsCallbackImpl) callback).callback.setResult(new LocationSettingsResult(status, null));
    }

    @Override
    public void disconnect() {
        synchronized (updates) {
            for (LocationListener listener : updates.values()) {
                locationManager.removeUpdates(listener);
            }
            updates.clear();
        }
    }
}
