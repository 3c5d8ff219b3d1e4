/*
 * Handles a successful SafetyNet attest call. It reads the JWS result and has the owning
 * IntegrityChecker parse and check it. A result that passes starts an AttestationTask on the
 * shared thread pool, and one that fails is reported to the owner's callback as 999.
 */
package solleza;

import android.os.AsyncTask;

import com.google.android.gms.safetynet.SafetyNetApi;

import p2.f_2;

public class AttestResponseHandler implements f_2 {
    public final IntegrityChecker owner;

    public AttestResponseHandler(IntegrityChecker owner) {
        this.owner = owner;
    }

    // Success: validates the attestation result and checks it in the background.
    @Override
    public void c(Object o) {
        SafetyNetApi.AttestationResponse attestationResponse = (SafetyNetApi.AttestationResponse) o;
        try {
            String jwsResult = attestationResponse.getJwsResult();
            attestation.AttestationResult result = this.owner.parseResult(jwsResult);
            IntegrityChecker checker = this.owner;
            if (IntegrityChecker.isValidResponse(checker, checker.context, result)) {
                IntegrityChecker current = this.owner;
                // The task is given the raw JWS string, not the parsed result, along with the
                // owner's context and callback.
                current.new AttestationTask(current.context, jwsResult, current.callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                this.owner.callback.onResult(999, "Invalid SafetyNet Response");
            }
        } catch (Exception status_message) {
            // A result that cannot be read or checked is reported as a failed check (1000).
            this.owner.callback.onResult(1000, status_message.toString());
        }
    }
}
