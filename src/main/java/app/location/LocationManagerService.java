package app.location;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.internal.location.zzdb;
import com.google.android.gms.internal.location.zzdf;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;

import callbacks.StatusCallback;

public interface LocationManagerService extends IInterface {
    /**
     * Newer registration; the callback is passed next to the request.
     */
    void requestLocationUpdates(zzdb request, LocationRequest request2, StatusCallback callback) throws RemoteException;

    @Deprecated
    void requestLocationUpdatesLegacy(zzdf request) throws RemoteException;

    /**
     * Proxy writes request, callback binder, then a string.
     */
    void checkLocationSettings(LocationSettingsRequest request, SettingsCallbacks callback, String moduleId) throws RemoteException;
}
