/*
 * Handles the outcome of a token request made through IntegrityChecker. On success it starts a
 * TokenTask on the shared thread pool with the received token. On failure it reads an integer code
 * from the exception message. Depending on the code, it retries the token request, reports the
 * code to the callback, or falls back to a SafetyNet attestation handled by AttestResponseHandler
 * and RootCheckHandler. Before attesting it stores a fresh nonce and requestTime on the attestor.
 */
package solleza;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.safetynet.SafetyNet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import p2.f_2;

public final class SafetyNetErrorHandler implements f_2, p2.e_2 {
    public final IntegrityChecker attestor;
    public final IntegrityChecker.Callback callback;
    public final Context context;

    public SafetyNetErrorHandler(IntegrityChecker attestor, Context context, IntegrityChecker.Callback callback, int i) {
        this.attestor = attestor;
        this.context = context;
        this.callback = callback;
    }

    // Success: checks the received token in the background.
    @Override
    public final void c(Object o) {
        IntegrityChecker attestor = this.attestor;
        Context context = this.context;
        IntegrityChecker.Callback callback = this.callback;
        q2.e_2 response = (q2.e_2) o;
        try {
            // An exception from reading the token or starting the task is reported as a failed
            // check (1000).
            String token = response.a();
            attestor.new TokenTask(context, token, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } catch (Exception status_message) {
            callback.onResult(1000, status_message.toString());
        }
    }

    // Failure: the error code is the number before ':' in the message.
    @Override
    public final void d(Exception e) {
        IntegrityChecker attestor = this.attestor;
        Context context = this.context;
        IntegrityChecker.Callback callback = this.callback;
        int i = 0;
        String c2 = "";
        try {
            // Newlines are removed and everything from the first colon onward is dropped, so "-12:
            // Network error" parses to -12. A message with no leading number leaves i at 0, which
            // goes to the default branch.
            i = Integer.parseInt(e.getMessage().replaceAll("\n", "").replaceAll(":(.*)", ""));
        } catch (NumberFormatException e2) {
            e2.getMessage();
        }
        switch (i) {
            case -100:
            case -12:
                // Retried a limited number of times before being reported.
                if (attestor.retryCount <= 3) {
                    attestor.requestToken(context, callback);
                    return;
                }
                // Once past the retry limit, the error is reported the same way as the listed
                // codes.
                break;
            case -16:
            case -15:
            case -14:
            case -13:
            case -11:
            case -10:
            case -9:
            case -7:
            case -6:
            case -5:
            case -4:
            case -3:
            case -2:
            case -1:
                // These codes are reported directly as "Response : " followed by the exception
                // message.
                break;
            default:
                // Any other error falls back to a SafetyNet attestation.
                StringBuilder sb2 = new StringBuilder();
                sb2.append("RDService:");
                sb2.append(System.currentTimeMillis());
                c2 = sb2.toString();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // The nonce is 24 random bytes followed by the bytes of "RDService:" and the
                // current time in milliseconds.
                byte[] randomBytes = new byte[24];
                attestor.random.nextBytes(randomBytes);
                byte[] nonce = null;
                try {
                    byteArrayOutputStream.write(randomBytes);
                    byteArrayOutputStream.write(c2.getBytes());
                    nonce = byteArrayOutputStream.toByteArray();
                } catch (IOException unused) {
                }
                attestor.nonce = nonce;
                attestor.requestTime = System.currentTimeMillis();
                // The attestation's success goes to AttestResponseHandler, and its failure goes to
                // RootCheckHandler's local checks.
                SafetyNet.getClient(attestor.context).attest(attestor.nonce, attestor.apiKey).e(new AttestResponseHandler(attestor)).c(new RootCheckHandler(attestor));
                return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Response : ");
        sb.append(e.getMessage());
        // The reported code is the parsed one, for example -12 once its retries have run out.
        callback.onResult(i, sb.toString());
    }
}
