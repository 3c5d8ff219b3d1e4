// Stand-in for Play services' SafetyNet entry point. Its API has no client builder (no call of that
// type is ever made), and getClient gives the refusing attestation client.
package com.google.android.gms.safetynet;

import android.content.Context;

import com.google.android.gms.common.api.a_2;

public final class SafetyNet {
    public static final a_2 API = new a_2<>("SafetyNet.API", null, new a_2.g_2<>());

    private SafetyNet() {
    }

    public static SafetyNetClient getClient(Context context) {
        return new SafetyNetClient();
    }
}
