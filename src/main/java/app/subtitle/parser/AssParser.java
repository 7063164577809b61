package app.subtitle.parser;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import app.subtitle.Subtitle;

/**
 * Advanced SubStation Alpha (.ass) and SubStation Alpha (.ssa). Cues are the "Dialogue:" lines
 * of the [Events] section, their fields in the order its "Format:" line names them; the last
 * field, Text, may itself hold commas. Times are "h:mm:ss.cc" (centiseconds). Override blocks
 * ({\i1}, {\pos(..)}) are removed, \N and \n become line breaks and \h a space.
 */
public class AssParser extends SubtitleParser {
    /**
     * Used when the section has no Format line: the field order of both ASS and SSA v4 (SSA names
     * the first field Marked instead of Layer; start, end and text sit at the same places).
     */
    private static final List<String> DEFAULT_FORMAT = Arrays.asList("layer", "start", "end", "style", "name",
            "marginl", "marginr", "marginv", "effect", "text");
    private static final Pattern OVERRIDE = Pattern.compile("\\{[^}]*\\}");

    @Override
    protected void parse(String text, Subtitle subtitle) {
        boolean inEvents = false;
        List<String> format = DEFAULT_FORMAT;
        for (String line : lines(text)) {
            line = line.trim();
            if (line.startsWith("[")) {
                inEvents = line.equalsIgnoreCase("[Events]");
                continue;
            }
            int colon = line.indexOf(':');
            if (!inEvents || colon < 0) {
                continue;
            }
            String key = line.substring(0, colon).trim();
            String value = line.substring(colon + 1).trim();
            if (key.equalsIgnoreCase("Format")) {
                format = Arrays.asList(value.toLowerCase().replace(" ", "").split(","));
            } else if (key.equalsIgnoreCase("Dialogue")) {
                // Splitting into as many fields as the format names keeps commas in the text.
                String[] fields = value.split(",", format.size());
                int start = format.indexOf("start");
                int end = format.indexOf("end");
                int body = format.indexOf("text");
                if (fields.length == format.size() && start >= 0 && end >= 0 && body >= 0) {
                    subtitle.addCue(parseTime(fields[start]), parseTime(fields[end]), cleanText(fields[body]));
                }
            }
        }
    }

    private static String cleanText(String text) {
        String plain = OVERRIDE.matcher(text).replaceAll("");
        return trimLines(plain.replace("\\N", "\n").replace("\\n", "\n").replace("\\h", " "));
    }
}
