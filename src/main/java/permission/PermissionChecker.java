package permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1); before API 23 install-time grants hold.
 */
public class PermissionChecker {
    public static int checkPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return PackageManager.PERMISSION_GRANTED;
        }
        return context.checkSelfPermission(permission);
    }
}
