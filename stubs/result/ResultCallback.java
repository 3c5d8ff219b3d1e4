// Stand-in for Play services' ResultCallback.
package result;

public interface ResultCallback<R extends ApiResult> {
    void onResult(R result);
}
