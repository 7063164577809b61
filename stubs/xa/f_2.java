/*
 * Stand-in for cpdetector's ParsingDetector (cpdetector is not on Maven Central): reads the charset
 * that an XML declaration or an HTML meta tag names.
 */
package xa;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class f_2 extends b_2 {
    private static final Pattern DECLARED = Pattern.compile(
            "(?:<\\?xml[^>]*encoding|<meta[^>]*charset)\\s*=\\s*[\"']?([A-Za-z0-9._:-]+)",
            Pattern.CASE_INSENSITIVE);
    private final boolean verbose;

    public f_2(boolean verbose) {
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
