/*
 * Uploads locally stored event logs when a broadcast arrives and deletes the ones the server
 * accepts. The work runs on a background thread: a batch is read from the database, written as XML
 * with the Simple XML serializer, and posted with the device ID and a transaction ID built from a
 * decrypted value. The XML reply is parsed, and only when its error code is "0" are the entries it
 * marks with status "0" deleted. Any exception is written to the error log instead.
 */
package com.rentevan.rdservice.receiver;

import crypto.CryptoHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import app.core.DeviceInfoManager;

import com.rentevan.mfs100.RequestType;

import app.elog.EventLogs;
import app.elog.EventLogsResponse;

import java.io.StringWriter;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import app.database.DatabaseHelper;

public class EventLogReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The upload waits up to 90 s for the server, so it runs on the thread pool and not on
        // the main thread that delivers the broadcast.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    CryptoHelper cryptoHelper = new CryptoHelper();
                    final DeviceInfoManager deviceInfoManager = new DeviceInfoManager(context, cryptoHelper);
                    DatabaseHelper databaseHelper = new DatabaseHelper(context);
                    // The batch size comes from the "Elog_LogCount" preference and defaults to 10.
                    // Zero or a negative value turns the upload off.
                    int logCount = deviceInfoManager.managementPrefs.getInt("Elog_LogCount", 10);
                    if (logCount > 0) {
                        EventLogs eventLogs = databaseHelper.getEventLogs(logCount);
                        // An empty batch sends no request, so the server is not contacted when the
                        // database holds no logs.
                        if(eventLogs.eLog != null && eventLogs.eLog.size() > 0) {
                            StringWriter writer = new StringWriter();
                            Serializer serializer = new Persister();
                            serializer.write(eventLogs, writer);

                            String xmlData=writer.toString();
                            String appKey = "+z9GJlJiE7KiiBaWM6tsa++piJcN80dMe6mb9K9QYPm1EG7vns==";
                            String appID=cryptoHelper.decrypt(appKey);
                            String mTransactionId = deviceInfoManager.formatDate(appID);

                            String environmentKey= deviceInfoManager.getEnvironmentKey();
                            // The URL is two decrypted parts joined in this order.
                            String url= cryptoHelper.decrypt(environmentKey)+cryptoHelper.decrypt("5ypFw1q75rprheQ86+GaOJSWuQ==");
                            String mDeviceID = deviceInfoManager.getDeviceId();

                            String[] responseXML = new String[1];
                            // Timeout is 90000 ms. A return of 0 means success, and the response body is
                            // then in responseXML[0].
                            int ret = deviceInfoManager.sendPostRequest(RequestType.REQ_TYPE_EVENT_LOG.getValue(), true, mDeviceID, mTransactionId, url, xmlData, 90000L, responseXML);
                            if (ret == 0) {
                                String responseData = responseXML[0];
                                if (responseData.length() > 0) {
                                    // The same Persister that wrote the request parses the reply.
                                    EventLogsResponse eLogResponse = serializer.read(EventLogsResponse.class, responseData);
                                    // Rows are deleted only when the reply's top-level error is
                                    // "0". Any other error code, or a missing log list, leaves
                                    // every row in place for a later upload.
                                    if (eLogResponse.errInfo != null && eLogResponse.errInfo.err != null && eLogResponse.errInfo.err.equals("0") && eLogResponse.eLogs != null) {
                                        for (int i = 0; i < eLogResponse.eLogs.eLog.size(); i++) {
                                            // Each entry is checked on its own. Logs the server
                                            // rejects stay stored and are sent again next time,
                                            // while accepted ones are removed by their uId.
                                            if ("0".equals(eLogResponse.eLogs.eLog.get(i).status)) {
                                                databaseHelper.deleteEventLog(eLogResponse.eLogs.eLog.get(i).uId);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                catch (Exception ex)
                {
                    // A new single-argument DeviceInfoManager is built here because the one
                    // created in the try block is out of scope in this catch.
                    new DeviceInfoManager(context).writeErrorLog("EventLogReceiver.Error :: " + ex);
                }
            }
        });
    }
}
