/*
 * Receives incoming transactions for the fused location provider callback descriptor and routes
 * them to fields of FusedLocationCallbackImpl. Any instance must therefore be that subclass, or
 * the casts throw ClassCastException.
 */
package app.location;

import android.os.Parcel;

import com.google.android.gms.internal.location.FusedLocationProviderResult;

import binder.BinderStubBase;
import taskutil.TaskResults;

public abstract class FusedLocationCallbackStub extends BinderStubBase implements FusedLocationCallbackStubType {
    public FusedLocationCallbackStub() {
        super("com.google.android.gms.location.internal.IFusedLocationProviderCallback", 2);
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        FusedLocationCallbackImpl backendCallback;
        switch (code) {
            case 1:
                // The result is decoded with FusedLocationProviderResult.CREATOR before the
                // trailing-data check runs.
                FusedLocationProviderResult status = (FusedLocationProviderResult) ParcelHelper.readParcelable(data, FusedLocationProviderResult.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                backendCallback = (FusedLocationCallbackImpl) this;
                // Code 1 completes the task with the result's Status.
                TaskResults.complete(status.status, null, backendCallback.taskSource);
                break;
            // Code 2 reads nothing from the parcel and runs the stored ListenerCallback. In the
            // legacy registration path that callback is the LocationListenerFlusher transport.
            case 2:
                ((FusedLocationCallbackImpl) this).callback.onCallback();
                break;
            default:
                return false;
        }
        return true;
    }
}
