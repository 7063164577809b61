package app.subtitle.parser;

import java.util.regex.Pattern;

import app.subtitle.Subtitle;

/**
 * SubRip (.srt): blocks separated by blank lines, each a counter line, a timing line
 * "00:00:01,000 --> 00:00:04,000" and the text lines. Basic HTML tags (&lt;i&gt;, &lt;font&gt;)
 * and ASS-style position tags ({\an8}) some files carry are removed.
 */
public class SrtParser extends SubtitleParser {
    private static final Pattern ASS_TAG = Pattern.compile("\\{\\\\[^}]*\\}");

    /**
     * Every timing line starts a cue whose text runs to the next blank line; anything else
     * outside a cue (counters, headers, notes) is skipped.
     */
    @Override
    protected void parse(String text, Subtitle subtitle) {
        String[] lines = lines(text);
        int i = 0;
        while (i < lines.length) {
            long[] timing = parseTiming(lines[i++]);
            if (timing == null) {
                continue;
            }
            StringBuilder cue = new StringBuilder();
            while (i < lines.length && !lines[i].trim().isEmpty()) {
                cue.append(lines[i++]).append('\n');
            }
            subtitle.addCue(timing[0], timing[1], cleanText(cue.toString()));
        }
    }

    /**
     * Start and end of a "start --> end" line, or null when the line is not one. Anything after
     * the end time (srt coordinates, vtt cue settings) is ignored.
     */
    protected long[] parseTiming(String line) {
        int arrow = line.indexOf("-->");
        if (arrow < 0) {
            return null;
        }
        long start = parseTime(line.substring(0, arrow));
        long end = parseTime(line.substring(arrow + 3).trim().split("\\s+")[0]);
        return start < 0 || end < 0 ? null : new long[]{start, end};
    }

    protected String cleanText(String text) {
        return trimLines(stripTags(ASS_TAG.matcher(text).replaceAll("")));
    }
}
