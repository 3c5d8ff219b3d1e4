package app.base;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import app.core.DeviceInfoManager;

/**
 * The screens' base: it asks for the runtime permissions the app needs, then calls the screen's
 * start-up hook. Settings gets onBaseReady at the end of this onCreate; the other hooks come once
 * the screen's own onCreate has returned and every permission is granted (at once, or after the
 * user has answered the request).
 */
public class BaseActivity extends Activity {
    private static final int PERMISSION_REQUEST = 1;

    public void onReady(int mode) {
    }

    public void onConnected(int usbStatus) {
    }

    public void onBaseReady(int code) {
    }

    public void onCheckCompleted(int result) {
    }

    public void onInitialize(int code) {
    }

    public void onFinishRequest(int reqCode) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onBaseReady(0);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : DeviceInfoManager.requiredPermissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(DeviceInfoManager.requiredPermissions, PERMISSION_REQUEST);
                    return;
                }
            }
        }
        ready();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST) {
            ready();
        }
    }

    private void ready() {
        onReady(0);
        onConnected(0);
        onCheckCompleted(0);
        onInitialize(0);
        onFinishRequest(0);
    }
}
