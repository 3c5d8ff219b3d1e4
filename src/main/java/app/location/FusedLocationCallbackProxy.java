/*
 * Proxy over a remote IBinder for the same callback descriptor that FusedLocationCallbackStub
 * answers to.
 */
package app.location;

import android.os.IBinder;

import binder.BinderProxyBase;

public final class FusedLocationCallbackProxy extends BinderProxyBase implements FusedLocationCallbackStubType {
    public FusedLocationCallbackProxy(IBinder binder) {
        super(binder, "com.google.android.gms.location.internal.IFusedLocationProviderCallback", 2);
    }
}
