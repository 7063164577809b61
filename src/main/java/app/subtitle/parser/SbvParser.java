package app.subtitle.parser;

/**
 * SubViewer as YouTube writes it (.sbv): blocks separated by blank lines, each a timing line
 * "0:00:01.000,0:00:04.000" followed by the text lines.
 */
public class SbvParser extends SrtParser {
    /**
     * Start and end of a "start,end" line; both must be clock times so a text line with a comma
     * is never taken for one.
     */
    @Override
    protected long[] parseTiming(String line) {
        String[] parts = line.split(",");
        if (parts.length != 2 || parts[0].indexOf(':') < 0 || parts[1].indexOf(':') < 0) {
            return null;
        }
        long start = parseTime(parts[0]);
        long end = parseTime(parts[1]);
        return start < 0 || end < 0 ? null : new long[]{start, end};
    }

    @Override
    protected String cleanText(String text) {
        return trimLines(text);
    }
}
