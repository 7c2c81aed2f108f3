/*
 * Singleton Closeable whose close does nothing, for places that need a Closeable with nothing to
 * release.
 */
package app.io;

import java.io.Closeable;

public final class NoopCloseable implements Closeable {
    public static final NoopCloseable INSTANCE;

    static {
        INSTANCE = new NoopCloseable();
    }

    @Override
    public final void close() {
    }
}
