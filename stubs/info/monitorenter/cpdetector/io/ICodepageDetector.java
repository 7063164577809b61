/*
 * cpdetector's ICodepageDetector, written here as cpdetector is not on Maven Central: the common type
 * of the detectors that the app's CharsetDetector adds to its proxy.
 */
package info.monitorenter.cpdetector.io;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;

public interface ICodepageDetector {

    /** The charset of the document at the URL, or null when this detector cannot tell. */
    Charset detectCodepage(URL url) throws IOException;
}
