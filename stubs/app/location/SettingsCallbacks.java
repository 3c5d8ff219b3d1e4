// Stand-in for Play services' ISettingsCallbacks interface (marker).
package app.location;

import android.os.IInterface;

public interface SettingsCallbacks extends IInterface {
}
