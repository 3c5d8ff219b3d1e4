// Stand-in for Play services' binder stub base: a local Binder that checks the interface token
// and hands each call to dispatchTransaction. The int argument is not used.
package binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BinderStubBase extends Binder implements IInterface {
    private final String descriptor;

    public BinderStubBase(String descriptor, int unused) {
        this.descriptor = descriptor;
        attachInterface(this, descriptor);
    }

    public abstract boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException;

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(descriptor);
        return dispatchTransaction(code, data, reply, flags);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
