/*
 * Each test writes subtitle text in a chosen charset to a temporary file and checks the charset
 * name CharsetDetector.detectCharset returns for it. A path that does not exist must give UTF-8.
 */
package app.subtitle;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A subtitle file's charset, as SubtitleFileFinder asks for it before parsing. */
public class CharsetDetectorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Encodes text in the given charset. The rule deletes the folder after each test.
     */
    private String write(String name, String text, String charset) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), text.getBytes(Charset.forName(charset)));
        return file.getPath();
    }

    /**
     * Twenty cues repeating one line give the detector plenty of text. i % 10 keeps the seconds to
     * one digit: cue 10 runs from 00:00:00,000 to 00:00:00,500.
     */
    private static String cues(String line) {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 20; i++) {
            text.append(i).append("\n00:00:0").append(i % 10).append(",000 --> 00:00:0").append(i % 10)
                    .append(",500\n").append(line).append("\n\n");
        }
        return text.toString();
    }

    @Test
    public void detectsUtf8AndAnotherCharset() throws Exception {
        String russian = cues("Привет, как дела? Это субтитры на русском языке.");
        assertEquals("UTF-8", CharsetDetector.detectCharset(write("a.srt", russian, "UTF-8")));
        // The returned name is upper-cased first, so the check ignores the case of the name's
        // letters.
        assertEquals("WINDOWS-1251",
                CharsetDetector.detectCharset(write("b.srt", russian, "windows-1251")).toUpperCase());
    }

    @Test
    public void fallsBackToUtf8WhenNothingIsFound() {
        assertEquals("UTF-8", CharsetDetector.detectCharset(folder.getRoot() + "/missing.srt"));
    }
}
