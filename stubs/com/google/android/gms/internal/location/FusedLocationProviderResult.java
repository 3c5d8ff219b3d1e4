// Stand-in for Play services' FusedLocationProviderResult: the Status sent back by the location
// service.
package com.google.android.gms.internal.location;

import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

import app.location.StatusResultCreator;

public final class FusedLocationProviderResult {
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<FusedLocationProviderResult> CREATOR = new StatusResultCreator();

    public final Status status;

    public FusedLocationProviderResult(Status status) {
        this.status = status;
    }
}
