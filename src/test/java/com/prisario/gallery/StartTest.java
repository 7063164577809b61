package com.prisario.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.prisario.gallery.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import app.config.SettingsPrefs;
import app.res.MainLayouts;
import subtitleserver.SubtitleServer;

/**
 * The start: the app as a user launches it. MyApplication comes from the manifest; the stand-in
 * MediaStore indexes the folder named by -Dgallery.folder (or sample pictures it makes); the launcher
 * activity starts and a PNG of its screen is written to target/gallery-start.png. The subtitle
 * search asks the local subtitle server stand-in.
 *
 *   mvn -B test -Dtest=StartTest -Dgallery.folder=/path/to/pictures
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launchesOnTheTabsWithThePictures() throws Exception {
        String named = System.getProperty("gallery.folder", "");
        File folder = named.isEmpty() ? GalleryTestSupport.reset() : new File(named);
        if (named.isEmpty()) {
            GalleryTestSupport.samples(folder);
        }
        GalleryTestSupport.installMediaStore(folder);
        // The online subtitle service is the local stand-in, serving the folder's Subtitles/<language>/ files.
        SubtitleServer subtitles = new SubtitleServer(new File(folder, "Subtitles"));
        subtitles.start(0);
        SettingsPrefs.getInstance().setSubtitleServer(subtitles.getAddress());

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        GalleryTestSupport.idle();
        MainActivity activity = controller.get();

        assertEquals(View.VISIBLE, activity.findViewById(MainLayouts.main_tab_bar).getVisibility());
        if (named.isEmpty()) {
            // The first page shows the sample pictures' albums with their counts.
            List<String> shown = GalleryTestSupport.texts(activity.findViewById(MainLayouts.main_pages));
            assertTrue(shown.toString(), shown.contains("Camera") && shown.contains("Trips"));
        }
        File shot = GalleryTestSupport.screenshot(activity, new File("target/gallery-start.png"));
        assertTrue(shot.length() > 0);
        System.out.println("Screenshot of the main screen: " + shot.getAbsolutePath());
        subtitles.stop();
    }
}
