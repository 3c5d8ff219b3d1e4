// Stand-in for Play services' GoogleApi base; app.location.LocationServices extends it and is
// never instantiated.
package com.google.android.gms.common.api;

import android.app.Activity;

import callbacks.ExceptionMapper;

public abstract class GoogleApi {
    protected GoogleApi(Activity activity, Api api, Api.ApiOptions options, ExceptionMapper mapper) {
    }
}
