package solleza;

import android.os.Build;

import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.json.webtoken.JsonWebSignature;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import org.apache.http.conn.ssl.DefaultHostnameVerifier;

public class AttestationVerifier {
    /**
     * Static, so it holds the most recent failure reason across all instances and threads.
     */
    public static String lastError;

    /**
     * Parses a JWS and returns its payload if the signature is valid and
     * the signing certificate was issued for the hostname attest.android.com.
     * Returns null otherwise and stores the reason in lastError.
     */
    public attestation.AttestationPayload verify2(String jws) {

        JsonWebSignature signature = null;
        try {

            // Parse the JWS.
            signature =
                    JsonWebSignature
                            .parser(JacksonFactory.getDefaultInstance())
                            .setPayloadClass(attestation.AttestationPayload.class)
                            .parse(
                                    jws);

        } catch (IOException e) {
            System.err.println("Failure: " + jws + " is not valid JWS format.");
            lastError = "Failure: " + jws + " is not valid JWS format.";
            return null;
        }

        X509Certificate certificate = null;

        try {
            // Verify the certificate chain.
            certificate = signature.verifySignature();
            if (certificate == null) {
                System.err.println("Failure: Signature verification failed.");
                lastError = "Failure: Signature verification failed.";
                return null;
            }
        } catch (GeneralSecurityException e) {
            // An error occurred during the cryptographic verification of the
            // JWS signature.
            System.err.println("Failure: Error during cryptographic verification of the"
                    + " JWS signature.");
            lastError = "Failure: Error during cryptographic verification of the"
                    + " JWS signature.";
            return null;
        }

        // Starts true. Only a failed text match or a thrown exception sets it false.
        boolean hostnameOK = true;

        try {
            // On API 19 and below, the subject name is matched as text and must contain this exact
            // CN and O sequence.
            if (Build.VERSION.SDK_INT <= 19) {
                hostnameOK = certificate.getSubjectDN().getName().contains("CN=attest.android.com,O=Google Inc");
            } else {

                // Throws when the certificate does not match, so returning normally leaves
                // hostnameOK true.
                DefaultHostnameVerifier dhv = new DefaultHostnameVerifier();
                dhv.verify("attest.android.com", certificate);

            }
        } catch (Exception e) {
            // The verifier throws when the certificate does not match the hostname.
            hostnameOK = false;
        }

        if (!hostnameOK) {
            System.err.println("Failure: Certificate isn't issued for the hostname "
                    + "attest.android.com.");
            lastError = "Failure: Certificate isn't issued for the hostname "
                    + "attest.android.com.";
            return null;

        } else

        // Signature and hostname verification succeeded.
        {
            // Reached only after both the signature check and the hostname check pass.
            return (attestation.AttestationPayload) signature.getPayload();
        }

    }

}
