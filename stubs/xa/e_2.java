/*
 * Stand-in for cpdetector's JChardetFacade (cpdetector is not on Maven Central): hands the
 * statistical detection on to juniversalchardet.
 */
package xa;

import java.nio.charset.Charset;

import org.mozilla.universalchardet.UniversalDetector;

public final class e_2 extends b_2 {
    private static final e_2 INSTANCE = new e_2();

    public static e_2 c() {
        return INSTANCE;
    }

    @Override
    Charset detect(byte[] bytes) {
        UniversalDetector detector = new UniversalDetector(null);
        detector.handleData(bytes, 0, bytes.length);
        detector.dataEnd();
        String name = detector.getDetectedCharset();
        return name == null || !Charset.isSupported(name) ? null : Charset.forName(name);
    }
}
