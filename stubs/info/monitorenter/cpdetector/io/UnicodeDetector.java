/*
 * cpdetector's UnicodeDetector, written here as cpdetector is not on Maven Central: tells UTF-8,
 * UTF-16 and UTF-32 by their byte-order mark.
 */
package info.monitorenter.cpdetector.io;

import java.nio.charset.Charset;

public final class UnicodeDetector extends AbstractCodepageDetector {
    private static final UnicodeDetector INSTANCE = new UnicodeDetector();

    public static UnicodeDetector getInstance() {
        return INSTANCE;
    }

    @Override
    Charset detect(byte[] b) {
        int n = b.length;
        if (n >= 4 && b[0] == 0 && b[1] == 0 && (b[2] & 0xff) == 0xfe && (b[3] & 0xff) == 0xff) {
            return Charset.forName("UTF-32BE");
        }
        if (n >= 4 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xfe && b[2] == 0 && b[3] == 0) {
            return Charset.forName("UTF-32LE");
        }
        if (n >= 3 && (b[0] & 0xff) == 0xef && (b[1] & 0xff) == 0xbb && (b[2] & 0xff) == 0xbf) {
            return Charset.forName("UTF-8");
        }
        if (n >= 2 && (b[0] & 0xff) == 0xfe && (b[1] & 0xff) == 0xff) {
            return Charset.forName("UTF-16BE");
        }
        if (n >= 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xfe) {
            return Charset.forName("UTF-16LE");
        }
        return null;
    }
}
