/*
 * Checks each subtitle parser against a small sample written to a temporary UTF-8 file. parse
 * writes the text and hands the file path and the encoding name to the parser, and assertCue
 * compares one cue's start and end in milliseconds and its text. The samples mix in byte-order
 * marks, CRLF endings, markup and override tags that must come out as plain text with \n between
 * lines, frame-based and offset times, and lines the parsers must skip.
 */
package app.subtitle.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import app.subtitle.Subtitle;

/** Each format family read from a small file into cues, as SubtitleFileFinder reads them. */
public class SubtitleParserTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * TemporaryFolder.newFile fails when the name already exists, so each call within one test
     * needs its own file name.
     */
    private Subtitle parse(SubtitleParser parser, String name, String text) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return parser.parse(file.getPath(), "UTF-8");
    }

    /**
     * Indexes the cue list directly, so asking for a cue past the end fails with an index error
     * rather than an assertion message.
     */
    private static void assertCue(Subtitle subtitle, int index, long start, long end, String text) {
        List<Subtitle.Cue> cues = subtitle.getCues();
        assertEquals(start, cues.get(index).getStart());
        assertEquals(end, cues.get(index).getEnd());
        assertEquals(text, cues.get(index).getText());
    }

    @Test
    public void srt() throws Exception {
        // Starts with a byte-order mark and uses CRLF line ends; the <i> tag and the {\an8}
        // override must both vanish. The second cue's 00:01:02,250 is 62 s + 250 ms = 62250 ms.
        Subtitle subtitle = parse(new SrtParser(), "a.srt", "\uFEFF1\r\n00:00:01,000 --> 00:00:04,500\r\n"
                + "<i>Hello</i>\r\n{\\an8}world\r\n\r\n2\r\n00:01:02,250 --> 00:01:03,000\r\nBye\r\n");
        assertEquals(2, subtitle.size());
        assertCue(subtitle, 0, 1000, 4500, "Hello\nworld");
        assertCue(subtitle, 1, 62250, 63000, "Bye");
        // The end time is exclusive: 4499 ms is still inside the first cue, while 4500 falls in
        // the gap before the second.
        assertEquals("Hello\nworld", subtitle.getTextAt(4499));
        assertEquals("", subtitle.getTextAt(4500));
    }

    @Test
    public void assAndSsa() throws Exception {
        // Text is the last Format column, so commas inside the dialogue text ("Hi,") stay part of
        // the text and are not read as field separators.
        String events = "[Events]\nFormat: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text\n"
                + "Comment: 0,0:00:00.00,0:00:09.00,Default,,0,0,0,,not shown\n"
                + "Dialogue: 0,0:00:01.50,0:00:03.00,Default,,0,0,0,,{\\i1}Hi,{\\i0} there\\Nsecond line\n";
        Subtitle ass = parse(new AssParser(), "a.ass", "[Script Info]\nTitle: t\n\n" + events);
        // The Comment event is dropped, leaving only the Dialogue line; {\i1}/{\i0} are removed
        // and \N becomes a newline.
        assertEquals(1, ass.size());
        assertCue(ass, 0, 1500, 3000, "Hi, there\nsecond line");
        // An SSA-style line with no Format header and a "Marked=0" first field must still yield
        // the times and keep the comma in "Old, style".
        Subtitle ssa = parse(new AssParser(), "a.ssa", "[Events]\n"
                + "Dialogue: Marked=0,0:01:00.25,0:01:02.00,Default,NTP,0000,0000,0000,!Effect,Old, style\n");
        assertCue(ssa, 0, 60250, 62000, "Old, style");
    }

    @Test
    public void ttmlDfxpXml() throws Exception {
        // The div's begin of 10s is added to each p. The first cue runs 1.000 s to 2.500 s, which
        // becomes 11000 to 12500. "00:00:03:05" at frameRate 25 is 3000 + 5 × 40 = 3200 ms, so
        // 13200, and dur 1500ms ends it at 14700. The run of spaces in "line   two" collapses to
        // one.
        String ttml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<tt xmlns=\"http://www.w3.org/ns/ttml\" xmlns:ttp=\"http://www.w3.org/ns/ttml#parameter\" ttp:frameRate=\"25\">"
                + "<body><div begin=\"10s\">"
                + "<p begin=\"00:00:01.000\" end=\"00:00:02.500\">Line one<br/><span>line   two</span></p>"
                + "<p begin=\"00:00:03:05\" dur=\"1500ms\">Framed</p>"
                + "</div></body></tt>";
        for (SubtitleParser parser : new SubtitleParser[]{new TtmlParser(), new DfxpParser(), new XmlParser()}) {
            // The parser's class name goes into the file name so each loop pass gets a new file.
            Subtitle subtitle = parse(parser, "a" + parser.getClass().getSimpleName() + ".ttml", ttml);
            assertEquals(2, subtitle.size());
            assertCue(subtitle, 0, 11000, 12500, "Line one\nline two");
            assertCue(subtitle, 1, 13200, 14700, "Framed");
        }
    }

    @Test
    public void stl() throws Exception {
        Subtitle subtitle = parse(new StlParser(), "a.stl", "$FontName = Arial\n// comment\n"
                + "00:00:01:00 , 00:00:02:12 , ^IHello^I|world\n00:00:05:00 , 00:00:06:00 , Two, parts\n");
        assertEquals(2, subtitle.size());
        assertCue(subtitle, 0, 1000, 2480, "Hello\nworld");
        assertCue(subtitle, 1, 5000, 6000, "Two, parts");
    }

    @Test
    public void vtt() throws Exception {
        // The NOTE block, the cue identifier "intro" and the "align:start" setting after the end
        // time must not reach the text. The <v Bob> and <c.yellow> tags are stripped and &amp; is
        // decoded. A time without hours (00:01.000) gives 1000, while 01:00:00.000 gives 3600000.
        Subtitle subtitle = parse(new VttParser(), "a.vtt", "WEBVTT\n\nNOTE a note\n\nintro\n"
                + "00:01.000 --> 00:02.000 align:start\n<v Bob>Fish &amp; chips</v>\n\n"
                + "01:00:00.000 --> 01:00:01.500\n<c.yellow>Late</c>\n");
        assertEquals(2, subtitle.size());
        assertCue(subtitle, 0, 1000, 2000, "Fish & chips");
        assertCue(subtitle, 1, 3600000, 3601500, "Late");
    }

    @Test
    public void sbv() throws Exception {
        // Start and end share one comma-separated line; the comma in "First, then" belongs to the
        // text.
        Subtitle subtitle = parse(new SbvParser(), "a.sbv",
                "0:00:00.500,0:00:02.000\nFirst, then\nmore\n\n0:00:03.000,0:00:04.250\nSecond\n");
        assertEquals(2, subtitle.size());
        assertCue(subtitle, 0, 500, 2000, "First, then\nmore");
        assertCue(subtitle, 1, 3000, 4250, "Second");
    }

    @Test
    public void samiAndEmptyFile() throws Exception {
        // A SYNC has only a start, and a cue ends at the next SYNC. The &nbsp; block at 3000 ends
        // "Hello…" there and is not kept as a cue, which is why there are two cues and 3500 shows
        // nothing. <br> becomes a newline and &amp; is decoded.
        Subtitle subtitle = parse(new SamiParser(), "a.smi", "<SAMI><HEAD><STYLE><!-- .ENCC {} --></STYLE></HEAD><BODY>\n"
                + "<SYNC Start=1000><P Class=ENCC>Hello\n<br>there &amp; back\n"
                + "<SYNC Start=3000><P Class=ENCC>&nbsp;\n"
                + "<SYNC Start=4000><P Class=ENCC>Last\n</BODY></SAMI>");
        assertEquals(2, subtitle.size());
        assertCue(subtitle, 0, 1000, 3000, "Hello\nthere & back");
        assertEquals(4000, subtitle.getCues().get(1).getStart());
        assertEquals("", subtitle.getTextAt(3500));
        // A file with no SYNC at all parses to null, not to an empty subtitle.
        assertNull(parse(new SamiParser(), "b.smi", "<SAMI><BODY></BODY></SAMI>"));
    }
}
