/*
 * Decrypts a byte array with Triple DES under a key taken from a UTF-8 string, returning the
 * plaintext as UTF-8 text, or null if any step fails.
 */
package crypto;

import android.annotation.SuppressLint;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class DesEdeDecryptor {

    @SuppressLint("GetInstance")
    public static String decryptDesEde(String key, byte[] encrypted) {
        try {
            byte[] keyBytes = key.getBytes("UTF8");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
            // No mode or padding is named, so the provider's defaults apply.
            Cipher cipher = Cipher.getInstance("DESede");
            // DESedeKeySpec uses the first 24 key bytes and throws for fewer.
            DESedeKeySpec keySpec = new DESedeKeySpec(keyBytes);
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(keySpec));
            byte[] plainBytes = cipher.doFinal(encrypted);
            return new String(plainBytes, "UTF8");
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }
}
