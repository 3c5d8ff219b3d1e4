// Stand-in for Play services' LocationServices constants: the location API and its fused
// provider, both backed by the app's app.location classes.
package location;

import com.google.android.gms.common.api.Api;

import app.location.FusedLocationApiImpl;
import app.location.LocationServices;
import locationapi.LocationUpdatesApi;

public final class LocationApis {
    public static final Api api = LocationServices.API;
    public static final LocationUpdatesApi fusedLocationApi = new FusedLocationApiImpl();

    private LocationApis() {
    }
}
