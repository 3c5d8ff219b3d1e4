// Stand-in for Play services' ListenerHolder (obfuscated internal.d_2): a listener, its key and an
// executor that runs notifications on the listener's Looper.
package com.google.android.gms.common.api.internal;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class d_2<L> {
    public final Executor a;
    public volatile Object b;
    public volatile a_2 c;

    public d_2(Looper looper, L listener, String type) {
        Handler handler = new Handler(looper);
        this.a = handler::post;
        this.b = listener;
        this.c = new a_2(listener, type);
    }

    /** Listener key: one listener object under one type. */
    public static final class a_2 {
        public final Object a;
        public final String b;

        public a_2(Object listener, String type) {
            this.a = listener;
            this.b = type;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof a_2 && ((a_2) o).a == a && ((a_2) o).b.equals(b);
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(a) * 31 + b.hashCode();
        }
    }

    /** Notifies a listener: a() with it, b() when it is gone. */
    public interface b_2 {
        void a(Object listener);

        void b();
    }
}
