// Stand-in for Play services' Api descriptor (obfuscated a_2 and its nested types): names an API
// and keeps the builder of its client.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

import callbacks.ConnectedListener;
import callbacks.ConnectionFailedListener;
import client.ClientConfig;

public class a_2<O extends a_2.d_2> {
    public final String name;
    public final a_3 builder;

    public a_2(String name, a_3 builder, g_2<?> key) {
        this.name = name;
        this.builder = builder;
    }

    /** Builds the client of an API. */
    public abstract static class a_3 {
        public abstract f_2 buildClient(Context context, Looper looper, ClientConfig config, Object options,
                                        ConnectedListener connectedListener, ConnectionFailedListener failedListener);
    }

    /** Any client. */
    public interface b_2 {
    }

    /** API options. */
    public interface d_2 {
        /** No options. */
        interface c_2 extends d_2 {
        }
    }

    /** A connected client; disconnect() stops what it started. */
    public interface f_2 extends b_2 {
        void disconnect();
    }

    /** Key of an API's client. */
    public static final class g_2<C extends f_2> {
    }
}
