/*
 * Settings-check call of type 1. When executed, it sends the stored request to the service
 * together with a SettingsCallbackImpl that reports back to this operation.
 */
package app.location;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.location.LocationSettingsRequest;

import client.BaseServiceClient;

public final class LocationSettingsOperation extends LocationApiCall {
    public final LocationSettingsRequest settingsRequest;

    @Override
    public final void doExecute(Api.AnyClient client) throws RemoteException {
        BaseServiceClient serviceClient = (LocationServiceClient) client;
        LocationSettingsRequest request = settingsRequest;
        // A null request throws IllegalArgumentException here, before the service is contacted.
        Preconditions.checkArgument(request != null, "locationSettingsRequest can't be null");

        // The callback's ResultHolder is this operation, so the service's LocationSettingsResult
        // reaches it through setResult.
        SettingsCallbackImpl backendCallback = new SettingsCallbackImpl(this);
        LocationManagerService service = (LocationManagerService) serviceClient.getService();
        service.checkLocationSettings(request, backendCallback, null);
    }

    public LocationSettingsOperation(com.google.android.gms.common.api.GoogleApiClient client, LocationSettingsRequest request) {
        super(client,1);
        settingsRequest = request;
    }
}
