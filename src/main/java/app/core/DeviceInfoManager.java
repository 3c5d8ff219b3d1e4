/*
 * Gathers device, network and clock facts, keeps app settings in two private SharedPreferences
 * files, and wraps network calls made through mfs100api. The constructor opens the
 * ManagementClient and MMCStoreValue files once. Most getters and setters read or write those
 * files directly, so every instance built on the same context sees the same values. The request
 * methods build a proxy address and credentials from the stored proxy settings and pass
 * encryptPayload() (the current time plus the device id, encrypted) with every call. They hand
 * results back through one-element arrays. Other helpers write and prune dated error logs, send
 * broadcasts to a fixed package, and turn error codes into text.
 */
package app.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import com.google.firebase.messaging.FirebaseMessaging;
import com.rentevan.mfs100.EncryptionUtils;
import com.rentevan.mfs100.RequestType;
import com.rentevan.mfs100.mfs100api;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import crypto.CryptoHelper;
import device.register.RegisterDeviceTask;
import hashing.HashFallback;

import helpers.ErrorLogger;
import helpers.PrefUtils;
import iid.TokenProvider;
import com.google.gson.Gson;
import messaging.FirebaseTask;
import com.rentevan.rdservice.model.other.DateDiff;
import com.google.gson.reflect.TypeToken;
import tasks.OnSuccessListener;
import tasks.Task;
import tasks.TaskCompletionSource;
import tasks.TaskUtils;
import text.StringUtils;
import threads.NamedThreadFactory;

/**
 * Per-instance state is only the context, two preference handles and a CryptoHelper; the static
 * fields below are shared by every instance in the process.
 */
public class DeviceInfoManager {
    public static final String APP_VERSION = "1.0.8";
    public static int retryCount = 1, errorCount = 0;

    /**
     * ManagementClient file: environment, proxy, FCM, elog, sound and service flags;
     * clearPreferences wipes only this one.
     */
    public SharedPreferences managementPrefs;
    /**
     * MMCStoreValue file: the stored IMEI strings and the deactivated and blocked JSON lists.
     */
    public SharedPreferences storeValuePrefs;
    public Context context;
    public CryptoHelper crypto;

    public static boolean serviceRunning = false;
    /**
     * Used only on API 33 and later, where POST_NOTIFICATIONS became a runtime permission;
     * requiredPermissions picks between the two arrays once, at class load.
     */
    public static String[] permissionsWithNotification = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.POST_NOTIFICATIONS,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    public static String[] permissionsBasic = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * The runtime permissions the screens ask for: POST_NOTIFICATIONS only where it exists.
     */
    public static String[] requiredPermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? permissionsWithNotification : permissionsBasic;

    /**
     * The crypto passed in is used for the decrypt calls in the request methods and getTimeZone;
     * encryptPayload makes its own CryptoHelper regardless.
     */
    public DeviceInfoManager(Context context, CryptoHelper crypto) {
        this.context = context;
        managementPrefs = context.getSharedPreferences("ManagementClient", Context.MODE_PRIVATE);
        storeValuePrefs = context.getSharedPreferences("MMCStoreValue", Context.MODE_PRIVATE);
        this.crypto = crypto;
    }

    /**
     * Same as the two-argument constructor, but creates a CryptoHelper of its own.
     */
    public DeviceInfoManager(Context context) {
        this.context = context;
        managementPrefs = context.getSharedPreferences("ManagementClient", Context.MODE_PRIVATE);
        storeValuePrefs = context.getSharedPreferences("MMCStoreValue", Context.MODE_PRIVATE);
        this.crypto = new CryptoHelper();
    }

    /**
     * Prefers the telephony device id and falls back to ANDROID_ID when the service or the id is
     * null, or when the call throws. On recent Android releases getDeviceId throws
     * SecurityException for ordinary apps, so that path ends up on ANDROID_ID. Returns "" only if
     * both lookups fail.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public String getDeviceId() {
        String deviceid = "";
        try {
            TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));

            // The id is read twice; the null check keeps this branch from ever storing null in
            // deviceid.
            if ((telephonyManager != null && telephonyManager.getDeviceId() != null)) {
                deviceid = telephonyManager.getDeviceId();
            } else {
                deviceid = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
        } catch (Exception ex) {
            // Nested try, so a failure of the fallback leaves deviceid as "" instead of escaping
            // the method.
            try{
                deviceid = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } catch (Exception ex1) {

            } }
        return deviceid;
    }

    /**
     * Payload is the current local time, formatted with a decrypted pattern, followed by
     * getDeviceId(). It is encrypted with EncryptionUtils, using the decrypted seed bytes whole
     * and a slice of them as the two key inputs. Any exception returns null, and the request
     * methods pass that null straight to ServiceCall.
     */
    public byte[] encryptPayload() {
        try {
            // A fresh CryptoHelper rather than the crypto field, so the result does not depend on
            // which constructor built this instance.
            CryptoHelper crypto = new CryptoHelper();
            String saltPart = crypto.decrypt("+z8PUeGpM3SbxWmFA7vkw++hrCyX68sPm5ij2W8OIJh8IW8rgw==");
            // Same decrypted pattern getTimeZone uses, so both format the clock alike.
            String now = formatDate(saltPart);
            String deviceId = getDeviceId();
            String payloadText = now + deviceId;

            EncryptionUtils encryptionUtils = new EncryptionUtils();

            String seed = crypto.decrypt("sHBGGvvQS2/LknfgHcGbzbP5rmbSXEo+FqUkhP1YeDSYHow3OZqKfZYH1XR7V6jB");
            // String.getBytes uses the platform default charset, UTF-8 on Android.
            byte[] data = seed.getBytes();

            byte[] payload = payloadText.getBytes();

            // The second key part is the seed bytes from index 16 to the end
            int start = 16;
            // Worked case: a 48-byte seed gives end 47 and outLen 31, so kArr has 32 bytes holding
            // seed[16..47]. A seed of exactly 16 bytes gives an empty slice. A shorter seed makes
            // the array size negative, and the catch turns that into null.
            int end = data.length - 1;
            int out = 16;
            int outLen = (end - out) - 1 + 1;
            byte[] kArr;
            if (outLen > data.length) {
                kArr = data;
            } else {
                kArr = new byte[outLen + 1];
                while (out <= end) {
                    kArr[out - start] = data[out];
                    out++;
                }
            }

            // The full seed is the first key input and the slice from byte 16 the second; swapping
            // them changes the ciphertext.
            return encryptionUtils.encrypt(payload, data, kArr);
        } catch (Exception ex) {
            String str = ex.getMessage();
            return null;
        }
    }

    /**
     * Sends body with an XML content type to url through mfs100api.ServiceCall, passing p12 and
     * pfxPassword through together with the stored proxy settings. Returns 0 on success,
     * ServiceCall's own code when it fails, the HTTP status when it is not 200, and 511 on any
     * exception. responseData needs at least one slot and gets text on every path. If reading the
     * body fails, the method still returns 0, with an error message in responseData[0].
     */
    public int sendPostRequest(int serviceCallType, boolean q, String p12, String pfxPassword, String url, String body, long timeout, String[] responseData) {
        int rCode, errCode = 0;
        String temp = "";

        int[] presponseLen = new int[1], pnwResp = new int[1];
        // A null body goes to ServiceCall as null post data.
        byte[] bytespostData = (body == null) ? null : body.getBytes();

        try {
            boolean isProxy = isProxyEnabled();
            String proxyIp = "", proxyPort = "", proxyAddress = null;
            proxyIp = getProxyIp();
            proxyPort = getProxyPort();
            if (!proxyIp.isEmpty() && !proxyPort.isEmpty())
                proxyAddress = proxyIp + ":" + proxyPort;
            else
                isProxy = false;

            String credentials = null;
            String proxyUserName = "", proxyPassword = "";
            proxyUserName = getProxyUserName();
            proxyPassword = getProxyPassword();

            // Credentials have the form user:password and stay null unless both parts are
            // non-empty.
            if (!proxyUserName.isEmpty() && !proxyPassword.isEmpty())
                credentials = proxyUserName + ":" + proxyPassword;

            // As the code below reads them, presponseLen[0] comes back as the body length and
            // pnwResp[0] as the HTTP status.
            rCode = mfs100api.ServiceCall(encryptPayload(), true, q, p12, pfxPassword, crypto.decrypt("sWwShHG0FNdaTUHT6WKGiSFbem=="), serviceCallType,
                    url, isProxy, proxyAddress, credentials, bytespostData, timeout,
                    "Content-Type:application/xml", presponseLen, pnwResp);

            if (rCode != 0) {
                temp = mfs100api.GetServerErrDescription(rCode);
                responseData[0] = temp;
            } else {
                if (pnwResp[0] == 200) {
                    // The buffer is sized from the reported length before GetResponseData copies
                    // the body into it; a length of 0 gives an empty string.
                    byte[] responseBytes = new byte[presponseLen[0]];
                    errCode = mfs100api.GetResponseData(responseBytes);
                    if (errCode == 0) {
                        byte[] temparr = Arrays.copyOf(responseBytes, presponseLen[0]);
                        responseData[0] = new String(temparr);
                    } else {
                        temp = "Error in response data, Please try again.";
                        responseData[0] = temp;
                    }
                } else {
                    // A non-200 status replaces the return value, so callers see, for example,
                    // 404, not 0.
                    rCode = pnwResp[0];
                    responseData[0] = "HTTP Error : " + rCode;
                }
            }
        } catch (Exception ex) {
            temp = "Error: " + ex.toString();
            responseData[0] = temp;
            // Any exception returns 511 and puts its text in responseData[0].
            return 511;
        } finally {
            // Runs pending finalizers after every call, whether it succeeded or failed.
            System.runFinalization();
        }
        return rCode;
    }

    /**
     * Like sendPostRequest, but the proxy address and credentials come from the caller,
     * isWebServer is the proxy flag, and no body or client certificate is sent. The last two
     * arrays are passed in the opposite order to sendPostRequest, so presponseLen[0] is read as
     * the status and pnwResp[0] as the body length. Only the non-200 and exception paths write
     * responseData[0].
     */
    public int postServiceCall(boolean isWebServer, String proxyAddress, String credentials, boolean q, String p12, String pfxPassword, String url, String serviceCallHeader, long timeout, String[] responseData) {
        String temp = "";
        int[] presponseLen = new int[1], pnwResp = new int[1];

        try {
            int errCode = mfs100api.ServiceCall(encryptPayload(), true, q, null, null, crypto.decrypt("sWwShHG0FNdaTUHT6WKGiSFbem=="),
                    RequestType.REQ_TYPE_NONE.getValue(),
                    url, isWebServer, proxyAddress, credentials, null,
                    timeout, "Content-Type:application/xml", pnwResp, presponseLen);

            // The status is checked before errCode, so any status other than 200 is returned as
            // is, even when errCode is also set.
            if (presponseLen[0] != 200) {
                int rCode = presponseLen[0];
                responseData[0] = "HTTP Error : " + rCode;
                return rCode;
            }
            if (errCode != 0) {
                mfs100api.GetServerErrDescription(errCode);
                return errCode;
            }
            if (presponseLen[0] == 200) {
                byte[] responseBytes = new byte[pnwResp[0]];
                errCode = mfs100api.GetResponseData(responseBytes);
                if (errCode == 0) {
                    byte[] temparr = Arrays.copyOf(responseBytes, pnwResp[0]);
                    responseData[0] = new String(temparr);
                }
            }
        } catch (Exception ex) {
            temp = "Error: " + ex.toString();
            responseData[0] = temp;
            return 511;
        } finally {
            System.runFinalization();
        }
        return 0;

    }

    /**
     * Calls uri with no body, header or certificate, using the stored proxy settings. errCode[0]
     * receives the HTTP status. responseData may be null, and then no length array is passed and
     * no body is read. Returns ServiceCall's code if non-zero, else GetResponseData's code, else
     * 0.
     */
    public int sendRequest(String uri, long timeoutMs, int[] errCode, String[] responseData) {
        try {
            String temp = "";
            int[] pResLen = null;
            // pResLen stays null when the caller wants no body; the read below is skipped in that
            // case.
            if (responseData != null)
                pResLen = new int[1];

            boolean isProxy = isProxyEnabled();
            String proxyIp = "", proxyPort = "", proxyAddress = null;
            proxyIp = getProxyIp();
            proxyPort = getProxyPort();
            if (!proxyIp.isEmpty() && !proxyPort.isEmpty())
                proxyAddress = proxyIp + ":" + proxyPort;
            else
                isProxy = false;

            String credentials = null;
            String userName = "", password = "";

            userName = getProxyUserName();
            password = getProxyPassword();
            if (!userName.isEmpty() && !password.isEmpty())
                credentials = userName + ":" + password;
            String secureKey = crypto.decrypt("sWwShHG0FNdaTUHT6WKGiSFbem==");
            // errCode receives the HTTP status code of the call
            int rCode = mfs100api.ServiceCall(encryptPayload(), false, false, null, null, secureKey, RequestType.REQ_TYPE_NONE.getValue(), uri,
                    isProxy, proxyAddress, credentials, null, timeoutMs, null, pResLen, errCode);
            if (rCode != 0) {
                temp = mfs100api.GetServerErrDescription(rCode);
                return rCode;
            }
            // The body is read only for status 200 when an array was given; any other status
            // returns 0 and leaves responseData untouched.
            if (errCode[0] == 200 && responseData != null) {
                byte[] responseBytes = new byte[pResLen[0]];
                rCode = mfs100api.GetResponseData(responseBytes);
                if (rCode == 0) {
                    byte[] temparr = Arrays.copyOf(responseBytes, pResLen[0]);
                    responseData[0] = new String(temparr);
                }
            }
            return rCode;
        } catch (Exception ex) {
            String temp = ex.getMessage();
            // An exception returns 0, the same as success; getPublicIp tells the two apart only by
            // responseData[0] still being null.
            return 0;
        }
    }

    /**
     * Compares the stored Environment code. A fresh install has the default "P", so it counts as
     * production, not stage.
     */
    public boolean isStageEnvironment() {
        if (getEnvironment().equals("S"))
            return true;
        else
            return false;
    }

    public boolean isProductionEnvironment() {
        if (getEnvironment().equals("P"))
            return true;
        else
            return false;
    }

    /**
     * Codes used in this class: "P" production (the default), "S" stage and "PP" pre-production,
     * as getEnvironmentName maps them.
     */
    public String getEnvironment() {
        return managementPrefs.getString("Environment", "P");
    }

    /**
     * Any other code maps to ""; a null env throws NullPointerException.
     */
    public String getEnvironmentName(String env) {
        String environment = "";
        if (env.equals("P"))
            environment = "Production";
        else if (env.equals("S"))
            environment = "Stage";
        else if (env.equals("PP"))
            environment = "Pre Production";
        return environment;
    }

    /**
     * Picks one of three fixed encoded strings by the stored environment; any code other than P or
     * PP, stage included, gets the last one.
     */
    public String getEnvironmentKey() {
        String environmentKey = "";
        if (getEnvironment().equals("P"))
            environmentKey = "6jICWL/eUXaP0yG1V4XP1+Ot8jeFDQ5uS+V40K1HKW9kFq2bqr2fOK8DjwHoZ1lxCQjBc8mqjA==";
        else if (getEnvironment().equals("PP"))
            environmentKey = "6jICWL/eUXaP0Tq0V4ffj+Hi9z6ABB1rXPd0xaEKLy5qVrDGtanE57KTK9R/TA5Shsgp5yJZ0Q8cFyc=";
        else
            environmentKey = "6jICWL/eUXaM1SmiUpCCmOOo/j6FHhhvWPpy1uYKJW0mSqmO6qPNiJAUKHOoI6/E1qLWyrU=";
        return environmentKey;
    }

    /**
     * Kept as a string; getKeyValidity returns "43200" until this has been called.
     */
    public void setKeyValidity(String validity) {
        PrefUtils.putString(managementPrefs, "keyValidity", validity);
    }

    public String getKeyValidity() {
        return managementPrefs.getString("keyValidity", "43200");
    }

    /**
     * Returns 3 when no status has ever been stored.
     */
    public Integer getDeviceRootedStatus() {
        return managementPrefs.getInt("DeviceRootedStatus", 3);
    }

    /**
     * apply() updates the in-memory copy at once and writes to disk in the background, so a later
     * read in this process already sees the new value.
     */
    public void setRootedStatus(int type) {
        managementPrefs.edit().putInt("DeviceRootedStatus", type).apply();
    }

    public boolean isServiceStarted() {
        return managementPrefs.getBoolean("ServiceStarted", false);
    }

    public void setServiceStarted(boolean started) {
        managementPrefs.edit().putBoolean("ServiceStarted", started).apply();
    }

    /**
     * Defaults to "ON" when never set.
     */
    public String getSoundStatus() {
        return managementPrefs.getString("SoundStatus", "ON");
    }

    /**
     * Clears only ManagementClient; the MMCStoreValue entries, such as the IMEI strings and the
     * two lists, survive.
     */
    public void clearPreferences() {
        managementPrefs.edit().clear().apply();
    }


    /**
     * Reads the isDeactive JSON string array from MMCStoreValue. Gson returns null for a missing
     * (null) string, and a parse error is swallowed, so callers must handle null. For a List type
     * Gson builds an ArrayList, which the assignment relies on.
     */
    public ArrayList<String> getDeactivatedList() {
        ArrayList<String> newList = null;
        try {

            Gson mapper = new Gson();

            TypeToken<List<String>> token = new TypeToken<List<String>>() {
            };
            String deviceListString = storeValuePrefs.getString("isDeactive", null);
            newList = mapper.fromJson(deviceListString, token.getType());

        } catch (Exception e) {
            String message = e.getMessage();
        }
        return newList;
    }

    /**
     * Same as getDeactivatedList, but for the isBlock key.
     */
    public ArrayList<String> getBlockedList() {
        ArrayList<String> newList = null;
        try {

            Gson mapper = new Gson();

            TypeToken<List<String>> token = new TypeToken<List<String>>() {
            };
            String deviceListString = storeValuePrefs.getString("isBlock", null);
            newList = mapper.fromJson(deviceListString, token.getType());

        } catch (Exception e) {
            String message = e.getMessage();
        }
        return newList;
    }

    /**
     * Both IMEI getters return "" when nothing has been stored.
     */
    public String getDeviceImei() {
        return storeValuePrefs.getString("DeviceImei", "");
    }

    public String getDeviceImeiBlocked() {
        return storeValuePrefs.getString("DeviceImeiblocked", "");
    }

    /**
     * Only a flag; the request methods also require a stored IP and port before they use a proxy.
     */
    public boolean isProxyEnabled() {
        return managementPrefs.getBoolean("ProxySettings", false);
    }

    public String getProxyIp() {
        return managementPrefs.getString("ProxyIp", "");
    }

    public String getProxyPort() {
        return managementPrefs.getString("ProxyPort", "");
    }

    public String getProxyUserName() {
        return managementPrefs.getString("UserName", "");
    }

    public String getProxyPassword() {
        return managementPrefs.getString("ProxyPassword", "");
    }

    /**
     * Defaults to "0" when never set.
     */
    public String getFcmUpdate() {
        return managementPrefs.getString("FCMUpdate", "0");
    }

    public String getDiscoverStrPort() {
        return managementPrefs.getString("DiscoverStrPort", "");
    }

    public void setDiscoverStrPort(String value) {
        PrefUtils.putString(managementPrefs, "DiscoverStrPort", value);
    }

    public String getFcmToken() {
        return managementPrefs.getString("FCMToken", "");
    }

    /**
     * Defaults to 5 when no interval has been stored.
     */
    public Integer getElogLogInterval() {
        return managementPrefs.getInt("Elog_LogInterval", 5);
    }

    public void setElogLogInterval(int interval) {
        managementPrefs.edit().putInt("Elog_LogInterval", interval).apply();
    }

    public void setElogLogCount(int count) {
        managementPrefs.edit().putInt("Elog_LogCount", count).apply();
    }

    public void setElogLogValidity(int validity) {
        managementPrefs.edit().putInt("Elog_LogValidity", validity).apply();
    }

    public void setElogFingerTypes(String type) {
        PrefUtils.putString(managementPrefs, "Elog_FingerTypes", type);
    }

    // Deletes the current FCM token, then fetches a new one and stores it
    public void refreshFcmToken() {
        // One of three paths is taken, by the instance state. With iid set, FirebaseTask mode 1
        // runs on initExecutor. When getTokenWithoutTriggeringSync returns null, nothing is run.
        // Otherwise mode 2 runs on a one-off thread named for network I/O.
        FirebaseMessaging instance = FirebaseMessaging.getInstance();
        if (instance.iid != null) {
            TaskCompletionSource taskCompletionSource = new TaskCompletionSource<>();
            instance.initExecutor.execute(new FirebaseTask(instance, taskCompletionSource, 1));
        } else if (instance.getTokenWithoutTriggeringSync() == null) {
            TaskUtils.forResult(null);
        } else {
            TaskCompletionSource taskCompletionSource = new TaskCompletionSource<>();
            ExecutorService networkIo = Executors.newSingleThreadExecutor(new NamedThreadFactory("Firebase-Messaging-Network-Io"));
            networkIo.execute(new FirebaseTask(instance, taskCompletionSource, 2));
            // Ends the thread once the task has run.
            networkIo.shutdown();
        }
        // This fetch is not chained to the task started above, so the two may finish in either
        // order.
        FirebaseMessaging instance2 = FirebaseMessaging.getInstance();

        TokenProvider tokenProvider = instance2.iid;
        Task<String> tokenTask;

        if (tokenProvider != null) {
            tokenTask = tokenProvider.getTokenTask();
        } else {
            TaskCompletionSource taskCompletionSource = new TaskCompletionSource<>();
            instance2.initExecutor.execute(new FirebaseTask(instance2, taskCompletionSource, 0));
            tokenTask = taskCompletionSource.task;
        }

        // The listener fires only on success; a failed fetch leaves the stored FCMToken as it was.
        tokenTask.addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String token) {
                PrefUtils.putString(managementPrefs, "FCMToken", token);
            }
        });
    }

    /**
     * Pattern Z yields a sign and four digits, e.g. +0530, which becomes +05:30. SimpleDateFormat
     * formats in its own default zone, not the calendar's GMT, so this is the device's offset.
     */
    public final String getTimeZoneOffset() {

        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        SimpleDateFormat sdf = new SimpleDateFormat("Z", Locale.ENGLISH);
        String formattedDate = sdf.format(cal.getTime());
        return formattedDate.substring(0, 3) + ":" + formattedDate.substring(3, 5);
    }

    /**
     * The current local time in the decrypted pattern, followed by the offset, e.g. ending in
     * +05:30. On any error it logs through ErrorLogger and returns "".
     */
    public String getTimeZone() {
        try {
            String secureKey = crypto.decrypt("+z8PUeGpM3SbxWmFA7vkw++hrCyX68sPm5ij2W8OIJh8IW8rgw==");
            SimpleDateFormat df = new SimpleDateFormat(secureKey, Locale.ENGLISH);
            return df.format(Calendar.getInstance().getTime()) + getTimeZoneOffset();
        } catch (Exception ex) {
            ErrorLogger.log(ex, new StringBuilder("GetTimeZone.Error :: "), this);
        }
        return "";
    }

    /**
     * Returns the lowercase hex of the bytes of ("S" when stage) + aesKey + rsakey + device id,
     * two digits per byte, with no digest applied. Example: in stage with empty keys and id "1",
     * the text "S1" becomes 5331. A null key is concatenated as the text "null".
     */
    public String computeHash(String rsakey, String aesKey) {
        try {
            String imeiNumber = getDeviceId();

            String rawDataToComputeHash = (isStageEnvironment() ? "S" : "") + aesKey + rsakey + imeiNumber;
            byte[] byteData = rawDataToComputeHash.getBytes();
            String toReturn = "";
            try {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < byteData.length; i++) {
                    // Adding 0x100 always yields three hex digits, and dropping the first keeps a
                    // zero-padded pair: byte 0x0A gives 0x10A, then "10a", then "0a".
                    sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
                }
                toReturn = sb.toString();
            } catch (Exception e) {
            }
            return toReturn;
        } catch (Exception ex) {
            // Reached when something before the hex loop throws; falls back to HashFallback with a
            // fixed label and the two keys.
            return HashFallback.compute("ACME", aesKey, rsakey);
        }
    }

    /**
     * Returns the first non-loopback address of the wanted family, in interface enumeration order.
     * An address is IPv4 when its text has no colon. IPv6 drops any %zone suffix and is
     * upper-cased: fe80::1%wlan0 becomes FE80::1. Returns "" when nothing matches or on any error.
     */
    public String getIpAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();

                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%');
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Uses a 10 s timeout. sendRequest writes the body only on success, so a failed call returns
     * "". The body is returned trimmed.
     */
    public String getPublicIp() {
        int[] errCodes = new int[1];
        String[] responseData = new String[1];
        String trimmed = "";
        String url = "https://ipv4.icanhazip.com/";
        try {
            // The return code is ignored; only whether a body arrived decides the result.
            sendRequest(url, 10000, errCodes, responseData);
            if (responseData[0] != null) {
                trimmed = responseData[0].trim();
            }
        } catch (Exception exx) {
            trimmed = "";
        }
        return trimmed;
    }

    /**
     * Latitude and longitude are stored as strings and default to "0.0".
     */
    public String getLatitude() {
        return managementPrefs.getString("LATITUDE", "0.0");
    }

    public String getLongitude() {
        return managementPrefs.getString("LONGITUDE", "0.0");
    }

    /**
     * Returns "" if the lookup throws; the id can differ across app signing keys and user profiles
     * on Android 8 and later.
     */
    @SuppressLint("HardwareIds")
    public String getAndroidId() {
        String androidId = "";
        try {
            android.content.ContentResolver resolver = context.getContentResolver();
            androidId = android.provider.Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
        } catch (Exception e) {

        }
        return androidId;
    }

    /**
     * A null name takes the first interface enumerated; a name takes the first match, compared
     * ignoring case. The result is upper-case hex pairs joined by colons, e.g. 0A:1B:2C:3D:4E:5F.
     */
    public String getMacAddress(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (interfaceName == null || intf.getName().equalsIgnoreCase(interfaceName)) {
                    byte[] mac = intf.getHardwareAddress();
                    // The loop ends at the first selected interface even when it has no hardware
                    // address; later interfaces are not tried.
                    if (mac == null) return "";
                    StringBuilder buf = new StringBuilder();
                    for (byte aMac : mac) buf.append(String.format("%02X:", aMac));
                    // Drops the trailing colon; an empty address array leaves buf empty, so "" is
                    // returned.
                    if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                    return buf.toString();
                }
            }
        } catch (Exception ignored) {
        }

        return "";
    }

    /**
     * The current local time in the given pattern, with English names for months and days; an
     * invalid pattern throws IllegalArgumentException to the caller.
     */
    public String formatDate(String format) {

        SimpleDateFormat df = new SimpleDateFormat(format, Locale.ENGLISH);
        Calendar cal = Calendar.getInstance();


        return df.format(cal.getTime());
    }

    // Returns the difference between two dates; only the whole days are stored
    public DateDiff getDateTimeDiff(Date date1, Date date2) {
        try {
            // date2 minus date1, so a later date1 gives negative days.
            long diffIn_ms = date2.getTime() - date1.getTime();

            DateDiff dateDiff = new DateDiff();

            // 1000*60*60*24 = 86,400,000 fits in an int. Example: 90,000,000 ms gives 1 day.
            // Division truncates toward zero, so -36 hours gives -1 day.
            dateDiff.days = diffIn_ms / (1000 * 60 * 60 * 24);
            long hour = (diffIn_ms % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
            long min = ((diffIn_ms % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) / (1000 * 60);
            long sec = (((diffIn_ms % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) % (1000 * 60)) / 1000;

            return dateDiff;
        } catch (Exception ex) {

            // A null date throws here; the error is logged and null returned.
            ErrorLogger.log(ex, new StringBuilder("Error while getDateTimeDiff :: "), this);
        }
        return null;
    }

    /**
     * setPackage limits delivery to receivers in that one package.
     */
    public void sendFindDeviceBroadcast() {
        Intent intent = new Intent("com.rentevan.mfs100.FIND_DEVICE");
        intent.setPackage("com.rentevan.rdservice");
        context.sendBroadcast(intent);
    }

    public void sendUpdateBroadcast() {
        Intent intent = new Intent("com.rentevan.rdservice.device.UPDATE");
        intent.setPackage("com.rentevan.rdservice");
        context.sendBroadcast(intent);
    }

    /**
     * Prefers the first 64-bit ABI, then the first 32-bit ABI, and returns "x86" if both lists are
     * empty or an error occurs.
     */
    public String getCpuAbi() {
        String cpuAbi = "x86";
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (Build.SUPPORTED_64_BIT_ABIS.length > 0) {
                        return Build.SUPPORTED_64_BIT_ABIS[0];
                    }
                }
                if (Build.SUPPORTED_32_BIT_ABIS.length > 0) {
                    cpuAbi = Build.SUPPORTED_32_BIT_ABIS[0];
                }
            }
        } catch (Exception e) {
        }
        return cpuAbi;
    }

    /**
     * Scans Build.VERSION_CODES for an int field equal to SDK_INT and returns its name, e.g. 33
     * gives TIRAMISU. The loop keeps overwriting, so if several names share a value the last one
     * in getFields order wins, and Java does not fix that order. Returns "" when nothing matches
     * and "Android" on a reflection error.
     */
    public String getAndroidVersionName() {
        String code = "";
        try {
            Field[] fields = Build.VERSION_CODES.class.getFields();
            for (Field field : fields) {
                if (field.getType() == int.class && field.getInt(null) == Build.VERSION.SDK_INT) code = field.getName();
            }
        } catch (Exception e) {
            return "Android";
        }
        return code;
    }

    /**
     * Example: 8 cores and 90,061,000 ms of uptime give "Processor: 8  SystemUpTime: 1:1:1". Hours
     * wrap at 24, so whole days are lost, and the fields are not zero-padded. uptimeMillis does
     * not count deep sleep.
     */
    public String getSystemInfo() {
        String systemInfo = "";
        try {
            systemInfo = "Processor: " + Runtime.getRuntime().availableProcessors();
        } catch (Exception e) {

        }
        try {
            long mills = SystemClock.uptimeMillis();
            int pSec = (int) (mills / 1000) % 60;
            int pMin = (int) (mills / (1000 * 60) % 60);
            int pHour = (int) (mills / (1000 * 60 * 60) % 24);
            systemInfo += "  SystemUpTime: " + pHour + ":" + pMin + ":" + pSec;
        } catch (Exception e) {
            systemInfo = StringUtils.concat(systemInfo, "");
        }
        return systemInfo;
    }

    /**
     * Turns a code into text. -1001 means a rooted handset, 0 and most negative codes describe
     * integrity-service errors, and 999 to 1002 describe check outcomes; anything else is "Unknown
     * Error". Several cases put a lead line into builder before the message.
     */
    public String getErrorDescription(int code) {
        StringBuilder builder = new StringBuilder();
        try {
            String message;
            switch (code) {
                case -1001:
                    message = "This is root handset. RDService will not be work on this handset.";
                    break;
                case -100:
                    message = "Unknown internal error.";
                    break;
                case 2:
                    builder.append("PlayIntegrityCheck request: fail\n");
                    builder.append("*GooglePlayServices outdated*\n");
                    message = "Could not find GooglePlayServices on this device.\nPackage com.google.android.gms missing.";
                    try {
                        // Both lookups throw NameNotFoundException when the package is absent; the
                        // catch then leaves the missing-package message to be appended below.
                        int versionCode = context.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode;
                        // Keeps versionName up to the first space; a null versionName also throws
                        // and falls back to the same message.
                        String versionName = context.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionName
                                .split(" ")[0];
                        builder.append("You are running version:\n");
                        builder.append(versionName);
                        builder.append(" ");
                        builder.append(versionCode);
                        builder.append("\nSafetyNet requires minimum:\n7.3.27 7327000\n");
                        // the version details replace the missing-package message
                        return builder.toString();
                    } catch (Exception e) {
                    }
                    break;
                case -13:
                    message = "Nonce is not encoded as a base64 web-safe no-wrap string.";
                    break;
                case -12:
                    message = "Unknown internal Google server error.";
                    break;
                case -11:
                    message = "Nonce length is too long.";
                    break;
                case -10:
                    message = "Nonce length is too short.";
                    break;
                case -9:
                    builder.append("Binding to the service in the Play Store has failed.\n");
                    message = "This can be due to having an old Play Store version installed on the device.";
                    break;
                case -8:
                    message = "The calling app is making too many requests to the API and hence is throttled.";
                    break;
                case -7:
                    message = "The calling app UID (user id) does not match the one from Package Manager.\n";
                    break;
                case -6:
                    builder.append("Play Services is not available or version is too old.\n");
                    message = "Try updating Google Play Services.";
                    break;
                case -5:
                    message = "The calling app is not installed.";
                    break;
                case -4:
                    builder.append("No Play Store account is found on device.\n");
                    message = "Try logging into Play Store.";
                    break;
                case -3:
                    message = "No available network is found.\nPlease check your connection.";
                    break;
                case -2:
                    builder.append("No Play Store app is found on device or not official version is installed.\n");
                    message = "This app can't work without Play Store.";
                    break;
                case -1:
                    builder.append("Integrity API is not available.\n");
                    message = "The Play Store version might be old, try updating it.";
                    break;
                case 0:
                    message = "Unknown error occurred.";
                    break;
                case 999:
                    builder.append("PlayIntegrityCheck request failed\n");
                    message = "(This could be a networking issue.)\n";
                    break;
                case 1000:
                    builder.append("PlayIntegrityCheck request: success\n");
                    message = "Response signature validation: error\n";
                    break;
                case 1001:
                    builder.append("PlayIntegrityCheck request: success\n");
                    message = "Response validation: fail\n";
                    break;
                case 1002:
                    builder.append("PlayIntegrityCheck request: success\n");
                    message = "Response signature validation: fail\n";
                    break;
                default:
                    message = "Unknown Error";
                    break;
            }
            builder.append(message);
        } catch (Exception e) {
        }
        return builder.toString();
    }

    /**
     * From API 26 on, getRunningServices lists only the caller's own services, so on those
     * releases this finds the named class only if it runs in this app. Errors return false.
     */
    public boolean isSecureServiceRunning() {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                for (ActivityManager.RunningServiceInfo info : activityManager.getRunningServices(Integer.MAX_VALUE)) {
                    if ("com.rentevan.rdservice.sslservice.SecureService".equals(info.service.getClassName())) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Dims the view to 40% opacity on ACTION_DOWN and restores full opacity on every other action,
     * MOVE included. Returning false lets clicks and other handlers still run. It replaces any
     * touch listener already set on the view.
     */
    public void attachTouchFeedback(View view) {
        try {
            view.setOnTouchListener(new android.view.View.OnTouchListener() {
                @SuppressLint({"NewApi", "ClickableViewAccessibility"})
                @Override
                public boolean onTouch(View v, android.view.MotionEvent event) {
                    if (v == view) {
                        v.setAlpha(event.getAction() == android.view.MotionEvent.ACTION_DOWN ? 0.4f : 1.0f);
                    }
                    return false;
                }
            });
        } catch (Exception ex) {

        }
    }

    /**
     * True only strictly between 09:30 and 20:00 local time today; exactly 09:30 or 20:00 counts
     * as outside. Any exception returns true.
     */
    public boolean isWithinWorkingHours() {
        try {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            String currentdate = format.format(cal.getTime());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
            // Today's bounds are made by formatting the date and parsing it back with a fixed
            // time, both in the default time zone.
            Date stime = sdf.parse(currentdate + " " + "09:30");
            Date etime = sdf.parse(currentdate + " " + "20:00");
            Date ctime = cal.getTime();

            if (ctime.after(stime) && ctime.before(etime)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            return true;
        }
    }

    /**
     * Appends "HH:mm:ss == text" to a per-day file Log_yyyy_MM_dd.txt. A file created by this call
     * first gets a make, model and OS header. Every error is swallowed, so the method never
     * throws.
     */
    public void writeErrorLog(String text) {
        boolean newFileCreated = false;
        try {
            // The doubled "//" separators are harmless: java.io.File collapses repeated slashes
            // when it normalizes the path.
            String fileSeparator = "//";
            File myDir = context.getExternalFilesDir(null);
            String folderPath = myDir + fileSeparator + "Android" + fileSeparator + "data" + fileSeparator + context.getPackageName() + fileSeparator + "Error_Logs" + fileSeparator;

            String file = new SimpleDateFormat("yyyy_MM_dd", Locale.ENGLISH).format(new Date());
            String filePath = folderPath + "Log_" + file + ".txt";

            File dir = new File(folderPath);
            // A failed mkdirs is not checked; createNewFile then throws, and the outer catch drops
            // the entry.
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File log = new File(filePath);
            if (!log.exists()) {
                log.createNewFile();
                // Set only when this call created the file, so the header appears once, at the top
                // of each day's file.
                newFileCreated = true;
            }
            String date = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(Calendar.getInstance().getTime());

            // true opens the file in append mode. Both streams are closed also when a write
            // fails, e.g. on a full storage.
            try (FileOutputStream fileOutputStream = new FileOutputStream(log, true);
                 Writer writer = new OutputStreamWriter(fileOutputStream)) {
                if (newFileCreated) {
                    writer.append("Make:  " + Build.MANUFACTURER + "\nModel: " + Build.MODEL + "\nAndroid OS: " + Build.VERSION.RELEASE + "\n=============================================================================").append("\n\n");
                }
                writer.append(date).append(" == ").append(text).append("\n");
                writer.flush();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Deletes children depth-first and stops at the first failure, leaving the rest in place.
     * Returns true only when the whole tree is gone. Null, or a path that is neither a file nor a
     * directory (such as a missing one), returns false.
     */
    public final boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null) {
            if (fileOrDirectory.isDirectory()) {
                for (String child : fileOrDirectory.list()) {
                    if (!deleteRecursive(new File(fileOrDirectory, child)))
                        return false;
                }
                return fileOrDirectory.delete();
            } else if (fileOrDirectory.isFile()) {
                return fileOrDirectory.delete();
            }

        }
        return false;
    }

    /**
     * Returns only files, flattened depth-first from all subdirectories. A missing or unreadable
     * directory makes listFiles return null, which throws inside the try, so that directory adds
     * nothing.
     */
    public final List<File> listFilesRecursive(File dir) {
        List<File> contents = new ArrayList<>();
        try {
            for (File file : dir.listFiles()) {
                if (file.isDirectory()) {
                    contents.addAll(listFilesRecursive(file));
                } else {
                    contents.add(file);
                }
            }
        } catch (Exception ex) {

        }
        return contents;
    }

    /**
     * Deletes every file under the error-log folder last modified more than deleteBefore days ago;
     * for example 7 removes files untouched for over a week. Subfolders are searched but not
     * removed, and nothing happens if the folder is missing.
     */
    public void deleteOldLogs(int deleteBefore) {
        try {
            String fileSeparator = "//";
            File temp = context.getExternalFilesDir(null);
            // Must match the folder path writeErrorLog builds; change both together or old logs
            // are never found.
            String folderPath = temp + fileSeparator + "Android" + fileSeparator + "data" + fileSeparator + context.getPackageName() + fileSeparator + "Error_Logs" + fileSeparator;

            File f = new File(folderPath);
            if (f.exists() == false) {
                return;
            }

            File[] files = listFilesRecursive(f).toArray(new File[0]);

            if (files.length > 0) {
                Calendar cal = Calendar.getInstance();
                // Negating deleteBefore moves the cutoff back in time; 0 sets the cutoff to now,
                // so nearly every log is deleted.
                cal.add(Calendar.DAY_OF_YEAR, deleteBefore * -1);

                for (int index = 0; index < files.length; index++) {
                    File file = files[index];
                    Date lastModDate = new Date(file.lastModified());
                    if (lastModDate.before(cal.getTime())) {
                        try {
                            file.delete();
                        } catch (Exception e1) {
                        }
                    }
                }
            }
        } catch (Exception ex) {

        }
    }

    public void setAppRunning(boolean value) {
        managementPrefs.edit().putBoolean("IsAppRunning", value).apply();
    }

    /**
     * Returns the constant compiled into this class, not the installed package's version name.
     */
    public String getAppVersion() {
        return APP_VERSION;
    }

    /**
     * Build.DISPLAY is the build ID string meant for display to users.
     */
    public String getOsBuild() {
        return Build.DISPLAY;
    }

    /**
     * Asks the server for the device's configuration, as the system-config alarm does, unless a
     * request is already in flight; then the UPDATE broadcast is sent at once, so the waiting
     * screen gets its answer either way.
     */
    public void requestDeviceVerification() {
        // ServiceStarted serves as the in-flight flag here; this method only reads it and never
        // sets or clears it.
        if (isServiceStarted()) {
            sendUpdateBroadcast();
            return;
        }
        // Runs on the shared thread pool, so it does not queue behind other AsyncTasks on the
        // default serial executor; the encoded argument is passed on as it is.
        new RegisterDeviceTask(context, "8SVFDvuCV/bFO/DdN3PNrctvLg==", false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
