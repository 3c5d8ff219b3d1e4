package solleza;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.json.webtoken.JsonWebSignature;

import java.io.IOException;
import java.security.SecureRandom;

import app.core.DeviceInfoManager;
import attestation.AttestationPayload;
import attestation.AttestationResult;
import q2.IntegrityClient;

/**
 * Handset check. Asks Play Integrity for a token; on failure SafetyNetErrorHandler retries, reports
 * the error or falls back to a SafetyNet attestation, whose failure ends in RootCheckHandler's local
 * checks. A verified answer is reported as onResult(ctsProfileMatch, basicIntegrity, message), so
 * (true, true) is a pass.
 */
public class IntegrityChecker {
    /**
     * How far the attestation time may lie from the request time.
     */
    private static final long MAX_RESPONSE_AGE_MS = 10 * 60 * 1000;

    public interface Callback {
        void onError(int code, String message);

        void onResult(boolean checkLicense, boolean isRooted, String responseStatus);

        /**
         * The handlers report their error codes through this one.
         */
        default void onResult(int code, String message) {
            onError(code, message);
        }
    }

    public final String apiKey;
    public final SecureRandom random = new SecureRandom();
    public DeviceInfoManager host;
    public Context context;
    public Callback callback;
    public int retryCount;
    public byte[] nonce;
    public long requestTime;

    public IntegrityChecker(String apiKey) {
        this.apiKey = apiKey;
    }

    public void check(Activity activity, Callback callback) {
        this.host = new DeviceInfoManager(activity);
        this.context = activity;
        this.callback = callback;
        requestToken(activity, callback);
    }

    /**
     * Each call counts as one try; SafetyNetErrorHandler stops retrying after three.
     */
    public void requestToken(Context context, Callback callback) {
        retryCount++;
        byte[] tokenNonce = new byte[24];
        random.nextBytes(tokenNonce);
        SafetyNetErrorHandler handler = new SafetyNetErrorHandler(this, context, callback, 0);
        IntegrityClient.requestIntegrityToken(context, Base64.encodeToString(tokenNonce, Base64.URL_SAFE | Base64.NO_WRAP))
                .e(handler).c(handler);
    }

    /**
     * Reads the payload of a JWS without checking its signature.
     */
    public AttestationResult parseResult(String jws) throws IOException {
        return (AttestationResult) JsonWebSignature.parser(JacksonFactory.getDefaultInstance())
                .setPayloadClass(AttestationResult.class).parse(jws).getPayload();
    }

    /**
     * The answer must carry this request's nonce, be made near the request time and be for this
     * app.
     */
    public static boolean isValidResponse(IntegrityChecker checker, Context context, AttestationResult result) {
        return result != null && checker.nonce != null
                && Base64.encodeToString(checker.nonce, Base64.NO_WRAP).equals(result.nonce)
                && Math.abs(result.timestampMs - checker.requestTime) <= MAX_RESPONSE_AGE_MS
                && context.getPackageName().equals(result.apkPackageName);
    }

    /**
     * Checks a signed answer in the background: 1000 when the check fails with an error, 1002 when
     * the signature does not hold, else the verdict.
     */
    public class AttestationTask extends AsyncTask<Void, Void, AttestationPayload> {
        private final String jws;
        private final Callback callback;
        private Exception error;

        public AttestationTask(Context context, String jws, Callback callback) {
            this.jws = jws;
            this.callback = callback;
        }

        @Override
        protected AttestationPayload doInBackground(Void... voids) {
            try {
                return new AttestationVerifier().verify2(jws);
            } catch (Exception e) {
                error = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(AttestationPayload payload) {
            if (error != null) {
                callback.onResult(1000, error.toString());
            } else if (payload == null) {
                callback.onResult(1002, AttestationVerifier.lastError);
            } else {
                callback.onResult(payload.ctsProfileMatch, payload.basicIntegrity, "");
            }
        }
    }

    /**
     * Checks an integrity token the same way as an attestation.
     */
    public class TokenTask extends AttestationTask {
        public TokenTask(Context context, String token, Callback callback) {
            super(context, token, callback);
        }
    }
}
