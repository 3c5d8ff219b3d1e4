// Stand-in for Play services' Api descriptor and its nested types: names an API and keeps the
// builder of its client.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

import callbacks.ConnectedListener;
import callbacks.ConnectionFailedListener;
import client.ClientConfig;

public class Api<O extends Api.ApiOptions> {
    public final String name;
    public final AbstractClientBuilder builder;

    public Api(String name, AbstractClientBuilder builder, ClientKey<?> key) {
        this.name = name;
        this.builder = builder;
    }

    /** Builds the client of an API. */
    public abstract static class AbstractClientBuilder {
        public abstract Client buildClient(Context context, Looper looper, ClientConfig config, Object options,
                                           ConnectedListener connectedListener, ConnectionFailedListener failedListener);
    }

    /** Any client. */
    public interface AnyClient {
    }

    /** API options. */
    public interface ApiOptions {
        /** No options. */
        interface NoOptions extends ApiOptions {
        }
    }

    /** A connected client; disconnect() stops what it started. */
    public interface Client extends AnyClient {
        void disconnect();
    }

    /** Key of an API's client. */
    public static final class ClientKey<C extends Client> {
    }
}
