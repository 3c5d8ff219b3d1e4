package helpers;

import app.core.DeviceInfoManager;

/**
 * Writes a prefixed exception to the day's error log.
 */
public class ErrorLogger {
    public static void log(Exception ex, StringBuilder prefix, DeviceInfoManager manager) {
        if (manager != null) {
            manager.writeErrorLog(prefix.append(ex).toString());
        }
    }
}
