// Stand-in for Play services' SafetyNet client. Attestation is a Google service that is not here:
// every attest call is refused.
package com.google.android.gms.safetynet;

import p2.RefusedTask;

public final class SafetyNetClient {
    public RefusedTask attest(byte[] nonce, String apiKey) {
        return new RefusedTask(new Exception("SafetyNet attestation is not available"));
    }
}
