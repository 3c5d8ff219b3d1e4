/*
 * Builds a fixed AES-GCM key and nonce from constant numbers and decrypts Base64 strings with
 * them. deriveKey turns five longs into short hex slices, XORs their concatenation with a byte key
 * and Base64-encodes the result. The constructor cuts that result into a 32-byte key and reuses
 * its first 16 bytes as the GCM nonce. decrypt reuses the cipher, key and nonce set up by the
 * constructor and returns null on any failure.
 */
package crypto;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoHelper {

    public static final byte[] HEX_CHARS = "0123456789ABCDEF".getBytes(StandardCharsets.US_ASCII);
    public SecretKeySpec keySpec;
    public GCMParameterSpec gcmSpec;
    public Cipher cipher;

    public class LongToBytes {
        /**
         * Writes the long big-endian, filling result[7] first with the lowest byte; e.g. 258 gives
         * 00 00 00 00 00 00 01 02.
         */
        public byte[] toBytes(long value) {
            byte[] result = new byte[8];
            for (int i = 7; i >= 0; i--) {
                result[i] = (byte) (value & 0xFF);
                value >>= 8;
            }
            return result;
        }
    }

    // Hex-encodes the bytes and returns the 7 characters starting at offset 9.
    public final String toHex(byte[] bytes) {
        // Each byte becomes two uppercase hex characters, so an 8-byte input gives 16; e.g. the
        // bytes of 1L give "0000000000000001", whose kept slice is "0000001". Inputs shorter than
        // 8 bytes make the copy below throw.
        byte[] bk = new byte[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            bk[j * 2] = HEX_CHARS[v >>> 4];
            bk[j * 2 + 1] = HEX_CHARS[v & 0x0F];
        }
        byte[] newBk = new byte[7];
        System.arraycopy(bk, 9, newBk, 0, newBk.length);
        return new String(newBk, StandardCharsets.UTF_8);
    }

    public byte[] deriveKey() {
        int[] arr = {1254, 12546};
        // The product is computed in int arithmetic and only then widened to long.
        long m1 = arr[0] * arr[1];
        int[] ar = {9898, 8868};
        long m2 = ar[0] * ar[1];
        LongToBytes bc = new LongToBytes();
        String h1 = toHex(bc.toBytes(26916516L));
        String h2 = toHex(bc.toBytes(45905364L));
        String h3 = toHex(bc.toBytes(m1));
        String h4 = toHex(bc.toBytes(m2));
        String h5 = toHex(bc.toBytes(15120520L));
        // Five 7-character slices give a 35-character string.
        String s = h1 + h2 + h3 + h4 + h5;
        // XOR key; only the first 16 bytes are used
        byte[] key = "XOR_KEY_PLACEHOLDER".getBytes(StandardCharsets.US_ASCII);
        // s holds only hex digits, so getBytes yields one byte per character whatever the default
        // charset is.
        byte[] result = new byte[s.getBytes().length];
        for (int i = 0; i < s.getBytes().length; i++) {
            result[i] = (byte) (s.getBytes()[i] ^ key[i % 16]);
        }
        // 35 bytes Base64-encode to 48 characters, and copyOf keeps the first 32, which gives an
        // AES-256 key.
        return Arrays.copyOf(Base64.encodeToString(result, Base64.NO_WRAP).getBytes(), 32);
    }

    @SuppressLint("GetInstance")
    public CryptoHelper() {
        try {
            byte[] k = deriveKey();
            // The nonce is the first 16 bytes of the key itself, so key and nonce are the same for
            // every instance.
            byte[] iv = Arrays.copyOfRange(k, 0, 16);
            cipher = Cipher.getInstance("AES/GCM/NoPadding");
            keySpec = new SecretKeySpec(k, "AES");
            gcmSpec = new GCMParameterSpec(128, iv);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public String decrypt(String encryptedText) {

        try {
            // Input must be Base64 ciphertext with the 128-bit tag appended; a tag mismatch makes
            // doFinal throw, which yields null.
            cipher.init(Cipher.DECRYPT_MODE, keySpec, gcmSpec);
            byte[] decodedBytes = Base64.decode(encryptedText, Base64.NO_WRAP);
            byte[] plainText = cipher.doFinal(decodedBytes);
            // Decodes with the platform default charset and strips leading and trailing
            // whitespace.
            return new String(plainText).trim();
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }
}
