package app.log;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.rentevan.rdservice.HomeActivity;

/**
 * Back on the home screen's system dialog closes it; every key is consumed.
 */
public class SystemDialogKeyListener implements DialogInterface.OnKeyListener {
    public final HomeActivity activity;

    public SystemDialogKeyListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            activity.systemDialogShowing = false;
            dialog.dismiss();
        }
        return true;
    }
}
