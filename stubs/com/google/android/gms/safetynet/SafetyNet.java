// Stand-in for Play services' SafetyNet entry point. Its API has no client builder (no call of that
// type is ever made), and getClient gives the refusing attestation client.
package com.google.android.gms.safetynet;

import android.content.Context;

import com.google.android.gms.common.api.Api;

public final class SafetyNet {
    public static final Api API = new Api<>("SafetyNet.API", null, new Api.ClientKey<>());

    private SafetyNet() {
    }

    public static SafetyNetClient getClient(Context context) {
        return new SafetyNetClient();
    }
}
