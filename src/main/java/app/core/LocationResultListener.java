package app.core;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResult;

import result.ResultCallback;

/**
 * Answer of the first-run location settings check. When the settings need a change the user is
 * sent to resolve it; the activity gets the outcome in onActivityResult with request code 70.
 */
public class LocationResultListener implements ResultCallback<LocationSettingsResult> {
    public final DeviceInfoManager appHelper;
    public final Activity activity;

    public LocationResultListener(DeviceInfoManager appHelper, Activity activity) {
        this.appHelper = appHelper;
        this.activity = activity;
    }

    @Override
    public void onResult(LocationSettingsResult result) {
        // The check has been answered, so it is not asked again on the next launch, whatever the
        // user does with the resolution.
        appHelper.managementPrefs.edit().putBoolean("FIRSTTIME", false).apply();
        Status status = result.getStatus();
        if (status.getStatusCode() == Status.RESOLUTION_REQUIRED) {
            try {
                status.startResolutionForResult(activity, 70);
            } catch (IntentSender.SendIntentException e) {
                e.getMessage();
            }
        }
    }
}
