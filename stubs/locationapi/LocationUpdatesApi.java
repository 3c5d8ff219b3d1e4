// Stand-in for Play services' FusedLocationProviderApi (the type of LocationApis.fusedLocationApi).
package locationapi;

public interface LocationUpdatesApi {
}
