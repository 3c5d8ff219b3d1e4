package attestation;

/**
 * The attestation payload as read before its signature is checked.
 */
public class AttestationResult extends AttestationPayload {
}
