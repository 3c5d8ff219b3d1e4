// Stand-in for Play services' client settings (opaque; nothing is read from it).
package client;

public final class ClientConfig {
}
