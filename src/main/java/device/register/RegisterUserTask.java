/*
 * Sends the supplied UserInfo to the server as XML on a background thread and shows the reply as a
 * toast. doInBackground stamps the device id and a timestamp onto the object, serializes it, posts
 * it with an authorization made from the environment key and the request mode, and turns the
 * parsed reply into a message. onPostExecute logs that message and shows it. onPreExecute must run
 * first because it creates the serializer.
 */
package device.register;

import android.content.Context;
import android.widget.Toast;

import app.core.DeviceInfoManager;
import app.core.ToastHelper;

import com.rentevan.mfs100.RequestType;

import crypto.CryptoHelper;

import app.error.ErrorCodes;

import requests.UserInfo;

import responses.UserInfoResponse;

import java.io.StringWriter;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class RegisterUserTask extends android.os.AsyncTask<Void, Void, String> {

    public Context context;

    public DeviceInfoManager preferences;
    /**
     * Stays null until onPreExecute creates it.
     */
    public Serializer serializer = null;

    public String requestMode;
    public boolean showMessages;
    public UserInfo userInfo;
    public CryptoHelper stringDecoder;

    public RegisterUserTask(Context context, String requestMode, boolean showMessages, UserInfo userInfo) {
        this.context = context;
        this.preferences = new DeviceInfoManager(context);
        this.requestMode = requestMode;
        this.userInfo = userInfo;
        this.stringDecoder = new CryptoHelper();
        this.showMessages=showMessages;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        serializer = new Persister();
        if (requestMode.equalsIgnoreCase("8TMfUgH3P1G8VmCfCJr2/O9ReQ==")) {
            this.showToast("registering user info.\nPlease do not disconnect device.", showMessages);
        } else {
            this.showToast("Please wait for a moment...", showMessages);
        }
    }

    @Override
    public String doInBackground(Void... voids) {
        String result = "";
        try {

            preferences.setServiceStarted(true);

            // A null userInfo returns before anything is sent, but the service-started flag set
            // just above stays true until onPostExecute clears it.
            if (userInfo == null) {
                return "Device not connected";
            }
            // The caller's UserInfo object is changed in place: its id and timestamp are
            // overwritten before serializing.
            userInfo.Id=preferences.getDeviceId();
            userInfo.Ts = preferences.formatDate(stringDecoder.decrypt("+z8PUeGpM3SbxWmFA7vkw++hrCyX68sPm5ij2W8OIJh8IW8rgw=="));

            StringWriter writer = new StringWriter();
            serializer.write(userInfo, writer);
            String data = writer.toString();

            // No specific request type is used; what the server does is chosen by the
            // authorization built from requestMode.
            RequestType requestType = RequestType.REQ_TYPE_NONE;
            String authorization = stringDecoder.decrypt(preferences.getEnvironmentKey()) + stringDecoder.decrypt(requestMode);

            String[] responseXML = new String[1];
            int responseCode = this.preferences.sendPostRequest(requestType.getValue(), true, userInfo.Id, userInfo.Ts, authorization, data, 90000, responseXML);

            // On a non-zero status the text written into the response slot is returned as the
            // message.
            if (responseCode != 0) {
                return responseXML[0];
            }

            String responseData = responseXML[0];

            if (responseData.length() <= 0) {
                return ErrorCodes.describe(999);
            }

            UserInfoResponse response = this.serializer.read(UserInfoResponse.class, responseData);

            if (response == null) {
                return ErrorCodes.describe(999);
            }
            // err "0" gives "UserInfo :: " plus the info text, and any other err gives "err ::
            // info"; a null err falls through to the empty result.
            if (response.err != null) {
                if (response.err.equals("0")) {
                    return "UserInfo :: " + response.info;
                }
                return response.err+" :: "+response.info;
            }
        } catch (Exception ex) {
            this.preferences.writeErrorLog("Error while get register details :: "+ex.toString());
            // The exception is formatted, and any text containing SSLException is shown as the
            // server being unreachable.
            String errorMessage = ExceptionFormatter.format(ex, new StringBuilder().append("Error: "));
            if (errorMessage.contains("SSLException")) {
                return "Management server not reachable";
            } else {
                return errorMessage;
            }
        }
        return result;
    }

    @Override
    public void onPostExecute(String message) {
        super.onPostExecute(message);
        // An empty result, such as a reply without err, returns early, so the service-started flag
        // is not cleared and nothing is logged or shown.
        if (message.length() == 0)
            return;
        try {
            preferences.setServiceStarted(false);
            preferences.writeErrorLog("Register User Info response :: " + message);
            showToast(message, showMessages);
        } catch (Exception ignored) {
        }
    }

    public final void showToast(final String message, boolean showMessages) {

        try {
            // Unlike the device task, the toast depends only on the flag, with no result-code
            // check.
            if (showMessages) {
                ToastHelper.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ignored) {
        }
    }
}
