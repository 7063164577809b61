/*
 * Drives the gallery's video player through its real screens under Robolectric, one scenario per
 * test. setUp gives each test fresh storage and returns the process-wide player to its defaults.
 * video and write lay out files under root, and GalleryTestSupport.installMediaStore then indexes
 * them. play walks from the main screen into VideoPlayActivity and keeps its controller for the
 * lifecycle steps. settle and tap move the main looper, the subtitle pool and the clock forward in
 * a fixed order, and shown reads what the player's text views display.
 */
package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.GalleryTestSupport;
import com.prisario.gallery.R;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.subtitle.view.SubtitleView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import app.config.AppDirs;
import app.config.SettingsPrefs;
import app.data.GalleryDatabase;
import app.language.LanguageStore;
import app.res.AdapterLayouts;
import app.res.Ids;
import app.res.MainLayouts;
import app.res.PlayerLayouts;
import app.res.ResourceIds;
import app.subtitle.SubtitleLoader;
import app.video.PlaySpeedSettings;
import player.VideoPlayer;
import subtitleserver.SubtitleServer;
import video.VideoPlayerManager;

/**
 * The video player as a user reaches it: the videos tab, a video's preview, its play button, then
 * the player's controls, its subtitles (beside the video or found online) and the overlay style
 * chosen in the settings. Robolectric's media player plays each video for the length its
 * MediaInfo gives, moving with the test's clock.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    /**
     * Storage root returned by GalleryTestSupport.reset in setUp; every video and subtitle of a
     * test is written beneath it.
     */
    private File root;
    /**
     * Set by play and null until then; tests use it to pause, resume and destroy the player
     * activity.
     */
    private ActivityController<VideoPlayActivity> controller;

    @Before
    public void setUp() throws Exception {
        root = GalleryTestSupport.reset();
        // The player is one for the process, which Robolectric keeps between tests.
        VideoPlayerManager.getInstance().stop();
        // The speed test leaves the player at 0.5x, so resetting to 1 keeps the "1.0x" label and
        // playback timing independent of test order.
        VideoPlayer.getInstance().setSpeed(1f);
    }

    /** An (empty) video file the media player plays for the given length. */
    private File video(String path, int millis, long modified) throws Exception {
        // The file is zero-length; the media player never reads it and plays only the duration
        // registered for its path.
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        // The modification time decides the video's place in the timeline: the first test makes
        // clip.mp4 newer than older.mp4, so Next goes from clip to older.
        file.setLastModified(modified);
        // MediaInfo takes the duration in milliseconds and a preparation delay, here 0, so the
        // video is ready at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(millis, 0));
        return file;
    }

    /**
     * Creates missing parent folders and replaces any existing file with the UTF-8 text.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** The first shown view of the type under view. */
    private static <T extends View> T find(View view, Class<T> type) {
        // A hidden view hides its whole subtree, so a RecyclerView on a page that is not shown is
        // never returned.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // Depth-first in child order, so the first visible match wins; for a view that is not a
        // ViewGroup the loop never runs.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Idles the app, the subtitle search included, then lets the clock (and the video) run. */
    private static void settle(long millis) throws Exception {
        // Casting requires SubtitleLoader.executor to be a ThreadPoolExecutor; its active count
        // and queue show whether a subtitle search is still running.
        ThreadPoolExecutor finder = (ThreadPoolExecutor) SubtitleLoader.executor;
        // A pool task can post to the main looper, and main-looper work can queue more pool work;
        // three rounds of idle-then-drain cover that many hand-offs.
        for (int i = 0; i < 3; i++) {
            GalleryTestSupport.idle();
            // Polls with no time limit, so a pool task that never ends hangs the test.
            while (finder.getActiveCount() > 0 || !finder.getQueue().isEmpty()) {
                Thread.sleep(10);
            }
        }
        GalleryTestSupport.idle();
        // Advances the clock by millis and runs whatever falls due; the media player's position
        // moves with that clock, so settle(1500) plays 1.5 s of video.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps a view past the app's double-tap guard. */
    private static void tap(View view) throws Exception {
        // Each tap first moves the clock a full second, so two taps in a row never fall inside the
        // guard window and both are handled.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
        // Runs the click's effects without moving the clock any further.
        settle(0);
    }

    /** The videos tab, the row of the video at timeline position index, its preview's play button. */
    private VideoPlayActivity play(int index) throws Exception {
        // Launched as from the launcher; setup runs create, start and resume.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        settle(0);
        tap(main.findViewById(MainLayouts.main_tab_videos));
        // find skips hidden views, so this is the videos page's list rather than another tab's.
        RecyclerView timeline = find(main.findViewById(MainLayouts.main_pages), RecyclerView.class);
        // index is an adapter position; a row that is not laid out gives a null holder and a
        // NullPointerException.
        tap(timeline.findViewHolderForAdapterPosition(index).itemView);
        // Looked up from the decor view so the play button is found wherever the preview is
        // attached in main's window.
        tap(main.getWindow().getDecorView().findViewById(AdapterLayouts.preview_page_play));
        // Robolectric records the started intent instead of launching it; the player activity is
        // then built by hand from that intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), next.getComponent().getClassName());
        controller = Robolectric.buildActivity(VideoPlayActivity.class, next).setup();
        settle(0);
        return controller.get();
    }

    private static String shown(VideoPlayActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    @Test
    public void playsFromThePreviewShowingTheSrtThenTheNextVideosAss() throws Exception {
        // Truncated to whole seconds so the time set on the file survives file systems that keep
        // only whole seconds, e.g. 1234567 becomes 1234000.
        long now = System.currentTimeMillis() / 1000 * 1000;
        video("Movies/clip.mp4", 10_000, now);
        // One cue shown from 1.0 s to 2.5 s.
        write(new File(root, "Movies/clip.srt"), "1\n00:00:01,000 --> 00:00:02,500\nHello there\n\n");
        video("Movies/older.mp4", 10_000, now - 60_000);
        write(new File(root, "Movies/older.ass"), "[Script Info]\nTitle: t\n\n[Events]\n"
                + "Format: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text\n"
                + "Dialogue: 0,0:00:03.00,0:00:04.00,Default,,0,0,0,,{\\i1}Second{\\i0}\\Nline\n");
        GalleryTestSupport.installMediaStore(root);

        // Timeline position 1 holds clip.mp4, the newer of the two videos.
        VideoPlayActivity player = play(1);
        assertTrue(player.isPlaying());
        assertEquals("clip.mp4", shown(player, PlayerLayouts.video_overlay_title));
        // At the start no cue is due, so the subtitle view is empty.
        assertEquals("", shown(player, PlayerLayouts.video_play_subtitle));
        // 1.5 s into playback lies inside the 1.0–2.5 s cue; 1.5 s later, at 3.0 s, the cue has
        // ended.
        settle(1500);
        assertEquals("Hello there", shown(player, PlayerLayouts.video_play_subtitle));
        settle(1500);
        assertEquals("", shown(player, PlayerLayouts.video_play_subtitle));

        // Next goes on to the older video of the timeline, with the .ass beside it.
        tap(player.findViewById(PlayerLayouts.video_overlay_next));
        assertEquals("older.mp4", shown(player, PlayerLayouts.video_overlay_title));
        // older.mp4 is the last video of the timeline, so there is nothing left to go on to.
        assertFalse(player.findViewById(PlayerLayouts.video_overlay_next).isEnabled());
        // 3.5 s into the second video falls inside its 3.00–4.00 dialogue.
        settle(3500);
        // The ASS italic tags are stripped and \N becomes a line break.
        assertEquals("Second\nline", shown(player, PlayerLayouts.video_play_subtitle));
    }

    @Test
    public void pausesResumesAndStopsOnClose() throws Exception {
        video("Movies/clip.mp4", 10_000, System.currentTimeMillis());
        GalleryTestSupport.installMediaStore(root);
        VideoPlayActivity player = play(1);
        VideoPlayer video = VideoPlayer.getInstance();
        View playButton = player.findViewById(PlayerLayouts.video_overlay_play);

        // The video starts playing, so the first tap pauses it.
        tap(playButton);
        assertEquals(VideoPlayer.STATE_PAUSED, video.getState());
        // The position must stay fixed while 2 s of clock pass.
        int at = video.getCurrentPosition();
        settle(2000);
        assertEquals(at, video.getCurrentPosition());
        tap(playButton);
        assertTrue(player.isPlaying());
        settle(2000);
        // At least the 2 s of clock that passed since resuming.
        assertTrue(video.getCurrentPosition() >= at + 2000);

        // Leaving the screen pauses the video; coming back plays on. A paused video stays so.
        controller.pause();
        assertEquals(VideoPlayer.STATE_PAUSED, video.getState());
        controller.resume();
        assertTrue(player.isPlaying());
        // Pausing by hand before leaving the screen; the pause/resume round trip must not restart
        // it.
        tap(playButton);
        controller.pause().resume();
        assertEquals(VideoPlayer.STATE_PAUSED, video.getState());

        // At its end the video waits; play starts it again from the beginning.
        tap(playButton);
        // Resumed near the start, 10 s of clock reaches the 10 000 ms end.
        settle(10_000);
        assertEquals(VideoPlayer.STATE_COMPLETED, video.getState());
        tap(playButton);
        assertTrue(player.isPlaying());

        tap(player.findViewById(PlayerLayouts.video_overlay_back));
        // Destroying the activity after Back must release the player and clear the manager's queue
        // of next videos.
        controller.destroy();
        assertEquals(VideoPlayer.STATE_IDLE, video.getState());
        assertFalse(VideoPlayerManager.getInstance().hasNext());
    }

    @Test
    public void speedStepsThroughTheSpeedsAndWraps() throws Exception {
        video("Movies/clip.mp4", 10_000, System.currentTimeMillis());
        GalleryTestSupport.installMediaStore(root);
        VideoPlayActivity player = play(1);
        View speed = player.findViewById(PlayerLayouts.video_overlay_speed);
        // Each tap moves one step: two taps from 1.25x reach 2.0x, and the tap after 2.0x wraps
        // round to 0.5x.
        assertEquals("1.0x", shown(player, PlayerLayouts.video_overlay_speed));
        tap(speed);
        assertEquals("1.25x", shown(player, PlayerLayouts.video_overlay_speed));
        assertEquals(1.25f, VideoPlayer.getInstance().getSpeed(), 0f);
        tap(speed);
        tap(speed);
        assertEquals("2.0x", shown(player, PlayerLayouts.video_overlay_speed));
        tap(speed);
        assertEquals(0.5f, VideoPlayer.getInstance().getSpeed(), 0f);
        // Changing speed does not pause playback.
        assertTrue(player.isPlaying());
    }

    @Test
    public void overlayStyleChosenInTheSettingsColoursThePlayer() throws Exception {
        video("Movies/clip.mp4", 10_000, System.currentTimeMillis());
        GalleryTestSupport.installMediaStore(root);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settle(0);
        // Opens the overlay style dialog from the settings screen.
        tap(settings.findViewById(R.id.effect_setting_layout));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Choosing the second style, then confirming, stores it as 1 and closes the dialog.
        tap(dialog.findViewById(ResourceIds.overlay_style_two_layout));
        tap(dialog.findViewById(ResourceIds.dialog_confirm));
        assertFalse(dialog.isShowing());
        assertEquals(1, PlaySpeedSettings.getInstance().getOverlayStyle());
        // The settings row now names the chosen style.
        assertTrue(GalleryTestSupport.texts(settings.findViewById(R.id.effect_setting_layout)).contains("Light"));

        VideoPlayActivity player = play(1);
        // This tap pauses the video before the overlay's colours are read.
        tap(player.findViewById(PlayerLayouts.video_overlay_play));
        View bar = player.findViewById(PlayerLayouts.video_overlay_top);
        // ARGB values: a white top bar with alpha 0xCC and a black title with alpha 0xDE.
        assertEquals(0xCCFFFFFF, ((ColorDrawable) bar.getBackground()).getColor());
        assertEquals(0xDE000000, ((TextView) player.findViewById(PlayerLayouts.video_overlay_title)).getCurrentTextColor());
    }

    /** Taps the clickable span of a dialog's text, as a tap on the underlined words does. */
    private static void tapSpan(TextView text) throws Exception {
        // Assumes the text is Spanned and holds at least one ClickableSpan; only the first span is
        // clicked.
        Spanned spanned = (Spanned) text.getText();
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(text);
        settle(0);
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) throws Exception {
        // A RecyclerView binds only the rows it has laid out, so it scrolls there and settles
        // first; otherwise the holder would be null.
        list.scrollToPosition(position);
        settle(0);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void downloadsAPickedSubtitleFromTheSearchAndShowsIt() throws Exception {
        // One folder per language code; the server answers searches from these files.
        File service = new File(RuntimeEnvironment.getApplication().getCacheDir(), "service");
        write(new File(service, "en/clip.srt"), "1\n00:00:01,000 --> 00:00:02,000\nHello\n");
        write(new File(service, "fr/clip.fr.srt"), "1\n00:00:01,000 --> 00:00:09,000\nBonjour\n");
        write(new File(service, "de/clip.srt"), "1\n00:00:01,000 --> 00:00:02,000\nHallo\n");
        SubtitleServer server = new SubtitleServer(service);
        // Port 0 lets the system pick a free port; getAddress then tells the settings where the
        // server is.
        server.start(0);
        try {
            SettingsPrefs.getInstance().setSubtitleServer(server.getAddress());
            video("Movies/clip.mp4", 10_000, System.currentTimeMillis());
            // A local cue covering 0–9 s, so "Local" shows as soon as playback starts.
            write(new File(root, "Movies/clip.srt"), "1\n00:00:00,000 --> 00:00:09,000\nLocal\n");
            GalleryTestSupport.installMediaStore(root);
            VideoPlayActivity player = play(1);
            assertEquals("Local", shown(player, PlayerLayouts.video_play_subtitle));

            tap(player.findViewById(PlayerLayouts.video_overlay_subtitle));
            // Opening the subtitle search pauses the video.
            assertFalse(player.isPlaying());
            Dialog search = ShadowDialog.getLatestDialog();
            assertEquals("clip.mp4", ((EditText) search.findViewById(Ids.dialog_subtitle_filename)).getText().toString());
            TextView languages = search.findViewById(Ids.dialog_subtitle_title);
            // English is the language selected before the picker is used.
            assertEquals("Language: English", languages.getText().toString());

            // The languages: French is added in the picker.
            tapSpan(languages);
            Dialog picker = ShadowDialog.getLatestDialog();
            RecyclerView all = picker.findViewById(ResourceIds.language_all_list);
            // Finds French in the full list by its code, as the row's adapter position.
            int french = LanguageStore.getAllLanguages().indexOf(new com.lb.country.Language("fr"));
            tap(row(all, french).itemView);
            tap(picker.findViewById(ResourceIds.language_confirm));
            assertEquals("Language: English,French", languages.getText().toString());
            assertEquals(2, LanguageStore.getSelectedLanguages().size());

            // The search finds the English and the French file, within the app; the French one is picked.
            tap(search.findViewById(Ids.dialog_subtitle_confirm));
            settle(0);
            // No activity is started: results stay inside the app's own dialog.
            assertNull(shadowOf(player).getNextStartedActivity());
            Dialog results = ShadowDialog.getLatestDialog();
            RecyclerView list = results.findViewById(ResourceIds.subtitleRecyclerView);
            assertEquals(2, list.getAdapter().getItemCount());
            TextView second = row(list, 1).itemView.findViewById(ResourceIds.subtitleItemText);
            // The row text starts with the file name without its extension, then the language
            // code; the message shows the actual text if this fails.
            assertTrue(second.getText().toString(), second.getText().toString().startsWith("clip.fr fr,"));
            // Download with nothing selected only shows a toast.
            tap(results.findViewById(ResourceIds.subtitleDownload));
            assertEquals("Select a subtitle first", ShadowToast.getTextOfLatestToast());
            tap(row(list, 1).itemView);
            tap(results.findViewById(ResourceIds.subtitleDownload));
            settle(0);

            // The file is saved under the service's file name in the app's subtitle folder.
            String saved = new File(AppDirs.getSubtitleDir(), "clip.fr.srt").getAbsolutePath();
            assertEquals("Downloaded clip.fr.srt", ShadowToast.getTextOfLatestToast());
            assertTrue(new File(saved).isFile());
            ImageEntity playing = VideoPlayer.getInstance().getEntity();
            assertEquals(saved, playing.getSubtitlePath());
            boolean stored = false;
            // The path must also be written to the database entry equal to the playing video, not
            // only to the in-memory entity.
            for (Object image : GalleryDatabase.getInstance().getAllImages()) {
                stored |= playing.equals(image) && saved.equals(((ImageEntity) image).getSubtitlePath());
            }
            assertTrue("subtitle path stored on the video", stored);
            // Every dialog shown along the way, search, picker and results, must be closed.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                assertFalse("a dialog is left open", dialog.isShowing());
            }
            // The video plays on; the downloaded subtitle wins over the one beside the video.
            assertTrue(player.isPlaying());
            settle(1500);
            // Both cues cover 1.5 s, so seeing "Bonjour" proves the downloaded subtitle replaced
            // the local one.
            assertEquals("Bonjour", shown(player, PlayerLayouts.video_play_subtitle));
            assertEquals(saved, ((SubtitleView) player.findViewById(PlayerLayouts.video_play_subtitle)).getEntity().getSubtitlePath());
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void searchWithoutNetworkOrWithoutResultTellsSoAndPlaysOn() throws Exception {
        File service = new File(RuntimeEnvironment.getApplication().getCacheDir(), "service");
        // The service only holds a subtitle for another video, so a search for clip.mp4 comes back
        // empty.
        write(new File(service, "en/other.srt"), "1\n00:00:01,000 --> 00:00:02,000\nHello\n");
        SubtitleServer server = new SubtitleServer(service);
        server.start(0);
        SettingsPrefs.getInstance().setSubtitleServer(server.getAddress());
        video("Movies/clip.mp4", 10_000, System.currentTimeMillis());
        GalleryTestSupport.installMediaStore(root);
        VideoPlayActivity player = play(1);
        try {
            // The service answers, but has nothing for this video.
            tap(player.findViewById(PlayerLayouts.video_overlay_subtitle));
            tap(ShadowDialog.getLatestDialog().findViewById(Ids.dialog_subtitle_confirm));
            settle(0);
            assertEquals("No subtitles found", ShadowToast.getTextOfLatestToast());
            assertTrue(player.isPlaying());
        } finally {
            server.stop();
        }
        // No network: the service cannot be reached.
        ConnectivityManager network = (ConnectivityManager) player.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the search reports "No network connection" and playback
        // continues.
        shadowOf(network).setActiveNetworkInfo(null);
        tap(player.findViewById(PlayerLayouts.video_overlay_subtitle));
        tap(ShadowDialog.getLatestDialog().findViewById(Ids.dialog_subtitle_confirm));
        settle(0);
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isPlaying());

        // A video paused before the search stays paused after it.
        tap(player.findViewById(PlayerLayouts.video_overlay_play));
        tap(player.findViewById(PlayerLayouts.video_overlay_subtitle));
        tap(ShadowDialog.getLatestDialog().findViewById(Ids.dialog_subtitle_confirm));
        settle(0);
        assertFalse(player.isPlaying());
    }
}
