package app.location;

import android.app.Activity;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;

import callbacks.ExceptionMapper;

public final class LocationServices extends GoogleApi {
    /**
     * Shared API descriptor whose clients are built by LocationClientBuilder.
     */
    public static final Api API = new Api<>("LocationServices.API", new LocationClientBuilder(), new Api.ClientKey<>());

    /**
     * All arguments are null.
     */
    protected LocationServices() {
        super((Activity) null, (Api) null,
                (Api.ApiOptions) null, (ExceptionMapper) null);
    }
}
