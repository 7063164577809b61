/*
 * Stand-in for cpdetector's ASCIIDetector (cpdetector is not on Maven Central): US-ASCII when no
 * byte has its high bit set.
 */
package xa;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class a_2 extends b_2 {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 b() {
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
