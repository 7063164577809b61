package app.subtitle.parser;

import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import app.subtitle.Subtitle;

/**
 * Timed Text Markup Language (.ttml; DFXP and .xml subtitles are the same format). Each &lt;p&gt;
 * in the body is a cue timed by its begin and end (or dur) attributes. A begin on an enclosing
 * &lt;body&gt; or &lt;div&gt; shifts its children, and an end there bounds the ones without their
 * own. Times are clock times ("00:00:01.500", "00:00:01:12" with frames) or offsets ("1.5s",
 * "1500ms", "2m", "36f", "10000t"). &lt;br/&gt; breaks a line; &lt;span&gt; text is kept.
 */
public class TtmlParser extends SubtitleParser {
    private static final Pattern CLOCK = Pattern.compile("(\\d+):(\\d{2}):(\\d{2})(?:(\\.\\d+)|:(\\d+)(?:\\.(\\d+))?)?");
    private static final Pattern OFFSET = Pattern.compile("(\\d+(?:\\.\\d+)?)(h|ms|m|s|f|t)");

    /**
     * Frames and ticks a second for the file being parsed (ttp:frameRate, ttp:frameRateMultiplier
     * and ttp:tickRate on the root).
     */
    private static class Rates {
        double frameRate = 30;
        double tickRate = 1;
    }

    @Override
    protected void parse(String text, Subtitle subtitle) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        // A subtitle file is data from anywhere: it may not pull in other files or addresses.
        setFeature(factory, "http://xml.org/sax/features/external-general-entities");
        setFeature(factory, "http://xml.org/sax/features/external-parameter-entities");
        setFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.parse(new InputSource(new StringReader(text)));
        Element root = document.getDocumentElement();
        Rates rates = readRates(root);
        NodeList bodies = document.getElementsByTagNameNS("*", "body");
        walk(bodies.getLength() > 0 ? (Element) bodies.item(0) : root, 0, Long.MAX_VALUE, rates, subtitle);
    }

    private static void setFeature(DocumentBuilderFactory factory, String feature) {
        try {
            factory.setFeature(feature, false);
        } catch (Exception e) {
            // Parsers that do not know the feature do not load external content anyway.
        }
    }

    private static Rates readRates(Element root) {
        Rates rates = new Rates();
        String frameRate = rootParameter(root, "frameRate");
        String multiplier = rootParameter(root, "frameRateMultiplier");
        String tickRate = rootParameter(root, "tickRate");
        try {
            if (frameRate != null) {
                rates.frameRate = Double.parseDouble(frameRate.trim());
                // Without its own tick rate a file with a frame rate counts ticks in frames.
                rates.tickRate = rates.frameRate;
            }
            if (multiplier != null) {
                String[] ratio = multiplier.trim().split("\\s+");
                rates.frameRate = rates.frameRate * Double.parseDouble(ratio[0]) / Double.parseDouble(ratio[1]);
            }
            if (tickRate != null) {
                rates.tickRate = Double.parseDouble(tickRate.trim());
            }
        } catch (RuntimeException e) {
            // A malformed parameter leaves the defaults.
        }
        return rates;
    }

    /**
     * A root attribute by local name whatever its namespace prefix (ttp: in TTML, other
     * namespaces in older DFXP drafts).
     */
    private static String rootParameter(Element root, String name) {
        NamedNodeMap attributes = root.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);
            if (name.equals(localName(attribute))) {
                return attribute.getNodeValue();
            }
        }
        return null;
    }

    private static String localName(Node node) {
        String name = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
        return name.substring(name.indexOf(':') + 1);
    }

    /**
     * Times the element inside its parent's interval: begin is relative to the parent's begin, a
     * missing end falls back to dur, then to the parent's end.
     */
    private void walk(Element element, long parentBegin, long parentEnd, Rates rates, Subtitle subtitle) {
        long begin = parentBegin + Math.max(0, parseTimeExpression(element.getAttribute("begin"), rates));
        long end = parentEnd;
        long endOffset = parseTimeExpression(element.getAttribute("end"), rates);
        long duration = parseTimeExpression(element.getAttribute("dur"), rates);
        if (endOffset >= 0) {
            end = Math.min(parentEnd, parentBegin + endOffset);
        } else if (duration >= 0) {
            end = Math.min(parentEnd, begin + duration);
        }
        if ("p".equals(localName(element))) {
            StringBuilder builder = new StringBuilder();
            appendText(element, builder);
            subtitle.addCue(begin, end, trimLines(builder.toString()));
            return;
        }
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                walk((Element) child, begin, end, rates, subtitle);
            }
        }
    }

    /**
     * Text of a paragraph: runs of white space in the markup count as one space, as in
     * TTML's default xml:space handling, and &lt;br/&gt; ends a line.
     */
    private static void appendText(Node node, StringBuilder builder) {
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                builder.append(child.getNodeValue().replaceAll("\\s+", " "));
            } else if (child.getNodeType() == Node.ELEMENT_NODE) {
                if ("br".equals(localName(child))) {
                    builder.append('\n');
                } else {
                    appendText(child, builder);
                }
            }
        }
    }

    /**
     * A TTML time expression in milliseconds, or -1 when it is empty or malformed.
     */
    private static long parseTimeExpression(String text, Rates rates) {
        text = text == null ? "" : text.trim();
        Matcher clock = CLOCK.matcher(text);
        if (clock.matches()) {
            double seconds = Long.parseLong(clock.group(1)) * 3600 + Long.parseLong(clock.group(2)) * 60
                    + Long.parseLong(clock.group(3));
            if (clock.group(4) != null) {
                seconds += Double.parseDouble("0" + clock.group(4));
            } else if (clock.group(5) != null) {
                // Sub-frames are ignored: they are far below a millisecond's use here.
                seconds += Long.parseLong(clock.group(5)) / rates.frameRate;
            }
            return Math.round(seconds * 1000);
        }
        Matcher offset = OFFSET.matcher(text);
        if (offset.matches()) {
            double count = Double.parseDouble(offset.group(1));
            switch (offset.group(2)) {
                case "h": return Math.round(count * 3600000);
                case "m": return Math.round(count * 60000);
                case "s": return Math.round(count * 1000);
                case "ms": return Math.round(count);
                case "f": return Math.round(count * 1000 / rates.frameRate);
                default: return Math.round(count * 1000 / rates.tickRate);
            }
        }
        return -1;
    }
}
