package callback;

/**
 * Carries the reply XML (or "Response Blank") back to the open HTTP connection.
 */
public interface ResponseCallback {
    void onResponse(String data);
}
