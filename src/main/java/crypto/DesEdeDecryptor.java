package crypto;

import android.annotation.SuppressLint;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class DesEdeDecryptor {

    @SuppressLint("GetInstance")
    public static String decryptDesEde(String hKey, byte[] hEncry) {
        try {
            byte[] keyBytes = hKey.getBytes("UTF8");
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DESede");
            Cipher c1 = Cipher.getInstance("DESede");
            DESedeKeySpec ks = new DESedeKeySpec(keyBytes);
            c1.init(Cipher.DECRYPT_MODE, skf.generateSecret(ks));
            byte[] cipherText2 = c1.doFinal(hEncry);
            return new String(cipherText2, "UTF8");
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }
}
