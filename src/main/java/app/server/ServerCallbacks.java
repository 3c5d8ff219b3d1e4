package app.server;

import app.callback.ServerListener;

/**
 * Static hook the home screen sets to hear when the local server address changes.
 */
public class ServerCallbacks {
    public static ServerListener serverListener;
}
