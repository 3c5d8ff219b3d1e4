// Stand-in for Play services' API call base (BaseImplementation.ApiMethodImpl): runs on a client
// through doExecute(), receives its result through setResult()/receiveResult() and hands it to the
// result callback on the main thread.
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

public abstract class ApiMethodImpl implements PendingApiResult, ResultHolder {
    public final Api api;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ApiResult result;
    private ResultCallback callback;

    public ApiMethodImpl(Api api, GoogleApiClient client) {
        this.api = api;
    }

    public abstract void receiveResult(Object result);

    /** The result that stands for a failure with this status. */
    public abstract ApiResult createFailedResult(Status status);

    public abstract void doExecute(Api.AnyClient client) throws RemoteException;

    public final void deliverResult(ApiResult value) {
        ResultCallback target;
        synchronized (this) {
            result = value;
            target = callback;
        }
        post(target, value);
    }

    @Override
    public final void setResult(Object value) {
        receiveResult(value);
    }

    @Override
    public final void setResultCallback(ResultCallback value) {
        ApiResult ready;
        synchronized (this) {
            callback = value;
            ready = result;
        }
        post(value, ready);
    }

    @SuppressWarnings("unchecked")
    private void post(ResultCallback target, ApiResult value) {
        if (target != null && value != null) {
            mainHandler.post(() -> target.onResult(value));
        }
    }
}
