// Stand-in for Play services' status callback of the newer location update call. Call 1 carries
// the Status that completes the task of app.location.TaskCompletionListener. The plain host
// stand-in never uses this call.
package callbacks;

import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.common.api.Status;

import app.location.ParcelHelper;
import app.location.TaskCompletionListener;
import binder.BinderStubBase;
import taskutil.TaskResults;

public interface StatusCallback extends IInterface {
    abstract class Stub extends BinderStubBase implements StatusCallback {
        public Stub() {
            super("com.google.android.gms.common.api.internal.IStatusCallback", 2);
        }

        @Override
        public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
            if (code != 1) {
                return false;
            }
            Status status = (Status) ParcelHelper.readParcelable(data, Status.CREATOR);
            ParcelHelper.enforceNoDataAvail(data);
            TaskResults.complete(status, null, ((TaskCompletionListener) this).taskSource);
            return true;
        }
    }
}
