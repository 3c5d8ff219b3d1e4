// Stand-in for Play services' connection failure listener (GoogleApiClient.OnConnectionFailedListener
// extends it).
package callbacks;

import com.google.android.gms.common.ConnectionResult;

public interface ConnectionFailedListener {
    void onConnectionFailed(ConnectionResult result);
}
