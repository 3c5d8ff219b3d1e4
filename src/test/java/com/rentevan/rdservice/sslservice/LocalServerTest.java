package com.rentevan.rdservice.sslservice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.rentevan.rdservice.RDServiceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.FutureTask;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import app.core.DeviceInfoManager;
import init.ServiceInitializer;

/**
 * The local RD service: requests go over a real loopback socket to the server SecureService starts;
 * the test plays the host and starts the RDServiceActivity the handler asks for. No scanner is
 * recorded, so the app answers NOTREADY / an error Resp.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalServerTest {
    private static final long WAIT_MS = 20000;
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<SecureService> controller;
    private int port;

    @Before
    public void startServer() throws Exception {
        shadowOf(app).grantPermissions(DeviceInfoManager.requiredPermissions);
        app.getSharedPreferences("ManagementClient", Context.MODE_PRIVATE).edit()
                .putInt("DeviceRootedStatus", 0).commit();
        controller = Robolectric.buildService(SecureService.class).create();
        DeviceInfoManager prefs = new DeviceInfoManager(app);
        long end = System.currentTimeMillis() + WAIT_MS;
        while (prefs.getDiscoverStrPort().isEmpty()) {
            assertTrue("server did not start", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        port = Integer.parseInt(prefs.getDiscoverStrPort());
        assertTrue(port >= ServiceInitializer.FIRST_PORT && port <= ServiceInitializer.LAST_PORT);
    }

    @After
    public void stopServer() {
        if (controller != null) {
            controller.destroy();
        }
    }

    @Test
    public void rdRequestsAnswerWithTheAppsXml() throws Exception {
        String info = ask(new Socket("127.0.0.1", port), "RDSERVICE * HTTP/1.1\r\n\r\n");
        assertTrue(info, info.startsWith("HTTP/1.1 200 OK"));
        assertTrue(info, info.contains("<RDService") && info.contains("status=\"NOTREADY\""));
        assertTrue(info, info.contains("path=\"/rd/info\"") && info.contains("path=\"/rd/capture\""));
        assertFalse(info, info.contains("Secure " + SecureService.SERVICE_INFO_TEXT));

        String device = ask(new Socket("127.0.0.1", port), "DEVICEINFO /rd/info HTTP/1.1\r\n\r\n");
        assertTrue(device, device.startsWith("HTTP/1.1 200 OK"));
        assertTrue(device, device.contains("<DeviceInfo"));

        String pidOptions = "<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"2\" iCount=\"0\" pCount=\"0\""
                + " format=\"0\" pidVer=\"2.0\" timeout=\"10000\" posh=\"UNKNOWN\" env=\"P\"/></PidOptions>";
        String pid = ask(new Socket("127.0.0.1", port), "CAPTURE /rd/capture HTTP/1.1\r\nContent-Type: text/xml\r\n"
                + "Content-Length: " + pidOptions.length() + "\r\n\r\n" + pidOptions);
        assertTrue(pid, pid.startsWith("HTTP/1.1 200 OK"));
        assertTrue(pid, pid.contains("<PidData") && pid.contains("<Resp") && pid.contains("errCode=\"720\""));
    }

    @Test
    public void onlyPagesOfThisHandsetMayReadTheReply() throws Exception {
        String local = ask(new Socket("127.0.0.1", port), "RDSERVICE * HTTP/1.1\r\nOrigin: http://localhost:8080\r\n\r\n");
        assertTrue(local, local.contains("ACCESS-CONTROL-ALLOW-ORIGIN: http://localhost:8080\r\n"));

        String other = ask(new Socket("127.0.0.1", port), "RDSERVICE * HTTP/1.1\r\nOrigin: https://site.example\r\n\r\n");
        assertTrue(other, other.contains("ACCESS-CONTROL-ALLOW-ORIGIN: http://127.0.0.1:" + port + "\r\n"));
        assertFalse(other, other.contains("site.example"));
    }

    @Test
    public void stopBroadcastEndsTheServiceAndItsServer() {
        app.sendBroadcast(new Intent("com.rentevan.mfs100.rdservice.STOP_FOREGROUND"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        controller = null;
        assertTrue(new DeviceInfoManager(app).getDiscoverStrPort().isEmpty());
    }

    @Test
    public void optionsAnswersCorsAndOtherMethodsAreRefused() throws Exception {
        String options = readAll(send(new Socket("127.0.0.1", port), "OPTIONS /rd/info HTTP/1.1\r\nOrigin: http://localhost\r\n\r\n"));
        assertTrue(options, options.startsWith("HTTP/1.1 200 OK"));
        assertTrue(options, options.contains("ACCESS-CONTROL-ALLOW-METHODS: RDSERVICE,DEVICEINFO,CAPTURE"));

        String refused = readAll(send(new Socket("127.0.0.1", port), "GET /rd/info HTTP/1.1\r\n\r\n"));
        assertTrue(refused, refused.startsWith("HTTP/1.1 405 Method Not Allowed"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void httpsOnTheSamePortServesWithTheAppsCertificate() throws Exception {
        KeyStore own = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(app.getFilesDir(), ServiceInitializer.KEYSTORE_FILE))) {
            own.load(in, ServiceInitializer.KEYSTORE_PASSWORD);
        }
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("local", own.getCertificate(own.aliases().nextElement()));
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);

        Socket socket = tls.getSocketFactory().createSocket(InetAddress.getByName("127.0.0.1"), port);
        String info = ask(socket, "RDSERVICE / HTTP/1.1\r\n\r\n");
        assertTrue(info, info.startsWith("HTTP/1.1 200 OK"));
        assertTrue(info, info.contains("LOCATION: https://127.0.0.1:" + port));
        assertTrue(info, info.contains("Secure " + SecureService.SERVICE_INFO_TEXT));
        assertTrue(info, info.contains("path=\"/rd/info\""));
    }

    // Sends a request that the handler passes to RDServiceActivity, starts that activity as the
    // host would and returns the reply written through its KEY_RECEIVER
    private String ask(Socket socket, String request) throws Exception {
        send(socket, request);
        Intent intent;
        long end = System.currentTimeMillis() + WAIT_MS;
        while ((intent = shadowOf(app).getNextStartedActivity()) == null) {
            assertTrue("no activity started for " + request, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(intent.getAction().startsWith("MFS100.BROWSE."));
        assertNotNull(intent.getParcelableExtra("KEY_RECEIVER"));
        FutureTask<String> reply = new FutureTask<>(() -> readAll(socket));
        new Thread(reply).start();
        Robolectric.buildActivity(RDServiceActivity.class, intent).setup();
        while (!reply.isDone()) {
            assertTrue("no reply for " + request, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return reply.get();
    }

    private static Socket send(Socket socket, String request) throws Exception {
        socket.setSoTimeout((int) WAIT_MS);
        socket.getOutputStream().write(request.getBytes(StandardCharsets.UTF_8));
        socket.getOutputStream().flush();
        return socket;
    }

    private static String readAll(Socket socket) throws Exception {
        try (Socket closing = socket) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = closing.getInputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            return out.toString("UTF-8");
        }
    }
}
