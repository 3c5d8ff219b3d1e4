// Stand-in for Play services' LocationRequestInternal: the wrapped location request of the legacy
// update call.
package com.google.android.gms.internal.location;

import com.google.android.gms.location.LocationRequest;

import java.util.List;

public final class LocationRequestInternal {
    public final LocationRequest request;

    /** Only the request is kept: the other values are the fixed defaults the caller passes. */
    public LocationRequestInternal(LocationRequest request, List clients, boolean flag1, boolean flag2, String tag1,
                boolean flag3, boolean flag4, String tag2, long time) {
        this.request = request;
    }
}
