package app.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.rentevan.rdservice.RDServiceActivity;

/**
 * Back on the capture screen's confirm dialog closes it as its OK button does.
 */
public class DialogKeyListener implements DialogInterface.OnKeyListener {
    public final RDServiceActivity activity;

    public DialogKeyListener(RDServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        dialog.dismiss();
        activity.viewDialog = false;
        return true;
    }
}
