/*
 * A checked exception that fails a request's task, carrying a message and an optional cause.
 */
package app.messenger;

public final class RequestException
extends Exception {
    public RequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
