/*
 * Receives transactions for the settings callbacks descriptor. Code 1 decodes a
 * LocationSettingsResult and passes it to the ResultHolder of the owning SettingsCallbackImpl; any
 * other code returns false.
 */
package app.location;

import android.os.Parcel;

import com.google.android.gms.location.LocationSettingsResult;

import binder.BinderStubBase;

public abstract class SettingsCallbackStub extends BinderStubBase implements SettingsCallbacks {
    public SettingsCallbackStub() {
        super("com.google.android.gms.location.internal.ISettingsCallbacks", 2);
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        switch (code) {

            // The cast below requires this stub to be a SettingsCallbackImpl, which is the
            // subclass LocationSettingsOperation creates.
            case 1:
                LocationSettingsResult status = (LocationSettingsResult) ParcelHelper.readParcelable(data, LocationSettingsResult.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                ((SettingsCallbackImpl) this).callback.setResult(status);
                break;

            default:
                return false;
        }
        return true;
    }
}
