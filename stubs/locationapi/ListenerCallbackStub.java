// Stand-in for the Play services location listener transport's binder stub: call 1 is onCallback.
package locationapi;

import android.os.Parcel;

import binder.BinderStubBase;

public abstract class ListenerCallbackStub extends BinderStubBase implements ListenerCallback {
    public ListenerCallbackStub() {
        super("com.google.android.gms.location.ILocationListener", 2);
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1) {
            return false;
        }
        onCallback();
        return true;
    }
}
