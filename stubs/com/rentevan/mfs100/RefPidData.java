// Stand-in for the fingerprint device SDK's capture result holder (com.rentevan.mfs100.RefPidData):
// filled by mfs100api.RDCapture.
package com.rentevan.mfs100;

public class RefPidData {
    /** The encrypted PID block. */
    public byte[] pidXMLData;
    /** The session key, wrapped with the given public key when one is given. */
    public byte[] sKey;
    /** The encrypted SHA-256 of the PID block. */
    public byte[] hMac;
    /** Expiry (yyyyMMdd) of the certificate that wrapped the session key, or "" when none did. */
    public String ci;
}
