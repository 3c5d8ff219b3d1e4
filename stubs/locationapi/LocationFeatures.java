// Stand-in for Play services' location features: the one the newer update call needs.
package locationapi;

import com.google.android.gms.common.Feature;

public final class LocationFeatures {
    public static final Feature LOCATION_UPDATES = new Feature("location_updates_with_callback", 1);

    private LocationFeatures() {
    }
}
