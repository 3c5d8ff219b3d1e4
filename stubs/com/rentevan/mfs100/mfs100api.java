// Stand-in for the fingerprint device SDK (com.rentevan.mfs100.mfs100api, the maker's native
// library in the product). The scanner is not rebuilt: a USB file descriptor given to Init counts
// as a connected device until UnInit, a capture takes a synthetic finger image at once, and
// RDCapture builds and encrypts the PID block from the request it is given. ServiceCall,
// GetResponseData and GetServerErrDescription are the SDK's HTTP client and do the real exchange
// through HttpURLConnection.
package com.rentevan.mfs100;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class mfs100api {
    /** A capture or query on a descriptor that no Init holds. */
    public static final int ERR_NOT_INITIALISED = -1;
    /** RDCapture ended by StopCapture; the app reads it as a capture timeout. */
    public static final int ERR_CAPTURE_STOPPED = -1140;
    /** RDCapture could not build the PID block (for example an unusable public key). */
    public static final int ERR_CAPTURE_FAILED = -1319;
    /** ServiceCall was given a URL or proxy address that cannot be used. */
    public static final int ERR_BAD_URL = -1001;
    /** ServiceCall's exchange failed (connect, timeout, I/O). */
    public static final int ERR_TRANSPORT = -1002;
    /** GetResponseData found no body from a ServiceCall on this thread. */
    public static final int ERR_NO_RESPONSE = -1003;

    /**
     * The make the scanner reports. The stand-in has no scanner to read it from, so it reports
     * itself as a stand-in (registration then stops at its make check) until whoever plays the
     * device sets it.
     */
    public static volatile String make = "Stand-in";
    public static final String MODEL = "MFS100";

    private static final int QUALITY = 60;
    private static final int IMAGE_SIZE = 32;
    private static final byte[] FINGER_IMAGE;
    private static final float FINGER_INTENSITY;

    private static final Map<Integer, Long> handles = new ConcurrentHashMap<>();
    private static final Set<Integer> stopped = ConcurrentHashMap.newKeySet();
    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static volatile MFS100Event listener;
    private static volatile String did;
    private static volatile int lastError;

    // Several threads call ServiceCall, so each keeps its own last body and error text.
    private static final ThreadLocal<byte[]> lastBody = new ThreadLocal<>();
    private static final ThreadLocal<String> lastErrorText = new ThreadLocal<>();

    static {
        // A 24-bit grey BMP of concentric ridges, the stand-in's finger.
        int row = IMAGE_SIZE * 3;
        ByteBuffer bmp = ByteBuffer.allocate(54 + row * IMAGE_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        bmp.put((byte) 'B').put((byte) 'M').putInt(bmp.capacity()).putInt(0).putInt(54);
        bmp.putInt(40).putInt(IMAGE_SIZE).putInt(IMAGE_SIZE).putShort((short) 1).putShort((short) 24)
                .putInt(0).putInt(row * IMAGE_SIZE).putInt(2835).putInt(2835).putInt(0).putInt(0);
        long sum = 0;
        for (int y = 0; y < IMAGE_SIZE; y++) {
            for (int x = 0; x < IMAGE_SIZE; x++) {
                int grey = ((int) Math.hypot(x - IMAGE_SIZE / 2.0, y - IMAGE_SIZE / 2.0) / 2) % 2 == 0 ? 64 : 192;
                sum += grey;
                bmp.put((byte) grey).put((byte) grey).put((byte) grey);
            }
        }
        FINGER_IMAGE = bmp.array();
        FINGER_INTENSITY = (float) sum / (IMAGE_SIZE * IMAGE_SIZE);
    }

    public static void setDid(String id) {
        did = id;
    }

    public static void SetApplicationContext(MFS100Event event) {
        listener = event;
    }

    /**
     * Fills serial (10 bytes), a second id and a state text with ASCII, remembers fd as connected
     * and returns a non-zero handle. The serial is derived from the handset id given to setDid, so
     * the stand-in scanner keeps one serial on one handset.
     */
    public static long Init(int fd, byte[] pdata, byte[] serial, byte[] raw, byte[] extra, int[] code) {
        String id = String.format(Locale.ROOT, "%07d",
                Math.floorMod((did != null ? did : String.valueOf(fd)).hashCode(), 10_000_000));
        putAscii(serial, id);
        putAscii(raw, Integer.toHexString(id.hashCode()).toUpperCase(Locale.ROOT));
        putAscii(extra, "Initialized");
        long handle = nextHandle.getAndIncrement();
        handles.put(fd, handle);
        code[0] = 0;
        lastError = 0;
        return handle;
    }

    private static void putAscii(byte[] buf, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(bytes, 0, buf, 0, Math.min(bytes.length, buf.length));
    }

    public static int GetLastErrorCode() {
        return lastError;
    }

    public static String GetErrorMsg(int code) {
        switch (code) {
            case ERR_NOT_INITIALISED:
                return "Device not initialised";
            case ERR_CAPTURE_STOPPED:
                return "Capture stopped";
            case ERR_CAPTURE_FAILED:
                return "Capture failed";
            default:
                return "Error " + code;
        }
    }

    public static String GetMake(int fd) {
        return make;
    }

    public static String GetModel(int fd) {
        return MODEL;
    }

    public static long LoadFirmware(int fd) {
        lastError = 0;
        return 0;
    }

    public static void StopCapture(int fd) {
        stopped.add(fd);
    }

    public static void UnInit(long handle) {
        handles.values().remove(handle);
    }

    public static int isDeviceConnected(int fd) {
        return handles.containsKey(fd) ? 0 : ERR_NOT_INITIALISED;
    }

    public static int StartCapture(int fd, long handle, int timeoutMs, byte[] template1, byte[] template2, FingerData out) {
        if (!handles.containsKey(fd)) {
            return ERR_NOT_INITIALISED;
        }
        out.bmpImage = FINGER_IMAGE.clone();
        out.quality = QUALITY;
        MFS100Event event = listener;
        if (event != null) {
            event.OnFeedback(FINGER_INTENSITY, FINGER_INTENSITY, QUALITY, FingerType.Live.getValue(), 0f);
        }
        return 0;
    }

    /**
     * Takes req.noOfFinger fingers, calling RDCaptureFeedback on this thread after each (the app
     * blocks there until the user moves on), then fills out with the encrypted PID block.
     */
    public static int RDCapture(int fd, long handle, int timeoutMs, byte[] modelKey, byte[] hmacKey, RDCaptureInfo req, RefPidData out) {
        if (!handles.containsKey(fd)) {
            return ERR_NOT_INITIALISED;
        }
        stopped.remove(fd);
        for (int i = 0; i < req.noOfFinger; i++) {
            if (stopped.remove(fd)) {
                return ERR_CAPTURE_STOPPED;
            }
            MFS100Event event = listener;
            if (event != null) {
                event.RDCaptureFeedback(0, 1, QUALITY);
            }
        }
        if (stopped.remove(fd)) {
            return ERR_CAPTURE_STOPPED;
        }
        try {
            byte[] pid = pidBlock(req).getBytes(StandardCharsets.UTF_8);
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            SecretKey sessionKey = generator.generateKey();
            out.pidXMLData = encrypt(sessionKey, pid);
            out.hMac = encrypt(sessionKey, MessageDigest.getInstance("SHA-256").digest(pid));
            out.sKey = sessionKey.getEncoded();
            out.ci = "";
            if (req.uidaiPublicKey != null) {
                X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                        .generateCertificate(new ByteArrayInputStream(req.uidaiPublicKey));
                Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                rsa.init(Cipher.ENCRYPT_MODE, cert.getPublicKey());
                out.sKey = rsa.doFinal(sessionKey.getEncoded());
                out.ci = new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(cert.getNotAfter());
            }
            return 0;
        } catch (GeneralSecurityException e) {
            return ERR_CAPTURE_FAILED;
        }
    }

    /** AES-GCM with a random 12-byte IV, which leads the result. */
    private static byte[] encrypt(SecretKey key, byte[] data) throws GeneralSecurityException {
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(data);
        byte[] result = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, result, 0, iv.length);
        System.arraycopy(sealed, 0, result, iv.length, sealed.length);
        return result;
    }

    private static String pidBlock(RDCaptureInfo req) {
        StringBuilder xml = new StringBuilder("<Pid");
        attrs(xml, "ts", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).format(new Date()),
                "ver", req.PidVer, "wadh", req.wadh);
        xml.append("><Bios>");
        String data = Base64.getEncoder().encodeToString(FINGER_IMAGE);
        String[] types = "BOTH".equals(req.fingerType) ? new String[]{"FMR", "FIR"} : new String[]{req.fingerType};
        List<String> positions = req.fingerPosition;
        for (int i = 0; i < req.noOfFinger; i++) {
            String posh = positions != null && i < positions.size() ? positions.get(i) : "UNKNOWN";
            for (String type : types) {
                xml.append("<Bio");
                attrs(xml, "type", type, "posh", posh);
                xml.append('>').append(data).append("</Bio>");
            }
        }
        xml.append("</Bios>");
        if (req.demo_len > 0) {
            xml.append("<Demo");
            attrs(xml, "lang", req.demo_lang);
            xml.append('>');
            element(xml, "Pi", "ms", req.pi_ms, "mv", number(req.pi_mv), "name", req.pi_name,
                    "lname", req.pi_lname, "lmv", number(req.pi_lmv), "gender", req.pi_gender,
                    "dob", req.pi_dob != null ? req.pi_dob : dob(req), "dobt", req.pi_dobt,
                    "age", number(req.pi_age), "phone", req.pi_phone, "email", req.pi_email);
            element(xml, "Pa", "ms", req.pa_ms, "co", req.pa_co, "house", req.pa_house,
                    "street", req.pa_street, "lm", req.pa_lm, "loc", req.pa_loc, "vtc", req.pa_vtc,
                    "subdist", req.pa_subdist, "dist", req.pa_dist, "state", req.pa_state,
                    "country", req.pa_country, "pc", req.pa_pc, "po", req.pa_po);
            element(xml, "Pfa", "ms", req.pfa_ms, "mv", number(req.pfa_mv), "av", req.pfa_av,
                    "lav", req.pfa_lav, "lmv", number(req.pfa_lmv));
            xml.append("</Demo>");
        }
        if (req.otp_len > 0) {
            element(xml, "Pv", "otp", req.pv_otp, "pin", req.pv_pin);
        }
        return xml.append("</Pid>").toString();
    }

    private static String number(int value) {
        return value == 0 ? null : String.valueOf(value);
    }

    private static String dob(RDCaptureInfo req) {
        if (req.pi_dob_year == 0) {
            return null;
        }
        if (req.pi_dob_month == 0) {
            return String.valueOf(req.pi_dob_year);
        }
        return String.format(Locale.ROOT, "%04d-%02d-%02d", req.pi_dob_year, req.pi_dob_month, req.pi_dob_date);
    }

    /** Appends the element only when at least one of its attributes has a value. */
    private static void element(StringBuilder xml, String name, String... pairs) {
        for (int i = 1; i < pairs.length; i += 2) {
            if (pairs[i] != null) {
                xml.append('<').append(name);
                attrs(xml, pairs);
                xml.append("/>");
                return;
            }
        }
    }

    /** Appends name="value" for each pair whose value is not null, escaped for XML. */
    private static void attrs(StringBuilder xml, String... pairs) {
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                xml.append(' ').append(pairs[i]).append("=\"").append(pairs[i + 1].replace("&", "&amp;")
                        .replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")).append('"');
            }
        }
    }

    /**
     * The SDK's HTTP call: POST (post true) or GET of body to url, with header "Name:value", an
     * HTTP proxy "ip:port" with Basic credentials "user:pass", and timeoutMs for connect and read.
     * Returns 0 once the exchange happened, whatever the status, with the status in outStatus[0]
     * and the body length in outLen[0] (the body is kept for GetResponseData on this thread);
     * otherwise ERR_BAD_URL or ERR_TRANSPORT, described by GetServerErrDescription. The token, the
     * two ids, the key and the request type are the SDK's own credentials and are not sent.
     */
    public static int ServiceCall(byte[] token, boolean post, boolean q, String p12, String pfxPassword, String key, int requestType,
                                  String url, boolean useProxy, String proxyAddress, String credentials, byte[] body,
                                  long timeoutMs, String header, int[] outLen, int[] outStatus) {
        lastBody.remove();
        lastErrorText.remove();
        HttpURLConnection connection;
        Proxy proxy = Proxy.NO_PROXY;
        try {
            URL target = new URL(url);
            if (!target.getProtocol().equals("http") && !target.getProtocol().equals("https")) {
                throw new MalformedURLException("unsupported protocol: " + target.getProtocol());
            }
            if (useProxy && proxyAddress != null) {
                int colon = proxyAddress.lastIndexOf(':');
                proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyAddress.substring(0, colon),
                        Integer.parseInt(proxyAddress.substring(colon + 1).trim())));
            }
            connection = (HttpURLConnection) target.openConnection(proxy);
        } catch (IOException | RuntimeException e) {
            lastErrorText.set(e.toString());
            return ERR_BAD_URL;
        }
        try {
            int timeout = (int) Math.min(timeoutMs, Integer.MAX_VALUE);
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod(post ? "POST" : "GET");
            if (header != null && header.indexOf(':') > 0) {
                int colon = header.indexOf(':');
                connection.setRequestProperty(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
            }
            if (proxy != Proxy.NO_PROXY && credentials != null) {
                connection.setRequestProperty("Proxy-Authorization", "Basic "
                        + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
            }
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream os = connection.getOutputStream()) {
                    os.write(body);
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] chunk = new byte[8192];
                    for (int n; (n = stream.read(chunk)) != -1; ) {
                        data.write(chunk, 0, n);
                    }
                }
            }
            lastBody.set(data.toByteArray());
            if (outStatus != null) {
                outStatus[0] = status;
            }
            if (outLen != null) {
                outLen[0] = data.size();
            }
            return 0;
        } catch (IOException | RuntimeException e) {
            lastErrorText.set(e.toString());
            return ERR_TRANSPORT;
        } finally {
            connection.disconnect();
        }
    }

    /** Copies the body of this thread's last ServiceCall into buf; 0 on success. */
    public static int GetResponseData(byte[] buf) {
        byte[] data = lastBody.get();
        if (data == null) {
            return ERR_NO_RESPONSE;
        }
        System.arraycopy(data, 0, buf, 0, Math.min(data.length, buf.length));
        return 0;
    }

    public static String GetServerErrDescription(int code) {
        switch (code) {
            case ERR_BAD_URL:
                return "Invalid server address: " + lastErrorText.get();
            case ERR_TRANSPORT:
                return "Server call failed: " + lastErrorText.get();
            case ERR_NO_RESPONSE:
                return "No response data";
            default:
                return "Error " + code;
        }
    }
}
