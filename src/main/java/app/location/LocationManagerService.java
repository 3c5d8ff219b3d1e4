/*
 * Binder interface for the location manager service. It has three calls: registering updates, a
 * legacy registration that takes a single data object, and a settings check that reports through
 * SettingsCallbacks.
 */
package app.location;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.internal.location.LocationReceiver;
import com.google.android.gms.internal.location.LocationRequestUpdateData;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;

import callbacks.StatusCallback;

public interface LocationManagerService extends IInterface {
    /**
     * The registration outcome comes back through the StatusCallback binder rather than a return
     * value.
     */
    void requestLocationUpdates(LocationReceiver request, LocationRequest request2, StatusCallback callback) throws RemoteException;

    @Deprecated
    void requestLocationUpdatesLegacy(LocationRequestUpdateData request) throws RemoteException;

    void checkLocationSettings(LocationSettingsRequest request, SettingsCallbacks callback, String moduleId) throws RemoteException;
}
