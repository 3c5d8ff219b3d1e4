package app.stream;

import java.io.FilterOutputStream;
import java.io.OutputStream;

/**
 * A {@link java.io.FilterOutputStream} whose {@code close()} method
 * does nothing to the wrapped stream.
 */
public final class NonClosingOutputStream extends FilterOutputStream {

    public NonClosingOutputStream(OutputStream out) {
        super(out);
    }

    /**
     * The wrapped stream stays open for its owner, and unlike the inherited close nothing is
     * flushed here.
     */
    @Override
    public void close() {
        // Do nothing.
    }
}
