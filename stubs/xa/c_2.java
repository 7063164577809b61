/*
 * Stand-in for cpdetector's CodepageDetectorProxy (cpdetector is not on Maven Central): asks its
 * detectors in the order they were added and returns the first answer.
 */
package xa;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public final class c_2 implements d_2 {
    private final List<d_2> detectors = new ArrayList<>();

    private c_2() {
    }

    public static c_2 c() {
        return new c_2();
    }

    public boolean b(d_2 detector) {
        return detectors.add(detector);
    }

    @Override
    public Charset o(URL url) throws IOException {
        for (d_2 detector : detectors) {
            Charset charset = detector.o(url);
            if (charset != null) {
                return charset;
            }
        }
        return null;
    }
}
