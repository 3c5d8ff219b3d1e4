/*
 * Holds three untyped slots whose meaning depends on which constructor filled them: encoder maps
 * plus a fallback for stream encoding, an AES/GCM cipher with its key and parameters for string
 * encryption, or an Rpc, a request id and a scheduled timeout for cleanup when a task completes.
 * Each public method casts the slots back to the types its matching constructor stored. On an
 * instance built by another constructor those casts fail, as a ClassCastException in encode and
 * onComplete or as a null result inside encrypt and decrypt. encrypt and decrypt re-initialize one
 * shared Cipher on every call, so one instance must not be used from several threads at once.
 */
package app.messenger;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import encoders.Encoder;
import encoders.EncodingException;
import encoders.ObjectEncoder;
import encoding.StreamEncoderContext;
import tasks.CompletionListener;
import tasks.Task;

public class AesCipher implements CompletionListener {
    /**
     * Holds the type-to-encoder Map, the Cipher or the Rpc, depending on the constructor.
     */
    public Object cipher;
    /**
     * Holds the value-encoder Map, the SecretKeySpec or the request id String, depending on the
     * constructor.
     */
    public Object key;
    /**
     * Holds the fallback ObjectEncoder, the GCMParameterSpec or the timeout's ScheduledFuture,
     * depending on the constructor.
     */
    public Object encryptionKey;

    /**
     * Sets up the encoder tables that encode reads.
     */
    public AesCipher(Map objectEncoders, Map valueEncoders, ObjectEncoder fallbackEncoder) {
        cipher = objectEncoders;
        this.key = valueEncoders;
        encryptionKey = fallbackEncoder;
    }

    /**
     * Builds the cipher configuration that encrypt and decrypt use: AES in GCM mode without
     * padding, with a 128-bit authentication tag.
     */
    public AesCipher() throws IOException, NoSuchAlgorithmException, NoSuchPaddingException {
        byte bytes[] = new byte[]{};
        byte bytes2[] = new byte[]{};
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(bytes);
        bos.write(bytes2);
        byte[] concatedBytes = bos.toByteArray();
        cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The key is copied from bytes 16 up to 48 of the concatenated buffer, and the IV for the
        // GCM parameters from bytes 32 up to 48.
        key = new SecretKeySpec(Arrays.copyOfRange(concatedBytes, 16, 16 + 32), "AES");
        encryptionKey = new GCMParameterSpec(128, Arrays.copyOfRange(concatedBytes, 32, 32 + 16));
    }

    /**
     * Picks the encoder by using the object's runtime class as the map key, so a subclass with no
     * entry of its own is not matched and raises EncodingException. A null object writes nothing.
     */
    public void encode(Object object, OutputStream outputStream) throws IOException {
        Map encoders = (Map) this.cipher;
        // The context gets both encoder maps and the fallback encoder, so nested values can be
        // encoded with the same tables.
        StreamEncoderContext context = new StreamEncoderContext(outputStream, encoders, (Map) this.key, (ObjectEncoder) this.encryptionKey);
        if (object == null) {
            return;
        }
        Encoder encoder = (ObjectEncoder) encoders.get(object.getClass());
        if (encoder != null) {
            encoder.encode(object, context);
            return;
        }
        throw new EncodingException("No encoder for ".concat(String.valueOf(object.getClass())));
    }

    /**
     * Returns the ciphertext with its GCM tag appended, Base64-encoded without line breaks. A null
     * input returns null, and any exception also yields null because it is caught and the result
     * stays unset.
     */
    public String encrypt(String s) {
        String encryptedInput = null;
        if (s == null) return null;
        try {
            if (s.length() < 16) {
                s = String.format("", s);
            }
            ((Cipher) cipher).init(1, (SecretKeySpec) key, (GCMParameterSpec) encryptionKey);
            byte[] inputBytes = s.getBytes("UTF8");
            byte[] encrypted = ((Cipher) cipher).doFinal(inputBytes);
            // NO_WRAP keeps the output on one line, which matches the flag that decrypt uses to
            // decode.
            encryptedInput = new String(Base64.encode(encrypted, Base64.NO_WRAP));
        } catch (Exception e) {
            e.getMessage();
        }
        return encryptedInput;
    }

    /**
     * Reverses encrypt: it Base64-decodes, decrypts and checks the GCM tag, then trims surrounding
     * whitespace. A tag mismatch or malformed Base64 throws inside the try, so the method returns
     * null.
     */
    public String decrypt(String s) {
        String decryptedText = null;
        if (s == null) return null;
        try {
            ((Cipher) cipher).init(2, (SecretKeySpec) key, (GCMParameterSpec) encryptionKey);
            byte[] inputBytes = Base64.decode(s, Base64.NO_WRAP);
            byte[] decrypted = ((Cipher) cipher).doFinal(inputBytes);
            // The platform default charset on Android is UTF-8, which matches the encoding used in
            // encrypt.
            decryptedText = new String(decrypted).trim();
        } catch (Exception e) {
            e.getMessage();
        }
        return decryptedText;
    }

    /**
     * Sets up the state that onComplete needs to clean up one pending Rpc request.
     */
    public AesCipher(Rpc rpc, String requestId, ScheduledFuture scheduledFuture) {
        cipher = rpc;
        key = requestId;
        encryptionKey = scheduledFuture;
    }


    /**
     * When the tracked task finishes, removes its id from the Rpc's pending map while holding that
     * map's lock. It then cancels the timeout without interrupting it, so a timeout that has not
     * started yet does not fire for a request that already finished.
     */
    @Override
    public void onComplete(Task task) {
        Rpc rpc = (Rpc) cipher;
        String requestId = (String) key;
        ScheduledFuture scheduledFuture = (ScheduledFuture) encryptionKey;
        synchronized (rpc.pendingResponses) {
            rpc.pendingResponses.remove(requestId);
        }
        scheduledFuture.cancel(false);
    }
}
