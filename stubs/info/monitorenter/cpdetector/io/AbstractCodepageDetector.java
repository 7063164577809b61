/*
 * cpdetector's AbstractCodepageDetector, written here as cpdetector is not on Maven Central: reads
 * the head of the document once and hands the bytes to the concrete detector.
 */
package info.monitorenter.cpdetector.io;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Arrays;

public abstract class AbstractCodepageDetector implements ICodepageDetector {
    /** How much of a document is read to detect its charset. */
    static final int LIMIT = 64 * 1024;

    @Override
    public Charset detectCodepage(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            byte[] buffer = new byte[LIMIT];
            int length = 0;
            int read;
            while (length < LIMIT && (read = in.read(buffer, length, LIMIT - length)) > 0) {
                length += read;
            }
            return detect(Arrays.copyOf(buffer, length));
        }
    }

    /** The charset of these leading bytes, or null. */
    abstract Charset detect(byte[] bytes);
}
