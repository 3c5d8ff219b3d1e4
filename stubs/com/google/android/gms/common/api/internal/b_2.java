// Stand-in for Play services' API call base (obfuscated internal.b_2): runs on a client through
// m(), receives its result through setResult()/a() and hands it to the result callback on the
// main thread.
package com.google.android.gms.common.api.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.Api;

import callbacks.ResultHolder;
import result.ApiResult;
import result.PendingApiResult;
import result.ResultCallback;

public abstract class b_2 implements PendingApiResult, ResultHolder {
    public final Api api;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ApiResult result;
    private ResultCallback callback;

    public b_2(Api api, GoogleApiClient client) {
        this.api = api;
    }

    public abstract void a(Object result);

    /** The result that stands for a failure with this status. */
    public abstract ApiResult d(Status status);

    public abstract void m(Api.AnyClient client) throws RemoteException;

    public final void g(ApiResult value) {
        ResultCallback target;
        synchronized (this) {
            result = value;
            target = callback;
        }
        deliver(target, value);
    }

    @Override
    public final void setResult(Object value) {
        a(value);
    }

    @Override
    public final void setResultCallback(ResultCallback value) {
        ApiResult ready;
        synchronized (this) {
            callback = value;
            ready = result;
        }
        deliver(value, ready);
    }

    @SuppressWarnings("unchecked")
    private void deliver(ResultCallback target, ApiResult value) {
        if (target != null && value != null) {
            mainHandler.post(() -> target.onResult(value));
        }
    }
}
