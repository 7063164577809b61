package app.subtitle.parser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.subtitle.Subtitle;

/**
 * SAMI (.smi, .sami): an HTML-like file whose body is a run of &lt;SYNC Start=ms&gt; tags. The
 * text after a SYNC shows from its start until the next SYNC; a SYNC holding only &amp;nbsp;
 * clears the screen. Tags are matched in any case, &lt;br&gt; breaks a line and the paragraphs of
 * one SYNC (one per language class) are shown one under the other.
 */
public class SamiParser extends SubtitleParser {
    private static final Pattern SYNC = Pattern.compile("<sync\\b[^>]*?\\bstart\\s*=\\s*[\"']?(\\d+)[^>]*>",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern BODY_END = Pattern.compile("</body\\s*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern COMMENT = Pattern.compile("<!--.*?-->", Pattern.DOTALL);
    private static final Pattern LINE_BREAK = Pattern.compile("<br\\s*/?>|<p\\b[^>]*>", Pattern.CASE_INSENSITIVE);

    @Override
    protected void parse(String text, Subtitle subtitle) {
        Matcher body = BODY_END.matcher(text);
        int bodyEnd = body.find() ? body.start() : text.length();
        Matcher sync = SYNC.matcher(text);
        if (!sync.find()) {
            return;
        }
        while (true) {
            long start = Long.parseLong(sync.group(1));
            int textStart = sync.end();
            boolean hasNext = sync.find() && sync.start() < bodyEnd;
            int textEnd = hasNext ? sync.start() : Math.max(textStart, bodyEnd);
            // The last text has no following SYNC to end it, so it stays until the video ends.
            long end = hasNext ? Long.parseLong(sync.group(1)) : Long.MAX_VALUE;
            subtitle.addCue(start, end, cleanText(text.substring(textStart, textEnd)));
            if (!hasNext) {
                return;
            }
        }
    }

    /**
     * As in HTML, source line ends are spaces and only &lt;br&gt; and paragraphs break lines.
     */
    private static String cleanText(String html) {
        String flat = COMMENT.matcher(html).replaceAll("").replaceAll("\\s+", " ");
        return trimLines(decodeEntities(stripTags(LINE_BREAK.matcher(flat).replaceAll("\n"))));
    }
}
