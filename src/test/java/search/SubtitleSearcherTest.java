/*
 * Runs the app's online subtitle client against a local SubtitleServer on a free port. setUp
 * writes the server's files per language, starts it and stores its address in the settings, and
 * tearDown stops it. The listener records the search results and the saved path in fields, and
 * idleUntil runs the main looper until the background job has set one of them. Requests ask for
 * English and French only.
 */
package search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lb.country.Language;
import com.prisario.gallery.module.video.subtitle.download.SubtitleInfo;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.SettingsPrefs;
import app.util.AppContextHolder;
import app.subtitle.SubtitleSaver;
import listener.SubtitleListener;
import subtitleserver.SubtitleServer;

/** Online subtitles: the app's client against the stand-in service on this machine. */
@RunWith(RobolectricTestRunner.class)
public class SubtitleSearcherTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SubtitleServer server;
    private Activity activity;
    /**
     * Null until onSubtitleResult runs; idleUntil polls it.
     */
    private ArrayList results;
    private String savedPath;

    private final SubtitleListener listener = new SubtitleListener() {
        @Override
        public void onSubtitleResult(SubtitleRequest request, ArrayList subtitleInfoList) {
            results = subtitleInfoList;
        }

        @Override
        public void onSubtitleSaved(SubtitleRequest request, SubtitleInfo info, String filePath) {
            savedPath = filePath;
        }
    };

    @Before
    public void setUp() throws Exception {
        // en/Movie.srt has a capital M; de/movie.srt exists only to show that a language not asked
        // for is left out.
        File root = folder.newFolder("service");
        write(new File(root, "en/Movie.srt"), "1\n00:00:01,000 --> 00:00:02,000\nHello\n");
        write(new File(root, "fr/movie.fr.srt"), "1\n00:00:01,000 --> 00:00:02,000\nBonjour\n");
        write(new File(root, "de/movie.srt"), "not asked for");
        server = new SubtitleServer(root);
        server.start(0);
        // Gives the app's helpers a context before the settings are written.
        AppContextHolder.getInstance().init(RuntimeEnvironment.getApplication());
        SettingsPrefs.getInstance().setSubtitleServer(server.getAddress());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper until the background job has told the listener (at most 5 s). */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, 5 s in all; on timeout it returns quietly and the following
        // assertion fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private SubtitleRequest request(String name) {
        // Only English and French are asked for, which is why the de file is never returned.
        return new SubtitleRequest().setName(name).setUserAgent("test")
                .setLanguages(Arrays.asList(new Language("en"), new Language("fr")));
    }

    @Test
    public void findsTwoAndDownloadsOne() throws Exception {
        SubtitleRequest request = request("movie.mp4");
        SubtitleSearcher.search(activity, request, listener);
        idleUntil(() -> results != null);
        // movie.mp4 matches both en/Movie.srt, despite its capital letter, and fr/movie.fr.srt.
        assertEquals(2, results.size());
        SubtitleInfo english = (SubtitleInfo) results.get(0);
        assertEquals("en", english.getLanguage());
        assertEquals("Movie.srt", english.getFileName());
        assertEquals("fr", ((SubtitleInfo) results.get(1)).getLanguage());

        File dir = new File(folder.getRoot(), "Subtitles");
        // The Subtitles folder is not created here, yet the saved file is expected inside it.
        SubtitleSaver.save(activity, request, english, dir.getPath(), listener);
        idleUntil(() -> savedPath != null);
        assertNotNull(savedPath);
        assertEquals(new File(dir, "Movie.srt").getAbsolutePath(), savedPath);
        // The saved file's length must equal the size the search reported.
        assertEquals(english.getSize(), new File(savedPath).length());
    }

    @Test
    public void noResult() throws Exception {
        SubtitleSearcher.search(activity, request("holiday.mp4"), listener);
        idleUntil(() -> results != null);
        // A search with no match still calls the listener, with an empty list rather than null.
        assertEquals(0, results.size());
    }
}
