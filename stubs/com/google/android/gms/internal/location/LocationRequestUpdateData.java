// Stand-in for Play services' LocationRequestUpdateData: the legacy location update request, with
// the request, the transport that gets the locations and the callback that gets the outcome.
package com.google.android.gms.internal.location;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class LocationRequestUpdateData implements Parcelable {
    public final int operation;
    public final LocationRequestInternal request;
    public final IBinder transport;
    public final IBinder callbackTransport;
    public final PendingIntent pendingIntent;
    public final IBinder callback;
    public final String listenerId;

    public LocationRequestUpdateData(int operation, LocationRequestInternal request, IBinder transport, IBinder callbackTransport, PendingIntent pendingIntent,
                IBinder callback, String listenerId) {
        this.operation = operation;
        this.request = request;
        this.transport = transport;
        this.callbackTransport = callbackTransport;
        this.pendingIntent = pendingIntent;
        this.callback = callback;
        this.listenerId = listenerId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(operation);
        dest.writeTypedObject(request.request, flags);
        dest.writeStrongBinder(transport);
        dest.writeStrongBinder(callbackTransport);
        dest.writeTypedObject(pendingIntent, flags);
        dest.writeStrongBinder(callback);
        dest.writeString(listenerId);
    }
}
