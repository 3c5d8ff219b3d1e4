package attestation;

import com.google.api.client.json.webtoken.JsonWebToken;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Payload of a SafetyNet attestation JWS.
 */
public class AttestationPayload extends JsonWebToken.Payload {
    @Key
    public String nonce;
    @Key
    public long timestampMs;
    @Key
    public String apkPackageName;
    @Key
    public List<String> apkCertificateDigestSha256;
    @Key
    public boolean ctsProfileMatch;
    @Key
    public boolean basicIntegrity;
}
