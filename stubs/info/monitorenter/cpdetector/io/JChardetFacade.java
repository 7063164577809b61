/*
 * cpdetector's JChardetFacade, written here as cpdetector is not on Maven Central: hands the
 * statistical detection on to juniversalchardet.
 */
package info.monitorenter.cpdetector.io;

import java.nio.charset.Charset;

import org.mozilla.universalchardet.UniversalDetector;

public final class JChardetFacade extends AbstractCodepageDetector {
    private static final JChardetFacade INSTANCE = new JChardetFacade();

    public static JChardetFacade getInstance() {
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
