/*
 * Runs a registration or configuration request for the stored scanner device on a background
 * thread, then acts on the outcome on the UI thread. getRegisterDetails loads the scanner record
 * and may answer from stored data when a recent verified init exists; otherwise it builds an XML
 * request of device and system details, posts it, checks the reply and stores the returned system,
 * device, UID and policy data. The background step and onPostExecute share state through fields:
 * resultCode, deviceInfo, sysConfig, serverRdsVersion and deviceKey. onPreExecute must run first
 * because it creates the serializer. onPostExecute uses resultCode to choose between saving
 * scanner info, opening a dialog and scheduling a retry.
 */
package device.register;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.core.DeviceInfoManager;
import app.core.NetworkChecker;
import app.core.ToastHelper;
import app.core.VersionComparator;

import app.database.DatabaseHelper;

import crypto.CryptoHelper;
import crypto.KeyStoreManager;

import com.rentevan.mfs100.RequestType;
import com.rentevan.mfs100.mfs100api;
import com.rentevan.rdservice.DialogActivity;
import com.rentevan.rdservice.sslservice.SecureService;

import app.error.ErrorCodes;

import com.rentevan.rdservice.model.other.DateDiff;
import com.rentevan.rdservice.model.other.DeviceConfig;
import com.rentevan.rdservice.model.other.ScannerInfo;
import com.rentevan.rdservice.model.other.RDPolicy;

import com.rentevan.rdservice.model.sysconfig.req.DvcDetail;
import com.rentevan.rdservice.model.sysconfig.req.ReqDvcData;
import requests.RegisterRequest;
import com.rentevan.rdservice.model.sysconfig.req.SysDetail;

import com.rentevan.rdservice.model.sysconfig.res.DK;
import com.rentevan.rdservice.model.sysconfig.res.ErrInfo;
import responses.RegisterResponse;
import com.rentevan.rdservice.model.sysconfig.res.SysConfig;
import com.rentevan.rdservice.model.sysconfig.res.UC;

import helpers.ErrorLogger;

import update.UpdateChecker;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class RegisterDeviceTask extends android.os.AsyncTask<Void, Void, String> {

    /**
     * The task keeps this Context for its whole run; the annotation only silences the lint warning
     * about holding one in an AsyncTask field.
     */
    @SuppressLint("StaticFieldLeak")
    public Context context;
    public DatabaseHelper deviceManager;
    public DeviceInfoManager preferences;
    /**
     * Stays null until onPreExecute creates it, so getRegisterDetails relies on the normal
     * AsyncTask call order.
     */
    public Serializer serializer = null;
    public String requestMode;
    /**
     * Loaded in getRegisterDetails and later saved by onPostExecute for result codes 0, 512 and
     * 401; it can still be null when the stored record is missing.
     */
    public ScannerInfo deviceInfo;
    public CryptoHelper stringDecoder;
    /**
     * Empty until a reply passes every check up to storing the policy; onPostExecute compares
     * versions only when it is non-empty.
     */
    public String serverRdsVersion = "";
    /**
     * Written by getRegisterDetails and read afterwards by onPostExecute's switch and by
     * showToast, which stays silent while it is -214.
     */
    public int resultCode = 0;
    /**
     * Holds either the stored config read by the offline shortcut or the config from the server
     * reply; checkUpdateAvailable does nothing while it is null.
     */
    public SysConfig sysConfig = null;
    public KeyStoreManager certManager;
    public boolean showMessages;
    /**
     * Hash of the scanner serial number and model that names the key in KeyStoreManager; it stays
     * empty until getRegisterDetails or checkLastInitTimeAndVerify computes it.
     */
    public String deviceKey = "";

    /**
     * Creates the helpers the task needs; the serializer is deliberately left to onPreExecute.
     */
    public RegisterDeviceTask(Context context, String requestMode, boolean showMessages) {
        this.context = context;
        this.preferences = new DeviceInfoManager(context);
        this.requestMode = requestMode;
        this.deviceManager = new DatabaseHelper(context);

        this.stringDecoder = new CryptoHelper();

        this.certManager = new KeyStoreManager(context);
        this.showMessages = showMessages;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        serializer = new Persister();
        // requestMode is compared with a fixed encoded value; the same value later selects the
        // registration request type and skips the key import, so both places must change together.
        if (requestMode.equalsIgnoreCase("5jRF1lHCUNG75jDUbwr6QdnVOQ==")) {
            this.showToast("Requesting for register device.\nPlease do not disconnect device.", showMessages);
        } else {
            this.showToast("Please wait for a moment...", showMessages);
        }
    }

    @Override
    public String doInBackground(Void... arg) {
        // The returned text becomes the message for onPostExecute; resultCode is set as a side
        // effect along the way.
        return getRegisterDetails();
    }

    @Override
    public void onPostExecute(String message) {
        super.onPostExecute(message);
        // An empty message returns before the try block, so none of the follow-up runs and the
        // update broadcast in finally is not sent either.
        if (message.length() == 0)
            return;
        try{
            // Clears the service-started flag that getRegisterDetails set at its start.
            preferences.setServiceStarted(false);
            preferences.writeErrorLog("Register details response :: " + message);
            showToast(message, showMessages);
            try {
                // A compare result of -1 between the app version and the server version starts the
                // update check; any failure there is ignored so the result handling below still
                // runs.
                if (serverRdsVersion != null && serverRdsVersion.length() > 0) {
                    VersionComparator comp = new VersionComparator();
                    int isUpgrade = comp.compare(DeviceInfoManager.APP_VERSION, serverRdsVersion);
                    if (isUpgrade == -1) {
                        new UpdateChecker().checkForUpdate(context);
                    }
                }
            } catch (Exception ignored) {
            }
            // Separate from the check above: this one reads rdAppVer from sysConfig and may open
            // the update screen.
            checkUpdateAvailable();
            Intent showDialog = null;
            // Result 0 resets the retry counter and saves the scanner record; -214 and 514 only
            // open a dialog; 512 saves the record, whose level and dc were updated in the
            // background step, before opening a dialog.
            switch (resultCode) {
                case 0:
                    DeviceInfoManager.retryCount=1;
                    deviceManager.saveScannerInfo(deviceInfo);
                    break;
                case -214:
                case 514:
                    showDialog = new Intent(context, DialogActivity.class);
                    showDialog.setAction("0R84a5OgPw26yUZbg+5o9Xf/pjv+gc1AXw==");
                    showDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    break;
                case 512:
                    deviceManager.saveScannerInfo(deviceInfo);
                    showDialog = new Intent(context, DialogActivity.class);
                    showDialog.setAction("0R8ld4+rMB+25hq8LngcumuikUAyYsHH2A4=");
                    showDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    break;
                case 401:
                    // Starting from 1, the value set after a success, the counter allows two
                    // retries (1 to 2, then 2 to 3); once it reaches 3 a 401 does nothing more.
                    // Each retry deletes the stored device config and the key so that the next run
                    // has to obtain a new certificate.
                    if (DeviceInfoManager.retryCount != 3) {
                        DeviceInfoManager.retryCount++;
                        deviceManager.saveScannerInfo(deviceInfo);
                        if (deviceInfo != null) {
                            deviceManager.deleteDeviceConfig(deviceInfo.id);
                            certManager.deleteKey(deviceKey);
                        }
                        // The Handler is created on the thread running onPostExecute, and
                        // RetryRegistration is posted to run 5000 ms later.
                        android.os.Handler handler = new android.os.Handler();
                        handler.postDelayed(new RetryRegistration(this), 5000);
                    }
                    break;
            }
            if (showDialog != null) {
                context.startActivity(showDialog);
            }
        }
        catch (Exception e){}
        finally{
            // The update broadcast is sent even when the follow-up above throws, because the
            // exception is swallowed and finally still runs.
            preferences.sendUpdateBroadcast();
        }
    }

    /**
     * Needs both the server app version and the force-update flag; when the compare result is -1
     * it opens the update screen with both values as extras, and any exception is only logged.
     */
    public final void checkUpdateAvailable() {

        try {
            if (sysConfig == null) {
                return;
            }

            VersionComparator comp = new VersionComparator();
            if (sysConfig.rdAppVer == null || sysConfig.rdAppForceUpd == null) {
                return;
            }

            int isUpgrade = comp.compare(DeviceInfoManager.APP_VERSION, sysConfig.rdAppVer);
            if (isUpgrade == -1) {
                Intent intent = new Intent(context, com.rentevan.rdservice.RDSUpdateActivity.class);
                intent.putExtra("rdsIsForceUpdate", sysConfig.rdAppForceUpd);
                intent.putExtra("rdsServerVersion", sysConfig.rdAppVer);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex, new StringBuilder("RegisterDetailsReq.checkUpdateAvailable.Error :: "), preferences);
        }
    }

    /**
     * Every return gives the message for onPostExecute and sets resultCode on the way, mostly with
     * a distinct code per failure, so callers should read the code as well as the text.
     */
    public String getRegisterDetails() {

        try {

            //Set service started to true
            preferences.setServiceStarted(true);

            //Verify if device is ready to use
            deviceInfo = deviceManager.getInitScannerInfo();
            if (deviceInfo == null) {
                resultCode = 518;
                return "Device not connected";
            }

            // A record whose handle and fd are both zero is treated as a scanner that is not
            // connected, the same as a missing record.
            if (deviceInfo.handle == 0 && deviceInfo.fd == 0) {
                resultCode = 518;
                return "Device not connected";
            }

            // Looked up for the current environment; it supplies the stored certificate and the
            // elog config that are used further down.
            DeviceConfig deviceConfig = deviceManager.getDeviceConfig(deviceInfo.id, this.preferences.getEnvironment());
            // Shortcut used only in production for levels other than L-1: if the last init is
            // verified and the stored config's rdsVer equals the fixed string, success is returned
            // without any network call. sysConfig stays set even when the version does not match,
            // so an offline exit below still leaves the stored config for checkUpdateAvailable.
            if (this.preferences.isProductionEnvironment() && !deviceInfo.level.equals("L-1")) {
                boolean isVerified = this.checkLastInitTimeAndVerify(deviceConfig);
                if(isVerified){
                    sysConfig = deviceManager.getSystemConfig(deviceInfo.id);
                    if (sysConfig.rdsVer.equals("1.0.8")) {
                        resultCode = 0;
                        return "Device is ready to use.";
                    }
                }
            }

            //If internet available then register device or get config details
            if (!NetworkChecker.isOnline(context)) {
                // Scanners are marked uninitialized here only when messages are shown, the same
                // rule used for the online path below.
                resultCode = 500;
                if (showMessages) {
                    //Mark all unInitialized
                    deviceManager.markScannersUninitialized();
                }
                return "Error: Internet not available";
            }

            DvcDetail deviceDetail = new DvcDetail();
            deviceDetail.level = "L0";
            if (showMessages) {
                //Mark all unInitialized
                deviceManager.markScannersUninitialized();
            }
            deviceDetail.sr = deviceInfo.serialNo;
            deviceDetail.make = deviceInfo.make;
            deviceDetail.model = deviceInfo.model;
            deviceDetail.pcbno = deviceInfo.pcbNo;
            deviceDetail.fwver = deviceInfo.firmwareVersion;
            // L-1 is sent as L0 and any other level is sent unchanged, replacing the default
            // assigned above.
            deviceDetail.level = deviceInfo.level.equals("L-1") ? "L0" : deviceInfo.level;
            deviceDetail.apd = "";
            RDPolicy policy = deviceManager.getPolicy();
            try {
                // Make and model are compared in lower case, so any capitalisation of the expected
                // strings passes; a mismatch or null gives code 1503.
                if (deviceDetail.make == null || !deviceDetail.make.toLowerCase().equals("mantra"))
                {
                    resultCode = 1503;
                    return "Invalid Data";
                }
                if (deviceDetail.model == null || !deviceDetail.model.toLowerCase().equals("mfs100"))
                {
                    resultCode = 1503;
                    return "Invalid Data";
                }
            }
            catch (Exception ignored) {}

            // The stored certificate is reused only when the key exists, a certificate is stored
            // and it verifies against that key; otherwise an encoded certificate is read, or the
            // key is created and the read is tried once more.
            boolean isCertificateDownloadRequire = true;
            deviceKey = this.preferences.computeHash(deviceInfo.serialNo, deviceInfo.model);
            if (certManager.hasKey(deviceKey) && deviceConfig.certificate != null
                    && certManager.verifyCertificate(deviceConfig.certificate, deviceKey))
                isCertificateDownloadRequire = false;

            //Set certificate to deviceDetail
            if (isCertificateDownloadRequire) {
                String deviceCert = certManager.getEncodedCertificate(deviceKey, deviceManager, deviceInfo.id);
                if (deviceCert == null) {

                    // This fallback is passed to createKey when policy.keyValidity is missing or
                    // not a number.
                    int minRegenerate = 43200;
                    try {
                        // A keyValidity of "1440" gives 1440, while a missing policy or text such
                        // as "abc" throws and keeps the fallback.
                        minRegenerate = Integer.parseInt(policy.keyValidity);
                    } catch (Exception ex) {
                    }

                    if (certManager.createKey(deviceKey, minRegenerate)) {
                        deviceCert = certManager.getEncodedCertificate(deviceKey, deviceManager, deviceInfo.id);
                    }
                }
                deviceDetail.dvcCert = deviceCert;
            } else {
                deviceDetail.dvcCert = deviceConfig.certificate;
            }
            try {
                // A null or empty certificate, whether reused or newly produced, ends the request
                // with code 1503.
                if (deviceDetail.dvcCert == null || deviceDetail.dvcCert.equals("")) {
                    resultCode = 1503;
                    return "Invalid Data";
                }
            } catch (Exception ignored) {
            }

            // Only in the other encoded mode is the stored elog config attached; an empty value is
            // turned into null.
            if (requestMode.equalsIgnoreCase("8SVFDvuCV/bFO/DdN3PNrctvLg==")) {
                String elogConfig = deviceConfig.elogConfig;
                if (elogConfig == null || elogConfig.isEmpty()) elogConfig = null;
                deviceDetail.aiMh = elogConfig;
            }

            SysDetail systemDetail = new SysDetail();
            systemDetail.id = this.preferences.getDeviceId();
            // An empty device id stops the request with code 517 before anything is sent.
            if (systemDetail.id.length() == 0) {
                resultCode = 517;
                return "Device IMEI not found.";
            }
            systemDetail.CApp = "0";
            // The timestamp is built from a decrypted format, sent with the request, and must be
            // echoed unchanged in the reply.
            systemDetail.ts = this.preferences.formatDate(this.stringDecoder.decrypt("+z8PUeGpM3SbxWmFA7vkw++hrCyX68sPm5ij2W8OIJh8IW8rgw=="));
            systemDetail.os = this.preferences.getAndroidVersionName();
            systemDetail.osv = android.os.Build.VERSION.RELEASE;
            systemDetail.osb = this.preferences.getOsBuild();
            systemDetail.osd = "";
            systemDetail.osu = "";
            String macAddress = this.preferences.getMacAddress(this.stringDecoder.decrypt("9SoXRvzM6LTN3JcOB13lJX8A0Mwo"));
            if (macAddress == null) macAddress = "";
            // Colon separators are removed, so "12:34" is sent as "1234"; a value without colons
            // is sent as it is.
            systemDetail.mac = macAddress.contains(":") ? macAddress.replaceAll(":", "") : macAddress;
            systemDetail.cid = this.preferences.getAndroidId();
            systemDetail.lip = this.preferences.getIpAddress(true);
            systemDetail.pip = this.preferences.getPublicIp();
            systemDetail.other = this.preferences.getSystemInfo();
            systemDetail.osId = this.stringDecoder.decrypt("wwgyeoOtOmY4aakWIUDRTkEWqjdF9PE=");
            systemDetail.rdsVer = DeviceInfoManager.APP_VERSION;
            systemDetail.rdsID = this.stringDecoder.decrypt("zwc4fJ6lUBix5WDhFMJ0YwPwBaJ1iKPCZKcn3gN2");
            systemDetail.fcmToken=this.preferences.getFcmToken();
            systemDetail.fcmUpd=this.preferences.getFcmUpdate();
            systemDetail.lat = this.preferences.getLatitude();
            systemDetail.lng = this.preferences.getLongitude();

            //Create object and add dvcDetail, sysDetail to deviceRequestData

            ReqDvcData deviceRequestData = new ReqDvcData();
            deviceRequestData.dvcDetail = deviceDetail;
            deviceRequestData.sysDetail = systemDetail;

            RegisterRequest request = new RegisterRequest();
            // The reply's aver must equal this same "stg" value or the result is 501.
            request.aver = "stg";
            request.reqDvcData = deviceRequestData;

            StringWriter writer = new StringWriter();
            this.serializer.write(request, writer);
            String data = writer.toString();

            // Only the registration mode uses the register request type; every other mode asks for
            // system config.
            RequestType requestType = RequestType.REQ_TYPE_DEV_REGISTER;
            if (!requestMode.equalsIgnoreCase("5jRF1lHCUNG75jDUbwr6QdnVOQ==")) {
                requestType = RequestType.REQ_TYPE_SYS_CONFIG;
            }

            // The authorization is the decrypted environment key followed by the decrypted request
            // mode.
            String authorization = this.stringDecoder.decrypt(this.preferences.getEnvironmentKey()) + this.stringDecoder.decrypt(requestMode);

            String[] responseXML = new String[1];
            // sendPostRequest returns a status code and writes the response text into the single
            // array slot; 90000 is passed as its timeout.
            int responseCode = this.preferences.sendPostRequest(requestType.getValue(), true, systemDetail.id, systemDetail.ts, authorization, data, 90000, responseXML);

            if (responseCode != 0) {
                // On a non-zero code that code becomes resultCode and whatever text was written
                // into the slot becomes the message.
                resultCode = responseCode;
                return responseXML[0];
            }

            String responseData = responseXML[0];

            if (responseData.length() <= 0) {
                resultCode = 510;
                return ErrorCodes.describe(999);
            }

            RegisterResponse response = this.serializer.read(RegisterResponse.class, responseData);

            if (response == null) {
                return ErrorCodes.describe(999);
            }

            // A missing resDvcData gives 510. When errInfo carries both a message and a link the
            // service screen is opened first; any err other than "0" is parsed as an int for
            // resultCode, so non-numeric text throws and ends in the outer catch with 511.
            if (response.resDvcData == null) {
                resultCode = 510;
                return ErrorCodes.describe(999);
            } else if (response.resDvcData.errInfo != null) {
                try {
                    if (response.resDvcData.errInfo.msg != null &&
                            !response.resDvcData.errInfo.msg.equals("") &&
                            response.resDvcData.errInfo.link != null &&
                            !response.resDvcData.errInfo.link.equals("")) {
                        showServicoError(response.resDvcData.errInfo.msg, response.resDvcData.errInfo.link);
                    }
                } catch (Exception ex) {
                    ex.getMessage();
                }

                if (!response.resDvcData.errInfo.err.equals("0")) {
                    resultCode = Integer.parseInt(response.resDvcData.errInfo.err);
                    return response.resDvcData.errInfo.err + " :: " + response.resDvcData.errInfo.info;
                }
            }
            if (!response.aver.equals("stg")) {
                resultCode = 501;
                return "Invalid Version";
            }
            // The reply must echo the exact timestamp that was sent, or the result is 502.
            if (!response.ts.equals(systemDetail.ts)) {
                resultCode = 502;
                return "Invalid timestamp";
            }

            SysConfig systemConfig = sysConfig = response.resDvcData.sysConfig;
            // Server and device clocks may differ by at most 10 minutes either way: a server time
            // of 12:00:00 against a device time of 11:45:00 gives 15 and returns 514. Integer
            // division truncates, so a gap of 10 minutes 59 seconds counts as 10 and passes. A
            // parse failure skips the check.
            final Long timeout = 10L;
            UC uidConfig = response.resDvcData.uc;
            DK deviceConfigUpdate = response.resDvcData.dk;

            try {

                if (systemConfig.ServerTime != null) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    Date cDt = sdf.parse(systemConfig.ServerTime);
                    Date cmpDt = Calendar.getInstance().getTime();
                    long diff = cDt.getTime() - cmpDt.getTime();
                    Long minutes = diff / 1000 / 60;
                    minutes = (minutes < 0) ? Math.abs(minutes) : minutes;
                    if (minutes > timeout) {
                        resultCode = 514;
                        return "Please sync date time";
                    }
                }
            } catch (Exception ignored) {
            }

            // The configs are stored before the status checks, so an inactive or blocked reply
            // still saves them.
            if (deviceInfo != null) {
                deviceManager.saveSystemConfig(deviceInfo.id, systemConfig);
                deviceManager.saveDeviceConfig(deviceInfo.id, deviceConfigUpdate, this.preferences.getEnvironment());
            }
            try {
                if (requestMode.equalsIgnoreCase("8SVFDvuCV/bFO/DdN3PNrctvLg==") &&
                        deviceConfigUpdate.eLConf != null) {

                    // eLConf is read as four comma-separated parts in the order lc, lInt, ftl,
                    // lVal: "lc=5,lInt=30,ftl=x,lVal=7" stores count 5, interval 30, finger types
                    // "x" and validity 7. Any missing part or bad number skips the remaining steps
                    // silently.
                    String[] configArray = deviceConfigUpdate.eLConf.split(",");

                    String value = configArray[0].replace("lc=", "");
                    int elogLogCount = Integer.parseInt(value);
                    this.preferences.setElogLogCount(elogLogCount);

                    value = configArray[1].replace("lInt=", "");
                    int elogLogInterval = Integer.parseInt(value);
                    int previousLogInterval = this.preferences.getElogLogInterval();
                    this.preferences.setElogLogInterval(elogLogInterval);

                    value = configArray[2].replace("ftl=", "");
                    this.preferences.setElogFingerTypes(value);

                    value = configArray[3].replace("lVal=", "");
                    int elogLogValidity = Integer.parseInt(value);
                    this.preferences.setElogLogValidity(elogLogValidity);

                    // SecureService is restarted only when the interval changed, as a foreground
                    // service on API 26 and later.
                    if (previousLogInterval != elogLogInterval) {
                        try {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                context.startForegroundService(new Intent(this.context, SecureService.class));
                            } else {
                                context.startService(new Intent(this.context, SecureService.class));
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    //Delete log 
                    deviceManager.deleteOldLogs(elogLogValidity);
                }
            } catch (Exception e) {
                e.getMessage();
            }
            //you have got all new uidAI values now so forcefully update this...
            deviceManager.saveUidConfig(uidConfig);

            //Store the received key pair
            if (!requestMode.equals("5jRF1lHCUNG75jDUbwr6QdnVOQ==")) {
                if (deviceConfigUpdate.pri != null && deviceConfigUpdate.pub != null) {
                    certManager.importKey(deviceKey, deviceConfigUpdate.pri, deviceConfigUpdate.pub, deviceConfigUpdate.password);
                }
            }
            deviceManager.savePolicy(systemConfig);

            serverRdsVersion = systemConfig.cRdsVer;

            // After everything is stored, a scanner that is missing or reports a non-zero
            // connection status ends with 513 and the policy-set message.
            if (deviceInfo == null) {
                resultCode = 513;
                return "Device policy set successfully.";
            } else if (mfs100api.isDeviceConnected(deviceInfo.fd) != 0) {
                resultCode = 513;
                return "Device policy set successfully.";
            }
            // System status "0" gives 503 and "2" gives 504; any other value continues to the
            // device checks.
            if (response.resDvcData.sysStatus.sStatus.equals("0")) {
                resultCode = 503;
                return "Your system is inactive";
            } else if (response.resDvcData.sysStatus.sStatus.equals("2")) {
                resultCode = 504;
                return "Your system is blocked";
            }

            // Device status "0" or "2" and aStatus "0", "3" or "2" each end the request; aStatus
            // "0" and "3" share code 507 and differ only in text.
            if (deviceConfigUpdate.status == null || deviceConfigUpdate.aStatus == null) {
                resultCode = 516;
                return "Your device is not registered on server";
            } else if (deviceConfigUpdate.status.equals("0")) {
                resultCode = 505;
                return "Your device is inactive";
            } else if (deviceConfigUpdate.status.equals("2")) {
                resultCode = 506;
                return "Your device is blocked";
            } else if (deviceConfigUpdate.aStatus.equals("0")) {
                resultCode = 507;
                return "Your device is not registered on aadhar server";
            } else if (deviceConfigUpdate.aStatus.equals("3")) {
                resultCode = 507;
                return "Your device is deregister on aadhar server";
            } else if (deviceConfigUpdate.aStatus.equals("2")) {
                resultCode = 508;
                return "Your device is blocked on aadhar server.";
            }

            // Outside production a changed key validity is stored and returns 401, which makes
            // onPostExecute delete the key and config and schedule a retry.
            if (!this.preferences.isProductionEnvironment()) {

                if (systemConfig.KeyValidity != null && !systemConfig.KeyValidity.isEmpty()) {

                    if (!this.preferences.getKeyValidity().equals(systemConfig.KeyValidity)) {
                        this.preferences.setKeyValidity(systemConfig.KeyValidity);
                        resultCode = 401;
                        return "key Validity Changed.";
                    }
                }
            }

            ErrInfo errInfo = response.resDvcData.errInfo;
            // L-1 is promoted to L0 and takes the server's dc with result 512; showMessages is
            // turned off so onPostExecute skips its toast while the dialog explains the replug. A
            // matching dc gives 0, and a dc mismatch is handled like L-1.
            if (deviceInfo.level.equalsIgnoreCase("L-1")) {

                deviceInfo.level = "L0";
                deviceInfo.dc = deviceConfigUpdate.dc;

                resultCode = 512;
                this.showMessages = false;
                return "Setup Successfully. Please Sensor unplug and plug again or restart your device.";

            } else if (deviceInfo.dc.equalsIgnoreCase(deviceConfigUpdate.dc)) {
                resultCode = 0;

                if (errInfo != null) {
                    // The server's info text replaces the ready message unless it is null, blank
                    // or "success" in any case.
                    if (errInfo.info == null) return "Device is ready to use.";
                    else if (errInfo.info.trim().equalsIgnoreCase("") ||
                            errInfo.info.trim().equalsIgnoreCase("success"))
                        return "Device is ready to use.";
                    else return errInfo.info;
                } else {
                    return "Device is ready to use.";
                }
            } else {
                deviceInfo.level = "L0";
                deviceInfo.dc = deviceConfigUpdate.dc;

                resultCode = 512;
                this.showMessages = false;
                return "Setup Successfully. Please Sensor unplug and plug again or restart your device.";
            }
        } catch (Exception ex) {

            // Exceptions whose message mentions chain validation failing are reported as a clock
            // problem with code 511 instead of being logged.
            if (ex.getMessage() != null && ex.getMessage().toLowerCase().contains("chain validation failed")) {
                showToast("Please sync date time", showMessages);
                resultCode = 511;
                return "Please sync date time";
            }
            ErrorLogger.log(ex, new StringBuilder("Error while get register details :: "), this.preferences);
            resultCode = 511;
            String errorMessage = ExceptionFormatter.format(ex, new StringBuilder("Error: "));
            // Every other exception is logged with code 511, and a formatted text containing
            // SSLException is shown as the server being unreachable.
            if (errorMessage.contains("SSLException")) {
                return "Management server not reachable";
            } else {
                return errorMessage;
            }
        }
    }

    /**
     * A toast is shown only when messages are enabled and resultCode is not -214; any failure is
     * swallowed.
     */
    public final void showToast(final String message, boolean showMessages) {

        try {
            if (showMessages && resultCode != -214) {
                ToastHelper.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens the service screen with an encoded action, passing the message and the link as a
     * two-element array under the SERVICO extra.
     */
    public final void showServicoError(String errMessage, String url) {
        Intent showServicoError = new Intent(context, com.rentevan.rdservice.ServicoActivity.class);
        showServicoError.setAction("0AMyYZ6hPQ2g8guDcrrvtvUiPcQ0D8GdW10iCjvaOxU=");
        showServicoError.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        showServicoError.putExtra("SERVICO", new String[]{errMessage, url});
        context.startActivity(showServicoError);
    }

    /**
     * Returns true only when the last init is under one day old, the key exists and verifies the
     * stored certificate, and the UID config holds all three public keys. Before a fixed cut-off
     * time and within working hours, the certificate check alone decides. Any exception is logged
     * and gives false.
     */
    public final boolean checkLastInitTimeAndVerify(DeviceConfig deviceConfig) {
        try {
            if (deviceConfig.lastInitTime == null || deviceConfig.lastInitTime.isEmpty()) return false;
            if (deviceConfig.certificate == null) return false;
            if (preferences == null) preferences = new DeviceInfoManager(context);

            boolean isBeforeDate = true;

            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                Date dateToBeCompared = sdf.parse("2017-10-30 00:01:00");
                isBeforeDate = Calendar.getInstance().getTime().before(dateToBeCompared);
            } catch (Exception ignored) {
            }

            if (isBeforeDate) {
                if (preferences.isWithinWorkingHours()) {
                    return certManager.verifyCertificate(deviceConfig.certificate, deviceKey);
                }
            }

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Date lastInitDT = sdf.parse(deviceConfig.lastInitTime);
            Date current = Calendar.getInstance().getTime();
            // A null difference counts as 0 days, so the checks go on; a difference of 1 or more
            // days returns false.
            DateDiff diffTime = this.preferences.getDateTimeDiff(lastInitDT, current);
            if (diffTime == null) {
                diffTime = new DateDiff();
                diffTime.days = 0;
            }

            if (diffTime.days >= 1) return false;
            // deviceKey is computed here because this method runs before getRegisterDetails
            // computes it.
            deviceKey = this.preferences.computeHash(deviceInfo.serialNo, deviceInfo.model);
            if (!certManager.hasKey(deviceKey) || !certManager.verifyCertificate(deviceConfig.certificate, deviceKey)) {
                return false;
            }
            UC uidConfig = deviceManager.getUidConfig();
            return (uidConfig.sPub != null && uidConfig.sPub.length() > 0)
                    && (uidConfig.pPub != null && uidConfig.pPub.length() > 0)
                    && (uidConfig.ppPub != null && uidConfig.ppPub.length() > 0);

        } catch (Exception ex) {
            ErrorLogger.log(ex, new StringBuilder("Error while checkLastInitTimeAndVerify :: "), preferences);
        }
        return false;
    }
}
