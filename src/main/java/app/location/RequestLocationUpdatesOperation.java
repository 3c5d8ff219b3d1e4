package app.location;

import android.os.Build;
import android.os.RemoteException;
import android.os.WorkSource;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.internal.location.ClientIdentity;
import com.google.android.gms.internal.location.LocationReceiver;
import com.google.android.gms.internal.location.LocationRequestInternal;
import com.google.android.gms.internal.location.LocationRequestUpdateData;
import com.google.android.gms.location.LocationRequest;

import java.util.Objects;

import locationapi.LocationFeatures;
import tasks.TaskCompletionSource;

/**
 * Registers a location listener with the service. Type 0 selects LocationServices.API and a bare
 * Status as the failure result.
 */
public final class RequestLocationUpdatesOperation extends LocationApiCall {
    public final ListenerHolder listenerHolder;
    public final LocationRequest locationRequest;

    /**
     * 注册监听
     */
    @Override
    public final void doExecute(Api.AnyClient client) throws RemoteException {
        LocationServiceClient cacheLoc = (LocationServiceClient) client;
        ListenerHolder holder = listenerHolder;
        // The transport keeps this wrapper. A later request with the same key may swap the holder
        // inside it.
        ListenerHolderBox listenerWrapper = new ListenerHolderBox(holder);
        LocationRequest request = locationRequest;
        TaskCompletionSource taskSource = new TaskCompletionSource<>();
        // The operation listens to its own task, which either service callback completes.
        taskSource.task.addListener(new ListenerHolderBox(this));
        Objects.requireNonNull(cacheLoc);
        ListenerHolder listenerHolder_cacheLoc = listenerWrapper.getHolder();
        // Transports are stored per key, so a second request with the same key reuses or replaces
        // the earlier transport.
        ListenerHolder.ListenerKey conflictKey = listenerHolder_cacheLoc.listenerKey;
        Objects.requireNonNull(conflictKey);

        // The newer registration call is used only when the service offers the feature in at least the required version.
        boolean backendRequired = false;
        Feature feature = LocationFeatures.LOCATION_UPDATES;
        // With no connection info, no feature matches and the legacy call is used.
        Feature[] features = cacheLoc.connectionInfo == null ? null : cacheLoc.connectionInfo.features;
        if (features != null) {
            for (Feature component : features) {
                if (feature.name.equals(component.name)) {
                    backendRequired = component.getVersion() >= feature.getVersion();
                    break;
                }
            }
        }
        // The lock covers lookup, replacement and the remote call, so two registrations for one
        // key do not interleave.
        synchronized (cacheLoc.listenerTransports) {
            LocationListenerFlusher previousTransport = (LocationListenerFlusher) cacheLoc.listenerTransports.getOrDefault(conflictKey, null);
            LocationListenerFlusher listenerTransport;
            // A new transport is built when none exists or when the newer call is used. The newer
            // call then receives the previous transport next to the new one.
            if (previousTransport == null || backendRequired) {
                listenerTransport = new LocationListenerFlusher(listenerWrapper);
                cacheLoc.listenerTransports.put(conflictKey, listenerTransport);
            } else {
                // reuse the registered transport and point it at the current holder
                ListenerHolderBox transportHolder = previousTransport.taskHolder;
                synchronized (transportHolder) {
                    ListenerHolder transportHolderInfo = (ListenerHolder) transportHolder.holder;
                    // If the holder differs, the old one's listener and key are cleared before the
                    // swap, so the old holder no longer keeps its values.
                    if (transportHolderInfo != listenerHolder_cacheLoc) {
                        transportHolderInfo.listener = null;
                        transportHolderInfo.listenerKey = null;
                        transportHolder.holder = listenerHolder_cacheLoc;
                    }
                    listenerTransport = previousTransport;
                    previousTransport = null;
                }
            }
            // getListenerKey
            String identifier = conflictKey.listenerType + "@" + System.identityHashCode(conflictKey.listener);
            if (backendRequired) {
                TaskCompletionListener backendCallback = new TaskCompletionListener(null, taskSource);
                LocationManagerService service = (LocationManagerService) cacheLoc.getService();
                service.requestLocationUpdates(new LocationReceiver(1, previousTransport, listenerTransport, null, null, identifier), request, backendCallback);
            } else {
                LocationManagerService service = (LocationManagerService) cacheLoc.getService();
                FusedLocationCallbackImpl backendCallback = new FusedLocationCallbackImpl(taskSource, listenerTransport);
                String currentCalleePackage = request.moduleId;
                ClientIdentity impersonation = request.impersonation;
                // The package name is forwarded only on API 30 and later; below that, null is
                // sent.
                String packageName = Build.VERSION.SDK_INT < 30 ? null : currentCalleePackage;
                long j = request.intervalMillis;
                long j2 = request.minUpdateIntervalMillis;
                long j3 = request.maxUpdateDelayMillis;
                long j4 = request.durationMillis;
                int maxConcurrentUpdates = request.maxUpdates;
                float minUpdateDistanceMeters = request.minUpdateDistanceMeters;
                boolean waitForAccurateLocation = request.waitForAccurateLocation;
                long j5 = request.maxUpdateAgeMillis;
                // -1 means unset and falls back to j; j 10000 with j5 -1 gives 10000.
                long j6 = j5 == -1 ? j : j5;

                // -1 falls back to j. Otherwise the value is capped at j unless the priority is 105;
                // j 10000, j2 20000 and a 100 give 10000.
                long newInterval = j2 == -1 ? j : request.priority != LocationRequest.PRIORITY_NO_POWER ? Math.min(j2, j) : j2;

                // Never below j; j3 5000 with j 10000 gives 10000.
                j3 = Math.max(j3, j);

                // 复制整个请求
                WorkSource workSource = new WorkSource(request.workSource);
                // The copy passes Long.MAX_VALUE in the fifth position instead of a value taken
                // from the request.
                request = new LocationRequest(request.priority, j, newInterval, j3, Long.MAX_VALUE, j4, maxConcurrentUpdates, minUpdateDistanceMeters, waitForAccurateLocation, j6, request.granularity, request.throttleBehavior, packageName, request.bypass, workSource, impersonation);
                LocationRequestInternal flpRequest = new LocationRequestInternal(request, null, false, false, null, false, false, null, Long.MAX_VALUE);
                // The legacy call carries the callback inside the request object; the newer call
                // passes it as a separate argument.
                service.requestLocationUpdatesLegacy(new LocationRequestUpdateData(1, flpRequest, listenerTransport, null, null, backendCallback, identifier));
            }
        }
    }

    public RequestLocationUpdatesOperation(com.google.android.gms.common.api.GoogleApiClient client, ListenerHolder holder, LocationRequest request) {
        super(client,0);
        this.listenerHolder = holder;
        this.locationRequest = request;
    }
}
