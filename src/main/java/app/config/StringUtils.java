/*
 * Helpers that detect characters not allowed in file names, group digits in thousands and strip
 * whitespace.
 */
package app.config;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class StringUtils {

    public static String findIllegalFileChars(String str) {
        Matcher matcher = Pattern.compile("[\\[\\\\/:*?\"<>|\\]]").matcher(str);
        // Returns a fixed character list for messages when any of [ ] \ / : * ? " < > | occurs,
        // and null otherwise.
        return (matcher.matches() || matcher.find()) ? "[\\\"/|:*?<>]" : null;
    }

    public static String formatThousands(int value) {
        return new DecimalFormat("#,###").format((long) value);
    }

    public static String removeWhitespace(String str) {
        if (str != null) {
            // Removes every whitespace run, so "a b\tc\n" becomes "abc".
            return Pattern.compile("\\s*|\t|\r|\n").matcher(str).replaceAll("");
        }
        return "";
    }
}
