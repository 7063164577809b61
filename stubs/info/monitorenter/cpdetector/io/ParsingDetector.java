/*
 * cpdetector's ParsingDetector, written here as cpdetector is not on Maven Central: reads the charset
 * that an XML declaration or an HTML meta tag names.
 */
package info.monitorenter.cpdetector.io;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ParsingDetector extends AbstractCodepageDetector {
    private static final Pattern DECLARED = Pattern.compile(
            "(?:<\\?xml[^>]*encoding|<meta[^>]*charset)\\s*=\\s*[\"']?([A-Za-z0-9._:-]+)",
            Pattern.CASE_INSENSITIVE);
    private final boolean verbose;

    public ParsingDetector(boolean verbose) {
        this.verbose = verbose;
    }

    @Override
    Charset detect(byte[] bytes) {
        Matcher matcher = DECLARED.matcher(new String(bytes, StandardCharsets.ISO_8859_1));
        if (!matcher.find() || !Charset.isSupported(matcher.group(1))) {
            return null;
        }
        if (verbose) {
            System.out.println("declared charset: " + matcher.group(1));
        }
        return Charset.forName(matcher.group(1));
    }
}
