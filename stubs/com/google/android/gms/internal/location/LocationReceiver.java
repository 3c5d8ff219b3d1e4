// Stand-in for Play services' LocationReceiver: the listener registration of the newer update
// call. The plain host stand-in never receives it.
package com.google.android.gms.internal.location;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class LocationReceiver implements Parcelable {
    public final int type;
    public final IBinder oldTransport;
    public final IBinder transport;
    public final PendingIntent pendingIntent;
    public final String moduleId;
    public final String listenerId;

    public LocationReceiver(int type, IBinder oldTransport, IBinder transport, PendingIntent pendingIntent, String moduleId, String listenerId) {
        this.type = type;
        this.oldTransport = oldTransport;
        this.transport = transport;
        this.pendingIntent = pendingIntent;
        this.moduleId = moduleId;
        this.listenerId = listenerId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeStrongBinder(oldTransport);
        dest.writeStrongBinder(transport);
        dest.writeTypedObject(pendingIntent, flags);
        dest.writeString(moduleId);
        dest.writeString(listenerId);
    }
}
