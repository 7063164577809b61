package app.subtitle.parser;

/**
 * DFXP (.dfxp): the draft name of TTML, read by the same parser.
 */
public class DfxpParser extends TtmlParser {
}
