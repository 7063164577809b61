/*
 * Stand-in for cpdetector's detector interface (cpdetector is not on Maven Central): the common type
 * of the detectors that the app's CharsetDetector adds to its proxy.
 */
package xa;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;

public interface d_2 {

    /** The charset of the document at the URL, or null when this detector cannot tell. */
    Charset o(URL url) throws IOException;
}
