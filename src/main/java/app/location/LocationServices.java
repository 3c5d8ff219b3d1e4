package app.location;

import android.app.Activity;

import callbacks.ExceptionMapper;

public final class LocationServices extends com.google.android.gms.common.api.b_2 {
    /**
     * Shared API descriptor whose clients are built by LocationClientBuilder.
     */
    public static final com.google.android.gms.common.api.a_2 API = new com.google.android.gms.common.api.a_2<>("LocationServices.API", new LocationClientBuilder(), new com.google.android.gms.common.api.a_2.g_2<>());

    /**
     * All arguments are null.
     */
    protected LocationServices() {
        super((Activity) null, (com.google.android.gms.common.api.a_2) null,
                (com.google.android.gms.common.api.a_2.d_2) null, (ExceptionMapper) null);
    }
}
