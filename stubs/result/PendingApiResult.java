// Stand-in for Play services' PendingResult: the answer of a call that is on its way.
package result;

public interface PendingApiResult<R extends ApiResult> {
    /** The callback gets the result on the main thread, at once if it is already there. */
    void setResultCallback(ResultCallback<? super R> callback);
}
