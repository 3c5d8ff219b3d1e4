// Stand-in for Play services' connection callbacks (GoogleApiClient.ConnectionCallbacks extends it).
package callbacks;

import android.os.Bundle;

public interface ConnectedListener {
    void onConnected(Bundle connectionHint);

    void onConnectionSuspended(int cause);
}
