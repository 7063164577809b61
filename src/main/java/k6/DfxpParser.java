package k6;

/**
 * DFXP (.dfxp): the draft name of TTML, read by the same parser.
 */
public class DfxpParser extends TtmlParser {
}
