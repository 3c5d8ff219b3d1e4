package app.callback;

/**
 * Told by the local server after it has stored its port (DiscoverStrPort).
 */
public interface ServerListener {
    void onAddressChanged(String address);
}
