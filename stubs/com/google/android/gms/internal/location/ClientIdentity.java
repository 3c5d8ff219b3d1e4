// Stand-in for Play services' ClientIdentity: who a location request is made for.
package com.google.android.gms.internal.location;

import android.os.Parcelable;

import java.util.List;

import app.location.LocationClientInfoCreator;

public final class ClientIdentity {
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<ClientIdentity> CREATOR = new LocationClientInfoCreator();

    public final int versionCode;
    public final int packageVersionCode;
    public final String packageName;
    public final String attributionTag;
    public final String attributionId;
    public final int clientVersion;
    public final List features;
    public final ClientIdentity impersonation;

    public ClientIdentity(int versionCode, int packageVersionCode, String packageName, String attributionTag, String attributionId,
               int clientVersion, List features, ClientIdentity impersonation) {
        this.versionCode = versionCode;
        this.packageVersionCode = packageVersionCode;
        this.packageName = packageName;
        this.attributionTag = attributionTag;
        this.attributionId = attributionId;
        this.clientVersion = clientVersion;
        this.features = features;
        this.impersonation = impersonation;
    }
}
