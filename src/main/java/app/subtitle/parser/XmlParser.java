package app.subtitle.parser;

/**
 * Subtitles saved as .xml: TTML documents (the form streaming services deliver), read by the
 * TTML parser.
 */
public class XmlParser extends TtmlParser {
}
