/*
 * Registers a listener for location updates with the service. doExecute first checks whether the
 * connected service advertises LocationFeatures.LOCATION_UPDATES at a sufficient version. Then,
 * under the client's listenerTransports lock, it finds or creates the LocationListenerFlusher for
 * the listener key. It sends either the newer requestLocationUpdates call or the legacy call
 * carrying a normalized copy of the request. A TaskCompletionSource created per execution receives
 * the outcome in both paths.
 */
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

public final class RequestLocationUpdatesOperation extends LocationApiCall {
    /**
     * Holder bound to the caller's Looper by FusedLocationApiImpl; its listener key identifies the
     * registration in listenerTransports.
     */
    public final ListenerHolder listenerHolder;
    public final LocationRequest locationRequest;

    /**
     * 注册监听
     */
    @Override
    public final void doExecute(Api.AnyClient client) throws RemoteException {
        // The client must be a LocationServiceClient, the type LocationClientBuilder builds, or
        // the cast throws.
        LocationServiceClient locationClient = (LocationServiceClient) client;
        // A new transport is pointed at this box. A reused transport keeps its own box and only
        // has the holder inside it swapped.
        ListenerHolderBox listenerWrapper = new ListenerHolderBox(listenerHolder);
        LocationRequest request = locationRequest;
        TaskCompletionSource taskSource = new TaskCompletionSource<>();
        taskSource.task.addListener(new ListenerHolderBox(this));
        Objects.requireNonNull(locationClient);
        ListenerHolder currentHolder = listenerWrapper.getHolder();
        ListenerHolder.ListenerKey listenerKey = currentHolder.listenerKey;
        // A holder whose key was cleared by an earlier swap fails here with NullPointerException.
        Objects.requireNonNull(listenerKey);

        // The newer registration call is used only when the service offers the feature in at least the required version.
        boolean newerCallSupported = false;
        Feature feature = LocationFeatures.LOCATION_UPDATES;
        // Without connection info, the feature list is null and the legacy path is taken.
        Feature[] features = locationClient.connectionInfo == null ? null : locationClient.connectionInfo.features;
        if (features != null) {
            for (Feature component : features) {
                if (feature.name.equals(component.name)) {
                    // Only the first entry with a matching name decides. For example, a required
                    // version of 2 against an offered version of 1 gives false.
                    newerCallSupported = component.getVersion() >= feature.getVersion();
                    break;
                }
            }
        }
        // Lookup, replacement and the service call all run under the map's lock, so two
        // registrations for the same key cannot interleave here.
        synchronized (locationClient.listenerTransports) {
            LocationListenerFlusher previousTransport = (LocationListenerFlusher) locationClient.listenerTransports.getOrDefault(listenerKey, null);
            LocationListenerFlusher listenerTransport;
            // A new transport replaces the map entry when no entry exists or when the newer path
            // is used. On the newer path, any earlier transport stays in previousTransport and is
            // sent alongside the new one.
            if (previousTransport == null || newerCallSupported) {
                listenerTransport = new LocationListenerFlusher(listenerWrapper);
                locationClient.listenerTransports.put(listenerKey, listenerTransport);
            } else {
                // reuse the registered transport and point it at the current holder
                ListenerHolderBox transportHolder = previousTransport.holderBox;
                // The box lock keeps the comparison and the swap together for any other code that
                // locks the same box.
                synchronized (transportHolder) {
                    ListenerHolder transportHolderInfo = (ListenerHolder) transportHolder.holder;
                    // If the holder differs, the old one's listener and key are cleared before the
                    // swap, so the old holder no longer keeps its values.
                    if (transportHolderInfo != currentHolder) {
                        transportHolderInfo.listener = null;
                        transportHolderInfo.listenerKey = null;
                        transportHolder.holder = currentHolder;
                    }
                    listenerTransport = previousTransport;
                    previousTransport = null;
                }
            }
            // getListenerKey
            String identifier = listenerKey.listenerType + "@" + System.identityHashCode(listenerKey.listener);
            if (newerCallSupported) {
                // On the newer path, the task is completed through a TaskCompletionListener status
                // callback.
                TaskCompletionListener backendCallback = new TaskCompletionListener(null, taskSource);
                LocationManagerService service = (LocationManagerService) locationClient.getService();
                // Sends the earlier and the new transport together in the receiver, with the
                // caller's request unchanged.
                service.requestLocationUpdates(new LocationReceiver(1, previousTransport, listenerTransport, null, null, identifier), request, backendCallback);
            } else {
                LocationManagerService service = (LocationManagerService) locationClient.getService();
                // The legacy callback completes the task on code 1. Its listener callback is the
                // transport, so code 2 runs the transport's onCallback.
                FusedLocationCallbackImpl backendCallback = new FusedLocationCallbackImpl(taskSource, listenerTransport);
                String moduleId = request.moduleId;
                ClientIdentity impersonation = request.impersonation;
                // The module id is forwarded only on API 30 (R) and later; below that, null is
                // sent.
                String forwardedModuleId = Build.VERSION.SDK_INT < Build.VERSION_CODES.R ? null : moduleId;
                long intervalMillis = request.intervalMillis;
                long minUpdateIntervalMillis = request.minUpdateIntervalMillis;
                long maxUpdateDelayMillis = request.maxUpdateDelayMillis;
                long durationMillis = request.durationMillis;
                int maxUpdates = request.maxUpdates;
                float minUpdateDistanceMeters = request.minUpdateDistanceMeters;
                boolean waitForAccurateLocation = request.waitForAccurateLocation;
                long maxUpdateAgeMillis = request.maxUpdateAgeMillis;
                // -1 means unset and falls back to the interval; interval 10000 and -1 give 10000.
                long newMaxUpdateAgeMillis = maxUpdateAgeMillis == -1 ? intervalMillis : maxUpdateAgeMillis;

                // -1 falls back to the interval. Otherwise it is capped at the interval unless the
                // priority is PRIORITY_NO_POWER; interval 10000, 20000 and priority 100 give 10000.
                long newMinUpdateIntervalMillis = minUpdateIntervalMillis == -1 ? intervalMillis : request.priority != LocationRequest.PRIORITY_NO_POWER ? Math.min(minUpdateIntervalMillis, intervalMillis) : minUpdateIntervalMillis;

                // Never below the interval; 5000 with interval 10000 gives 10000.
                maxUpdateDelayMillis = Math.max(maxUpdateDelayMillis, intervalMillis);

                // 复制整个请求
                WorkSource workSource = new WorkSource(request.workSource);
                // Rebuilt from the normalized values, with Long.MAX_VALUE in the fifth position.
                // Only the local reference is replaced, so the caller's LocationRequest keeps its
                // original values.
                request = new LocationRequest(request.priority, intervalMillis, newMinUpdateIntervalMillis, maxUpdateDelayMillis, Long.MAX_VALUE, durationMillis, maxUpdates, minUpdateDistanceMeters, waitForAccurateLocation, newMaxUpdateAgeMillis, request.granularity, request.throttleBehavior, forwardedModuleId, request.bypass, workSource, impersonation);
                // Wraps the rebuilt request with fixed defaults, the last of them Long.MAX_VALUE.
                LocationRequestInternal flpRequest = new LocationRequestInternal(request, null, false, false, null, false, false, null, Long.MAX_VALUE);
                // Everything for the legacy call travels in one LocationRequestUpdateData, sent as
                // transaction 59.
                service.requestLocationUpdatesLegacy(new LocationRequestUpdateData(1, flpRequest, listenerTransport, null, null, backendCallback, identifier));
            }
        }
    }

    public RequestLocationUpdatesOperation(com.google.android.gms.common.api.GoogleApiClient client, ListenerHolder holder, LocationRequest request) {
        // Type 0 makes a failed call resolve to the bare Status through LocationServices.API.
        super(client,0);
        this.listenerHolder = holder;
        this.locationRequest = request;
    }
}
