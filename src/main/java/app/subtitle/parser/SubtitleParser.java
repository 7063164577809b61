package app.subtitle.parser;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.subtitle.Subtitle;

/**
 * Reads one subtitle format into a Subtitle. SubtitleFileFinder keeps one instance per file
 * extension and calls parse(path, charset) on its loader thread, so parsers hold no state between
 * files.
 */
public abstract class SubtitleParser {
    private static final Pattern TAG = Pattern.compile("<[^>]*>");
    private static final Pattern ENTITY = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z]+);");

    /**
     * Reads the file in the given charset (UTF-8 when it is unknown) and parses it. Returns null
     * when the file cannot be read, does not follow the format or holds no cue, so a broken file
     * reads as "no subtitle" instead of failing the loader.
     */
    public Subtitle parse(String path, String charset) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            String text = new String(out.toByteArray(), toCharset(charset));
            // A byte-order mark decoded as U+FEFF would otherwise stick to the first line.
            if (text.startsWith("\uFEFF")) {
                text = text.substring(1);
            }
            Subtitle subtitle = new Subtitle();
            parse(text, subtitle);
            return subtitle.isEmpty() ? null : subtitle.sort();
        } catch (Exception | StackOverflowError e) {
            return null;
        }
    }

    /**
     * Adds the cues of the whole file text to the subtitle.
     */
    protected abstract void parse(String text, Subtitle subtitle) throws Exception;

    private static Charset toCharset(String charset) {
        try {
            return Charset.forName(charset);
        } catch (Exception e) {
            return Charset.forName("UTF-8");
        }
    }

    /**
     * Splits text into lines on any line ending (\r\n, \n or \r).
     */
    protected static String[] lines(String text) {
        return text.split("\r\n|\r|\n", -1);
    }

    /**
     * Reads a clock time "[[hours:]minutes:]seconds[.fraction]" (the fraction after '.' or ',')
     * into milliseconds: "00:01:02,500" (srt), "01:02.500" (vtt), "0:01:02.50" (ass centiseconds)
     * all give 62500. Returns -1 when the text is not such a time.
     */
    protected static long parseTime(String text) {
        String[] parts = text.trim().split(":", -1);
        if (parts.length > 3) {
            return -1;
        }
        String seconds = parts[parts.length - 1];
        String fraction = "";
        int dot = Math.max(seconds.indexOf('.'), seconds.indexOf(','));
        if (dot >= 0) {
            fraction = seconds.substring(dot + 1);
            seconds = seconds.substring(0, dot);
        }
        parts[parts.length - 1] = seconds;
        long total = 0;
        for (String part : parts) {
            if (!isDigits(part)) {
                return -1;
            }
            total = total * 60 + Long.parseLong(part);
        }
        if (!fraction.isEmpty() && !isDigits(fraction)) {
            return -1;
        }
        // The fraction is read as a decimal: ".5", ".50" and ".500" are all 500 ms.
        String millis = (fraction + "000").substring(0, 3);
        return total * 1000 + Long.parseLong(millis);
    }

    private static boolean isDigits(String text) {
        if (text.isEmpty() || text.length() > 9) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes HTML-style markup tags, keeping their text.
     */
    protected static String stripTags(String text) {
        return TAG.matcher(text).replaceAll("");
    }

    /**
     * Replaces HTML character references (&amp;amp;, &amp;nbsp;, &amp;#233; ...) with their
     * characters; unknown names stay as written.
     */
    protected static String decodeEntities(String text) {
        Matcher matcher = ENTITY.matcher(text);
        StringBuffer buffer = new StringBuffer();
        while (matcher.find()) {
            String name = matcher.group(1);
            String value;
            if (name.startsWith("#")) {
                boolean hex = name.startsWith("#x") || name.startsWith("#X");
                try {
                    value = new String(Character.toChars(Integer.parseInt(name.substring(hex ? 2 : 1), hex ? 16 : 10)));
                } catch (IllegalArgumentException e) {
                    // Out of Unicode's range: kept as written.
                    value = matcher.group();
                }
            } else {
                switch (name.toLowerCase()) {
                    case "amp": value = "&"; break;
                    case "lt": value = "<"; break;
                    case "gt": value = ">"; break;
                    case "quot": value = "\""; break;
                    case "apos": value = "'"; break;
                    case "nbsp": value = " "; break;
                    // Direction marks only steer bidirectional layout.
                    case "lrm": case "rlm": value = ""; break;
                    default: value = matcher.group(); break;
                }
            }
            matcher.appendReplacement(buffer, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(buffer);
        return buffer.toString();
    }

    /**
     * Trims every line and drops empty ones, so markup removal leaves no stray blank lines.
     */
    protected static String trimLines(String text) {
        StringBuilder builder = new StringBuilder();
        for (String line : lines(text)) {
            line = line.trim();
            if (!line.isEmpty()) {
                if (builder.length() > 0) {
                    builder.append('\n');
                }
                builder.append(line);
            }
        }
        return builder.toString();
    }
}
