// Stand-in for Play services' IFusedLocationProviderCallback interface (marker).
package app.location;

import android.os.IInterface;

public interface FusedLocationCallbackStubType extends IInterface {
}
