// Stand-in for the fingerprint device SDK's payload encryption (com.rentevan.mfs100.EncryptionUtils):
// AES-CBC of the payload, keyed by the first 16 bytes of the key and the first 16 bytes of the
// second part as IV. Its output is read only by the SDK (Init, ServiceCall).
package com.rentevan.mfs100;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtils {
    public byte[] encrypt(byte[] payload, byte[] key, byte[] ivBytes) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"),
                new IvParameterSpec(ivBytes, 0, 16));
        return cipher.doFinal(payload);
    }
}
