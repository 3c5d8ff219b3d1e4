/*
 * Base for API calls that sets two things from the type given at construction. Type 2 selects
 * SafetyNet.API and any other value selects LocationServices.API. The type also decides the shape
 * of the failure result.
 */
package app.location;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ApiMethodImpl;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.safetynet.SafetyNet;

import result.ApiResult;

public abstract class LocationApiCall extends ApiMethodImpl {
    /**
     * Set once in the constructor. RequestLocationUpdatesOperation passes 0 and
     * LocationSettingsOperation passes 1.
     */
    public final int type;

    public LocationApiCall(com.google.android.gms.common.api.GoogleApiClient client, int type) {
        super(type != 2 ? LocationServices.API : SafetyNet.API, client);
        this.type = type;
    }

    @Override
    public final void receiveResult(Object obj) {
        // Every type calls deliverResult; a result that is not an ApiResult throws ClassCastException.
        switch (type) {
            case 0:
                deliverResult((ApiResult) obj);
                return;
            case 1:
                deliverResult((ApiResult) obj);
                return;
            default:
                deliverResult((ApiResult) obj);
                return;
        }
    }

    @Override
    public ApiResult createFailedResult(Status status) {
        // Type 0 fails with the bare Status. Every other type wraps the status in a
        // LocationSettingsResult with a null second argument.
        switch (type) {
            case 0:
                return status;
            default:
                return new LocationSettingsResult(status, null);
        }
    }
}
