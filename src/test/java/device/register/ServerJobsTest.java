package device.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.rentevan.mfs100.mfs100api;
import com.rentevan.rdservice.model.other.ScannerInfo;
import com.rentevan.rdservice.receiver.EventLogReceiver;
import com.rentevan.rdservice.receiver.EventReceiver;
import com.rentevan.rdservice.service.ManagementService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.core.DeviceInfoManager;
import app.database.DatabaseHelper;
import app.elog.EventLog;
import requests.UserInfo;

/**
 * The server jobs from their start: the management server's addresses are hidden, so each job runs
 * up to its request and then through the code's own handling of the failure.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DeviceInfoManager prefs = new DeviceInfoManager(app);

    private void attachScanner(String level) {
        byte[] serial = new byte[10];
        long handle = mfs100api.Init(5, null, serial, new byte[257], new byte[21], new int[1]);
        ScannerInfo info = new ScannerInfo();
        info.fd = 5;
        info.handle = handle;
        info.serialNo = new String(serial, StandardCharsets.US_ASCII).trim();
        info.make = mfs100api.GetMake(5);
        info.model = mfs100api.GetModel(5);
        info.level = level;
        new DatabaseHelper(app).saveScannerInfo(info);
    }

    private String run(AsyncTask<Void, ?, String> task) throws Exception {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        String message = task.get(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    private boolean updateBroadcastSent() {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.rentevan.rdservice.device.UPDATE".equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void registrationStopsAtTheDeviceCheckAndReportsTheUpdate() throws Exception {
        assertEquals("Device not connected", run(new RegisterDeviceTask(app, "5jRF1lHCUNG75jDUbwr6QdnVOQ==", true)));

        attachScanner("L-1");
        RegisterDeviceTask task = new RegisterDeviceTask(app, "5jRF1lHCUNG75jDUbwr6QdnVOQ==", true);
        // The stand-in scanner's make is not one the registration accepts.
        assertEquals("Invalid Data", run(task));
        assertEquals(1503, task.resultCode);
        assertFalse(prefs.isServiceStarted());
        assertTrue(updateBroadcastSent());
    }

    @Test
    public void systemConfigAlarmRunsTheRefreshUnlessARequestIsInFlight() throws Exception {
        prefs.setServiceStarted(true);
        new EventReceiver().onReceive(app, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(updateBroadcastSent());

        prefs.setServiceStarted(false);
        new EventReceiver().onReceive(app, new Intent());
        for (int i = 0; i < 100 && !updateBroadcastSent(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(updateBroadcastSent());
    }

    @Test
    public void userInfoUploadEndsInTheCodesOwnErrorText() throws Exception {
        UserInfo user = new UserInfo();
        user.UN = "Test User";
        String message = run(new RegisterUserTask(app, "8TMfUgH3P1G8VmCfCJr2/O9ReQ==", true, user));
        // The time-stamp pattern is hidden, so the request is never built.
        assertTrue(message, message.startsWith("Error: "));
        assertFalse(prefs.isServiceStarted());
    }

    @Test
    public void eventLogsStayStoredWhenTheUploadCannotBeMade() throws Exception {
        EventLog log = new EventLog();
        log.eventId = "SSD";
        new DatabaseHelper(app).saveEventLog(log);
        // The upload runs on the thread pool, not on the thread that delivers the broadcast.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long done = pool.getCompletedTaskCount();
        new EventLogReceiver().onReceive(app, new Intent());
        for (int i = 0; i < 250 && pool.getCompletedTaskCount() == done; i++) {
            Thread.sleep(20);
        }
        assertTrue(pool.getCompletedTaskCount() > done);
        assertEquals(1, new DatabaseHelper(app).getEventLogs(10).eLog.size());
    }

    @Test
    public void managementServiceSetsTheRefreshAlarm() {
        Robolectric.buildService(ManagementService.class).create().startCommand(0, 1);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(24L * 60 * 60 * 1000, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());
    }

    @Test
    public void requestsGoThroughTheDevicesHttpClient() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ok", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] reply = (exchange.getRequestMethod() + " " + type + " " + new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.createContext("/missing", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            String[] out = new String[1];
            assertEquals(0, prefs.sendPostRequest(0, true, "sys", "ts", base + "/ok", "<x/>", 5000, out));
            assertEquals("POST application/xml <x/>", out[0]);

            assertEquals(404, prefs.sendPostRequest(0, true, "sys", "ts", base + "/missing", "<x/>", 5000, out));
            assertEquals("HTTP Error : 404", out[0]);

            int[] status = new int[1];
            assertEquals(0, prefs.sendRequest(base + "/ok", 5000, status, out));
            assertEquals(200, status[0]);
            assertEquals("GET null ", out[0]);

            // The hidden server address reads as "nullnull": the call fails with a code and a text.
            int code = prefs.sendPostRequest(0, true, "sys", "ts", "nullnull", "<x/>", 5000, out);
            assertTrue(code != 0 && code != 401 && code != 512 && code != 514 && code != -214);
            assertFalse(out[0].isEmpty());
        } finally {
            server.stop(0);
        }
    }
}
