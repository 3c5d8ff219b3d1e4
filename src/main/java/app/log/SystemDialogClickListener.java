package app.log;

import android.view.View;

import com.rentevan.rdservice.HomeActivity;

/**
 * Confirm button of the home screen's system dialog: closes it.
 */
public class SystemDialogClickListener implements View.OnClickListener {
    public final HomeActivity activity;

    public SystemDialogClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.systemDialogShowing = false;
        if (activity.systemDialog != null) {
            activity.systemDialog.dismiss();
        }
    }
}
