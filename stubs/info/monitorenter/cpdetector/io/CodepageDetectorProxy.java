/*
 * cpdetector's CodepageDetectorProxy, written here as cpdetector is not on Maven Central: asks its
 * detectors in the order they were added and returns the first answer.
 */
package info.monitorenter.cpdetector.io;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public final class CodepageDetectorProxy implements ICodepageDetector {
    private final List<ICodepageDetector> detectors = new ArrayList<>();

    private CodepageDetectorProxy() {
    }

    public static CodepageDetectorProxy getInstance() {
        return new CodepageDetectorProxy();
    }

    public boolean add(ICodepageDetector detector) {
        return detectors.add(detector);
    }

    @Override
    public Charset detectCodepage(URL url) throws IOException {
        for (ICodepageDetector detector : detectors) {
            Charset charset = detector.detectCodepage(url);
            if (charset != null) {
                return charset;
            }
        }
        return null;
    }
}
