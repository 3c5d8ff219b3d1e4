// Stand-in for Play services' SafetyNetApi: the attestation answer type.
package com.google.android.gms.safetynet;

public interface SafetyNetApi {
    interface AttestationResponse {
        String getJwsResult();
    }
}
