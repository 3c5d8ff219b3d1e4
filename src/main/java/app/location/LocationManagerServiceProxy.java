/*
 * Marshals LocationManagerService calls into parcels and sends them over the remote binder. Each
 * method obtains a parcel, writes its arguments in a fixed order and sends it under its own
 * transaction code: 63 for the settings check, 88 for registration and 59 for legacy registration.
 */
package app.location;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.location.LocationReceiver;
import com.google.android.gms.internal.location.LocationRequestUpdateData;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;

import binder.BinderProxyBase;
import binder.BinderStubBase;
import callbacks.StatusCallback;

public final class LocationManagerServiceProxy extends BinderProxyBase implements LocationManagerService {
    public LocationManagerServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.location.internal.IGoogleLocationManagerService", 2);
    }

    @Override
    public final void checkLocationSettings(LocationSettingsRequest request, SettingsCallbacks callback, String moduleId) throws RemoteException {
        Parcel parcel = this.obtainParcel();
        ParcelHelper.writeParcelable(parcel, request);
        // The callback must be a BinderStubBase such as SettingsCallbackImpl, or this cast throws
        // ClassCastException.
        parcel.writeStrongBinder((BinderStubBase) callback);
        parcel.writeString(null);
        // The settings result is later delivered to the callback stub's dispatchTransaction as
        // code 1.
        this.sendTransaction(63, parcel);
    }

    @Override
    public final void requestLocationUpdates(LocationReceiver request, LocationRequest request2, StatusCallback callback) throws RemoteException {
        Parcel parcel = this.obtainParcel();
        // Same write order as the service's read order: LocationReceiver, LocationRequest, then the
        // callback binder.
        ParcelHelper.writeParcelable(parcel, request);
        ParcelHelper.writeParcelable(parcel, request2);
        // On the newer registration path this callback is a TaskCompletionListener, which must
        // also be a BinderStubBase for the cast to succeed.
        parcel.writeStrongBinder((BinderStubBase) callback);
        this.sendTransaction(88, parcel);
    }

    @Override
    public final void requestLocationUpdatesLegacy(LocationRequestUpdateData request) throws RemoteException {
        Parcel parcel = this.obtainParcel();
        ParcelHelper.writeParcelable(parcel, request);
        // The legacy call sends one parcelable. Transport, callback and identifier travel inside
        // it instead of as separate binders.
        this.sendTransaction(59, parcel);
    }
}
