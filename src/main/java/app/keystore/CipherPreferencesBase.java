package app.keystore;

import java.io.Closeable;
import java.io.IOException;

/** Byte and stream helpers of the encrypted preference values. */
public final class CipherPreferencesBase {
    private CipherPreferencesBase() {
    }

    /** Closes the stream, ignoring a failure to close; null is allowed. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // nothing more can be done with a stream that fails to close
        }
    }

    /** The arrays one after the other in a new array. */
    public static byte[] combine(byte[][] parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] result = new byte[length];
        int offset = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, result, offset, part.length);
            offset += part.length;
        }
        return result;
    }
}
