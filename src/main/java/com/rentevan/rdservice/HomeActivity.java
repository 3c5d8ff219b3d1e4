/*
 * Runs the scanner service's home screen. When onConnected is called it binds the views, may start
 * the secure service, and registers a receiver for scanner connect and disconnect broadcasts. It
 * also schedules a recurring internet check and a one-shot server check on background executors.
 * refreshDeviceStatus and updateDeviceInfo read scanner state from the database into deviceInfo,
 * deviceId and deviceKey, and the capture thread that startCapture launches reads those same
 * fields. The handset check reports through onResult or onError, which set rootStatus and
 * rootMessage and show a result dialog. Each dialog has a paired showing flag, so
 * onConfigurationChanged can rebuild it after the layout is replaced and onStop can close it.
 */
package com.rentevan.rdservice;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.rentevan.mfs100.FingerData;
import com.rentevan.mfs100.MFS100Event;
import com.rentevan.mfs100.RequestType;
import com.rentevan.mfs100.mfs100api;
import com.rentevan.rdservice.model.other.DeviceConfig;
import com.rentevan.rdservice.model.other.ScannerInfo;
import com.rentevan.rdservice.model.sysconfig.res.SysConfig;
import com.rentevan.rdservice.sslservice.SecureService;
import com.rentevan.rdservice.sslservice.ServiceFusedLocation;

import app.base.BaseActivity;
import app.callback.ServerListener;
import app.core.DeviceInfoManager;
import app.core.LocationResultListener;
import app.core.NetworkChecker;
import app.core.ScannerState;
import app.core.ToastHelper;
import app.database.DatabaseHelper;
import dialogs.MessageDialog;
import app.dialog.ProgressMessageDialog;
import app.dialog.StatusDialog;
import app.dialog.SystemDialog;
import app.dialog.TwoButtonDialog;
import app.elog.EventLog;
import app.location.LocationSettingsOperation;
import location.LocationApis;
import helpers.ErrorLogger;
import app.log.ShowImageRunnable;
import app.log.SystemDialogClickListener;
import app.log.SystemDialogKeyListener;
import app.playservices.PlayServicesVersion;
import app.server.ServerCallbacks;
import crypto.CryptoHelper;
import device.register.RegisterDeviceTask;
import solleza.IntegrityChecker;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Home screen of the service app: shows server, internet and scanner status, the local http and
 * https addresses, and runs test captures, registration and the handset check. It gets scanner
 * feedback through MFS100Event and the handset check result through IntegrityChecker.Callback.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener, MFS100Event, IntegrityChecker.Callback {

    /**
     * Opens SettingsActivity when clicked; see onClick.
     */
    public ImageView menuImage;

    /**
     * Status rows: each image and text pair is set to a green, yellow or red state by
     * serverCheckTask, internetCheckTask and the device status refreshers.
     */
    public ImageView serviceImage;
    public TextView serviceText;
    public ImageView internetImage;
    public TextView internetText;
    public ImageView deviceStatusImage;
    public TextView deviceStatusText;

    public Button registerButton;
    public Button captureButton;

    public ImageView fingerImage;
    public TextView statusText;
    public TextView makeText;
    public TextView modelText;
    public TextView serialNoText;
    public TextView versionText;
    public TextView urlText;
    public TextView secureUrlText;
    public LinearLayout secureUrlLayout;
    /**
     * Set true only in onConnected. Until then onResume, onStop and onDestroy skip their work,
     * onConfigurationChanged only swaps the layout, and onBackPressed does nothing at all.
     */
    public boolean started = false;


    /**
     * Descriptor and handle of the current scanner, copied from ScannerInfo.fd and
     * ScannerInfo.handle. Zero in either means there is no usable scanner, and capture and
     * register both refuse to go on.
     */
    public int deviceId = 0;
    public long deviceKey = 0;
    /**
     * Static, so it is shared by the UI thread, the capture thread and every instance of this
     * activity. startCapture sets it before the worker starts. captureTask clears it in its
     * finally block, and onStop and onBackPressed clear it just before calling StopCapture.
     */
    public static boolean capturing;

    public DeviceInfoManager appHelper;
    public DatabaseHelper dbHelper = null;
    public ScannerInfo deviceInfo;
    public SysConfig appInfo;

    /**
     * Holds the recurring internet check. onConnected and onConfigurationChanged shut down any old
     * scheduler before making a new one, so only one 60-second schedule is ever live. onStop shuts
     * it down and nulls it.
     */
    public ScheduledExecutorService scheduler = null;


    /**
     * Each dialog below has a showing flag. The flag goes true in its show method and false when
     * the dialog is dismissed, and onConfigurationChanged reads the flags to decide which dialogs
     * to recreate on the new layout.
     */
    public ProgressMessageDialog rootCheckDialog;
    public StatusDialog rootResultDialog;
    public Dialog playServicesDialog;
    public TwoButtonDialog activateDialog;
    public SystemDialog systemDialog;

    public boolean rootDialogShowing = false;
    public boolean resultDialogShowing = false;
    public boolean playServicesDialogShowing = false;
    public boolean activateDialogShowing = false;
    public boolean systemDialogShowing = false;

    /**
     * Shown by showDisabledIfNeeded when this handset is deactivated or blocked. initViews
     * replaces it with a fresh instance each time it runs.
     */
    public MessageDialog blockedDialog;

    /**
     * Play services availability code passed to getErrorDialog. It is kept across instance state
     * so the dialog can be rebuilt.
     */
    public int playStatus = 0;
    /**
     * Starts at -1. Zero means the handset check passed, and showRootResult then shows nothing.
     * onConnected uses 7 for no internet, and onError stores the error code here. Any non-zero
     * value makes closing the result dialog end the process.
     */
    public int rootStatus = -1;
    public String rootMessage = "";

    /**
     * Written by serverCheckTask and saved in instance state. onConfigurationChanged uses it to
     * redraw the server row, because the check is not rerun there.
     */
    public boolean managementReachable = false;

    /**
     * Runs on its own thread, started by startCapture. It reads the stored key and hmac values for
     * the current scanner and environment and calls StartCapture with them and 10000 as the
     * timeout argument. The outcome goes to showStatus, and on success the image goes to the UI
     * thread.
     */
    public Runnable captureTask = new Runnable() {
        @Override
        public void run() {
            try {
                try {
                    byte[] tpT1 = null;
                    byte[] tpT2 = null;

                    FingerData fingerData = new FingerData();
                    try {
                        // If the config lookup throws, the exception is swallowed and tpT1 stays
                        // null, so the check below reports "not ready" instead of capturing.
                        DeviceConfig deviceConfig = dbHelper.getDeviceConfig(deviceInfo.id, appHelper.getEnvironment());
                        tpT1 = deviceConfig.keyBytes.getBytes();
                        tpT2 = deviceConfig.hmacBytes.getBytes();
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    // A missing or empty key ends the run early. The finally block still clears
                    // capturing, so the next tap can try again.
                    if (tpT1 == null || tpT1.length == 0) {
                        showStatus("Please wait while device is ready.");
                        return;
                    } else {
                        // Zero means success. Only then are fingerData.quality and
                        // fingerData.bmpImage read.
                        int iRet = mfs100api.StartCapture(deviceId, deviceKey, 10000, tpT1, tpT2, fingerData);
                        // deviceKey is checked after the call because refreshDeviceStatus can
                        // reset it to zero on the UI thread while a capture is running. In that
                        // case the "not connected" message wins whatever iRet was.
                        if (deviceKey == 0) {
                            showStatus(getString(R.string.device_status_0));
                        } else if (iRet != 0) {
                            // A -1135 result is reported with the code and description of -1319
                            // instead.
                            if (iRet == -1135) {
                                iRet = -1319;
                            }
                            showStatus("Error Code: " + iRet + ", Error Desc: " + mfs100api.GetErrorMsg(iRet));
                        } else {
                            showStatus("Capture Success. Quality: " + fingerData.quality);
                            final byte[] image = fingerData.bmpImage;
                            try {
                                // Views may only be touched on the main thread, so the bitmap
                                // bytes are handed to ShowImageRunnable through runOnUiThread.
                                runOnUiThread(new ShowImageRunnable(HomeActivity.this, image));
                            } catch (Exception e) {
                            }
                        }
                    }
                } catch (Exception ex) {
                    appHelper.writeErrorLog("StartCapture.Error :: " + ex.toString());
                }
            } finally {
                // Runs on every exit path, including the early return and any exception, so the
                // capture button is never left locked.
                capturing = false;
                System.gc();
            }
        }
    };

    /**
     * One-shot reachability check, scheduled 2 seconds after onConnected when the network is up.
     * The URL is the decrypted environment base plus a decrypted path. The POST uses a 30000
     * timeout, and the reply comes back through a one-element array.
     */
    public Runnable serverCheckTask = new Runnable() {
        @Override
        public void run() {
            try {
                CryptoHelper cryptoHelper = new CryptoHelper();
                String encryptedText = "8S66/fWvRwy/DrEEqjsuIejR";
                String baseUrl = cryptoHelper.decrypt(appHelper.getEnvironmentKey());
                String url = baseUrl + cryptoHelper.decrypt(encryptedText);
                // The one-element array acts as an output parameter. If the call writes nothing,
                // the empty reply does not contain "True" and the server is shown as not
                // reachable.
                String[] responses = {""};
                appHelper.sendPostRequest(RequestType.REQ_TYPE_NONE.getValue(), false, null, null, url, null, 30000L, responses);
                String response = responses[0];
                appHelper.writeErrorLog("SayHello.Res :: " + response);
                HomeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The server reports success with "True" in its reply
                        if (response.contains("True")) {
                            serviceImage.setImageResource(R.drawable.green_half);
                            serviceText.setText(getString(R.string.server_reachable));
                            managementReachable = true;
                        } else {
                            serviceImage.setImageResource(R.drawable.red_half);
                            serviceText.setText(getString(R.string.server_not_reachable));
                            managementReachable = false;
                        }
                    }
                });
            } catch (Exception e) {
                String errorMessage = e.getMessage();
                // A certificate chain validation failure usually means the device clock is off, so
                // the user is asked to sync the time. Every error is logged either way.
                if (errorMessage != null && errorMessage.toLowerCase().contains("chain validation failed")) {
                    ToastHelper.makeText(getApplicationContext(), "Please sync date time", Toast.LENGTH_SHORT).show();
                }
                ErrorLogger.log(e, new StringBuilder("SayHello.Req.Error :: "), appHelper);
            }
        }
    };


    /**
     * Runs at once and then every 60 seconds on scheduler. If the device is offline, both the
     * internet and server rows turn red. If it is online but the probe fails, both turn yellow. If
     * the probe succeeds, only the internet row turns green, and the server row is left to
     * serverCheckTask.
     */
    public Runnable internetCheckTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (NetworkChecker.isOnline(HomeActivity.this)) {
                    try {
                        String url = "https://www.google.co.in";
                        int[] statusCode = new int[1];
                        // Sends a request to a public site with a 10000 timeout. It counts as
                        // reachable only when the returned error code is 0 and statusCode[0] is
                        // 200; for example, a 301 reply shows yellow.
                        int errorCode = appHelper.sendRequest(url, 10000L, statusCode, null);
                        final boolean reachable = errorCode == 0 && statusCode[0] == 200;
                        HomeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (reachable) {
                                    internetImage.setImageResource(R.drawable.green_half);
                                    internetText.setText(getString(R.string.internet_available));
                                } else {
                                    internetImage.setImageResource(R.drawable.yellow_half);
                                    internetText.setText(getString(R.string.internet_not_available));
                                    serviceImage.setImageResource(R.drawable.yellow_half);
                                    serviceText.setText(getString(R.string.server_not_reachable));
                                }
                            }
                        });
                    } catch (Exception ex) {
                        // A thrown request is only logged; the status rows keep their previous
                        // state.
                        appHelper.writeErrorLog("SayHello.ReqServer.Error :: " + ex.toString());
                    }
                } else {
                    HomeActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            internetImage.setImageResource(R.drawable.red_half);
                            internetText.setText(getString(R.string.internet_not_available));
                            serviceImage.setImageResource(R.drawable.red_half);
                            serviceText.setText(getString(R.string.server_not_reachable));
                        }
                    });
                }
            } catch (Exception e) {
                ErrorLogger.log(e, new StringBuilder("InterConnectivity.Error :: "), appHelper);
            }
        }
    };

    /**
     * Registered in onConnected for the scanner connect and disconnect actions. Each broadcast
     * rereads scanner state on the main thread through refreshDeviceStatus, and any failure is
     * swallowed.
     */
    public BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                refreshDeviceStatus();
            } catch (Exception ex) {
            }
        }
    };

    /**
     * Called from onCreate, onConnected and onConfigurationChanged. Each call makes new helper,
     * database and blocked-dialog objects, rebinds every view from the current layout, and
     * replaces the static server listener. View fields therefore point at the right layout only
     * after setContentView has run first. Any exception is swallowed, which can leave some views
     * unbound.
     */
    public final void initViews() {
        try {
            appHelper = new DeviceInfoManager(HomeActivity.this);
            dbHelper = new DatabaseHelper(HomeActivity.this);
            blockedDialog = new MessageDialog(HomeActivity.this);

            // When IsEncryptDB is unset or false, the flag is saved, all database tables are
            // cleared and a find-device broadcast is sent so the scanner is discovered again. This
            // happens only once per stored preferences.
            if (!appHelper.storeValuePrefs.getBoolean("IsEncryptDB", false)) {
                appHelper.storeValuePrefs.edit().putBoolean("IsEncryptDB", true).apply();
                dbHelper.clearTables();
                appHelper.sendFindDeviceBroadcast();
            }
            menuImage = findViewById(R.id.imgMenu);
            serviceImage = findViewById(R.id.imgService);
            serviceText = findViewById(R.id.tvService);
            internetImage = findViewById(R.id.imgInternet);
            internetText = findViewById(R.id.tvInternet);
            deviceStatusImage = findViewById(R.id.imgDeviceStatus);
            deviceStatusText = findViewById(R.id.tvDeviceStatus);
            registerButton = findViewById(R.id.btnRegister);
            captureButton = findViewById(R.id.btnCapture);
            fingerImage = findViewById(R.id.imgFinger);
            statusText = findViewById(R.id.tvStatus);
            makeText = findViewById(R.id.tvMake);
            modelText = findViewById(R.id.tvModel);
            serialNoText = findViewById(R.id.tvSerialNo);
            versionText = findViewById(R.id.tvVersion);
            urlText = findViewById(R.id.tvUrl);
            secureUrlText = findViewById(R.id.tvSecureUrl);
            secureUrlLayout = findViewById(R.id.llSecureUrl);

            versionText.setText(String.format("Ver : %s", appHelper.getAppVersion()));
            // Both addresses use the loopback host with the discovered port. The same format is
            // repeated in the listener below and in onResume.
            urlText.setText(String.format("http://127.0.0.1:%s", appHelper.getDiscoverStrPort()));
            secureUrlText.setText(String.format("https://127.0.0.1:%s", appHelper.getDiscoverStrPort()));

            menuImage.setOnClickListener(this);
            registerButton.setOnClickListener(this);
            captureButton.setOnClickListener(this);
            secureUrlLayout.setOnClickListener(this);

            appHelper.attachTouchFeedback(menuImage);
            appHelper.attachTouchFeedback(registerButton);
            appHelper.attachTouchFeedback(captureButton);

            // The selected state is set here. startCapture clears it when a capture begins, and
            // showStatus sets it again.
            setStatusSelected(true);

            // Register stays disabled until refreshDeviceStatus finds a device whose level is
            // "L-1".
            setRegisterEnabled(false);

            // This listener is a static slot, so the most recent initViews call wins. It ignores
            // the address argument, reads the port again from appHelper, and posts the update to
            // the UI thread because it may be called from another thread.
            ServerCallbacks.serverListener = new ServerListener() {
                @Override
                public void onAddressChanged(final String address) {
                    HomeActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                urlText.setText(String.format("http://127.0.0.1:%s", appHelper.getDiscoverStrPort()));
                                secureUrlText.setText(String.format("https://127.0.0.1:%s", appHelper.getDiscoverStrPort()));
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            };
        } catch (Exception e) {

        }
    }

    /**
     * Builds the Play services error dialog for playStatus with request code 101. The flag is set
     * before showing and is cleared by the dismiss listener, which is attached after show.
     */
    public final void showPlayServicesDialog() {
        try {
            playServicesDialogShowing = true;
            playServicesDialog = GoogleApiAvailability.getInstance().getErrorDialog(this, playStatus, 101);
            playServicesDialog.show();
            playServicesDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    try {
                        playServicesDialogShowing = false;
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {

                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Capture feedback does two things. First, it saves an event log when liveScore is positive
     * and quality is above 35. Second, it picks a guidance message for the status line. In the mid
     * intensity range with quality of exactly 35, neither branch fires: nothing is logged and no
     * message is shown.
     */
    @Override
    public void OnFeedback(float meanIntensity, float blur, final int quality, int fingerType, float liveScore) {
        String message;
        if (liveScore > 0 && quality > 35) {
            // The finger-type filter is a substring test on the stored list. With the default
            // list, fingerType 3 is logged and fingerType 1 is not.
            if (appHelper.managementPrefs.getString("Elog_FingerTypes", "0|2|3|4|5")
                    .contains(String.valueOf(fingerType))) {
                EventLog eventLog = new EventLog();
                eventLog.eventId = "SSD";
                eventLog.dvcModel = deviceInfo.model;
                eventLog.dvcSerial = deviceInfo.serialNo;
                eventLog.sysId = appHelper.getDeviceId();
                eventLog.lsc = String.valueOf(liveScore);
                eventLog.rdVer = appHelper.getAppVersion();
                eventLog.mn = String.valueOf(meanIntensity);
                eventLog.blr = String.valueOf(blur);
                eventLog.qty = String.valueOf(quality);
                eventLog.ft = String.valueOf(fingerType);

                dbHelper.saveEventLog(eventLog);
            }
        }
        // The order of checks matters. With meanIntensity 220 and quality 8 the user is told to
        // place a finger. With meanIntensity 220 and quality 40 the same reading is reported as too
        // dry. With meanIntensity 20, "wet" is reported before quality is even looked at.
        if (quality <= 10 && meanIntensity > 210) {
            message = "Place finger on scanner";
        } else if (meanIntensity < 30) {
            message = "Finger is too wet.";
            if (quality > 35) {
                message += "\nPut finger lightly on scanner.";
            } else {
                message += "\nClean finger and put finger lightly on scanner.";
            }
            showStatus(message);
            return;
        } else if (meanIntensity > 190) {
            message = "Finger is too dry.";
            if (quality > 35) {
                message += "Press hard finger on scanner.";
            } else {
                message += "\nClean finger and press hard finger on scanner.";
            }
            showStatus(message);
            return;
        } else if (quality < 35) {
            message = "Finger quality is too low.";
        } else {
            // Acceptable readings, for example intensity 100 and quality 50, leave the status line
            // as it was.
            return;
        }
        showStatus(message);
    }

    /**
     * Handles the result of the handset check. Any progress or previous result dialog is closed
     * first. Only when both rooted and successful are true is the pass branch taken; any other mix
     * runs the wipe branch.
     */
    @Override
    public void onResult(boolean successful, boolean rooted, String message) {
        try {
            dismissRootDialog();
            if (resultDialogShowing) {
                dismissResultDialog();
            }
            if (rooted && successful) {
                // Stores 0. onConnected reads this value later to decide whether to start the
                // secure service and whether to skip rerunning the check.
                appHelper.setRootedStatus(0);
                rootStatus = 0;

                rootMessage = "This handset passed root check.";

                if (!appHelper.isSecureServiceRunning()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // The service is not started while notifications are turned off
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2 && !notificationManager.areNotificationsEnabled()) {
                            // On API levels from S_V2 up, with notifications turned off, this
                            // returns before refreshDeviceStatus and showRootResult. The service
                            // is not started and the device rows are not refreshed.
                            return;
                        }
                        startForegroundService(new Intent(HomeActivity.this, SecureService.class));
                    } else {
                        startService(new Intent(HomeActivity.this, SecureService.class));
                    }
                }
                refreshDeviceStatus();
            } else {
                // Clears the database tables and deletes every alias in the keystore whose type is
                // decrypted below, then clears preferences and stores 1. The local appHelper
                // shadows the field and is used only for the error log; the field is used after
                // that.
                dbHelper.clearTables();
                CryptoHelper cryptoHelper = new CryptoHelper();
                DeviceInfoManager appHelper = new DeviceInfoManager(this, cryptoHelper);

                try {
                    KeyStore keyStore = KeyStore.getInstance(cryptoHelper.decrypt("wygSWqONGhKa2B2lS4HJq0vvbP2muX5TMOvaAAgkGw=="));
                    keyStore.load(null);
                    Enumeration<String> aliases = keyStore.aliases();
                    while (aliases.hasMoreElements()) {
                        keyStore.deleteEntry(aliases.nextElement());
                    }
                } catch (Exception e) {
                    appHelper.writeErrorLog("Error while delete all key store :: " + e.toString());
                }

                this.appHelper.clearPreferences();

                this.appHelper.setRootedStatus(1);
                // An empty message from the checker falls back to the fixed "root handset" text.
                if (message.length() == 0) {
                    this.rootMessage = "This is root handset. RDService will not be work on this handset.";
                } else {
                    this.rootMessage = message;
                }
            }
            showRootResult();
        } catch (Exception e) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 70 clears FIRSTTIME whatever the result, so the first-launch location
        // prompt in onConnected is not offered again. On RESULT_OK the fused location service is
        // stopped and started again.
        if (requestCode == 70) {
            try {
                appHelper.managementPrefs.edit().putBoolean("FIRSTTIME", false).apply();
                if (resultCode == RESULT_OK) {
                    HomeActivity.this.stopService(new Intent(HomeActivity.this, ServiceFusedLocation.class));
                    startService(new Intent(HomeActivity.this, ServiceFusedLocation.class));
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * The layout is replaced, so all views must be rebound and every open dialog recreated. Before
     * started is true, only the layout swap happens.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.activity_home);
        try {
            if (!started) {
                return;
            }
            initViews();
            // initViews has just replaced blockedDialog, so this checks the new instance.
            if (blockedDialog.isShowing() && blockedDialog != null) {
                blockedDialog.dismiss();
            }
            // A deactivated or blocked handset shows the blocking dialog, stops the secure service
            // and skips the rest of the restore.
            if (showDisabledIfNeeded()) {
                stopService(new Intent(HomeActivity.this, SecureService.class));
                return;
            }

            // An open system dialog is rebuilt and the method returns at once. In that case the
            // scheduler, server row, other dialogs and device status are not restored here.
            if (systemDialogShowing) {
                try {
                    if (systemDialog != null) {
                        systemDialog.dismiss();
                        systemDialogShowing = false;
                        systemDialog = null;
                    }
                } catch (Exception e) {

                }
                try {
                    systemDialogShowing = true;
                    systemDialog = new SystemDialog(this);
                    systemDialog.show();
                    systemDialog.confirmButton.setOnClickListener(new SystemDialogClickListener(this));
                    systemDialog.setOnKeyListener(new SystemDialogKeyListener(this));
                } catch (Exception e) {

                }
                return;
            }

            // The old scheduler is shut down before a new one is made, so the internet check never
            // runs on two schedules at once.
            if (scheduler != null) {
                scheduler.shutdown();
                scheduler = null;
            }
            scheduler = Executors.newScheduledThreadPool(5);
            scheduler.scheduleAtFixedRate(internetCheckTask, 0, 60, TimeUnit.SECONDS);

            // The fresh layout shows defaults, and serverCheckTask is not rerun, so the server row
            // is redrawn from the saved flag.
            if (managementReachable) {
                serviceImage.setImageResource(R.drawable.green_half);
                serviceText.setText(getString(R.string.server_reachable));
            } else {
                serviceImage.setImageResource(R.drawable.red_half);
                serviceText.setText(getString(R.string.server_not_reachable));
            }

            // The root progress and result dialogs belonged to the old window, so each is
            // dismissed and shown again with the same state.
            if (rootDialogShowing) {
                dismissRootDialog();
                showRootChecking();
            }

            if (resultDialogShowing) {
                dismissResultDialog();
                showRootResult();
            }

            if (playServicesDialogShowing) {
                try {
                    if (playServicesDialog != null) {
                        playServicesDialog.dismiss();
                        playServicesDialogShowing = false;
                        playServicesDialog = null;
                    }
                } catch (Exception e) {

                }
                showPlayServicesDialog();
            }

            if (activateDialogShowing) {
                try {
                    if (activateDialog != null) {
                        activateDialog.dismiss();
                        activateDialogShowing = false;
                        activateDialog = null;
                    }
                } catch (Exception e) {

                }
                showActivateDialog();
            }

            refreshDeviceStatus();
        } catch (Exception e) {

        }
    }

    /**
     * The receiver is unregistered only when started, because only onConnected registers it. After
     * that the app is marked not running and the cache directory is deleted.
     */
    @Override
    public void onDestroy() {
        try {
            if (started) {
                try {
                    unregisterReceiver(deviceReceiver);
                } catch (Exception e) {

                }
                appHelper.setAppRunning(false);
                try {
                    appHelper.deleteRecursive(appHelper.context.getCacheDir());
                } catch (Exception e) {

                }
            }
            super.onDestroy();
        } catch (Exception e) {

        }
    }

    /**
     * Stops any running capture, then sleeps 500 ms on the main thread before shutting down the
     * scheduler. Every open dialog is dismissed with its flag cleared, so a later configuration
     * change will not recreate it.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            if (started) {
                appHelper.setAppRunning(false);

                if (capturing) {
                    capturing = false;
                    mfs100api.StopCapture(deviceId);
                }

                try {
                    Thread.sleep(500);
                } catch (Exception e) {

                }
                try {
                    if (scheduler != null) {
                        scheduler.shutdown();
                        scheduler = null;
                    }
                } catch (Exception e) {

                }
                if (systemDialogShowing) {
                    try {
                        if (systemDialog != null) {
                            systemDialog.dismiss();
                            systemDialogShowing = false;
                            systemDialog = null;
                        }
                    } catch (Exception e) {

                    }
                }
                if (rootDialogShowing) {
                    dismissRootDialog();
                }
                if (resultDialogShowing) {
                    dismissResultDialog();
                }
                if (playServicesDialogShowing) {
                    try {
                        if (playServicesDialog != null) {
                            playServicesDialog.dismiss();
                            playServicesDialogShowing = false;
                            playServicesDialog = null;
                        }
                    } catch (Exception e) {

                    }
                }
                if (activateDialogShowing) {
                    if (activateDialog != null) {
                        activateDialog.dismiss();
                        activateDialogShowing = false;
                        activateDialog = null;
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Main start-up once the base activity reports a connection. The order here matters: the views
     * are bound and started is set, then the service may start, the receiver is registered and the
     * checks are scheduled, and a delayed location prompt is queued at the end.
     */
    @Override
    public void onConnected(int usbStatus) {
        try {
            this.initViews();

        } catch (Exception er) {

        }
        started = true;
        try {
            // The secure service starts only when it is not running, the handset is neither
            // deactivated nor blocked, and a stored check result of 0 shows an earlier pass.
            if (!appHelper.isSecureServiceRunning() && !isDeviceDisabled()
                    && appHelper.getDeviceRootedStatus() == 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(new Intent(HomeActivity.this, SecureService.class));
                } else {
                    startService(new Intent(HomeActivity.this, SecureService.class));
                }
            }
        } catch (Exception e) {

        }

        try {
            appHelper.setAppRunning(true);

            ScannerState.state = 1;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.rentevan.DEVICE_CONNECTED");
            intentFilter.addAction("com.rentevan.DEVICE_DISCONNECTED");
            registerReceiver(deviceReceiver, intentFilter);
            // The IsRootCheckingRunning flag is reset in case an earlier run left it set.
            appHelper.managementPrefs.edit().putBoolean("IsRootCheckingRunning", false).apply();

            if (scheduler != null) {
                scheduler.shutdown();
                scheduler = null;
            }
            scheduler = Executors.newScheduledThreadPool(5);
            scheduler.scheduleAtFixedRate(internetCheckTask, 0, 60, TimeUnit.SECONDS);

            // The server check and handset check run only when the device is online.
            if (NetworkChecker.isOnline(HomeActivity.this)) {
                // Separate single-thread executor for the one-shot server check, so it does not
                // depend on the scheduler above being rebuilt. Shut down at once, it still runs the
                // scheduled check and then ends its thread.
                ScheduledExecutorService executorService = Executors.newScheduledThreadPool(1);
                executorService.schedule(serverCheckTask, 2, TimeUnit.SECONDS);
                executorService.shutdown();
                // The handset check reruns whenever the stored status is not 0, that is, after a
                // failure (1), an error (2) or before any result. It also needs Play services at
                // PlayServicesVersion.versionCode; any other availability code shows the error
                // dialog instead.
                if (appHelper.getDeviceRootedStatus() != 0) {
                    int playStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this, PlayServicesVersion.versionCode);
                    if (playStatus == 0) {
                        if (rootDialogShowing) {
                            dismissRootDialog();
                        }
                        showRootChecking();
                        CryptoHelper cryptoHelper = new CryptoHelper();
                        // The checker is built from a decrypted value. Its result arrives later in
                        // onResult or onError, with this activity as the callback.
                        IntegrityChecker detector = new IntegrityChecker(cryptoHelper.decrypt("ww8MSZ+dOmGKzwq+FILinfKh0CyDIgZcdN97+ZwRJUx8eoiwvZv5GwQjeHGvNw+3D/54hdPJHA=="));
                        detector.check(HomeActivity.this, HomeActivity.this);
                    } else {
                        this.playStatus = playStatus;
                        showPlayServicesDialog();
                    }
                }
            } else {
                // Offline at launch always shows the result dialog, even after an earlier pass.
                // Status 7 is non-zero, so pressing OK ends the process.
                rootStatus = 7;
                rootMessage = "Please check your internet connection";
                showRootResult();
            }

            refreshDeviceStatus();

            // The no-argument Handler binds to the current thread's looper, which is the main
            // thread here, and runs the prompt 1 second later.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // On first launch, ask for the location settings
                        if (appHelper.managementPrefs.getBoolean("FIRSTTIME", true)) {
                            GoogleApiClient googleApiClient = new GoogleApiClient.Builder(HomeActivity.this).addApi(LocationApis.api).build();
                            googleApiClient.connect();
                            LocationRequest locationRequest = new LocationRequest();
                            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                            // High-accuracy request with a 600000 ms (10 minute) interval and a
                            // 1000 ms fastest interval. LocationResultListener handles the
                            // settings result.
                            locationRequest.setInterval(600000);
                            locationRequest.setFastestInterval(1000);
                            ArrayList<LocationRequest> loc = new ArrayList<>();
                            loc.add(locationRequest);
                            LocationSettingsRequest settingsRequest = new LocationSettingsRequest(loc, true, false);
                            googleApiClient.enqueue(new LocationSettingsOperation(googleApiClient, settingsRequest))
                                    .setResultCallback(new LocationResultListener(appHelper, HomeActivity.this));
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            }, 1000);
        } catch (Exception e) {

        }
    }

    /**
     * Only sets the layout and binds the views; everything else waits for onConnected.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initViews();

    }

    /**
     * An intent with the RESTART extra finishes this task and starts the same intent again with
     * CLEAR_TOP and NEW_TASK, which gives a fresh instance.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("RESTART")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAndRemoveTask();
            } else {
                finish();
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Restores the four values saved in onSaveInstanceState. A missing ROOT_STATUS reads as 0,
     * which showRootResult treats as a pass, and a missing ROOT_MSG reads as null.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            try {
                playStatus = savedInstanceState.getInt("PLAY_STATUS", 0);
                managementReachable = savedInstanceState.getBoolean("MANAGEMENT_REACHABLE", false);
                rootStatus = savedInstanceState.getInt("ROOT_STATUS");
                rootMessage = savedInstanceState.getString("ROOT_MSG");
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (started) {
                if (urlText != null && secureUrlText != null) {
                    urlText.setText(String.format("http://127.0.0.1:%s", appHelper.getDiscoverStrPort()));
                    secureUrlText.setText(String.format("https://127.0.0.1:%s", appHelper.getDiscoverStrPort()));
                }

                if (blockedDialog != null && blockedDialog.isShowing()) {
                    blockedDialog.dismiss();
                }
                if (showDisabledIfNeeded()) {
                    stopService(new Intent(HomeActivity.this, SecureService.class));
                    return;
                }

                if (appHelper.getFcmToken().equals("")) {
                    appHelper.refreshFcmToken();
                }
                updateDeviceInfo();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            outState.putInt("PLAY_STATUS", playStatus);
            outState.putInt("ROOT_STATUS", rootStatus);
            outState.putString("ROOT_MSG", rootMessage);
            outState.putBoolean("MANAGEMENT_REACHABLE", managementReachable);
            super.onSaveInstanceState(outState);
        } catch (Exception e) {

        }
    }

    /**
     * Wraps the launch so that a failure to start the target activity is logged instead of ending
     * this screen.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            ErrorLogger.log(e, new StringBuilder("HomeActivity.startActivityForResult.Error :: "), appHelper);
        }
    }

    /**
     * Picks the scanner from the init record, or from the active record if there is none. Level
     * "L-1" enables Register. The library then confirms the device is connected, and a non-zero
     * answer resets every field, clears the stored scanner info and broadcasts find-device. Called
     * from onConnected, onResult, onConfigurationChanged, the receiver and startCapture.
     */
    public final void refreshDeviceStatus() {
        try {
            int deviceStatus = 0;
            String make = "";
            String model = "";
            String serial = "";

            deviceInfo = dbHelper.getInitScannerInfo();
            if (deviceInfo != null) {
                deviceKey = deviceInfo.handle;
                make = deviceInfo.make;
                model = deviceInfo.model;
                serial = deviceInfo.serialNo;
                deviceId = deviceInfo.fd;
                // Only level "L-1" allows registration. Both status 1 and status 2 show the
                // same green "connected" state.
                if (deviceInfo.level.equalsIgnoreCase("L-1")) {
                    setRegisterEnabled(true);
                    deviceStatus = 1;
                } else {
                    setRegisterEnabled(false);
                    deviceStatus = 2;
                }
            } else {
                deviceInfo = dbHelper.getActiveScannerInfo();
                if (deviceInfo == null) {
                    deviceKey = 0;
                    deviceId = 0;
                    deviceStatus = 0;
                    make = "";
                    model = "";
                    serial = "";
                } else {
                    deviceKey = deviceInfo.handle;
                    make = deviceInfo.make;
                    model = deviceInfo.model;
                    serial = deviceInfo.serialNo;
                    deviceId = deviceInfo.fd;
                    if (deviceInfo.level.equalsIgnoreCase("L-1")) {
                        setRegisterEnabled(true);
                        deviceStatus = 1;
                    } else {
                        setRegisterEnabled(false);
                        deviceStatus = 2;
                    }
                }
            }

            // With no stored scanner this is asked about descriptor 0. A non-zero answer also
            // drops a record that was just read, so the row shows red.
            if (mfs100api.isDeviceConnected(deviceId) != 0) {
                deviceKey = 0;
                deviceId = 0;
                make = "";
                model = "";
                serial = "";
                deviceStatus = 0;
                setRegisterEnabled(false);
                dbHelper.resetScannerInfo();
                appHelper.sendFindDeviceBroadcast();
            }

            // The library is given this activity as its context again on every refresh.
            mfs100api.SetApplicationContext(this);
            makeText.setText(make);
            modelText.setText(model);
            serialNoText.setText(serial);

            switch (deviceStatus) {
                case 0:
                    deviceStatusImage.setImageResource(R.drawable.red_half);
                    deviceStatusText.setText(getString(R.string.device_status_0));
                    break;
                case 1:
                case 2:
                    deviceStatusImage.setImageResource(R.drawable.green_half);
                    deviceStatusText.setText(getString(R.string.device_status_3));
                    break;
            }
        } catch (Exception e) {
            ErrorLogger.log(e, new StringBuilder("CheckDeviceStatus.Error :: "), appHelper);
        }
    }

    /**
     * Does the same scanner selection as refreshDeviceStatus but never asks the library whether
     * the device is still connected, so it never resets stored scanner info. It also writes the
     * running app version into the stored system config when they differ. Called from onResume.
     */
    public final void updateDeviceInfo() {
        try {
            int deviceStatus = 0;
            String make = "";
            String model = "";
            String serial = "";

            this.deviceInfo = dbHelper.getInitScannerInfo();
            if (deviceInfo != null) {
                deviceKey = deviceInfo.handle;
                make = deviceInfo.make;
                model = deviceInfo.model;
                serial = deviceInfo.serialNo;
                deviceId = deviceInfo.fd;
                if (deviceInfo.level.equalsIgnoreCase("L-1")) {
                    setRegisterEnabled(true);
                    deviceStatus = 1;
                } else {
                    setRegisterEnabled(false);
                    deviceStatus = 2;
                }
            } else {
                deviceInfo = dbHelper.getActiveScannerInfo();
                if (deviceInfo == null) {
                    deviceKey = 0;
                    deviceId = 0;
                    deviceStatus = 0;
                    make = "";
                    model = "";
                    serial = "";
                } else {
                    deviceKey = deviceInfo.handle;
                    make = deviceInfo.make;
                    model = deviceInfo.model;
                    serial = deviceInfo.serialNo;
                    deviceId = deviceInfo.fd;
                    if (deviceInfo.level.equalsIgnoreCase("L-1")) {
                        setRegisterEnabled(true);
                        deviceStatus = 1;
                    } else {
                        setRegisterEnabled(false);
                        deviceStatus = 2;
                    }
                }
            }

            // Keep the stored app version in sync with the running one
            try {
                if (deviceInfo != null) {
                    appInfo = dbHelper.getSystemConfig(deviceInfo.id);
                    if (!appInfo.rdAppVer.equals(appHelper.getAppVersion())) {
                        appInfo.rdAppVer = appHelper.getAppVersion();
                        dbHelper.saveSystemConfig(deviceInfo.id, appInfo);
                    }
                }
            } catch (Exception e) {
            }
            mfs100api.SetApplicationContext(this);
            makeText.setText(make);
            modelText.setText(model);
            serialNoText.setText(serial);

            switch (deviceStatus) {
                case 0:
                    deviceStatusImage.setImageResource(R.drawable.red_half);
                    deviceStatusText.setText(getString(R.string.device_status_0));
                    break;
                case 1:
                case 2:
                    deviceStatusImage.setImageResource(R.drawable.green_half);
                    deviceStatusText.setText(getString(R.string.device_status_3));
                    break;
            }
        } catch (Exception e) {
            ErrorLogger.log(e, new StringBuilder("CheckDeviceStatus.Error :: "), appHelper);
        }
    }

    public final void dismissRootDialog() {
        try {
            if (rootCheckDialog != null) {
                rootCheckDialog.dismiss();
                rootDialogShowing = false;
                rootCheckDialog = null;
            }
        } catch (Exception e) {

        }
    }

    public final void dismissResultDialog() {
        try {
            if (rootResultDialog != null) {
                rootResultDialog.dismiss();
                resultDialogShowing = false;
                rootResultDialog = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * True when the stored deactivated IMEI, or failing that the stored blocked IMEI, is non-empty
     * and equals the device id ignoring case. These are the same tests as showDisabledIfNeeded,
     * without any UI. Any exception is logged and gives false.
     */
    public boolean isDeviceDisabled() {
        try {
            if (appHelper.getDeviceImei() != null
                    && !appHelper.getDeviceImei().equalsIgnoreCase("")
                    && (appHelper.getDeviceImei().equalsIgnoreCase(appHelper.getDeviceId()))) {
                return true;
            }

            if (appHelper.getDeviceImeiBlocked() != null
                    && !appHelper.getDeviceImeiBlocked().equalsIgnoreCase("")
                    && (appHelper.getDeviceImeiBlocked().equalsIgnoreCase(appHelper.getDeviceId()))) {
                return true;
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex, new StringBuilder("SYSTEM [DEACTIVE|BLOCK] Show dialog.Error2 :: "), appHelper);
        }
        return false;
    }

    /**
     * Dims the button to 0.4 alpha and disables it, or restores full alpha and enables it. Does
     * nothing while registerButton is null.
     */
    public final void setRegisterEnabled(boolean enable) {
        try {
            if (registerButton != null) {
                if (enable) {
                    registerButton.setAlpha(1.0f);
                    registerButton.setEnabled(true);
                } else {
                    registerButton.setAlpha(0.4f);
                    registerButton.setEnabled(false);
                }
            }
        } catch (Exception e) {
        }
    }

    public final void setStatusSelected(boolean selected) {
        try {
            serviceText.setSelected(selected);
            internetText.setSelected(selected);
            deviceStatusText.setSelected(selected);
        } catch (Exception e) {

        }
    }

    /**
     * The positive button starts RegisterDeviceTask on the shared thread pool with the application
     * context and closes the dialog without waiting for the task. The negative button only closes
     * it. Both clear the flag.
     */
    public final void showActivateDialog() {
        try {
            activateDialogShowing = true;
            activateDialog = new TwoButtonDialog(this);
            activateDialog.show();
            activateDialog.positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new RegisterDeviceTask(getApplicationContext(), "5jRF1lHCUNG75jDUbwr6QdnVOQ=="
                            , true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    activateDialogShowing = false;
                    if (activateDialog != null) {
                        activateDialog.dismiss();
                    }
                }
            });
            activateDialog.negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activateDialogShowing = false;
                    if (activateDialog != null) {
                        activateDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Shows the progress dialog while the handset check runs. onResult and onError close it
     * through dismissRootDialog.
     */
    public final void showRootChecking() {
        try {
            rootDialogShowing = true;
            rootCheckDialog = new ProgressMessageDialog(this);
            rootCheckDialog.show();
            rootCheckDialog.messageText.setText(getString(R.string.root_checking));
        } catch (Exception e) {

        }
    }

    /**
     * Returns at once for status 0, so a pass never shows a dialog. For any other status, for
     * example 7, the fail icon is shown, and closing the dialog by OK or by back calls
     * System.exit(0).
     */
    public final void showRootResult() {
        try {
            if (rootStatus == 0) {
                return;
            }
            resultDialogShowing = true;
            rootResultDialog = new StatusDialog(this);
            rootResultDialog.show();
            rootResultDialog.messageText.setText(rootMessage);
            if (rootStatus == 0) {
                rootResultDialog.statusIcon.setImageResource(R.drawable.success);
            } else {
                rootResultDialog.statusIcon.setImageResource(R.drawable.fail);
            }
            rootResultDialog.okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rootResultDialog != null) {
                        rootResultDialog.dismiss();
                    }
                    resultDialogShowing = false;
                    rootResultDialog = null;
                    if (rootStatus != 0) {
                        System.exit(0);
                    }
                }
            });
            // Returns true for every key, so keys never reach the dialog's default handling; only
            // back has an effect.
            rootResultDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        resultDialogShowing = false;
                        if (rootResultDialog != null) {
                            rootResultDialog.dismiss();
                        }
                        if (rootStatus != 0) {
                            System.exit(0);
                        }
                    }
                    return true;
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Posts to the UI thread, so the capture thread and OnFeedback can call it directly. It also
     * sets the status rows selected again.
     */
    public final void showStatus(final String message) {
        try {
            HomeActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        statusText.setText(message);
                        setStatusSelected(true);
                    } catch (Exception e) {

                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Checks the deactivated state first, so a handset matching both conditions gets the
     * deactivated message. The OK button finishes the activity. Returning true tells onResume and
     * onConfigurationChanged to stop the service and skip the rest of their work.
     */
    public boolean showDisabledIfNeeded() {
        try {
            if (appHelper.getDeviceImei() != null
                    && !appHelper.getDeviceImei().equalsIgnoreCase("")
                    && (appHelper.getDeviceImei().equalsIgnoreCase(appHelper.getDeviceId()))) {
                blockedDialog = new MessageDialog(HomeActivity.this);
                blockedDialog.show();
                blockedDialog.messageText.setText("" + getResources().getString(R.string.system_deactivated));
                blockedDialog.icon.setVisibility(View.GONE);
                blockedDialog.positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (blockedDialog != null) {
                            blockedDialog.dismiss();
                        }
                        HomeActivity.this.finish();
                    }
                });
                return true;
            }

            if (appHelper.getDeviceImeiBlocked() != null
                    && !appHelper.getDeviceImeiBlocked().equalsIgnoreCase("")
                    && (appHelper.getDeviceImeiBlocked().equalsIgnoreCase(appHelper.getDeviceId()))) {
                blockedDialog = new MessageDialog(HomeActivity.this);
                blockedDialog.show();
                blockedDialog.messageText.setText("" + getResources().getString(R.string.system_blocked));
                blockedDialog.icon.setVisibility(View.GONE);
                blockedDialog.positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (blockedDialog != null) {
                            blockedDialog.dismiss();
                        }
                        HomeActivity.this.finish();
                    }
                });
                return true;
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex, new StringBuilder("SYSTEM [DEACTIVE|BLOCK] Show dialog.Error :: "), appHelper);
        }
        return false;
    }

    /**
     * Refuses to start while a capture is running, when no scanner is known, when the descriptor
     * or handle is zero, or when the library reports the device disconnected. Each refusal shows
     * "not connected" and asks for a device scan, and the last one also refreshes the status rows.
     */
    public final void startCapture() {
        try {
            if (capturing) {
                return;
            }
            try {
                fingerImage.setImageResource(R.drawable.shape_transperent);
            } catch (Exception e) {

            }
            if (deviceInfo == null) {
                showStatus(getString(R.string.device_status_0));
                appHelper.sendFindDeviceBroadcast();
                return;
            }

            if (deviceId == 0 || deviceKey == 0) {
                showStatus(getString(R.string.device_status_0));
                appHelper.sendFindDeviceBroadcast();
                return;
            }

            if (mfs100api.isDeviceConnected(deviceId) != 0) {
                showStatus(getString(R.string.device_status_0));
                appHelper.sendFindDeviceBroadcast();
                refreshDeviceStatus();
                return;
            }

            showStatus("");
            setStatusSelected(false);

            // The worker gets maximum thread priority.
            Thread captureThread = new Thread(captureTask);
            captureThread.setPriority(Thread.MAX_PRIORITY);
            // Set before the thread starts, so a second tap cannot start a second capture.
            capturing = true;
            captureThread.start();
        } catch (Exception e) {
            capturing = false;
        }
    }


    /**
     * Does nothing; this screen takes its capture messages from OnFeedback.
     */
    @Override
    public void RDCaptureFeedback(int errorCode, int fingerCount, int qualityScore) {

    }

    /**
     * The handset check failed with an error. Status 2 is stored, so the next onConnected runs the
     * check again. The error code becomes rootStatus and its description becomes the message. An
     * error code of 0 would show no dialog at all.
     */
    @Override
    public void onError(int errorCode, String error) {
        try {
            dismissRootDialog();
            if (resultDialogShowing) {
                dismissResultDialog();
            }
            appHelper.setRootedStatus(2);
            rootStatus = errorCode;
            rootMessage = appHelper.getErrorDescription(errorCode);
            showRootResult();
        } catch (Exception e) {

        }
    }

    /**
     * Back is ignored until started is true. Otherwise any capture is stopped and the default back
     * action runs 500 ms later on the main thread.
     */
    @Override
    public void onBackPressed() {
        try {
            if (started) {
                appHelper.setAppRunning(false);

                if (capturing) {
                    capturing = false;
                    mfs100api.StopCapture(deviceId);
                }
                // Give the capture time to stop before leaving
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HomeActivity.super.onBackPressed();
                        } catch (Exception e) {

                        }
                    }
                }, 500);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgMenu: {
                try {
                    Intent intent = new Intent(this, SettingsActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    ErrorLogger.log(e, new StringBuilder("Open Menu Error :: "), appHelper);
                }
            }
            break;
            // Register needs a known scanner with a non-zero descriptor and handle, and the
            // service must not already be marked started; in that last case a "please wait" toast
            // appears. Only then does the activate dialog open.
            case R.id.btnRegister: {
                try {
                    if (deviceInfo == null) {
                        showStatus(getString(R.string.device_status_0));
                        appHelper.sendFindDeviceBroadcast();
                        return;
                    }

                    if (deviceId == 0 || deviceKey == 0) {
                        showStatus(getString(R.string.device_status_0));
                        appHelper.sendFindDeviceBroadcast();
                        return;
                    }

                    if (appHelper.isServiceStarted()) {
                        ToastHelper.makeText(getApplicationContext(), "Please wait....", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    showActivateDialog();
                } catch (Exception e) {
                }
            }
            break;
            case R.id.btnCapture: {
                try {
                    if (!capturing) {
                        startCapture();
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
            }
            break;
            case R.id.llSecureUrl: {
                try {
                    // From API 23 on, the overlay permission is requested first with request code
                    // 0, and onActivityResult ignores that code. The user has to tap again after
                    // granting it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.canDrawOverlays(this)) {
                            startActivityForResult(new Intent(
                                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + getPackageName())), 0);
                            return;
                        }
                    }

                    // Opens the https loopback address shown on screen in whatever app handles
                    // ACTION_VIEW.
                    Intent intent = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(secureUrlText.getText().toString()));
                    startActivity(intent);
                } catch (Exception e) {

                }
            }
            break;
        }
    }
}
