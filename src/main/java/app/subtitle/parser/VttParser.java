package app.subtitle.parser;

/**
 * WebVTT (.vtt): after the "WEBVTT" header, cues of an optional identifier line, a timing line
 * "00:01.000 --> 00:04.000" (hours optional) with optional cue settings, and text lines; NOTE,
 * STYLE and REGION blocks hold no timing line and are skipped. Cue text markup (&lt;v Speaker&gt;,
 * &lt;c.class&gt;, &lt;i&gt;, inline timestamps) is removed and character references decoded.
 */
public class VttParser extends SrtParser {
    @Override
    protected String cleanText(String text) {
        return trimLines(decodeEntities(stripTags(text)));
    }
}
