// Stand-in for Play services' ListenerHolder: a listener, its key and an executor that runs
// notifications on the listener's Looper.
package com.google.android.gms.common.api.internal;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class ListenerHolder<L> {
    public final Executor executor;
    public volatile Object listener;
    public volatile ListenerKey listenerKey;

    public ListenerHolder(Looper looper, L listener, String type) {
        Handler handler = new Handler(looper);
        this.executor = handler::post;
        this.listener = listener;
        this.listenerKey = new ListenerKey(listener, type);
    }

    /** Listener key: one listener object under one type. */
    public static final class ListenerKey {
        public final Object listener;
        public final String listenerType;

        public ListenerKey(Object listener, String listenerType) {
            this.listener = listener;
            this.listenerType = listenerType;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof ListenerKey && ((ListenerKey) o).listener == listener
                    && ((ListenerKey) o).listenerType.equals(listenerType);
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(listener) * 31 + listenerType.hashCode();
        }
    }

    /** Notifies a listener: notifyListener() with it, onNotifyListenerFailed() when it is gone. */
    public interface Notifier {
        void notifyListener(Object listener);

        void onNotifyListenerFailed();
    }
}
