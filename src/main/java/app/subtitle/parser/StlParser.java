package app.subtitle.parser;

import app.subtitle.Subtitle;

/**
 * Spruce STL (.stl), the text subtitle format of DVD Studio Pro: one cue per line,
 * "00:00:01:00 , 00:00:04:00 , Text", times as hours:minutes:seconds:frames. Lines starting with
 * "$" set display options and "//" starts a comment; both are skipped. "|" breaks a line and the
 * ^I, ^B, ^U style toggles are removed.
 */
public class StlParser extends SubtitleParser {
    /**
     * The format names no frame rate; 25 frames a second (PAL, the common rate for DVD Studio
     * Pro projects outside North America) turns frames into milliseconds.
     */
    private static final int FRAME_RATE = 25;

    @Override
    protected void parse(String text, Subtitle subtitle) {
        for (String line : lines(text)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("$") || line.startsWith("//")) {
                continue;
            }
            String[] fields = line.split(",", 3);
            if (fields.length == 3) {
                String body = fields[2].replace("^I", "").replace("^B", "").replace("^U", "").replace('|', '\n');
                subtitle.addCue(parseTimecode(fields[0]), parseTimecode(fields[1]), trimLines(body));
            }
        }
    }

    /**
     * "hh:mm:ss:ff" in milliseconds, or -1 when the text is not a timecode.
     */
    private static long parseTimecode(String text) {
        String[] parts = text.trim().split(":");
        if (parts.length != 4) {
            return -1;
        }
        long seconds = parseTime(parts[0] + ":" + parts[1] + ":" + parts[2]);
        try {
            int frames = Integer.parseInt(parts[3]);
            return seconds < 0 || frames < 0 ? -1 : seconds + frames * 1000L / FRAME_RATE;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
