/*
 * Guesses the character set of a text file on disk and returns its name. If detection finds
 * nothing or throws, it falls back to "UTF-8", so callers always get a usable name.
 */
package app.subtitle;

import java.net.URL;
import java.nio.charset.Charset;

import info.monitorenter.cpdetector.io.ASCIIDetector;
import info.monitorenter.cpdetector.io.CodepageDetectorProxy;
import info.monitorenter.cpdetector.io.JChardetFacade;
import info.monitorenter.cpdetector.io.ParsingDetector;
import info.monitorenter.cpdetector.io.UnicodeDetector;

public abstract class CharsetDetector {
    /**
     * A shared proxy that asks each added detector in turn. The static block below sets which
     * detectors it asks.
     */
    private static final CodepageDetectorProxy detector = CodepageDetectorProxy.getInstance();

    static {
        // Detectors are added in a fixed order: Unicode first, then jchardet, then a parsing
        // detector with verbose output off, and ASCII last.
        detector.add(UnicodeDetector.getInstance());
        detector.add(JChardetFacade.getInstance());
        detector.add(new ParsingDetector(false));
        detector.add(ASCIIDetector.getInstance());
    }

    public static String detectCharset(String str) {
        try {
            URL url = new URL("file://" + str);
            Charset charset = detector.detectCodepage(url);
            if (charset != null) {
                return charset.name();
            }
        } catch (Exception exc) {
            // Any error, including a malformed URL or an I/O failure, is only printed, and the
            // UTF-8 fallback below is used.
            exc.printStackTrace();
        }
        return "UTF-8";
    }
}
