// Stand-in for Play services' GoogleApi base (obfuscated b_2); app.location.LocationServices
// extends it and is never instantiated.
package com.google.android.gms.common.api;

import android.app.Activity;

import callbacks.ExceptionMapper;

public abstract class b_2 {
    protected b_2(Activity activity, Api api, Api.ApiOptions options, ExceptionMapper mapper) {
    }
}
