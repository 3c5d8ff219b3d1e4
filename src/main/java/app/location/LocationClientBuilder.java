/*
 * Factory registered with LocationServices.API that builds a LocationServiceClient from the
 * context, looper, client settings and both connection listeners.
 */
package app.location;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;

import callbacks.ConnectedListener;
import callbacks.ConnectionFailedListener;
import client.ClientConfig;

public final class LocationClientBuilder extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientConfig clientSettings,
                                 Object options, ConnectedListener connectedListener, ConnectionFailedListener connectionFailedListener) {
        // The options must be NoOptions; any other type throws ClassCastException before the
        // client is built.
        Api.ApiOptions.NoOptions noOptions = (Api.ApiOptions.NoOptions) options;
        return new LocationServiceClient(context, looper, clientSettings, connectedListener, connectionFailedListener);
    }
}
