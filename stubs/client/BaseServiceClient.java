// Stand-in for Play services' service client base: gives the service a client talks to.
package client;

import android.os.IInterface;
import android.os.RemoteException;

public abstract class BaseServiceClient {
    public abstract IInterface getService() throws RemoteException;
}
