/*
 * Answers fingerprint device service requests sent as intents. Device-info requests get DeviceInfo
 * and RDService XML, and capture requests get PidData XML. Either onReady, or onCreate once
 * isStarted is set, binds the views, checks the stored deactivated and blocked ids, registers the
 * device UPDATE receiver and calls handleIntent, which maps the intent action to an info branch or
 * to handleCaptureRequest. A capture runs CaptureTask on its own thread through mfs100api, and
 * ResultHandler delivers its PidData. Replies go out through setResult or through the
 * ResultReceiver in the KEY_RECEIVER extra, and then the activity finishes. State is shared
 * through the static ScannerState.state (2 while a capture holds the scanner, 1 once released),
 * the static capturing flag, and DeviceInfoManager.errorCount, which turns a first failure into a
 * server verification and a second failure into an error reply.
 */
package com.rentevan.rdservice;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseActivity;
import com.rentevan.rdservice.model.other.DeviceConfig;
import com.rentevan.rdservice.model.other.ScannerInfo;
import app.core.DeviceInfoManager;
import app.core.NetworkChecker;
import app.core.ScanSession;
import app.core.ScannerState;
import app.core.ToastHelper;
import app.core.VersionComparator;
import app.database.DatabaseHelper;
import app.demo.DemoData;
import com.rentevan.rdservice.model.uid.Data;
import com.rentevan.rdservice.model.uid.Skey;
import app.dialog.ConfirmDialog;
import app.dialog.ProgressMessageDialog;
import app.dialog.StatusDialog;
import app.elog.EventLog;
import app.error.ErrorCodes;
import app.pid.Opts;
import com.rentevan.rdservice.model.capture.Param;
import com.rentevan.rdservice.model.capture.PidData;
import app.pid.PidRequest;
import com.rentevan.rdservice.model.capture.Resp;
import app.rd.AdditionalInfo;
import com.rentevan.rdservice.model.registerdevice.DeviceInfo;
import com.rentevan.rdservice.model.registerdevice.Interface;
import com.rentevan.rdservice.model.registerdevice.RDService;
import com.rentevan.rdservice.model.sysconfig.res.SysConfig;
import com.rentevan.rdservice.model.sysconfig.res.UC;
import app.ui.DialogClickListener;
import app.ui.DialogKeyListener;
import helpers.ErrorLogger;
import app.ui.PlaySoundRunnable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.rentevan.mfs100.MFS100Event;
import com.rentevan.mfs100.RDCaptureInfo;
import com.rentevan.mfs100.RefPidData;
import com.rentevan.mfs100.mfs100api;
import com.rentevan.rdservice.sslservice.SecureService;

import crypto.CryptoHelper;
import crypto.KeyStoreManager;

import app.playservices.PlayServicesVersion;

import solleza.IntegrityChecker;

import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class RDServiceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to true at the end of onReady. The setup block in onCreate and the work in onStop,
     * onConfigurationChanged, onDestroy and onBackPressed run only when it is true, so before
     * onReady those callbacks skip the scanner and dialog handling.
     */
    public boolean isStarted = false;
    public LinearLayout mainLayout;
    public TextView statusText;
    public Button nextButton;
    public ImageView leftLittleImage, leftRingImage, leftMiddleImage, leftIndexImage,
            leftThumbImage, rightLittleImage, rightRingImage, rightMiddleImage,
            rightIndexImage, rightThumbImage;
    /**
     * Copied from the stored scanner record's handle field in loadConfig and passed as the second
     * argument of mfs100api.RDCapture.
     */
    public long startTime = 0;
    /**
     * Static, so a value set while a capture is on screen outlives the view objects.
     * onConfigurationChanged applies it again after setContentView inflates new views.
     */
    public static int layoutVisibility = View.GONE;
    public static int buttonVisibility = View.INVISIBLE;
    /**
     * Static flag that is true only while CaptureTask.run is inside mfs100api.RDCapture. onStop
     * and onBackPressed call StopCapture only when it is set. The update broadcast uses it to
     * choose between running handleIntent again and failing the capture.
     */
    public static boolean capturing = false;
    /**
     * Taken from the scanner record's fd field in loadConfig. It is passed to the StopCapture,
     * isDeviceConnected and RDCapture calls.
     */
    public int deviceId = 0;
    public SysConfig rdConfig;
    public UC uidConfig;
    public DatabaseHelper dbManager;
    public ScannerInfo deviceInfo;
    public KeyStoreManager keyValidator;
    public DeviceInfoManager appConfig;
    /**
     * Status shown by dlgShowLicenseUpdateStatus. 0 means there is nothing to show, and -1001
     * marks the rooted and offline cases. Other values are Play services or integrity checker
     * codes. It is saved and restored with the instance state.
     */
    public int rootInfoStatus = 0;
    /**
     * Text for the progress dialog. It is set before each dlgShowDeviceInfoStatus call and reused
     * when that dialog is rebuilt after a configuration change.
     */
    public String deviceInfoMsg = "Checking handset root status. Please wait...";
    public ScanSession scanSession;
    /**
     * Read from the TYPE extra. 0 returns results through setResult. Any other value sends them to
     * the ResultReceiver in the KEY_RECEIVER extra, where setResultAndFinish uses 1 and 2 to
     * choose which info string goes into the bundle.
     */
    public int requestType = 0;
    /**
     * playStatus is the message for the status dialog. sKey is computeHash of the scanner serial
     * and model. It names the key that keyValidator checks and becomes the capture request's
     * aliasName.
     */
    public String playStatus = "", sKey = "";
    public ProgressMessageDialog progressDialog = null;
    public StatusDialog resultDialog;
    public ConfirmDialog confirmDialog;
    /**
     * These three flags record which dialog is on screen, so that onConfigurationChanged can
     * dismiss it and show a new one on the new layout.
     */
    public boolean viewDialog = false;
    public boolean resultShowing = false;
    public boolean showProgress = false;
    public CryptoHelper cryptoHelper;
    public DeviceConfig deviceConfig;
    /**
     * Cleared when a reply says the scanner is already in use (ScannerState 2). onDestroy then
     * leaves the state alone and does not release the claim held by the other capture.
     */
    public boolean stopSession = true;

    /**
     * Delivers a capture's final PidData XML. Both senders in this class call handleMessage
     * directly rather than posting, so it runs on the sender's thread: the capture thread, or the
     * main thread for the receiver. Only what 0 is handled. It sets the scanner state to 1, clears
     * the mfs100api event target, and finishes with msg.obj as the result. If the activity has
     * been collected, the weak reference returns null and the message is dropped.
     */
    public static class ResultHandler extends Handler {
        public final WeakReference<RDServiceActivity> activityRef;

        public ResultHandler(RDServiceActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                RDServiceActivity activity = activityRef.get();
                if (activity != null && msg.what == 0) {
                    ScannerState.state = 1;
                    mfs100api.SetApplicationContext(null);
                    activity.finishWithPidData(String.valueOf(msg.obj));
                }
            } catch (Exception ignored) {
            }
        }
    }

    public final ResultHandler mHandler = new ResultHandler(this);

    /**
     * Plays a sound resource unless the stored sound status contains "OFF". Playback is posted to
     * the UI thread, so CaptureTask can call this from its background thread.
     */
    public static void playSound(RDServiceActivity activity, int soundId) {
        if (!activity.appConfig.getSoundStatus().contains("OFF")) {
            try {
                activity.runOnUiThread(new PlaySoundRunnable(activity, soundId));
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * Handles nextButton, the only view that bindViews registers with this listener. Cancelling
     * the session stops the current scan. The button is hidden and the static visibility is
     * updated, so a rotation keeps it hidden.
     */
    @Override
    public void onClick(View view) {
        try {
            scanSession.cancel();
            nextButton.setVisibility(View.INVISIBLE);
            buttonVisibility = View.INVISIBLE;
        } catch (Exception ignored) {
        }
    }

    /**
     * The setup block runs only when isStarted is already true; otherwise onReady performs the
     * same steps and then sets the flag. cryptoHelper is created first in both cases, because
     * handleIntent and CaptureTask decrypt strings with it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this activity is visible, which covers the wait for a capture.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);
        cryptoHelper = new CryptoHelper();
        try {
            if (isStarted) {
                // getDir creates the private "crd" directory when it is absent. The returned path
                // is discarded.
                getDir("crd", MODE_PRIVATE).getAbsolutePath();
                appConfig = new DeviceInfoManager(getApplicationContext());
                bindViews();
                nextButton.setVisibility(View.INVISIBLE);
                mainLayout.setVisibility(View.GONE);
                // When the device is marked deactivated or blocked, the notice screen has already
                // been started and setup stops here, before the receiver is registered.
                if (showSystemDialog()) {
                    return;
                }
                // An empty stored FCM token triggers a refresh before the request is handled.
                if (appConfig.getFcmToken().equals("")) {
                    appConfig.refreshFcmToken();
                }
                hideFingerViews();
                // The receiver is registered before handleIntent because several branches request
                // server verification and then wait for this broadcast to run the request again.
                IntentFilter deviceFilter = new IntentFilter("com.rentevan.rdservice.device.UPDATE");
                registerReceiver(deviceUpdateReceiver, deviceFilter);
                handleIntent();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs only in the production environment and only once started, and stops a running scan when
     * the screen leaves view. An active session is cancelled, and StopCapture follows 1500 ms
     * later if capturing is still set. With no active session, StopCapture is called at once. If
     * cancelling throws, the same check runs after 1000 ms instead.
     */
    @Override
    public void onStop() {
        if (isStarted && appConfig.isProductionEnvironment()) {
            try {
                if (scanSession != null && scanSession.active) {
                    scanSession.cancel();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (capturing) {
                                    mfs100api.StopCapture(deviceId);
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }, 1500);
                } else {
                    try {
                        if (capturing) {
                            mfs100api.StopCapture(deviceId);
                        }
                    } catch (Exception ignored) {
                    }
                }
            } catch (Exception e) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (capturing) {
                                mfs100api.StopCapture(deviceId);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }, 1000);
            }
        }
        try {
            super.onStop();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * The three keys hold the progress text, the status code and the status message, and
     * onRestoreInstanceState reads the same keys back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            outState.putString("DIALOG_MSG", deviceInfoMsg);
            outState.putInt("ROOT_STATUS", rootInfoStatus);
            outState.putString("ROOT_MSG", playStatus);
            super.onSaveInstanceState(outState);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            try {
                // A missing key gives null for the two strings and 0 for the status, as Bundle's
                // getters return.
                deviceInfoMsg = savedInstanceState.getString("DIALOG_MSG");
                rootInfoStatus = savedInstanceState.getInt("ROOT_STATUS");
                playStatus = savedInstanceState.getString("ROOT_MSG");
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * setContentView runs before the isStarted check, so the layout is always inflated again. When
     * started, the views are rebound and the stored visibilities applied again. Each open dialog
     * is then dismissed, and a new one is shown from the saved fields.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.activity_main);
        if (isStarted) {
            try {
                // bindViews also creates new DatabaseHelper and KeyStoreManager instances each
                // time it runs.
                bindViews();
                nextButton.setVisibility(buttonVisibility);
                mainLayout.setVisibility(layoutVisibility);
                if (viewDialog) {
                    try {
                        if (confirmDialog != null) {
                            confirmDialog.dismiss();
                            viewDialog = false;
                            confirmDialog = null;
                        }
                    } catch (Exception ignored) {
                    }
                    try {
                        // The dismiss block above clears viewDialog, so it is set again for the
                        // new confirm dialog.
                        viewDialog = true;
                        confirmDialog = new ConfirmDialog(RDServiceActivity.this);
                        confirmDialog.show();
                        confirmDialog.okButton.setOnClickListener(new DialogClickListener(this));
                        confirmDialog.setOnKeyListener(new DialogKeyListener(this));
                    } catch (Exception ignored) {
                    }
                }
                if (resultShowing) {
                    try {
                        if (resultDialog != null) {
                            resultDialog.dismiss();
                            resultShowing = false;
                            resultDialog = null;
                        }
                    } catch (Exception ignored) {
                    }
                    // Rebuilds the status dialog from rootInfoStatus and playStatus, which
                    // survived the change.
                    dlgShowLicenseUpdateStatus();
                }
                if (showProgress) {
                    dismissProgressDialog();
                    // Rebuilds the progress dialog from deviceInfoMsg.
                    dlgShowDeviceInfoStatus();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * A started activity first releases the scanner claim, unless stopSession says another session
     * holds it. It then unregisters the update receiver; the exception thrown when the receiver is
     * already unregistered is ignored. Finally it deletes the cache directory's contents.
     */
    @Override
    public void onDestroy() {
        try {
            if (isStarted) {
                if (stopSession) {
                    ScannerState.state = 1;
                }
                try {
                    unregisterReceiver(deviceUpdateReceiver);
                } catch (Exception ignored) {
                }
                // The cache directory is cleared on each destroy of a started activity.
                appConfig.deleteRecursive(appConfig.context.getCacheDir());
            }
        } catch (Exception ignored) {
        }
        try {
            super.onDestroy();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Back does nothing before onReady. Otherwise it follows the pattern of onStop without the
     * production check: an active session is cancelled and checked again 1500 ms later, and
     * otherwise the check runs at once. A running native capture is stopped with StopCapture. With
     * no capture running, the request ends through closeService.
     */
    @Override
    public void onBackPressed() {
        if (!isStarted) {
            return;
        }
        try {
            if (scanSession != null && scanSession.active) {
                scanSession.cancel();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (capturing) {
                                mfs100api.StopCapture(deviceId);
                            } else {
                                closeService();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }, 1500);
            } else {
                if (capturing) {
                    mfs100api.StopCapture(deviceId);
                } else {
                    closeService();
                }
            }
        } catch (Exception e) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (capturing) {
                            mfs100api.StopCapture(deviceId);
                        } else {
                            closeService();
                        }
                    } catch (Exception ignored) {
                    }
                }
            }, 1000);
        }
    }

    /**
     * Runs the same setup as the started branch of onCreate.
     */
    @Override
    public void onReady(int mode) {
        try {
            getDir("crd", MODE_PRIVATE).getAbsolutePath();
            appConfig = new DeviceInfoManager(getApplicationContext());
            bindViews();
            nextButton.setVisibility(View.INVISIBLE);
            mainLayout.setVisibility(View.GONE);
            if (showSystemDialog()) {
                setResultAndFinish(deviceInfoXml(null), rdServiceXml(1));
                return;
            }
            if (appConfig.getFcmToken().equals("")) {
                appConfig.refreshFcmToken();
            }
            hideFingerViews();
            IntentFilter deviceFilter = new IntentFilter("com.rentevan.rdservice.device.UPDATE");
            registerReceiver(deviceUpdateReceiver, deviceFilter);
            handleIntent();
        } catch (Exception ignored) {
        }
        // isStarted is set outside the try block, so it becomes true even when a setup step above
        // threw.
        isStarted = true;
    }

    /**
     * Reads the current intent and answers it. TYPE sets requestType, which falls back to 0 if
     * reading it throws. loadConfig refreshes the scanner, system, device and UID records from the
     * database, and the action picks the branch. The method runs again after a passing integrity
     * check and on the update broadcast, so each call reloads the configuration.
     */
    public final void handleIntent() {
        try {
            Intent incomingIntent = getIntent();
            if (incomingIntent != null) {
                try {
                    if (incomingIntent.hasExtra("TYPE")) {
                        requestType = incomingIntent.getIntExtra("TYPE", 0);
                    }
                } catch (Exception dd) {
                    requestType = 0;
                }
                String requestAction = incomingIntent.getAction();
                loadConfig();
                // getCallingPackage is non-null only when the activity was started for a result;
                // otherwise the calling_package extra is used.
                String callingPackage = getCallingPackage();
                if (callingPackage == null) {
                    callingPackage = getIntent().getStringExtra("calling_package");
                }
                // A browse action from a caller with a known package finishes with no result at
                // all. A null action throws here or in the switch below, and the outer catch logs
                // it and closes the service.
                if (callingPackage != null && (requestAction.equals("MFS100.BROWSE.CAPTURE") || requestAction.equals("MFS100.BROWSE.INFO"))) {
                    finish();
                    return;
                }
                // Kinds 0 and 1 are device-info requests and 2 and 3 are captures. -1, for any
                // other action, falls through to closeService. For example,
                // in.gov.uidai.rdservice.fp.CAPTURE gives 3 and MFS100.BROWSE.INFO gives 0.
                int requestKind = -1;
                switch (requestAction) {
                    case "in.gov.uidai.rdservice.fp.INFO":
                        requestKind = 1;
                        break;
                    case "MFS100.BROWSE.CAPTURE":
                        requestKind = 2;
                        break;
                    case "in.gov.uidai.rdservice.fp.CAPTURE":
                        requestKind = 3;
                        break;
                    case "MFS100.BROWSE.INFO":
                        requestKind = 0;
                        break;
                    default:
                        break;
                }
                if (requestKind == 0 || requestKind == 1) {
                    int rootedStatus = appConfig.getDeviceRootedStatus();
                    // Info path of the same root gate. Status 1 shows the root message, and any
                    // value other than 0 or 1 runs the check. Here the Play services check
                    // requires at least PlayServicesVersion.versionCode.
                    if (rootedStatus != 0) {
                        if (rootedStatus != 1) {
                            if (!NetworkChecker.isOnline(this)) {
                                // An offline device gets -1001 and the connection message before
                                // Play services is checked. The status dialog replies NOTREADY
                                // when dismissed.
                                rootInfoStatus = -1001;
                                playStatus = "Please check your internet connection.";
                                dlgShowLicenseUpdateStatus();
                                return;
                            }
                            GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
                            int statusCode = availability.isGooglePlayServicesAvailable(this, PlayServicesVersion.versionCode);
                            if (statusCode != ConnectionResult.SUCCESS) {
                                rootInfoStatus = statusCode;
                                playStatus = availability.getErrorString(statusCode);
                                dlgShowLicenseUpdateStatus();
                                return;
                            }
                            // The progress dialog covers the asynchronous check, and both
                            // callbacks dismiss it before acting.
                            deviceInfoMsg = "Checking handset root status. Please wait...";
                            dlgShowDeviceInfoStatus();
                            // The key for the integrity checker is decrypted at run time with
                            // cryptoHelper.
                            String mKey = cryptoHelper.decrypt("ww8MSZ+dOmGKzwq+FILinfKh0CyDIgZcdN97+ZwRJUx8eoiwvZv5GwQjeHGvNw+3D/54hdPJHA==");
                            new IntegrityChecker(mKey).check(this, new IntegrityChecker.Callback() {
                                // A checker error shows its code and the description appConfig
                                // gives for that code. OK or back in the dialog then replies
                                // NOTREADY.
                                @Override
                                public void onError(int code, String message) {
                                    try {
                                        dismissProgressDialog();
                                        rootInfoStatus = code;
                                        playStatus = appConfig.getErrorDescription(code);
                                        dlgShowLicenseUpdateStatus();
                                    } catch (Exception ignored) {
                                    }
                                }

                                // When both flags are true, the stored status becomes 0, so the
                                // next handleIntent skips this check and goes on to the device
                                // checks. Otherwise the tables, keys and preferences are wiped and
                                // status 1 is stored, so later requests are refused without
                                // another check.
                                @Override
                                public void onResult(boolean checkLicense, boolean isRooted, String responseStatus) {
                                    try {
                                        dismissProgressDialog();
                                        if (checkLicense && isRooted) {
                                            appConfig.setRootedStatus(0);
                                            boolean bestVal = appConfig.isSecureServiceRunning();
                                            // On Android 8 and later the service has to be started
                                            // as a foreground service. With notifications disabled on
                                            // Android 12L and later it is not started, and the request
                                            // still runs.
                                            if (!bestVal) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                    NotificationManager NM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
                                                        if (!NM.areNotificationsEnabled()) {
                                                            handleIntent();
                                                            return;
                                                        }
                                                    }
                                                    startForegroundService(new Intent(RDServiceActivity.this, SecureService.class));
                                                } else {
                                                    startService(new Intent(RDServiceActivity.this, SecureService.class));
                                                }
                                            }
                                            handleIntent();
                                        } else {
                                            dbManager.clearTables();
                                            keyValidator.deleteAllKeys();
                                            appConfig.clearPreferences();
                                            appConfig.setRootedStatus(1);
                                            rootInfoStatus = -1001;
                                            // An empty responseStatus falls back to the fixed root
                                            // message. Any other text from the checker is shown as
                                            // it is.
                                            if (responseStatus.length() == 0) {
                                                playStatus = "This is root handset. RDService will not be work on this handset.";
                                            } else {
                                                playStatus = responseStatus;
                                            }
                                            dlgShowLicenseUpdateStatus();
                                        }
                                    } catch (Exception af) {
                                    }
                                }
                            });
                            return;
                        }
                        // Stored status 1 means an earlier check failed, so the fixed message is
                        // shown and no check runs.
                        rootInfoStatus = -1001;
                        playStatus = "This is root handset. RDService will not be work on this handset.";
                        dlgShowLicenseUpdateStatus();
                        return;
                    }
                    // State 2 means a capture already holds the scanner, so the reply is USED.
                    // stopSession is cleared so that onDestroy does not release that claim.
                    if (ScannerState.state == 2) {
                        setResultAndFinish(deviceInfoXml(deviceConfig.certificate), rdServiceXml(3));
                        stopSession = false;
                        return;
                    }
                    // A stored scanner record whose device is not connected goes through a
                    // two-step retry. With errorCount 0, it shows progress, asks for server
                    // verification, sets errorCount to 1 and waits, and the update broadcast then
                    // runs handleIntent again. If the scanner is still not connected, errorCount
                    // is 1, so the reply is NOTREADY and the count resets to 0.
                    if (deviceInfo != null) {
                        if (mfs100api.isDeviceConnected(deviceId) != 0) {
                            if (DeviceInfoManager.errorCount == 1) {
                                setResultAndFinish(deviceInfoXml(null), rdServiceXml(1));
                                DeviceInfoManager.errorCount = 0;
                            } else {
                                deviceInfoMsg = "Device is verifying on the server. Please wait...";
                                dlgShowDeviceInfoStatus();
                                appConfig.requestDeviceVerification();
                                DeviceInfoManager.errorCount = 1;
                            }
                            return;
                        }
                        // The key alias for this scanner. The same value names the key used at
                        // capture time.
                        sKey = appConfig.computeHash(deviceInfo.serialNo, deviceInfo.model);
                        String xmlDeviceInfo;
                        // Outside production, the stored certificate is used with no key or
                        // signature check. A null certificate then yields a DeviceInfo without the
                        // device fields and a READY status.
                        if (!appConfig.isProductionEnvironment()) {
                            xmlDeviceInfo = deviceConfig.certificate;
                        } else {
                            // With no key for the alias, the reply is NOTREADY at once, without a
                            // verification request.
                            if (!keyValidator.hasKey(sKey)) {
                                setResultAndFinish(deviceInfoXml(null), rdServiceXml(2));
                                return;
                            }
                            xmlDeviceInfo = deviceConfig.certificate;
                            if (xmlDeviceInfo == null) {
                                setResultAndFinish(deviceInfoXml(null), rdServiceXml(2));
                                return;
                            }
                            boolean certificateValid = false;
                            try {
                                certificateValid = keyValidator.verifyCertificate(xmlDeviceInfo, sKey);
                            } catch (Exception ignored) {
                            }
                            // As with a scanner that is not connected, a second failed check
                            // after the verification replies NOTREADY instead of verifying again.
                            if (!certificateValid) {
                                if (DeviceInfoManager.errorCount == 1) {
                                    setResultAndFinish(deviceInfoXml(null), rdServiceXml(2));
                                    DeviceInfoManager.errorCount = 0;
                                    return;
                                }
                                deviceInfoMsg = "Device is verifying on the server. Please wait...";
                                dlgShowDeviceInfoStatus();
                                appConfig.requestDeviceVerification();
                                DeviceInfoManager.errorCount = 1;
                                return;
                            }
                        }
                        // All checks above passed. The certificate goes into DeviceInfo mc and the
                        // status is READY.
                        setResultAndFinish(deviceInfoXml(xmlDeviceInfo), rdServiceXml(0));
                        return;
                    }
                    // No scanner record is stored. NOTREADY is sent first, and the verification
                    // request follows while the activity is finishing.
                    setResultAndFinish(deviceInfoXml(null), rdServiceXml(1));
                    appConfig.requestDeviceVerification();
                    return;
                }
                // Both capture actions read the PID_OPTIONS extra, which may be null.
                if (requestKind == 2 || requestKind == 3) {
                    String pidOptions = incomingIntent.getStringExtra("PID_OPTIONS");
                    handleCaptureRequest(pidOptions);
                    return;
                }
            }
            closeService();
        } catch (Exception e) {
            appConfig.writeErrorLog("MainActivity.FindRequestError :: " + e.toString());
            closeService();
        }
    }

    /**
     * Looks up the layout views and creates the database and key store helpers. While the
     * IsEncryptDB preference is false, it is set to true, the tables are cleared and server
     * verification is requested, so later calls skip this step until the preferences are cleared.
     */
    public final void bindViews() {
        try {
            mainLayout = findViewById(R.id.llMain);
            statusText = findViewById(R.id.tvStatus);
            nextButton = findViewById(R.id.btnNextCapture);
            leftLittleImage = findViewById(R.id.imgLeftLittle);
            leftRingImage = findViewById(R.id.imgLeftRing);
            leftMiddleImage = findViewById(R.id.imgLeftMiddle);
            leftIndexImage = findViewById(R.id.imgLeftIndex);
            leftThumbImage = findViewById(R.id.imgLeftThumb);
            rightLittleImage = findViewById(R.id.imgRightLittle);
            rightRingImage = findViewById(R.id.imgRightRing);
            rightMiddleImage = findViewById(R.id.imgRightMiddle);
            rightIndexImage = findViewById(R.id.imgRightIndex);
            rightThumbImage = findViewById(R.id.imgRightThumb);
            nextButton.setOnClickListener(this);
            dbManager = new DatabaseHelper(this);
            keyValidator = new KeyStoreManager(this);
            if (!appConfig.storeValuePrefs.getBoolean("IsEncryptDB", false)) {
                appConfig.storeValuePrefs.edit().putBoolean("IsEncryptDB", true).apply();
                dbManager.clearTables();
                appConfig.requestDeviceVerification();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends a device-info reply and finishes. The loaded records are released and the receiver
     * unregistered first, so a late broadcast cannot run handleIntent again. requestType 0 uses
     * setResult with both strings. Otherwise the KEY_RECEIVER bundle holds only RD_SERVICE_INFO
     * for type 1, only DEVICE_INFO for type 2, and both for other types.
     */
    public final void setResultAndFinish(String deviceInfo, String rdServiceInfo) {
        try {
            releaseResources();
            try {
                unregisterReceiver(deviceUpdateReceiver);
            } catch (Exception ignored) {
            }
            if (requestType == 0) {
                Intent mResult = new Intent();
                mResult.putExtra("DEVICE_INFO", deviceInfo);
                mResult.putExtra("RD_SERVICE_INFO", rdServiceInfo);
                setResult(RESULT_OK, mResult);
            } else {
                try {
                    // getParcelableExtra returns null when there is no KEY_RECEIVER extra. Nothing
                    // is sent then, but the activity still finishes.
                    ResultReceiver receiver = getIntent().getParcelableExtra("KEY_RECEIVER");
                    if (receiver != null) {
                        Bundle bundle = new Bundle();
                        if (requestType == 1) {
                            bundle.putString("RD_SERVICE_INFO", rdServiceInfo);
                        } else if (requestType == 2) {
                            bundle.putString("DEVICE_INFO", deviceInfo);
                        } else {
                            bundle.putString("RD_SERVICE_INFO", rdServiceInfo);
                            bundle.putString("DEVICE_INFO", deviceInfo);
                        }
                        receiver.send(RESULT_OK, bundle);
                    }
                } catch (Exception ignored) {
                }
            }
            finish();
        } catch (Exception ignored) {
        }
    }

    /**
     * Capture counterpart of setResultAndFinish. The PID XML goes out under PID_DATA, through
     * setResult for requestType 0 and in a KEY_RECEIVER bundle otherwise.
     */
    public final void finishWithPidData(String pidData) {
        try {
            releaseResources();
            try {
                unregisterReceiver(deviceUpdateReceiver);
            } catch (Exception ignored) {
            }
            if (requestType == 0) {
                Intent mResult = new Intent();
                mResult.putExtra("PID_DATA", pidData);
                setResult(RESULT_OK, mResult);
            } else {
                try {
                    ResultReceiver receiver = getIntent().getParcelableExtra("KEY_RECEIVER");
                    if (receiver != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("PID_DATA", pidData);
                        receiver.send(RESULT_OK, bundle);
                    }
                } catch (Exception ignored) {
                }
            }
            finish();
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows a new progress dialog with deviceInfoMsg. Back dismisses it and closes the service,
     * which ends the request. The listener returns true for every key, so the dialog gets no key
     * events of its own and back cannot simply cancel it.
     */
    public final void dlgShowDeviceInfoStatus() {
        try {
            showProgress = true;
            progressDialog = new ProgressMessageDialog(RDServiceActivity.this);
            progressDialog.show();
            progressDialog.messageText.setText(deviceInfoMsg);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        try {
                            showProgress = false;
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            closeService();
                        } catch (Exception ignored) {
                        }
                    }
                    return true;
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Does nothing when no dialog exists. Otherwise it dismisses the dialog, clears showProgress
     * and drops the reference.
     */
    public final void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                showProgress = false;
                progressDialog = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the failure dialog with playStatus unless rootInfoStatus is 0. OK and back both reply
     * NOTREADY with device info built without a certificate, and then finish.
     */
    public final void dlgShowLicenseUpdateStatus() {
        try {
            if (rootInfoStatus == 0) {
                return;
            }
            resultShowing = true;
            resultDialog = new StatusDialog(RDServiceActivity.this);
            resultDialog.show();
            resultDialog.messageText.setText(playStatus);
            if (rootInfoStatus == 0) {
                resultDialog.statusIcon.setImageResource(R.drawable.success);
            } else {
                resultDialog.statusIcon.setImageResource(R.drawable.fail);
            }
            resultDialog.okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (resultDialog != null) {
                            resultDialog.dismiss();
                        }
                        resultShowing = false;
                        resultDialog = null;
                        setResultAndFinish(deviceInfoXml(null), rdServiceXml(1));
                    } catch (Exception ignored) {
                    }
                }
            });
            resultDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        try {
                            resultShowing = false;
                            if (resultDialog != null) {
                                resultDialog.dismiss();
                            }
                            setResultAndFinish(deviceInfoXml(null), rdServiceXml(1));
                        } catch (Exception ignored) {
                        }
                    }
                    return true;
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns true, and opens the notification screen, when the stored deactivated or blocked id
     * equals this device's id. onReady then replies NOTREADY before handling the request.
     */
    public boolean showSystemDialog() {
        try {
            // Deactivation is checked before blocking. Each test compares the stored id with
            // getDeviceId ignoring case, and a null or empty stored id skips that test.
            if (appConfig.getDeviceImei() != null && !appConfig.getDeviceImei().equalsIgnoreCase("")) {
                if (appConfig.getDeviceImei().equalsIgnoreCase(appConfig.getDeviceId())) {
                    Intent intent = new Intent(this, NotificationMsgActivity.class);
                    // NEW_TASK with MULTIPLE_TASK starts the notice screen in a new task each time
                    // it is shown.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    intent.putExtra("message", getResources().getString(R.string.system_deactivated));
                    startActivity(intent);
                    return true;
                }
            }
            if (appConfig.getDeviceImeiBlocked() == null || appConfig.getDeviceImeiBlocked().equalsIgnoreCase("")) {
                return false;
            } else {
                if (appConfig.getDeviceImeiBlocked().equalsIgnoreCase(appConfig.getDeviceId())) {
                    Intent intent = new Intent(this, NotificationMsgActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    intent.putExtra("message", getResources().getString(R.string.system_blocked));
                    startActivity(intent);
                    return true;
                }
            }
        } catch (Exception e) {
            // On any exception the error is logged and the device is treated as neither
            // deactivated nor blocked.
            appConfig.writeErrorLog("RDServiceActivity Error while show system Dialog  :: " + e.toString());
            e.getMessage();
        }
        return false;
    }

    /**
     * Hides all ten finger images before any request is handled. Nothing in this class shows them
     * again.
     */
    public final void hideFingerViews() {
        try {
            leftLittleImage.setVisibility(View.GONE);
            rightLittleImage.setVisibility(View.GONE);
            leftRingImage.setVisibility(View.GONE);
            rightRingImage.setVisibility(View.GONE);
            leftMiddleImage.setVisibility(View.GONE);
            rightMiddleImage.setVisibility(View.GONE);
            leftIndexImage.setVisibility(View.GONE);
            rightIndexImage.setVisibility(View.GONE);
            leftThumbImage.setVisibility(View.GONE);
            rightThumbImage.setVisibility(View.GONE);
        } catch (Exception ignored) {
        }
    }

    /**
     * requestType 0 ends the whole process with System.exit. Receiver callers get RESULT_CANCELED
     * with an empty bundle and the screen closes. The scanner claim is released in both cases.
     */
    public final void closeService() {
        try {
            if (appConfig == null) {
                appConfig = new DeviceInfoManager(this);
            }
            // The scanner claim is released before the reply, so a following request is not
            // answered USED.
            ScannerState.state = 1;
            try {
                unregisterReceiver(deviceUpdateReceiver);
            } catch (Exception ignored) {
            }
            if (requestType == 0) {
                System.exit(0);
            } else {
                ResultReceiver receiver = getIntent().getParcelableExtra("KEY_RECEIVER");
                if (receiver != null) {
                    Bundle bundle = new Bundle();
                    receiver.send(RESULT_CANCELED, bundle);
                }
                finish();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Receives the device UPDATE broadcast that follows a verification request. With no capture
     * running, it dismisses the progress dialog and runs handleIntent again, which reloads the
     * configuration and resumes the waiting request. During a capture it only checks the scanner:
     * if the scanner reports not connected, a 730 PidData is delivered through mHandler, which
     * releases the scanner and finishes.
     */
    public BroadcastReceiver deviceUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equalsIgnoreCase("com.rentevan.rdservice.device.UPDATE")) {
                    if (!capturing) {
                        dismissProgressDialog();
                        handleIntent();
                    } else {
                        if (mfs100api.isDeviceConnected(deviceId) != 0) {
                            Message msg = new Message();
                            Resp respInfo = buildResp(730, 0, 0, 0, "0", "0");
                            msg.what = 0;
                            msg.obj = buildPidData(respInfo, null, null, null, null);
                            mHandler.handleMessage(msg);
                        }
                    }
                }
            } catch (Exception e) {
                ErrorLogger.log(e, new StringBuilder("MainActivity.BroadcastReceiver.Error :: "), appConfig);
            }
        }
    };

    /**
     * Validates PID_OPTIONS and starts a capture. Each failure replies with a PidData whose Resp
     * carries only an error code, and each failure after the scanner is claimed sets ScannerState
     * back to 1 first. The order of checks decides which code a request with several faults gets:
     * root status, scanner use, scanner record and connection, configuration, device level and
     * status, forced update, keys, and then the Opts fields in turn.
     */
    public void handleCaptureRequest(String pidOptions) {
        try {
            // A missing PID_OPTIONS extra is answered 100, the same as XML that does not parse
            // below.
            if (pidOptions == null) {
                ScannerState.setState(1);
                Resp respInfo = buildResp(100, 0, 0, 0, "0", "0");
                finishWithPidData(buildPidData(respInfo, null, null, null, null));
                return;
            }
            PidRequest reqPidOptions;
            Serializer serializer = new Persister();
            try {
                // The read is non-strict (third argument false), so elements and attributes
                // without a matching field are skipped instead of failing the parse.
                reqPidOptions = serializer.read(PidRequest.class, pidOptions, false);
            } catch (Exception df) {
                ScannerState.setState(1);
                Resp respInfo = buildResp(100, 0, 0, 0, "0", "0");
                finishWithPidData(buildPidData(respInfo, null, null, null, null));
                return;
            }
            try {
                int rootedStatus = appConfig.getDeviceRootedStatus();
                // The same root gate as the info path, but failures reply with PID codes: 790 for
                // a stored failure, 820 when offline, and the Play services code and text when
                // Play services is unavailable. Play services is checked here without a minimum
                // version.
                if (rootedStatus != 0) {
                    if (rootedStatus == 1) {
                        Resp respInfo = buildResp(790, 0, 0, 0, "0", "0");
                        finishWithPidData(buildPidData(respInfo, null, null, null, null));
                        return;
                    }
                    if (!NetworkChecker.isOnline(this)) {
                        Resp respInfo = buildResp(820, 0, 0, 0, "0", "0");
                        finishWithPidData(buildPidData(respInfo, null, null, null, null));
                        return;
                    }
                    int statusCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
                    if (statusCode != ConnectionResult.SUCCESS) {
                        dismissProgressDialog();
                        Resp respInfo = buildErrorResp(statusCode, GoogleApiAvailability.getInstance().getErrorString(statusCode));
                        finishWithPidData(buildPidData(respInfo, null, null, null, null));
                        return;
                    }
                    deviceInfoMsg = "Checking handset root status. Please wait...";
                    dlgShowDeviceInfoStatus();
                    String mKey = cryptoHelper.decrypt("ww8MSZ+dOmGKzwq+FILinfKh0CyDIgZcdN97+ZwRJUx8eoiwvZv5GwQjeHGvNw+3D/54hdPJHA==");
                    // These callbacks answer with PID codes instead of the status dialog. A
                    // passing result runs handleIntent again, which comes back to this method with
                    // the stored status now 0.
                    new IntegrityChecker(mKey).check(this, new IntegrityChecker.Callback() {
                        @Override
                        public void onError(int code, String message) {
                            try {
                                dismissProgressDialog();
                                Resp respInfo = buildErrorResp(code, appConfig.getErrorDescription(code));
                                finishWithPidData(buildPidData(respInfo, null, null, null, null));
                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public void onResult(boolean checkLicense, boolean isRooted, String responseStatus) {
                            try {
                                dismissProgressDialog();
                                if (checkLicense && isRooted) {
                                    appConfig.setRootedStatus(0);
                                    boolean bestVal = appConfig.isSecureServiceRunning();
                                    if (!bestVal) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            NotificationManager NM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                            // On Android 12L and later, with notifications
                                            // disabled, the service is not started, and the
                                            // request is still re-run.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
                                                if (!NM.areNotificationsEnabled()) {
                                                    handleIntent();
                                                    return;
                                                }
                                            }
                                            startForegroundService(new Intent(RDServiceActivity.this, SecureService.class));
                                        } else {
                                            startService(new Intent(RDServiceActivity.this, SecureService.class));
                                        }
                                    }
                                    handleIntent();
                                } else {
                                    dbManager.clearTables();
                                    keyValidator.deleteAllKeys();
                                    appConfig.clearPreferences();
                                    appConfig.setRootedStatus(1);
                                    if (responseStatus.length() == 0) {
                                        playStatus = "This is root handset. RDService will not be work on this handset.";
                                    } else {
                                        playStatus = responseStatus;
                                    }
                                    Resp respInfo = buildResp(790, 0, 0, 0, "0", "0");
                                    finishWithPidData(buildPidData(respInfo, null, null, null, null));
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    });
                    // The reply comes from the callbacks, so nothing more runs now.
                    return;
                }
            } catch (Exception ignored) {
            }
            // Another capture holds the scanner, so the reply is 710. stopSession is cleared so
            // that onDestroy leaves that claim in place.
            if (ScannerState.getState() == 2) {
                Resp respInfo = buildResp(710, 0, 0, 0, "0", "0");
                finishWithPidData(buildPidData(respInfo, null, null, null, null));
                stopSession = false;
                return;
            }
            // The scanner is claimed here. Every check below resets the state to 1 before its
            // error reply, and only a started capture keeps it at 2.
            ScannerState.setState(2);
            if (deviceInfo == null) {
                ScannerState.setState(1);
                Resp respInfo = buildResp(720, 0, 0, 0, "0", "0");
                finishWithPidData(buildPidData(respInfo, null, null, null, null));
                appConfig.requestDeviceVerification();
                return;
            }
            // The same two-step retry as the info path. The first failure requests verification
            // and waits for the broadcast; the second replies 720 and resets errorCount.
            if (mfs100api.isDeviceConnected(deviceId) != 0) {
                ScannerState.setState(1);
                if (DeviceInfoManager.errorCount == 1) {
                    Resp respInfo = buildResp(720, 0, 0, 0, "0", "0");
                    finishWithPidData(buildPidData(respInfo, null, null, null, null));
                    DeviceInfoManager.errorCount = 0;
                    return;
                }
                DeviceInfoManager.errorCount = 1;
                appConfig.requestDeviceVerification();
                deviceInfoMsg = "Device is verifying on the server. Please wait...";
                dlgShowDeviceInfoStatus();
                return;
            }
            // Missing system, UID or device configuration goes through the same retry, and the
            // second failure replies 740.
            if (deviceInfo == null || rdConfig == null || uidConfig == null || deviceConfig == null) {
                ScannerState.setState(1);
                if (DeviceInfoManager.errorCount == 1) {
                    Resp respInfo = buildResp(740, 0, 0, 0, "0", "0");
                    finishWithPidData(buildPidData(respInfo, null, null, null, null));
                    DeviceInfoManager.errorCount = 0;
                } else {
                    appConfig.writeErrorLog("ScannerInfo or sysConfig or uc or deviceConfig null");
                    DeviceInfoManager.errorCount = 1;
                    appConfig.requestDeviceVerification();
                    deviceInfoMsg = "Device is verifying on the server. Please wait...";
                    dlgShowDeviceInfoStatus();
                }
                return;
            }
            // A scanner at level L-1 is refused with a toast and 720.
            if (deviceInfo.level.equals("L-1")) {
                ToastHelper.makeText(getApplicationContext(), "Your device is public device. Please open RDService app for registered.", Toast.LENGTH_SHORT).show();
                ScannerState.setState(1);
                Resp respInfo = buildResp(720, 0, 0, 0, "0", "0");
                finishWithPidData(buildPidData(respInfo, null, null, null, null));
                return;
            }
            // deviceStatus and aadhaarStatus must both be the string "1"; otherwise the reply is
            // 720.
            if (!(deviceConfig.deviceStatus.equals("1") && deviceConfig.aadhaarStatus.equals("1"))) {
                ScannerState.setState(1);
                Resp respInfo = buildResp(720, 0, 0, 0, "0", "0");
                finishWithPidData(buildPidData(respInfo, null, null, null, null));
                return;
            }
            VersionComparator versionComparator = new VersionComparator();
            try {
                if (rdConfig.rdAppVer != null && rdConfig.rdAppForceUpd != null) {
                    // When VersionComparator returns -1 for the running version against rdAppVer
                    // and rdAppForceUpd is "1", the reply is 780. A missing field skips the check,
                    // and an exception from the comparison is ignored.
                    if (versionComparator.compare(DeviceInfoManager.APP_VERSION, rdConfig.rdAppVer) == -1 && rdConfig.rdAppForceUpd.equals("1")) {
                        ScannerState.setState(1);
                        Resp respInfo = buildResp(780, 0, 0, 0, "0", "0");
                        finishWithPidData(buildPidData(respInfo, null, null, null, null));
                        return;
                    }
                }
            } catch (Exception dd) {
            }
            sKey = appConfig.computeHash(deviceInfo.serialNo, deviceInfo.model);
            // In production, the key alias must exist and the certificate must verify against it.
            // A missing key or a failed verification uses the two-step retry with 740, and a null
            // certificate replies 720 at once.
            if (appConfig.isProductionEnvironment()) {
                if (!keyValidator.hasKey(sKey)) {
                    ScannerState.setState(1);
                    if (DeviceInfoManager.errorCount == 1) {
                        Resp respInfo = buildResp(740, 0, 0, 0, "0", "0");
                        finishWithPidData(buildPidData(respInfo, null, null, null, null));
                        DeviceInfoManager.errorCount = 0;
                    } else {
                        appConfig.writeErrorLog("key not found");
                        DeviceInfoManager.errorCount = 1;
                        appConfig.requestDeviceVerification();
                        deviceInfoMsg = "Device is verifying on the server. Please wait...";
                        dlgShowDeviceInfoStatus();
                    }
                    return;
                } else {
                    String xmlDeviceInfo = deviceConfig.certificate;
                    if (xmlDeviceInfo == null) {
                        ScannerState.setState(1);
                        Resp respInfo = buildResp(720, 0, 0, 0, "0", "0");
                        finishWithPidData(buildPidData(respInfo, null, null, null, null));
                        return;
                    }
                    boolean certificateValid = false;
                    try {
                        certificateValid = keyValidator.verifyCertificate(xmlDeviceInfo, sKey);
                    } catch (Exception ignored) {

                    }
                    if (!certificateValid) {
                        ScannerState.setState(1);
                        if (DeviceInfoManager.errorCount == 1) {
                            Resp respInfo = buildResp(740, 0, 0, 0, "0", "0");
                            finishWithPidData(buildPidData(respInfo, null, null, null, null));
                            DeviceInfoManager.errorCount = 0;
                        } else {
                            appConfig.writeErrorLog("key is not valid");
                            DeviceInfoManager.errorCount = 1;
                            appConfig.requestDeviceVerification();
                            deviceInfoMsg = "Device is verifying on the server. Please wait...";
                            dlgShowDeviceInfoStatus();
                        }
                        return;
                    }
                }
            }
            // The request's ver attribute must be present and non-empty, or the reply is 100.
            if (reqPidOptions.ver == null) {
                ScannerState.setState(1);
                Resp respInfo = buildResp(100, 0, 0, 0, "0", "0");
                finishWithPidData(buildPidData(respInfo, null, null, null, null));
                return;
            }
            if (reqPidOptions.ver.length() <= 0) {
                ScannerState.setState(1);
                Resp respInfo = buildResp(100, 0, 0, 0, "0", "0");
                finishWithPidData(buildPidData(respInfo, null, null, null, null));
                return;
            }
            // Holds the value of the first custom parameter whose name is mantrakey, ignoring
            // case. It stays empty when there is no such parameter.
            String mantraKey = "";

            try {
                if (reqPidOptions.CustOpts != null) {
                    if (reqPidOptions.CustOpts.params != null) {
                        if (reqPidOptions.CustOpts.params.size() > 0) {
                            for (Param item : reqPidOptions.CustOpts.params) {
                                if (item.name.equalsIgnoreCase("mantrakey")) {
                                    mantraKey = item.value;
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }

            // A non-empty mantraKey in the device configuration must equal the request's value,
            // ignoring case, or the reply is -1322. A request without the parameter compares as
            // empty and fails. With no stored key the check is skipped.
            try {
                String deviceKey = deviceConfig.mantraKey;
                if (deviceKey == null) {
                    deviceKey = "";
                }
                if (deviceKey.length() > 0) {
                    if (!deviceKey.equalsIgnoreCase(mantraKey)) {
                        ScannerState.setState(1);
                        Resp respInfo = buildResp(-1322, 0, 0, 0, "0", "0");
                        finishWithPidData(buildPidData(respInfo, null, null, null, null));
                        return;
                    }
                }
            } catch (Exception ignored) {
            }
            // Opts counts and types default to "0" when absent. A value that does not parse as an
            // int gets the code shown in its catch.
            final Opts mOpts = reqPidOptions.Opts;
            int fingerCount;
            try {
                if (mOpts.fCount == null) {
                    mOpts.fCount = "0";
                }
                fingerCount = Integer.parseInt(mOpts.fCount);
            } catch (Exception dd) {
                ScannerState.setState(1);
                Resp respInfo = buildResp(120, 0, 0, 0, "0", "0");
                finishWithPidData(buildPidData(respInfo, null, null, null, null));
                return;
            }
            // fCount must be from 0 to 10; other values reply 120 at the end of this block.
            if (fingerCount >= 0 && fingerCount <= 10) {
                int fingerType;
                try {
                    if (mOpts.fType == null) {
                        mOpts.fType = "0";
                    }
                    fingerType = Integer.parseInt(mOpts.fType);
                } catch (Exception dd) {
                    ScannerState.setState(1);
                    Resp respInfo = buildResp(110, 0, 0, 0, "0", "0");
                    finishWithPidData(buildPidData(respInfo, null, null, null, null));
                    return;
                }
                // fType 0, 1 or 2 is accepted, and types 1 and 2 allow at most two fingers. For
                // example, fType 1 with fCount 3 replies 120, and fType 3 replies 110.
                if (fingerType == 0 || fingerType == 1 || fingerType == 2) {
                    if ((fingerType == 1 || fingerType == 2) && fingerCount > 2) {
                        ScannerState.setState(1);
                        Resp respInfo = buildResp(120, 0, 0, 0, "0", "0");
                        finishWithPidData(buildPidData(respInfo, null, null, null, null));
                        return;
                    }
                    int irisCount;
                    try {
                        if (mOpts.iCount == null) {
                            mOpts.iCount = "0";
                        }
                        irisCount = Integer.parseInt(mOpts.iCount);
                    } catch (Exception dd) {
                        ScannerState.setState(1);
                        Resp respInfo = buildResp(760, 0, 0, 0, "0", "0");
                        finishWithPidData(buildPidData(respInfo, null, null, null, null));
                        return;
                    }
                    // Iris capture is not offered. Any iCount or iType other than 0, or one that
                    // does not parse, replies 760.
                    if (irisCount != 0) {
                        ScannerState.setState(1);
                        Resp respInfo = buildResp(760, 0, 0, 0, "0", "0");
                        finishWithPidData(buildPidData(respInfo, null, null, null, null));
                        return;
                    }
                    int irisType;
                    try {
                        if (mOpts.iType == null) {
                            mOpts.iType = "0";
                        }
                        irisType = Integer.parseInt(mOpts.iType);
                    } catch (Exception dd) {
                        ScannerState.setState(1);
                        Resp respInfo = buildResp(760, 0, 0, 0, "0", "0");
                        finishWithPidData(buildPidData(respInfo, null, null, null, null));
                        return;
                    }
                    if (irisType != 0) {
                        ScannerState.setState(1);
                        Resp respInfo = buildResp(760, 0, 0, 0, "0", "0");
                        finishWithPidData(buildPidData(respInfo, null, null, null, null));
                        return;
                    }
                    int faceCount;
                    try {
                        if (mOpts.pCount == null) {
                            mOpts.pCount = "0";
                        }
                        faceCount = Integer.parseInt(mOpts.pCount);
                    } catch (Exception dd) {
                        ScannerState.setState(1);
                        Resp respInfo = buildResp(230, 0, 0, 0, "0", "0");
                        finishWithPidData(buildPidData(respInfo, null, null, null, null));
                        return;
                    }
                    // Face capture is refused as well: a pCount other than 0 replies 180, and a
                    // pType other than 0 replies 220.
                    if (faceCount != 0) {
                        ScannerState.setState(1);
                        Resp respInfo = buildResp(180, 0, 0, 0, "0", "0");
                        finishWithPidData(buildPidData(respInfo, null, null, null, null));
                        return;
                    }
                    int faceType;
                    try {
                        if (mOpts.pType == null) {
                            mOpts.pType = "0";
                        }
                        faceType = Integer.parseInt(mOpts.pType);
                    } catch (Exception dd) {
                        ScannerState.setState(1);
                        Resp respInfo = buildResp(220, 0, 0, 0, "0", "0");
                        finishWithPidData(buildPidData(respInfo, null, null, null, null));
                        return;
                    }
                    if (faceType != 0) {
                        ScannerState.setState(1);
                        Resp respInfo = buildResp(220, 0, 0, 0, "0", "0");
                        finishWithPidData(buildPidData(respInfo, null, null, null, null));
                        return;
                    }
                    int format;
                    try {
                        // format has no default, so a missing attribute fails to parse and replies
                        // 190, as does any value other than 0 or 1.
                        format = Integer.parseInt(mOpts.format);
                    } catch (Exception dd) {
                        ScannerState.setState(1);
                        Resp respInfo = buildResp(190, 0, 0, 0, "0", "0");
                        finishWithPidData(buildPidData(respInfo, null, null, null, null));
                        return;
                    }
                    if (format != 0 && format != 1) {
                        ScannerState.setState(1);
                        Resp respInfo = buildResp(190, 0, 0, 0, "0", "0");
                        finishWithPidData(buildPidData(respInfo, null, null, null, null));
                        return;
                    }
                    // Only PID version "2.0" is accepted. A missing or different value replies
                    // 150.
                    String pidVer = mOpts.pidVer;
                    if (pidVer == null) {
                        pidVer = "0";
                    }
                    if (!pidVer.equals("2.0")) {
                        ScannerState.setState(1);
                        Resp respInfo = buildResp(150, 0, 0, 0, "0", "0");
                        finishWithPidData(buildPidData(respInfo, null, null, null, null));
                        return;
                    }
                    String otp = mOpts.otp;
                    // A request with fCount 0 and pCount 0 is answered 120.
                    if (fingerCount == 0) {
                        if (faceCount == 0) {
                            ScannerState.setState(1);
                            Resp respInfo = buildResp(120, 0, 0, 0, "0", "0");
                            finishWithPidData(buildPidData(respInfo, null, null, null, null));
                            return;
                        }
                        if (otp == null) {
                            ScannerState.setState(1);
                            Resp respInfo = buildResp(120, 0, 0, 0, "0", "0");
                            finishWithPidData(buildPidData(respInfo, null, null, null, null));
                            return;
                        } else if (otp.length() <= 0) {
                            ScannerState.setState(1);
                            Resp respInfo = buildResp(120, 0, 0, 0, "0", "0");
                            finishWithPidData(buildPidData(respInfo, null, null, null, null));
                            return;
                        }
                    }
                    String wadh = mOpts.wadh;
                    String poshText = mOpts.posh;
                    // posh is a comma-separated list of positions and defaults to UNKNOWN.
                    if (poshText == null) {
                        poshText = "UNKNOWN";
                    }
                    List<String> posh;
                    if (poshText.contains(",")) {
                        posh = Arrays.asList(poshText.split(","));
                    } else {
                        posh = new ArrayList<String>();
                        posh.add(poshText);
                    }

                    // One position per finger. Missing entries become UNKNOWN and extra entries
                    // are dropped. For example, posh "left_index,RIGHT_THUMB" with fCount 3 gives
                    // LEFT_INDEX, RIGHT_THUMB, UNKNOWN. fingerPositions therefore always holds
                    // exactly fCount entries.
                    List<String> positionList = new ArrayList<>();
                    for (int j = 0; j < fingerCount; j++) {
                        try {
                            positionList.add(posh.get(j).toUpperCase(Locale.ENGLISH));
                        } catch (Exception ignored) {
                            positionList.add("UNKNOWN");
                        }
                    }

                    // Any name outside the eleven accepted by isValidFingerPosition replies 170. A
                    // space left after a comma makes the name fail.
                    for (int j = 0; j < positionList.size(); j++) {
                        if (!isValidFingerPosition(positionList.get(j))) {
                            ScannerState.setState(1);
                            Resp respInfo = buildResp(170, 0, 0, 0, "0", "0");
                            finishWithPidData(buildPidData(respInfo, null, null, null, null));
                            return;
                        }
                    }
                    // env defaults to "P" and must equal appConfig's environment, ignoring case,
                    // or the reply is 270. If reading the environment throws, the check is
                    // skipped.
                    String env = mOpts.env;
                    if (env == null) {
                        env = "P";
                    }
                    try {
                        String productionEnv = appConfig.getEnvironment();
                        if (!env.equalsIgnoreCase(productionEnv)) {
                            ScannerState.setState(1);
                            Resp respInfo = buildResp(270, 0, 0, 0, "0", "0");
                            finishWithPidData(buildPidData(respInfo, null, null, null, null));
                            return;
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    // timeout defaults to 10000. A negative value, or one that does not parse,
                    // replies 160. Values below 10000 are raised to 10000, so 5000 and 0 both
                    // become 10000.
                    int timeOut;
                    try {
                        if (mOpts.timeout == null) {
                            mOpts.timeout = "10000";
                        }
                        timeOut = Integer.parseInt(mOpts.timeout);
                    } catch (Exception dd) {
                        ScannerState.setState(1);
                        Resp respInfo = buildResp(160, 0, 0, 0, "0", "0");
                        finishWithPidData(buildPidData(respInfo, null, null, null, null));
                        return;
                    }
                    if (timeOut < 0) {
                        ScannerState.setState(1);
                        Resp respInfo = buildResp(160, 0, 0, 0, "0", "0");
                        finishWithPidData(buildPidData(respInfo, null, null, null, null));
                        return;
                    } else {
                        if (timeOut < 10000) {
                            timeOut = 10000;
                        }
                    }
                    DemoData demoData = reqPidOptions.demo;
                    // sKey is recomputed for the aliasName of the capture request.
                    sKey = appConfig.computeHash(deviceInfo.serialNo, deviceInfo.model);
                    // A new session for this capture. onClick, onStop and onBackPressed cancel it,
                    // and RDCaptureFeedback resumes it between fingers.
                    scanSession = new ScanSession();
                    mainLayout.setVisibility(View.VISIBLE);
                    layoutVisibility = View.VISIBLE;
                    // RDCapture returns only when the capture ends, so the task runs on its own
                    // maximum-priority thread and its result arrives through mHandler. The scanner
                    // stays claimed until then.
                    CaptureTask task = new CaptureTask(fingerCount, fingerType, format, pidVer, timeOut, otp, wadh, positionList, env, demoData, null);
                    Thread captureThread = new Thread(task);
                    captureThread.setPriority(Thread.MAX_PRIORITY);
                    captureThread.start();
                    return;
                }
                // An fType outside 0 to 2 replies 110.
                ScannerState.setState(1);
                Resp respInfo = buildResp(110, 0, 0, 0, "0", "0");
                finishWithPidData(buildPidData(respInfo, null, null, null, null));
                return;

            }
            // An fCount outside 0 to 10 replies 120.
            ScannerState.setState(1);
            Resp respInfo = buildResp(120, 0, 0, 0, "0", "0");
            finishWithPidData(buildPidData(respInfo, null, null, null, null));
        } catch (Exception e) {
            appConfig.writeErrorLog("Error while find capture request :: " + e.toString());
            ScannerState.setState(1);
            Resp respInfo = buildResp(999, 0, 0, 0, "0", "0");
            finishWithPidData(buildPidData(respInfo, null, null, null, null));
        }
    }

    /**
     * Runs one capture and receives the scanner's events. The constructor registers the task with
     * mfs100api as its event target, and run performs the blocking RDCapture. The two callbacks
     * update the screen and collect a quality score and finger count for each finger.
     * ResultHandler clears the registration when the result is delivered.
     */
    public class CaptureTask implements Runnable, MFS100Event {
        public final RDServiceActivity activity = RDServiceActivity.this;
        /**
         * Index into fingerPositions of the finger currently requested.
         */
        public int captureIndex = 0;
        public final int noOfFinger;
        public final int fingerTypeCode;
        public final int pidFormat;
        public final String pidVer;
        public int captureTimeout;
        public String otp;
        public String wadh;
        public List<String> fingerPositions;
        public String env;
        public final DemoData demoData;
        /**
         * Filled by RDCaptureFeedback and joined into qScore and nmPoints of the reply.
         */
        public List<String> qualityScores;
        public List<String> fingerCounts;

        /**
         * Event logging needs liveScore > 0, a quality above 35, and the finger type present in the
         * configured pipe list. The list test is a substring match, so a list containing "10" also
         * matches type 1.
         */
        @Override
        public void OnFeedback(float meanIntensity, float blur, int quality, int fingerType, float liveScore) {
            if (liveScore > 0) {
                // The pipe list comes from the Elog_FingerTypes preference, with "0|2|3|4|5" as
                // the default.
                if (quality > 35 && appConfig.managementPrefs.getString("Elog_FingerTypes", "0|2|3|4|5").contains(String.valueOf(fingerType))) {
                    EventLog eventLog = new EventLog();
                    eventLog.eventId = "SSD";
                    eventLog.dvcModel = deviceInfo.model;
                    eventLog.dvcSerial = deviceInfo.serialNo;
                    eventLog.sysId = appConfig.getDeviceId();
                    eventLog.lsc = String.valueOf(liveScore);
                    eventLog.rdVer = DeviceInfoManager.APP_VERSION;
                    eventLog.mn = String.valueOf(meanIntensity);
                    eventLog.blr = String.valueOf(blur);
                    eventLog.qty = String.valueOf(quality);
                    eventLog.ft = String.valueOf(fingerType);
                    // One SSD event row is stored for each feedback call that passes the test
                    // above.
                    dbManager.saveEventLog(eventLog);
                }
            }
            // The thresholds are checked in order. With quality at or below 10 and meanIntensity
            // above 210, the user is asked to place a finger. meanIntensity below 30 and above 190
            // get different texts depending on whether quality is above 35. A remaining quality
            // below 35 reports low quality. Quality equal to 35 inside the intensity range shows
            // nothing.
            if (quality <= 10 && meanIntensity > 210) {
                showMessage("Place finger on scanner");
            } else {
                if (meanIntensity < 30) {
                    if (quality > 35) {
                        showMessage("Finger is too wet.\nPut finger lightly on scanner.");
                    } else {
                        showMessage("Finger is too wet.\nClean finger and put finger lightly on scanner.");
                    }
                } else if (meanIntensity > 190) {
                    if (quality > 35) {
                        showMessage("Finger is too dry.Press hard finger on scanner.");
                    } else {
                        showMessage("Finger is too dry.\nClean finger and press hard finger on scanner.");
                    }
                } else if (quality < 35) {
                    showMessage("Finger quality is too low.");
                }
            }
        }

        /**
         * Called after each finger. A negative score counts as 0. Error 0 records the score and
         * finger count. -1140 records zeros but still moves on. Any other error records zeros and
         * returns without advancing.
         */
        @Override
        public void RDCaptureFeedback(int errorCode, int fingerCount, int qualityScore) {
            if (qualityScore < 0) {
                qualityScore = 0;
            }
            if (errorCode == 0) {
                qualityScores.add(String.valueOf(qualityScore));
                fingerCounts.add(String.valueOf(fingerCount));
            } else if (errorCode == -1140) {
                qualityScores.add(String.valueOf(0));
                fingerCounts.add(String.valueOf(0));
            } else {
                qualityScores.add(String.valueOf(0));
                fingerCounts.add(String.valueOf(0));
                return;
            }
            try {
                // Advances to the next finger. fingerPositions holds exactly noOfFinger entries,
                // so an overshoot sets the index to noOfFinger and no further prompt appears. With
                // two fingers, the first call gives index 1, shows position 1 and resumes the
                // session; the second gives 2 and ends the prompts.
                captureIndex++;
                if (captureIndex > noOfFinger) {
                    captureIndex = fingerPositions.size();
                }
                if (captureIndex != noOfFinger) {
                    if (errorCode == 0) {
                        playSound(RDServiceActivity.this, R.raw.finger_snap);
                    } else {
                        playSound(RDServiceActivity.this, R.raw.longbeep);
                    }
                    postUi("3", fingerPositions.get(captureIndex));
                    postUi("4");
                    try {
                        // The session is marked active again under its lock and then resumed for
                        // the next finger.
                        scanSession.lock.lock();
                        scanSession.active = true;
                        scanSession.lock.unlock();
                        scanSession.resume();
                    } catch (InterruptedException ie) {
                    }
                }
            } catch (Exception e) {
            }
        }

        /**
         * Copies the validated options and registers this task with mfs100api, so that OnFeedback
         * and RDCaptureFeedback reach it.
         */
        public CaptureTask(int noOfFinger, int fingerType, int pidFormat, String pidVer, int captureTimeout, String otp, String wadh, List<String> fingerPostionList, String env, DemoData demoData, byte[] extraData) {
            this.noOfFinger = noOfFinger;
            this.fingerTypeCode = fingerType;
            this.pidFormat = pidFormat;
            this.pidVer = pidVer;
            this.captureTimeout = captureTimeout;
            this.otp = otp;
            this.wadh = wadh;
            this.fingerPositions = fingerPostionList;
            this.env = env;
            this.demoData = demoData;
            qualityScores = new ArrayList<>();
            fingerCounts = new ArrayList<>();
            captureIndex = 0;
            try {
                mfs100api.SetApplicationContext(this);
            } catch (Exception dd) {
            }
        }

        /**
         * Builds the native request from the configuration, the options and the demo data, runs
         * the blocking capture, and delivers a PidData string through mHandler on this thread. Any
         * exception gives a 730 reply, and capturing is cleared in every case.
         */
        @Override
        public void run() {
            Message msgObj = new Message();
            try {
                // deviceInfo.dc is lowercased here, the same as in buildDeviceInfo.
                String dpId = rdConfig.dpId, rdsId = rdConfig.rdsId, mi = rdConfig.mi, dc = deviceInfo.dc.toLowerCase();
                RDCaptureInfo captureRequest = new RDCaptureInfo();
                // A null or empty wadh is sent as an empty string.
                captureRequest.wadh = wadh == null ? "" : (wadh.length() > 0 ? wadh : "");
                // Each demo section present raises demoOptionsCount, which only decides whether
                // demo_len is 1 or 0. Numeric fields that fail to parse become 0.
                if (demoData != null) {
                    int demoOptionsCount = 0;
                    if (demoData.lang != null) {
                        demoOptionsCount++;
                        captureRequest.demo_lang = demoData.lang;
                    }
                    if (demoData.pa != null) {
                        demoOptionsCount++;
                        if (demoData.pa.co != null) captureRequest.pa_co = demoData.pa.co;
                        if (demoData.pa.country != null)
                            captureRequest.pa_country = demoData.pa.country;
                        if (demoData.pa.dist != null) captureRequest.pa_dist = demoData.pa.dist;
                        if (demoData.pa.house != null) captureRequest.pa_house = demoData.pa.house;
                        if (demoData.pa.lm != null) captureRequest.pa_lm = demoData.pa.lm;
                        if (demoData.pa.loc != null) captureRequest.pa_loc = demoData.pa.loc;
                        if (demoData.pa.ms != null) captureRequest.pa_ms = demoData.pa.ms;
                        if (demoData.pa.pc != null) captureRequest.pa_pc = demoData.pa.pc;
                        if (demoData.pa.po != null) captureRequest.pa_po = demoData.pa.po;
                        if (demoData.pa.state != null)
                            captureRequest.pa_state = demoData.pa.state;
                        if (demoData.pa.street != null)
                            captureRequest.pa_street = demoData.pa.street;
                        if (demoData.pa.subdist != null)
                            captureRequest.pa_subdist = demoData.pa.subdist;
                        if (demoData.pa.vtc != null) captureRequest.pa_vtc = demoData.pa.vtc;
                    }
                    if (demoData.pfa != null) {
                        demoOptionsCount++;
                        if (demoData.pfa.av != null) captureRequest.pfa_av = demoData.pfa.av;
                        if (demoData.pfa.lav != null) captureRequest.pfa_lav = demoData.pfa.lav;
                        if (demoData.pfa.lmv != null) {
                            try {
                                captureRequest.pfa_lmv = Integer.parseInt(demoData.pfa.lmv);
                            } catch (Exception e) {
                                captureRequest.pfa_lmv = 0;
                            }
                        }
                        if (demoData.pfa.ms != null) captureRequest.pfa_ms = demoData.pfa.ms;
                        if (demoData.pfa.mv != null) {
                            try {
                                captureRequest.pfa_mv = Integer.parseInt(demoData.pfa.mv);
                            } catch (Exception e) {
                                captureRequest.pfa_mv = 0;
                            }
                        }
                    }
                    if (demoData.pi != null) {
                        demoOptionsCount++;
                        if (demoData.pi.age != null) {
                            try {
                                captureRequest.pi_age = Integer.parseInt(demoData.pi.age);
                            } catch (Exception dd) {
                                captureRequest.pi_age = 0;
                            }
                        }
                        if (demoData.pi.dob != null) {
                            // Format 0 passes dob as text. Otherwise a dashed dob is split into
                            // year, month and date: "1990-05-17" gives 1990, 5 and 17, and "1990"
                            // sets only the year. "1990-05" fails on the missing part and zeroes
                            // all three.
                            if (pidFormat == 0) {
                                captureRequest.pi_dob = demoData.pi.dob;
                            } else {
                                try {
                                    if (demoData.pi.dob.contains("-")) {
                                        String[] dobParts = demoData.pi.dob.split("-");
                                        captureRequest.pi_dob_year = Integer.parseInt(dobParts[0]);
                                        captureRequest.pi_dob_month = Integer.parseInt(dobParts[1]);
                                        captureRequest.pi_dob_date = Integer.parseInt(dobParts[2]);
                                    } else {
                                        captureRequest.pi_dob_year = Integer.parseInt(demoData.pi.dob);
                                    }
                                } catch (Exception dd) {
                                    captureRequest.pi_dob_date = 0;
                                    captureRequest.pi_dob_month = 0;
                                    captureRequest.pi_dob_year = 0;
                                }
                            }
                        }
                        if (demoData.pi.dobt != null) captureRequest.pi_dobt = demoData.pi.dobt;
                        if (demoData.pi.email != null)
                            captureRequest.pi_email = demoData.pi.email;

                        if (demoData.pi.gender != null)
                            captureRequest.pi_gender = demoData.pi.gender;
                        if (demoData.pi.lmv != null) {
                            try {
                                captureRequest.pi_lmv = Integer.parseInt(demoData.pi.lmv);
                            } catch (Exception e) {
                                captureRequest.pi_lmv = 0;
                            }
                        }
                        if (demoData.pi.lname != null)
                            captureRequest.pi_lname = demoData.pi.lname;
                        if (demoData.pi.ms != null) captureRequest.pi_ms = demoData.pi.ms;
                        if (demoData.pi.mv != null) {
                            try {
                                captureRequest.pi_mv = Integer.parseInt(demoData.pi.mv);
                            } catch (Exception e) {
                                captureRequest.pi_mv = 0;
                            }
                        }
                        if (demoData.pi.name != null) captureRequest.pi_name = demoData.pi.name;
                        if (demoData.pi.phone != null)
                            captureRequest.pi_phone = demoData.pi.phone;
                    }
                    // foundPv becomes 1 when pv supplies a non-empty otp or a pin, or when the
                    // Opts otp is non-empty. The Opts otp replaces the pv otp.
                    int foundPv = 0;
                    if (demoData.pv != null) {
                        demoOptionsCount++;
                        if (demoData.pv.otp != null) {
                            if (demoData.pv.otp.length() > 0) {
                                captureRequest.pv_otp = demoData.pv.otp;
                                foundPv = 1;
                            }
                        }
                        if (otp != null) {
                            if (otp.length() > 0) {
                                captureRequest.pv_otp = otp;
                                foundPv = 1;
                            }
                        }
                        if (demoData.pv.pin != null) {
                            captureRequest.pv_pin = demoData.pv.pin;
                            foundPv = 1;
                        }
                    }
                    captureRequest.demo_len = demoOptionsCount > 0 ? 1 : 0;
                    captureRequest.otp_len = foundPv;
                }
                // The Opts otp is applied again outside the demo block, so it is sent even without
                // demo data.
                if (otp != null) {
                    if (otp.length() > 0) {
                        captureRequest.pv_otp = otp;
                        captureRequest.otp_len = 1;
                    }
                }
                captureRequest.pidFormat = pidFormat;
                captureRequest.noOfFinger = noOfFinger;
                // fType 0 maps to FMR, 1 to FIR, and 2, the only other value validation allows, to
                // BOTH.
                if (fingerTypeCode == 0) {
                    captureRequest.fingerType = "FMR";
                } else if (fingerTypeCode == 1) {
                    captureRequest.fingerType = "FIR";
                } else {
                    captureRequest.fingerType = "BOTH";
                }
                captureRequest.aliasName = sKey;
                captureRequest.fingerPosition = fingerPositions;
                captureRequest.DPId = dpId;
                captureRequest.RDSId = rdsId;
                captureRequest.RDSVer = DeviceInfoManager.APP_VERSION;
                captureRequest.PidVer = pidVer;
                captureRequest.DC = dc;
                // Validation required pCount 0, so the face fields are left empty.
                captureRequest.compressionType = 1;
                byte[] faceData = new byte[0];
                captureRequest.faceType = "";
                captureRequest.faceData = faceData;
                captureRequest.faceDataLen = 0;
                captureRequest.MI = mi;
                captureRequest.env = env;
                try {
                    // Only env "S" loads a public key, Base64-decoded from uidConfig.sPub. Other
                    // environments leave the request field unset.
                    if (captureRequest.env != null) {
                        if (captureRequest.env.equals("S")) {
                            if (uidConfig != null) {
                                if (uidConfig.sPub != null) {
                                    captureRequest.uidaiPublicKey = Base64.decode(uidConfig.sPub, Base64.NO_WRAP);
                                }
                            }

                        } else if (captureRequest.env.equals("PP")) {

                        }
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
                // Shows the first finger's position before the capture starts.
                if (fingerPositions.size() > 0) {
                    postUi("3", fingerPositions.get(captureIndex));
                }
                // The timestamps taken before and after the capture use a date pattern decrypted
                // at run time, and computeDurationSeconds parses them with the same pattern.
                String timeStamp = appConfig.formatDate(cryptoHelper.decrypt("+z8PUeGpM3SbxWmFA7vkw++hrCyX68sPm5ij2W8OIJh8IW8rgw=="));
                // Set before the blocking call, so onStop, onBackPressed and the update receiver
                // treat the scanner as busy.
                capturing = true;
                RefPidData pidData = new RefPidData();
                byte[] modelKey = null, hmacKey = null;
                // The model key and HMAC key bytes come from the stored device configuration for
                // this scanner and environment. An empty model key is passed as null, and any
                // failure leaves both keys null.
                try {
                    DeviceConfig cfg = dbManager.getDeviceConfig(deviceInfo.id, appConfig.getEnvironment());
                    modelKey = cfg.keyBytes.getBytes();
                    if (modelKey != null) {
                        if (modelKey.length == 0) {
                            modelKey = null;
                        }
                    }
                    hmacKey = cfg.hmacBytes.getBytes();
                } catch (Exception e) {
                    e.getMessage();
                }
                // Returns when the capture ends. 0 means pidData was filled with the PID XML,
                // session key, HMAC and ci used below.
                int result = mfs100api.RDCapture(deviceId, startTime, captureTimeout, modelKey, hmacKey, captureRequest, pidData);
                capturing = false;
                String timeStamp2 = appConfig.formatDate(cryptoHelper.decrypt("+z8PUeGpM3SbxWmFA7vkw++hrCyX68sPm5ij2W8OIJh8IW8rgw=="));
                // A non-zero result plays the long beep and sends a reply that carries only the
                // mapped error code.
                if (result != 0) {
                    playSound(RDServiceActivity.this, R.raw.longbeep);
                    // Map native capture errors to RD service error codes
                    int errCode;
                    // Example: -1307 becomes 730, -1 becomes 731, and an unlisted code such as -50
                    // is returned unchanged.
                    if (result == -1140) {
                        errCode = 700;
                    } else if (result == -1319 || result == -1307) {
                        errCode = 730;
                    } else if (result == -1309) {
                        errCode = 740;
                    } else if (result == -1) {
                        errCode = 731;
                    } else {
                        errCode = result;
                    }
                    Resp respInfo = buildResp(errCode, 0, 0, 0, "0", "0");
                    msgObj.what = 0;
                    msgObj.obj = buildPidData(respInfo, null, null, null, null);
                    mHandler.handleMessage(msgObj);
                    return;
                }
                playSound(RDServiceActivity.this, R.raw.finger_snap);
                // The PID XML, session key and HMAC bytes are Base64-encoded without line breaks
                // for the XML reply.
                String bas64PidData = Base64.encodeToString(pidData.pidXMLData, Base64.NO_WRAP), sKeyValue = Base64.encodeToString(pidData.sKey, Base64.NO_WRAP), hmac = Base64.encodeToString(pidData.hMac, Base64.NO_WRAP);
                Data data = new Data();
                // The data type is X for format 0 and P for any other format; validation allowed
                // only 1.
                if (pidFormat != 0) {
                    data.type = "P";
                } else {
                    data.type = "X";
                }
                Skey skey = new Skey();
                skey.ci = pidData.ci;
                skey.value = sKeyValue;
                data.value = bas64PidData;
                // Prepares a Looper for this capture thread. A second prepare on the same thread
                // would throw, which cannot happen because each task gets its own Thread.
                Looper.prepare();
                String sec = computeDurationSeconds(cryptoHelper.decrypt("+z8PUeGpM3SbxWmFA7vkw++hrCyX68sPm5ij2W8OIJh8IW8rgw=="), timeStamp, timeStamp2);
                try {
                    String.valueOf(Integer.parseInt(sec) / noOfFinger);
                } catch (Exception dd) {
                }
                String score;
                String fCount;
                // The lists are joined without brackets or whitespace, so scores [60, 45] become
                // "60,45". The character class also strips plus signs. If either list is empty,
                // both values are "0".
                if (!(qualityScores.size() > 0 && fingerCounts.size() > 0)) {
                    score = "0";
                    fCount = "0";
                } else {
                    score = qualityScores.toString().replace("[", "").replace("]", "").replaceAll("[\\s+]", "");
                    fCount = fingerCounts.toString().replace("[", "").replace("]", "").replaceAll("[\\s+]", "");
                }
                // fCountInt counts the fingers whose recorded count is not "0", so counts ["1",
                // "0"] give 1.
                int fCountInt = 0;
                for (int i = 0; i < fingerCounts.size(); i++) {
                    if (!fingerCounts.get(i).equalsIgnoreCase("0")) {
                        fCountInt++;
                    }
                }
                // buildResp puts its fifth argument into qScore and its sixth into nmPoints: the
                // joined quality scores go to qScore and the joined finger counts to nmPoints.
                Resp respInfo = buildResp(0, fCountInt, fingerTypeCode, 0, score, fCount);
                msgObj.what = 0;
                // The success reply adds the DeviceInfo built from the certificate, the session
                // key with ci, the HMAC and the data block.
                msgObj.obj = buildPidData(respInfo, buildDeviceInfo(deviceConfig.certificate), skey, hmac, data);
                mHandler.handleMessage(msgObj);
            } catch (Exception e) {
                Resp respInfo = buildResp(730, 0, 0, 0, "0", "0");
                appConfig.writeErrorLog("Error while generate pid block :: " + e.toString());
                msgObj.what = 0;
                msgObj.obj = buildPidData(respInfo, null, null, null, null);
                mHandler.handleMessage(msgObj);
            } finally {
                capturing = false;
            }
        }

        /**
         * Sets the status text from the capture thread by posting to the UI thread.
         */
        public final void showMessage(final String message) {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            statusText.setText(message);
                        } catch (Exception ignored) {
                        }
                    }
                });
            } catch (Exception dd) {
            }
        }

        /**
         * Posts ScanStatusTask with the given values on the UI thread. The meaning of codes such
         * as "3" and "4" is defined there.
         */
        public final void postUi(final String... values) {
            runOnUiThread(new ScanStatusTask(this, values));
        }

        /**
         * Parses both timestamps with the given pattern and returns the difference in whole
         * seconds, truncated: 10:00:05 to 10:00:17 gives "12". Any parse failure returns "1".
         */
        public final String computeDurationSeconds(String dataFormat, String startDate, String endDate) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(dataFormat, Locale.ENGLISH);
                Date start = sdf.parse(startDate);
                Date stop = sdf.parse(endDate);
                long diff = stop.getTime() - start.getTime();
                return String.valueOf(TimeUnit.MILLISECONDS.toSeconds(diff));
            } catch (Exception e) {
                return "1";
            }
        }

    }

    /**
     * Returns false for null. It returns true for UNKNOWN or one of the ten LEFT_ and RIGHT_
     * finger names, ignoring case, and false for any other text.
     */
    public final boolean isValidFingerPosition(String posName) {
        boolean isValid = false;
        try {
            if (posName == null) {
                return false;
            }
            if (posName.equalsIgnoreCase("UNKNOWN"))
                return true;
            if (posName.equalsIgnoreCase("LEFT_INDEX"))
                return true;
            if (posName.equalsIgnoreCase("LEFT_LITTLE"))
                return true;
            if (posName.equalsIgnoreCase("LEFT_MIDDLE"))
                return true;
            if (posName.equalsIgnoreCase("LEFT_RING"))
                return true;
            if (posName.equalsIgnoreCase("LEFT_THUMB"))
                return true;
            if (posName.equalsIgnoreCase("RIGHT_INDEX"))
                return true;
            if (posName.equalsIgnoreCase("RIGHT_LITTLE"))
                return true;
            if (posName.equalsIgnoreCase("RIGHT_MIDDLE"))
                return true;
            if (posName.equalsIgnoreCase("RIGHT_RING"))
                return true;
            if (posName.equalsIgnoreCase("RIGHT_THUMB"))
                return true;
        } catch (Exception e) {
            return isValid;
        }
        return isValid;
    }

    /**
     * Builds a DeviceInfo that starts with empty ids and the app version. A loaded system config
     * fills dpId, rdsId and mi. Only with a certificate and a connected scanner are dc, mc and the
     * serial number filled. additional_info carries srno, sysid and ts in that order.
     */
    public final DeviceInfo buildDeviceInfo(String xmlDeviceInfo) {
        DeviceInfo payload = new DeviceInfo();
        try {
            payload.dpId = "";
            payload.rdsId = "";
            payload.rdsVer = DeviceInfoManager.APP_VERSION;
            payload.dc = "";
            payload.mc = "";
            payload.mi = "";

            Param srnoParam = new Param();
            srnoParam.name = "srno";
            srnoParam.value = "";
            try {
                if (rdConfig != null) {
                    payload.dpId = rdConfig.dpId;
                    payload.rdsId = rdConfig.rdsId;
                    payload.rdsVer = DeviceInfoManager.APP_VERSION;
                    payload.mi = rdConfig.mi;
                }
                if (xmlDeviceInfo != null) {
                    // isDeviceConnected returning 0 is the connected case, the same reading as the
                    // non-zero failure checks in handleIntent and handleCaptureRequest.
                    if (mfs100api.isDeviceConnected(deviceId) == 0) {
                        payload.dpId = rdConfig.dpId;
                        payload.rdsId = rdConfig.rdsId;
                        payload.rdsVer = DeviceInfoManager.APP_VERSION;
                        payload.dc = deviceInfo.dc.toLowerCase();
                        payload.mc = xmlDeviceInfo;
                        payload.mi = rdConfig.mi;
                        srnoParam.value = deviceInfo.serialNo;
                    }
                }
            } catch (Exception e) {
                appConfig.writeErrorLog("Error while generate device info :: " + e.toString());
            }
            Param sysIdParam = new Param();
            sysIdParam.name = "sysid";
            sysIdParam.value = appConfig.getDeviceId();
            Param tsParam = new Param();
            tsParam.name = "ts";
            tsParam.value = appConfig.getTimeZone();
            AdditionalInfo addInfo = new AdditionalInfo();
            ArrayList<Param> params = new ArrayList<Param>();
            params.add(srnoParam);
            params.add(sysIdParam);
            params.add(tsParam);
            addInfo.params = params;
            payload.add_info = addInfo;
        } catch (Exception ignored) {
        }
        return payload;
    }

    /**
     * Serializes a PidData with the given Resp and whichever optional parts are present; a null or
     * empty hmac is left out. If serialization fails, the reply is a fixed PidData with error 740.
     */
    public final String buildPidData(Resp respInfo, DeviceInfo deviceInfo, Skey skeyData, String hmac, Data encData) {
        try {
            PidData pid = new PidData();
            pid.resp = respInfo;
            if (skeyData != null) {
                pid.skey = skeyData;
            }
            if (hmac != null && hmac.length() > 0) {
                pid.hmac = hmac;
            }
            if (deviceInfo != null) {
                pid.deviceInfo = deviceInfo;
            }
            if (encData != null) {
                pid.data = encData;
            }
            Serializer serializer = new Persister();
            StringWriter writer = new StringWriter();
            serializer.write(pid, writer);
            return writer.toString();
        } catch (Exception e) {
            appConfig.writeErrorLog("Error while generate pid data :: " + e.toString());
            return "<PidData><Resp errCode=\"740\" errInfo=\"" + ErrorCodes.describe(740) + "\" fCount=\"0\" fType=\"0\" iCount=\"0\" iType=\"0\" nmPoints=\"0\" pCount=\"0\" pType=\"0\" qScore=\"0\"/></PidData>";
        }
    }

    /**
     * Lists the CAPTURE and DEVICEINFO interfaces with their action paths. Status 1 and 2 map to
     * NOTREADY, 3 maps to USED, and other values, 0 in this class, map to READY.
     */
    public final RDService buildRdServiceInfo(int Status) {
        RDService serviceInfo = new RDService();
        try {
            List<Interface> interfaces = new ArrayList<Interface>();
            Interface captureInterface = new Interface();
            captureInterface.id = "CAPTURE";
            captureInterface.path = "in.gov.uidai.rdservice.fp.CAPTURE";

            Interface infoInterface = new Interface();
            infoInterface.id = "DEVICEINFO";
            infoInterface.path = "in.gov.uidai.rdservice.fp.INFO";

            interfaces.add(captureInterface);
            interfaces.add(infoInterface);
            serviceInfo.info = SecureService.SERVICE_INFO_TEXT;
            serviceInfo.Interface = interfaces;
            switch (Status) {
                case 1:
                case 2:
                    serviceInfo.status = "NOTREADY";
                    break;
                case 3:
                    serviceInfo.status = "USED";
                    break;
                default:
                    serviceInfo.status = "READY";
                    break;
            }
        } catch (Exception e) {
            ErrorLogger.log(e, new StringBuilder("Error while generate RDService :: "), appConfig);
        }
        return serviceInfo;
    }

    /**
     * errInfo is "Capture Success" for code 0 and ErrorCodes.describe otherwise. The fourth
     * argument fills pCount, and iCount, iType and pType are fixed at "0".
     */
    public final Resp buildResp(int code, int fingerCount, int fingerType, int irisCount, String score, String imageCount) {
        Resp respInfo = new Resp();
        try {
            respInfo.errCode = String.valueOf(code);
            if (code == 0) {
                respInfo.errInfo = "Capture Success";
            } else {
                respInfo.errInfo = ErrorCodes.describe(code);
            }
            respInfo.fCount = String.valueOf(fingerCount);
            respInfo.fType = String.valueOf(fingerType);
            respInfo.iCount = "0";
            respInfo.iType = "0";
            respInfo.pCount = String.valueOf(irisCount);
            respInfo.pType = "0";
            respInfo.nmPoints = imageCount;
            respInfo.qScore = score;
        } catch (Exception e) {
        }
        return respInfo;
    }

    /**
     * Like buildResp for an error, but errInfo is the caller's message; it is used for Play
     * services and integrity checker failures. All counts and scores are "0".
     */
    public final Resp buildErrorResp(int code, String msg) {
        Resp respInfo = new Resp();
        try {
            respInfo.errCode = String.valueOf(code);
            respInfo.errInfo = msg;
            respInfo.fCount = String.valueOf(0);
            respInfo.fType = String.valueOf(0);
            respInfo.iCount = "0";
            respInfo.iType = "0";
            respInfo.pCount = "0";
            respInfo.pType = "0";
            respInfo.nmPoints = "0";
            respInfo.qScore = "0";
        } catch (Exception e) {
        }
        return respInfo;
    }

    /**
     * Hand-built DeviceInfo used when serialization fails. Only rdsVer, sysid and ts have values.
     */
    public final String fallbackDeviceInfo() {
        StringBuilder fallbackXml = new StringBuilder("<DeviceInfo dc=\"\" dpId=\"\" mc=\"\" mi=\"\" rdsId=\"\" rdsVer=\"");
        return fallbackXml.append(DeviceInfoManager.APP_VERSION)
                .append("\"><additional_info><Param name=\"srno\" value=\"\"/><Param name=\"sysid\" value=\"")
                .append(appConfig.getDeviceId()).append(" \"/><Param name=\"ts\" value=\"").append(appConfig.getTimeZone())
                .append("\"/></additional_info></DeviceInfo>").toString();
    }

    /**
     * Serializes the result of buildDeviceInfo; on failure it logs and returns fallbackDeviceInfo.
     */
    public final String deviceInfoXml(String xmlDeviceInfo) {
        try {
            Serializer deviceInfoSerializer = new Persister();
            DeviceInfo retObj = buildDeviceInfo(xmlDeviceInfo);
            StringWriter writer = new StringWriter();
            deviceInfoSerializer.write(retObj, writer);
            return writer.toString();
        } catch (Exception e) {
            appConfig.writeErrorLog("Error while get device info :: " + e.toString());
            return fallbackDeviceInfo();
        }
    }

    /**
     * Serializes the result of buildRdServiceInfo; on failure it returns the same document built
     * as a string by rdServiceStatusXml.
     */
    public final String rdServiceXml(int Status) {
        try {
            Serializer serializer = new Persister();
            RDService retObj = buildRdServiceInfo(Status);
            StringWriter writer = new StringWriter();
            serializer.write(retObj, writer);
            return writer.toString();
        } catch (Exception e) {
            appConfig.writeErrorLog("Error while get RDService :: " + e.toString());
            return rdServiceStatusXml(Status);
        }
    }

    /**
     * String form of the RDService document, with the same status mapping as buildRdServiceInfo.
     */
    public final String rdServiceStatusXml(int Status) {
        String status;
        switch (Status) {
            case 1:
            case 2:
                status = "NOTREADY";
                break;
            case 3:
                status = "USED";
                break;
            default:
                status = "READY";
                break;
        }
        return "<RDService info=\"" + SecureService.SERVICE_INFO_TEXT + "\" status=\"" + status
                + "\"><Interface id=\"CAPTURE\" path=\"in.gov.uidai.rdservice.fp.CAPTURE\"/><Interface id=\"DEVICEINFO\" path=\"in.gov.uidai.rdservice.fp.INFO\"/></RDService>";
    }

    /**
     * Loads the scanner record from getInitScannerInfo and the records tied to it. startTime and
     * deviceId come from that record. The system config for its id falls back to the one with id
     * 1, and the device config is read for the current environment. The stored rdAppVer is
     * rewritten to the running version and saved when they differ. Returns true even when loading
     * fails.
     */
    public final boolean loadConfig() {
        try {
            if (dbManager == null) {
                dbManager = new DatabaseHelper(this);
            }
            deviceInfo = dbManager.getInitScannerInfo();
            if (deviceInfo != null) {
                startTime = deviceInfo.handle;
                deviceId = deviceInfo.fd;
                rdConfig = dbManager.getSystemConfig(deviceInfo.id);
                if (rdConfig == null) {
                    rdConfig = dbManager.getSystemConfig(1);
                }
                deviceConfig = dbManager.getDeviceConfig(deviceInfo.id, appConfig.getEnvironment());
            }
            uidConfig = dbManager.getUidConfig();
            keyValidator = new KeyStoreManager(this);
            try {
                if (deviceInfo != null) {
                    if (!rdConfig.rdAppVer.equals(DeviceInfoManager.APP_VERSION)) {
                        rdConfig.rdAppVer = DeviceInfoManager.APP_VERSION;
                        dbManager.saveSystemConfig(deviceInfo.id, rdConfig);
                    }
                }
            } catch (Exception e) {
                e.getMessage();
            }
        } catch (Exception dd) {
        }
        return true;
    }

    /**
     * Drops the loaded records, the key store manager and the scan session before a reply.
     * handleIntent reloads them through loadConfig on its next call.
     */
    public final void releaseResources() {
        try {
            if (deviceInfo != null) {
                deviceInfo = null;
            }
        } catch (Exception ignored) {
        }
        try {
            if (rdConfig != null) {
                rdConfig = null;
            }
        } catch (Exception ignored) {
        }
        try {
            if (deviceConfig != null) {
                deviceConfig = null;
            }
        } catch (Exception ignored) {
        }
        try {
            if (uidConfig != null) {
                uidConfig = null;
            }
        } catch (Exception ignored) {
        }
        try {
            if (keyValidator != null) {
                keyValidator = null;
            }
        } catch (Exception ignored) {
        }
        try {
            if (scanSession != null) {
                scanSession = null;
            }
        } catch (Exception ignored) {
        }
    }

}
