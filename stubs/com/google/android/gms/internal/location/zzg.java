// Stand-in for Play services' status wrapper (obfuscated zzg) sent back by the location service.
package com.google.android.gms.internal.location;

import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

import app.location.StatusResultCreator;

public final class zzg {
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<zzg> CREATOR = new StatusResultCreator();

    public final Status a;

    public zzg(Status status) {
        this.a = status;
    }
}
