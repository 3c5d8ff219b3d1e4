package init;

import app.server.ServerCallbacks;

import com.rentevan.rdservice.sslservice.HttpRequestHandler;
import com.rentevan.rdservice.sslservice.SecureService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.PushbackInputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Date;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * The local RD service. initialize() runs on SecureService's background thread: it listens on
 * 127.0.0.1 on the first free port of the RD service range 11100..11120, stores the port
 * (DiscoverStrPort), tells ServerCallbacks.serverListener and hands each connection, on its own
 * thread, to HttpRequestHandler. http and https share the port: a connection whose first byte is
 * 0x16 (a TLS handshake record) is relayed to an internal TLS listener on another loopback port,
 * which serves it with a self-signed certificate made at first start and kept in the files dir.
 * A relay is used because the platform TLS sockets cannot take back a byte already read.
 */
public class ServiceInitializer {
    public static final int FIRST_PORT = 11100;
    public static final int LAST_PORT = 11120;
    // Read timeout for the request head and body, so a silent client does not hold its thread
    public static final int READ_TIMEOUT_MS = 30000;
    public static final String KEYSTORE_FILE = "local_server.p12";
    public static final char[] KEYSTORE_PASSWORD = "local-server".toCharArray();

    public final SecureService service;
    public ServerSocket serverSocket;
    public ServerSocket tlsServerSocket;
    public boolean stopped;
    public int port;

    // mode: SecureService passes 1; no other value is used
    public ServiceInitializer(SecureService service, int mode) {
        this.service = service;
    }

    public void initialize() throws IOException {
        ServerSocket listener = null;
        for (int candidate = FIRST_PORT; listener == null; candidate++) {
            try {
                listener = new ServerSocket(candidate, 50, InetAddress.getByName("127.0.0.1"));
            } catch (IOException e) {
                if (candidate >= LAST_PORT) {
                    throw e;
                }
            }
        }
        ServerSocket tlsListener = openTlsListener();
        synchronized (this) {
            serverSocket = listener;
            tlsServerSocket = tlsListener;
            if (stopped) {
                stop();
                return;
            }
        }
        port = listener.getLocalPort();
        service.preferences.setDiscoverStrPort(String.valueOf(port));
        if (ServerCallbacks.serverListener != null) {
            ServerCallbacks.serverListener.onAddressChanged("127.0.0.1:" + port);
        }
        if (tlsListener != null) {
            final ServerSocket tls = tlsListener;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    acceptAll(tls, "https");
                }
            }).start();
        }
        acceptAll(listener, "http");
    }

    // Closes both listeners; called from SecureService.onDestroy
    public synchronized void stop() {
        stopped = true;
        close(serverSocket);
        close(tlsServerSocket);
    }

    private void acceptAll(ServerSocket listener, final String scheme) {
        while (true) {
            final Socket socket;
            try {
                socket = listener.accept();
            } catch (IOException e) {
                // closed by stop()
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    serve(socket, scheme);
                }
            }).start();
        }
    }

    private void serve(Socket socket, String scheme) {
        try {
            socket.setSoTimeout(READ_TIMEOUT_MS);
            InputStream in = socket.getInputStream();
            if (scheme.equals("http")) {
                PushbackInputStream peek = new PushbackInputStream(in);
                int first = peek.read();
                if (first == 0x16 && tlsServerSocket != null) {
                    relay(socket, first);
                    return;
                }
                if (first >= 0) {
                    peek.unread(first);
                }
                in = peek;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
            // The head up to the blank line; the body stays in reader for HttpRequestHandler
            StringBuilder head = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null && line.length() > 0) {
                head.append(line).append("\r\n");
            }
            new HttpRequestHandler(service, scheme + "://127.0.0.1:" + port, socket, writer, reader,
                    head.toString()).run();
        } catch (IOException e) {
            close(socket);
        }
    }

    // Pipes a TLS connection, with its first byte already read, to the internal TLS listener
    private void relay(final Socket client, int first) throws IOException {
        // The client may wait long for its reply (a capture); the TLS side keeps the read timeout
        client.setSoTimeout(0);
        final Socket inner = new Socket(InetAddress.getByName("127.0.0.1"), tlsServerSocket.getLocalPort());
        inner.getOutputStream().write(first);
        new Thread(new Runnable() {
            @Override
            public void run() {
                pipe(inner, client);
                close(inner);
                close(client);
            }
        }).start();
        pipe(client, inner);
        try {
            inner.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } catch (IOException ignored) {
        }
    }

    private ServerSocket openTlsListener() {
        try {
            File file = new File(service.getFilesDir(), KEYSTORE_FILE);
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    keyStore.load(in, KEYSTORE_PASSWORD);
                }
            } else {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                KeyPair keyPair = generator.generateKeyPair();
                X500Name name = new X500Name("CN=127.0.0.1");
                Date start = new Date();
                Date end = new Date(start.getTime() + 3650L * 24 * 60 * 60 * 1000);
                JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name,
                        BigInteger.valueOf(start.getTime()), start, end, name, keyPair.getPublic());
                builder.addExtension(Extension.subjectAlternativeName, false,
                        new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")));
                Certificate certificate = new JcaX509CertificateConverter().getCertificate(
                        builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
                keyStore.load(null, null);
                keyStore.setKeyEntry("local", keyPair.getPrivate(), KEYSTORE_PASSWORD, new Certificate[]{certificate});
                try (OutputStream out = new FileOutputStream(file)) {
                    keyStore.store(out, KEYSTORE_PASSWORD);
                }
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, KEYSTORE_PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            return context.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        } catch (Exception e) {
            // No TLS: https connections are then answered as plain ones
            return null;
        }
    }

    private static void close(java.io.Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }
}
