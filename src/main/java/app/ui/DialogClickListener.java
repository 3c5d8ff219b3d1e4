package app.ui;

import android.view.View;

import com.rentevan.rdservice.RDServiceActivity;

/**
 * OK on the capture screen's confirm dialog: closes it and clears the flag that rebuilds it after
 * a configuration change.
 */
public class DialogClickListener implements View.OnClickListener {
    public final RDServiceActivity activity;

    public DialogClickListener(RDServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.confirmDialog != null) {
            activity.confirmDialog.dismiss();
        }
        activity.viewDialog = false;
    }
}
