/*
 * cpdetector's ASCIIDetector, written here as cpdetector is not on Maven Central: US-ASCII when no
 * byte has its high bit set.
 */
package info.monitorenter.cpdetector.io;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class ASCIIDetector extends AbstractCodepageDetector {
    private static final ASCIIDetector INSTANCE = new ASCIIDetector();

    public static ASCIIDetector getInstance() {
        return INSTANCE;
    }

    @Override
    Charset detect(byte[] bytes) {
        for (byte b : bytes) {
            if (b < 0) {
                return null;
            }
        }
        return StandardCharsets.US_ASCII;
    }
}
