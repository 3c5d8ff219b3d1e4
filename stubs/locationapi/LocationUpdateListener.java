// Stand-in for Play services' LocationListener: gets each new location.
package locationapi;

import android.location.Location;

public interface LocationUpdateListener {
    void onLocationChanged(Location location);
}
