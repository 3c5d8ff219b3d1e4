package update;

import android.content.Context;

import app.core.DeviceInfoManager;

/**
 * Notes in the error log that the server offers a newer RD service; the update screen itself is
 * opened by RegisterDeviceTask.checkUpdateAvailable.
 */
public class UpdateChecker {
    public void checkForUpdate(Context context) {
        new DeviceInfoManager(context).writeErrorLog("A newer RD service version is available.");
    }
}
