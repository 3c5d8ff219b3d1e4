/*
 * Holds the static Api descriptor that pairs LocationClientBuilder with a new client key.
 * LocationApiCall selects it for every type except 2.
 */
package app.location;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;

public final class LocationServices extends GoogleApi {
    public static final Api API = new Api<>("LocationServices.API", new LocationClientBuilder(), new Api.ClientKey<>());

    protected LocationServices() {
        super(null, null, null, null);
    }
}
