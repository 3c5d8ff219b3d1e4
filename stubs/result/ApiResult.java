// Stand-in for Play services' Result: what an API call answers (marker).
package result;

public interface ApiResult {
}
