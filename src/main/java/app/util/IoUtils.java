package app.util;

import java.io.Closeable;

/**
 * Stream and cursor helpers.
 */
public class IoUtils {

    /**
     * Closes the given stream or cursor, ignoring null and any error from closing.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
