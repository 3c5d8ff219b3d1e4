package app.location;

import android.content.Context;
import android.os.Looper;

import callbacks.ConnectedListener;
import callbacks.ConnectionFailedListener;
import client.ClientConfig;

/**
 * Builds the LocationServiceClient for LocationServices.API. Options are cast, so an options
 * object of another type throws.
 */
public final class LocationClientBuilder extends com.google.android.gms.common.api.a_2.a_3 {
    @Override
    public final com.google.android.gms.common.api.a_2.f_2 buildClient(Context context, Looper looper, ClientConfig clientSettings,
                                 Object options, ConnectedListener connectedListener, ConnectionFailedListener connectionFailedListener) {
        com.google.android.gms.common.api.a_2.d_2.c_2 options2 = (com.google.android.gms.common.api.a_2.d_2.c_2) options;
        return new LocationServiceClient(context, looper, clientSettings, connectedListener, connectionFailedListener);
    }
}
