// Stand-in for Play services' GoogleApiClient. Connecting builds each API's client in process
// (for LocationServices.API the plain host stand-in app.location.LocationServiceClient) and runs
// calls on it directly.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.ApiMethodImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import callbacks.ConnectedListener;
import callbacks.ConnectionFailedListener;
import client.ClientConfig;

public class GoogleApiClient {
    public interface ConnectionCallbacks extends ConnectedListener {
    }

    public interface OnConnectionFailedListener extends ConnectionFailedListener {
    }

    public static final class Builder {
        public final Set<ConnectionCallbacks> connectionCallbacks = new LinkedHashSet<>();
        public final Set<OnConnectionFailedListener> connectionFailedListeners = new LinkedHashSet<>();
        private final Context context;
        private final List<Api<?>> apis = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api<?> api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Context context;
    private final List<Api<?>> apis;
    private final Set<ConnectionCallbacks> connectionCallbacks;
    private final Set<OnConnectionFailedListener> failedListeners;
    private final Map<Api<?>, Api.Client> clients = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        apis = new ArrayList<>(builder.apis);
        connectionCallbacks = new LinkedHashSet<>(builder.connectionCallbacks);
        failedListeners = new LinkedHashSet<>(builder.connectionFailedListeners);
    }

    /** Connects: builds the clients, then tells the callbacks on the main thread. */
    public synchronized void connect() {
        if (!clients.isEmpty()) {
            return;
        }
        try {
            for (Api<?> api : apis) {
                clients.put(api, api.builder.buildClient(context, Looper.getMainLooper(), new ClientConfig(), null, null, null));
            }
        } catch (RuntimeException e) {
            clients.clear();
            ConnectionResult result = new ConnectionResult(ConnectionResult.INTERNAL_ERROR);
            mainHandler.post(() -> {
                for (OnConnectionFailedListener listener : failedListeners) {
                    listener.onConnectionFailed(result);
                }
            });
            return;
        }
        mainHandler.post(() -> {
            for (ConnectionCallbacks callbacks : connectionCallbacks) {
                callbacks.onConnected(null);
            }
        });
    }

    /** Disconnects: the clients stop what they started and are dropped. */
    public synchronized void disconnect() {
        for (Api.Client client : clients.values()) {
            client.disconnect();
        }
        clients.clear();
    }

    public <T extends ApiMethodImpl> T enqueue(T op) {
        return execute(op);
    }

    /** Runs the call on the client of its API, connecting first if needed. */
    public <T extends ApiMethodImpl> T execute(T op) {
        try {
            connect();
            Api.Client client;
            synchronized (this) {
                client = clients.get(op.api);
            }
            op.doExecute(client);
        } catch (RemoteException | RuntimeException e) {
            op.deliverResult(op.createFailedResult(new Status(ConnectionResult.INTERNAL_ERROR)));
        }
        return op;
    }
}
