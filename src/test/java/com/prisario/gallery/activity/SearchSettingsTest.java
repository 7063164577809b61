/*
 * Drives the gallery's search and settings screens the way a user would, under Robolectric: it
 * taps, types and presses back, then checks adapter counts, shown texts, stored preferences and
 * database rows. A click never starts the next screen by itself; the shadow only records the
 * intent, so `next` reads that intent and `launch` builds the new activity from it. `launch` also
 * records every controller in `started`, which `current` and the lifecycle-driving tests read.
 * `settle` and `click` move the system clock past the app's short delays and then idle, so each
 * test step sees the results of the step before it. Each test first calls `start` and
 * `installMediaStore`, then opens `main`, and only then reaches search or settings through its
 * buttons.
 */
package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.prisario.appwall.display.GiftActivity;
import com.prisario.gallery.GalleryTestSupport;
import com.prisario.gallery.R;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.search.SearchView;
import com.prisario.privacy.PrivacyPolicyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import app.config.SettingsPrefs;
import app.album.AlbumLoader;
import app.data.GalleryDatabase;
import app.data.ImageDataManager;
import app.host.EditorLauncher;
import app.res.MainLayouts;
import app.res.ResourceIds;
import app.res.StringIds;
import skin.ThemeColors;
import theme.ThemeManager;

/**
 * Search and settings as a user runs them from the main screen's search button and overflow
 * menu, over the sample pictures (DCIM/Camera: two, Pictures/Trips: beach.png, Movies: a clip).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchSettingsTest {
    /**
     * Holds every controller made by `launch`, in launch order. `current` scans it from the end,
     * `trashRetention` pauses and resumes all of them, and `sdCardLabel` destroys the last one.
     * JUnit builds a new test instance for each test, so the list starts empty every time.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    // ------------------------------------------------------------------ helpers

    private File start() throws Exception {
        // The root that `reset` returns is filled by `samples` and handed back, so the caller
        // installs the media store over the same folder tree.
        File root = GalleryTestSupport.reset();
        GalleryTestSupport.samples(root);
        return root;
    }

    private <T extends Activity> T launch(Class<T> type, Intent intent) throws Exception {
        // `setup()` takes the activity through create, start, post-create, resume and visible. The
        // `settle` that follows runs the work the first frame posts before the test reads any
        // view.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        settle();
        return controller.get();
    }

    private MainActivity main() throws Exception {
        // A launcher intent, the same one the home screen sends, so `MainActivity` takes its
        // normal start path.
        return launch(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    private SearchActivity openSearch(MainActivity main) throws Exception {
        // The click only queues the intent. Building `SearchActivity` from that exact intent keeps
        // any extras that `MainActivity` put on it.
        click(main.findViewById(MainLayouts.main_search));
        return launch(SearchActivity.class, next(main, SearchActivity.class));
    }

    private SettingActivity openSettings(MainActivity main) throws Exception {
        click(main.findViewById(MainLayouts.main_more));
        // The overflow menu is a `PopupWindow`, and the shadow application keeps the latest one
        // shown. Its content view is searched for the "Settings" row.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(menu.getContentView(), "Settings");
        return launch(SettingActivity.class, next(main, SettingActivity.class));
    }

    private static Intent next(Activity from, Class<?> expected) {
        // `getNextStartedActivity` removes the intent from the shadow's queue. Each click can
        // therefore be checked only once, and a second `next` for the same click fails
        // `assertNotNull`.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Main looper, pool and the app's short delays (typing pause, fast-click guard). */
    private static void settle() throws Exception {
        // Two rounds of 600 ms move the clock 1.2 s in total. Tasks delayed up to 600 ms run in
        // the first round, and tasks those tasks post with a delay of up to 600 ms run in the
        // second.
        for (int i = 0; i < 2; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(600));
            GalleryTestSupport.idle();
        }
    }

    private static void click(View view) throws Exception {
        // One second passes before every click, so the app's fast-click guard sees a long enough
        // gap since the previous one. `performClick` returns false when the view has no click
        // listener, which fails the assert.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertTrue(view.performClick());
        settle();
    }

    private static View find(View view, Predicate<View> test) {
        // Depth-first and pre-order, so a matching parent is returned before its children.
        // `isShown` is false for a view under any hidden ancestor, so hidden subtrees are walked
        // but never match.
        if (view.isShown() && test.test(view)) {
            return view;
        }
        // The `instanceof` test sits in the loop condition, so a leaf view never enters the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View findText(View root, String text) {
        // `EditText` extends `TextView`, so it is excluded explicitly; otherwise text typed into a
        // field could match. Matching uses whole-string `equals`, not contains.
        return find(root, v -> v instanceof TextView && !(v instanceof EditText) && text.equals(((TextView) v).getText().toString()));
    }

    /** Taps the shown text's nearest clickable view, as a finger on it would. */
    private static void tap(View root, String text) throws Exception {
        View view = findText(root, text);
        // The failure message lists every text under the root, which shows what was on screen
        // instead.
        assertNotNull("no \"" + text + "\" in " + GalleryTestSupport.texts(root), view);
        // The listener often sits on a row layout rather than on its label, so the walk climbs
        // parents until it reaches a clickable view.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        click(view);
    }

    private static EditText editText(View root) {
        // Returns the first shown `EditText` in depth-first order, or null if none is shown.
        return (EditText) find(root, v -> v instanceof EditText);
    }

    private static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that has already been dismissed fails here. That is how callers check that a
        // dialog stayed open.
        assertTrue(dialog != null && dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    /** Opens a settings row's dialog, picks the option and confirms; returns the row's text. */
    private static String choose(SettingActivity settings, int row, String option, int valueView) throws Exception {
        // The row's text is read after OK so that callers can compare a displayed value that
        // differs from the option's label. For example, option "5" displays "5 seconds".
        click(settings.findViewById(row));
        tap(dialog(), option);
        tap(dialog(), "OK");
        return ((TextView) settings.findViewById(valueView)).getText().toString();
    }

    private static void pick(SettingActivity settings, int row, String option, int valueView) throws Exception {
        // Used only where the option's label and the row's displayed value are the same string.
        assertEquals(option, choose(settings, row, option, valueView));
    }

    private static void search(SearchActivity search, String text) throws Exception {
        // `setText` fires the search bar's text watchers. `settle` then carries the clock past the
        // typing pause so the search actually runs.
        editText(search.getWindow().getDecorView()).setText(text);
        settle();
    }

    private static List<String> shown(Activity activity, int id) {
        return GalleryTestSupport.texts(activity.findViewById(id));
    }

    private static View result(SearchActivity search, int position) throws Exception {
        RecyclerView list = search.findViewById(ResourceIds.resultList);
        // Scroll first, then lay out through `settle`. `findViewHolderForAdapterPosition` returns
        // null for a position that is not laid out.
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static ImageEntity image(String name) {
        // A linear scan that matches on the path's end and returns the first hit, or null when no
        // path ends with the name.
        for (ImageEntity entity : GalleryDatabase.getInstance().getAllImages()) {
            if (entity.getPath().endsWith(name)) {
                return entity;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ search

    /** Typed keys: images, albums and sub-groups holding the text, in three sections; suggestions. */
    @Test
    public void typedKeyFindsImagesAlbumsAndSubGroups() throws Exception {
        // The picture tree from `start` is installed as the media store before any screen opens.
        GalleryTestSupport.installMediaStore(start());
        // This group is only inserted into the database and has no files behind it, so it can
        // match "trips" only through its name.
        GroupEntity group = new GroupEntity(1);
        group.setBucketName("Trips 2026");
        GalleryDatabase.getInstance().insertGroup(group, null);
        SearchActivity search = openSearch(main());

        search(search, "trips");
        RecyclerView list = search.findViewById(ResourceIds.resultList);
        // Six rows: positions 4 and 5 are checked below as the sub-group header and "Trips 2026".
        // The other four include the recent and album headers and the "Trips" album, which
        // `containsAll` checks by text.
        assertEquals(6, list.getAdapter().getItemCount());
        List<String> results = shown(search, ResourceIds.resultList);
        assertTrue(results.toString(), results.containsAll(Arrays.asList(search.getString(StringIds.recent), search.getString(StringIds.album_groups), "Trips")));
        assertEquals(search.getString(StringIds.subgroup), ((TextView) result(search, 4).findViewById(ResourceIds.header_title)).getText().toString());
        assertEquals("Trips 2026", ((TextView) result(search, 5).findViewById(ResourceIds.grid_name)).getText().toString());

        // A suggestion (the month of the found picture) narrows the search with a second key.
        RecyclerView suggestions = search.findViewById(ResourceIds.suggestList);
        // The text is read before the click because, once the first suggestion is taken, the list
        // can change.
        String month = ((TextView) suggestions.getChildAt(0).findViewById(ResourceIds.historyText)).getText().toString();
        click(suggestions.getChildAt(0));
        EditText bar = editText(search.getWindow().getDecorView());
        // The bar's parent is cast to `SearchView` to read the keys: "trips" and the chosen
        // suggestion make two.
        assertEquals(2, ((SearchView) bar.getParent()).getSearchKeys().size());
        // Keys are joined with single spaces, and each key, the last one included, is followed by
        // a space.
        assertEquals("trips " + month + " ", bar.getText().toString());
        assertTrue(shown(search, ResourceIds.resultList).contains("Trips"));

        // Words nothing holds: the result area says so and offers no suggestion. Clearing the
        // words first drops the found picture and its header from the list.
        search.onBackPressed();
        // Six rows minus the recent header and beach.png leaves four: the album section and the
        // sub-group section.
        assertEquals(4, list.getAdapter().getItemCount());
        search(search, "zebra");
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(shown(search, ResourceIds.resultEmpty).contains(search.getString(StringIds.searchNoResult)));
        // With no result, the suggestion list is hidden as `GONE`, not just emptied.
        assertEquals(View.GONE, suggestions.getVisibility());
    }

    /** The hint page: the key lists search by a key; searched words come back as history chips. */
    @Test
    public void keyListsAndHistoryChips() throws Exception {
        GalleryTestSupport.installMediaStore(start());
        SearchActivity search = openSearch(main());
        List<String> hint = shown(search, ResourceIds.searchHintLayout);
        // The hint page's key lists hold both "Images" and "Videos".
        assertTrue(hint.toString(), hint.contains("Images") && hint.contains("Videos"));
        RecyclerView results = search.findViewById(ResourceIds.resultList);

        // "Videos" finds the one clip (a header and the clip) and no album.
        tap(search.findViewById(ResourceIds.firstKeyList), "Videos");
        // Two rows: the header and the single clip.
        assertEquals(2, results.getAdapter().getItemCount());
        // Back leaves the results and returns to the hint page. Each later loop pass relies on
        // this so that the next search starts from a clean bar.
        search.onBackPressed();
        settle();

        // The keyboard's search action saves the words; a repeated word moves to the front.
        for (String word : new String[]{"beach", "camera"}) {
            search(search, word);
            editText(search.getWindow().getDecorView()).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            settle();
            search.onBackPressed();
            settle();
        }
        hint = shown(search, ResourceIds.historyFlexbox);
        // Newest first: "camera" was saved last, so its chip leads.
        assertEquals("[camera, beach]", hint.toString());
        tap(search.findViewById(ResourceIds.historyFlexbox), "beach");
        assertEquals(2, results.getAdapter().getItemCount());
        // Stored as comma-terminated words, newest first. Tapping the "beach" chip moved it back
        // to the front.
        assertEquals("beach,camera,", SettingsPrefs.getInstance().getSearchHistory());
        search.onBackPressed();
        settle();

        // Clear history asks first, then empties the chips and the stored list.
        click(search.findViewById(ResourceIds.historyClear));
        // The confirmation dialog shows the clear-history text before anything is removed.
        assertTrue(GalleryTestSupport.texts(dialog()).contains(search.getString(StringIds.clearHistory)));
        tap(dialog(), "OK");
        assertEquals(View.GONE, search.findViewById(ResourceIds.historyFlexbox).getVisibility());
        // After clearing, the stored history is the empty string and the chip area is `GONE`.
        assertEquals("", SettingsPrefs.getInstance().getSearchHistory());
    }

    /** Long presses select images or albums with their own bars; taps open a result. */
    @Test
    public void selectionBarsAndOpeningResults() throws Exception {
        GalleryTestSupport.installMediaStore(start());
        SearchActivity search = openSearch(main());
        search(search, "camera");
        TextView title = search.findViewById(ResourceIds.titleText);

        // Images: the image bar; its favourite button marks the checked picture.
        assertTrue(result(search, 1).performLongClick());
        settle();
        assertTrue(search.findViewById(ResourceIds.imageSelectBar).isShown());
        assertEquals(search.getString(StringIds.selectedCount, 1), title.getText().toString());
        click(search.findViewById(ResourceIds.imageActionFavorite));
        // XOR holds when exactly one of the two camera pictures became a favourite. Which one sits
        // at position 1 is not fixed, so neither name is singled out.
        assertTrue(image("IMG_001.png").isFavorite() ^ image("IMG_002.png").isFavorite());
        assertFalse(search.findViewById(ResourceIds.imageSelectBar).isShown());

        // More > Show info tags the checked picture; More > Set as cover makes it its album's cover.
        assertTrue(result(search, 1).performLongClick());
        settle();
        click(search.findViewById(ResourceIds.imageActionMore));
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Show info");
        // The Show info dialog has a single text field, which takes the tag.
        editText(dialog()).setText("Sea");
        tap(dialog(), "OK");
        settle();
        // Whichever picture got the tag is the one at position 1. The cover check below relies on
        // the same position giving the same picture again.
        ImageEntity tagged = "Sea".equals(image("IMG_001.png").getTag()) ? image("IMG_001.png") : image("IMG_002.png");
        assertEquals("Sea", tagged.getTag());
        assertTrue(result(search, 1).performLongClick());
        settle();
        click(search.findViewById(ResourceIds.imageActionMore));
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Set as cover");
        settle();
        // Groups are loaded fresh, and only the "Camera" group's cover path is compared with the
        // tagged picture.
        for (GroupEntity group : AlbumLoader.loadAllGroups(search)) {
            if (group.getBucketName().equals("Camera")) {
                assertEquals(tagged.getPath(), group.getPath());
            }
        }

        // Albums: the group bar; "open" shows the album's details.
        assertTrue(result(search, 4).performLongClick());
        settle();
        assertTrue(search.findViewById(ResourceIds.groupSelectBar).isShown());
        click(search.findViewById(ResourceIds.groupActionOpen));
        // Only the intent is checked, and `next` takes it from the queue. `DetailAlbumActivity`
        // itself is never built.
        next(search, DetailAlbumActivity.class);
        search.onBackPressed();
        settle();
        // Back closes the group selection, so its bar is no longer shown.
        assertFalse(search.findViewById(ResourceIds.groupSelectBar).isShown());

        click(result(search, 4));
        next(search, AlbumImageActivity.class);
        // A picture opens in `previewLayout` inside `SearchActivity`, not as a new screen, so
        // nothing is read from the intent queue.
        click(result(search, 1));
        assertTrue(search.previewLayout != null && search.previewLayout.isShown());
    }

    // ------------------------------------------------------------------ settings

    /** Every row opens its dialog and shows the choice; switches flip and keep their state. */
    @Test
    public void everyRowAndSwitchKeepsItsValue() throws Exception {
        GalleryTestSupport.installMediaStore(start());
        MainActivity main = main();
        SettingActivity settings = openSettings(main);
        pick(settings, R.id.delete_time_layout, "60 days", R.id.delete_time_tv);
        pick(settings, R.id.theme_setting_layout, "Follow system", R.id.theme_setting_tv);
        pick(settings, R.id.effect_setting_layout, "Light", R.id.effect_set_tv);
        pick(settings, R.id.theme_tint_layout, "Tint 1", R.id.theme_tint_tv);
        pick(settings, R.id.theme_mode_layout, "Colour 2", R.id.theme_mode_tv);
        pick(settings, R.id.homepage_setting_layout, "Albums", R.id.homepage_setting_tv);
        // Option "5" is shown as "5 seconds", so `choose` compares the row text instead of `pick`.
        assertEquals("5 seconds", choose(settings, R.id.slide_show_time_layout, "5", R.id.slide_play_time_tv));

        // Thirteen switches. Their `selected` state is what gets checked and saved.
        int[] switches = {R.id.auto_run_background_cb, R.id.slide_show_hide_cb, R.id.show_sd_label_cb,
                R.id.slide_show_music_cb, R.id.theme_tint_cb, R.id.theme_tint_count_cb, R.id.slide_show_random_cb,
                R.id.dark_mode_cb, R.id.language_cb, R.id.file_time_show_cb, R.id.file_info_show_cb, R.id.hour12_cb,
                R.id.auto_backup_cb};
        // Records each switch's state after its click, for comparison once the screen is rebuilt.
        boolean[] now = new boolean[switches.length];
        for (int i = 0; i < switches.length; i++) {
            boolean before = settings.findViewById(switches[i]).isSelected();
            // The drawable drawn before the click is kept. `assertNotSame` below requires a
            // different object afterwards, not just a flipped flag.
            Drawable shown = GalleryTestSupport.drawn(settings.findViewById(switches[i]));
            click(settings.findViewById(switches[i]));
            now[i] = settings.findViewById(switches[i]).isSelected();
            // The message is the switch's resource entry name, which says which of the thirteen
            // failed.
            assertEquals(settings.getResources().getResourceEntryName(switches[i]), !before, now[i]);
            assertNotSame(shown, GalleryTestSupport.drawn(settings.findViewById(switches[i])));
        }
        // Custom interval and automatic slideshow each bring their own row.
        pick(settings, R.id.slide_show_count_layout, "10 seconds", R.id.slide_show_count_tv);
        assertEquals("15 seconds", choose(settings, R.id.auto_show_time_layout, "15", R.id.slide_freeze_time_tv));
        // All-files access is asked of the system; the scan rows open the scanner.
        click(settings.findViewById(R.id.create_gifs_cb));
        // This intent names no app class, so `next` cannot check it; the queue is read directly.
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(settings).getNextStartedActivity().getAction());
        click(settings.findViewById(R.id.scan_folder_setting_layout));
        next(settings, ScanActivity.class);
        click(settings.findViewById(R.id.add_scan_folder));
        next(settings, ScanActivity.class);

        settings.finish();
        // A new `SettingActivity` is built from a fresh intent, so every value it shows is read
        // back from storage.
        SettingActivity again = openSettings(main);
        List<String> rows = shown(again, R.id.setting_ll);
        // Nine row values: six from `pick`, and the three that `choose` checks against "5
        // seconds", "10 seconds" and "15 seconds".
        for (String value : new String[]{"60 days", "Follow system", "Light", "Tint 1", "Colour 2", "Albums", "5 seconds", "10 seconds", "15 seconds"}) {
            assertTrue(value + " in " + rows, rows.contains(value));
        }
        for (int i = 0; i < switches.length; i++) {
            assertEquals(again.getResources().getResourceEntryName(switches[i]), now[i], again.findViewById(switches[i]).isSelected());
        }
    }

    /** A custom count of 0 is refused with the dialog left open; the times drive the slideshow. */
    @Test
    public void slideshowTimesAndCustomCount() throws Exception {
        GalleryTestSupport.installMediaStore(start());
        // The system screen-off timeout is set to 600 000 ms (ten minutes) before the main screen
        // opens.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "screen_off_timeout", 600_000);
        MainActivity main = main();
        SettingActivity settings = openSettings(main);
        // In this test, only `language_cb` is switched before the `auto_show_time_layout` row is
        // opened.
        click(settings.findViewById(R.id.language_cb));
        click(settings.findViewById(R.id.auto_show_time_layout));
        EditText custom = editText(dialog());
        custom.setText("0");
        // "0" is refused: a toast appears, and the `editText(dialog())` that follows asserts the
        // dialog is still showing.
        tap(dialog(), "OK");
        assertEquals(settings.getString(StringIds.invalidCountMessage), ShadowToast.getTextOfLatestToast());
        custom = editText(dialog());
        custom.setText("12");
        tap(dialog(), "OK");
        // "12" is accepted, and the dialog closes on OK.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("12 seconds", ((TextView) settings.findViewById(R.id.slide_freeze_time_tv)).getText().toString());
        assertEquals("5 seconds", choose(settings, R.id.slide_show_time_layout, "5", R.id.slide_play_time_tv));
        settings.finish();

        // A preview left alone starts the slideshow after 12 s; it then turns every 5 s.
        SearchActivity search = openSearch(main);
        // "png" matches the sample pictures, so the preview has more than one page to turn to.
        search(search, "png");
        click(result(search, 1));
        ViewPager2 viewPager = search.previewLayout.findViewById(ResourceIds.preview_pager);
        // The page the preview opened on. Later checks compare against it to detect a turn.
        int first = viewPager.getCurrentItem();
        View controls = search.previewLayout.findViewById(ResourceIds.preview_control_panel);
        // 10 s is short of the 12 s pause, so the controls must still be visible.
        idleFor(10);
        assertEquals(View.VISIBLE, controls.getVisibility());
        // Up to three more seconds, one at a time, stopping as soon as the controls hide. The hide
        // happens at about 12 s, when the slideshow starts.
        for (int i = 0; i < 3 && controls.isShown(); i++) {
            idleFor(1);
        }
        assertEquals(View.GONE, controls.getVisibility());
        // Four seconds after the start is short of the 5 s interval, so the page has not changed.
        idleFor(4);
        assertEquals(first, viewPager.getCurrentItem());
        // The turn's smooth scroll can run Robolectric's frame clock past the next turn, so only
        // the time of the first one is checked.
        idleFor(2);
        // Two more seconds bring the total to six, past the 5 s turn.
        assertNotEquals(first, viewPager.getCurrentItem());
    }

    private static void idleFor(int seconds) throws Exception {
        // Runs the main looper's tasks due within the span, advancing its clock by the whole span,
        // then idles the app's other work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        GalleryTestSupport.idle();
    }

    /** Theme day, night or following the system builds the open screens again in that palette. */
    @Test
    public void themeModes() throws Exception {
        GalleryTestSupport.installMediaStore(start());
        openSettings(main());
        // Both palettes come from the theme provider and are cast to `ThemeColors` to read their
        // colours.
        ThemeColors night = (ThemeColors) ThemeManager.getInstance().getThemeProvider().getNightTheme();
        ThemeColors day = (ThemeColors) ThemeManager.getInstance().getThemeProvider().getDayTheme();
        assertPalette(day);
        // `current` is used instead of a kept reference, because a theme change rebuilds the open
        // screens.
        pick(current(SettingActivity.class), R.id.theme_setting_layout, "Night", R.id.theme_setting_tv);
        assertPalette(night);
        pick(current(SettingActivity.class), R.id.theme_setting_layout, "Day", R.id.theme_setting_tv);
        assertPalette(day);
        current(SettingActivity.class).finish();

        // Adding the night qualifier switches the configuration to night, which "Follow system"
        // should then follow.
        RuntimeEnvironment.setQualifiers("+night");
        openSettings(current(MainActivity.class));
        pick(current(SettingActivity.class), R.id.theme_setting_layout, "Follow system", R.id.theme_setting_tv);
        assertPalette(night);
    }

    /** The newest open screen of the type (a screen built again replaces its old instance). */
    private <T extends Activity> T current(Class<T> type) {
        // Scans from the end, so the most recently launched matching screen wins.
        for (int i = started.size() - 1; i >= 0; i--) {
            if (type.isInstance(started.get(i).get())) {
                return type.cast(started.get(i).get());
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The main screen's background and album names, and the settings screen's background. */
    private void assertPalette(ThemeColors palette) {
        MainActivity main = current(MainActivity.class);
        // The main root's background must be a `ColorDrawable`; its colour must equal the
        // palette's background.
        assertEquals(palette.getBackgroundColor(), ((ColorDrawable) main.findViewById(MainLayouts.main_root).getBackground()).getColor());
        // The "Camera" album's name text takes the palette's text colour.
        assertEquals(palette.getTextColor(), ((TextView) findText(main.findViewById(MainLayouts.main_pages), "Camera")).getCurrentTextColor());
        View settings = current(SettingActivity.class).getWindow().getDecorView();
        // The settings window's decor view background must also be a `ColorDrawable` in the
        // palette's background colour.
        assertEquals(palette.getBackgroundColor(), ((ColorDrawable) settings.getBackground()).getColor());
    }

    /** File time and info and the 12-hour clock, as the preview shows a picture. */
    @Test
    public void previewShowsTimeAndInfoAsSet() throws Exception {
        GalleryTestSupport.installMediaStore(start());
        MainActivity main = main();
        SearchActivity search = openSearch(main);
        search(search, "IMG_001");
        click(result(search, 1));
        // With the switches off, the time is `GONE` and the path line is empty.
        assertEquals(View.GONE, search.previewLayout.findViewById(ResourceIds.preview_time).getVisibility());
        assertEquals("", ((TextView) search.previewLayout.findViewById(ResourceIds.preview_path)).getText().toString());
        search.finish();

        SettingActivity settings = openSettings(main);
        // File time, file info and the 12-hour clock are each switched once from their defaults.
        for (int id : new int[]{R.id.file_time_show_cb, R.id.file_info_show_cb, R.id.hour12_cb}) {
            click(settings.findViewById(id));
        }
        settings.finish();
        search = openSearch(main);
        search(search, "IMG_001");
        click(result(search, 1));
        TextView time = search.previewLayout.findViewById(ResourceIds.preview_time);
        assertEquals(View.VISIBLE, time.getVisibility());
        // A 12-hour time such as "3:07 PM" or "3:07 p.m.": one or two hour digits, two minute
        // digits, an optional space, then AM or PM with optional dots.
        assertTrue(time.getText().toString(), time.getText().toString().matches("\\d{1,2}:\\d\\d\\s?[AaPp]\\.?[Mm]\\.?"));
        String info = ((TextView) search.previewLayout.findViewById(ResourceIds.preview_path)).getText().toString();
        // The info line starts with the name, then the 64 × 48 size, each followed by two spaces.
        assertTrue(info, info.startsWith("IMG_001.png  64 × 48  "));
    }

    /** Albums on the SD card carry its label in the albums tab until the setting turns it off. */
    @Test
    @Config(qualifiers = "w400dp-h2000dp")
    public void sdCardLabel() throws Exception {
        // No sample pictures here, only the two written below.
        GalleryTestSupport.reset();
        // The second volume is where the app's own folder on it lies (.../Android/data/...).
        File sd = RuntimeEnvironment.getApplication().getExternalFilesDirs(null)[0].getParentFile().getParentFile().getParentFile();
        GalleryTestSupport.picture(sd, "DCIM/Holiday/sea.png", Color.CYAN, System.currentTimeMillis());
        GalleryTestSupport.picture(sd.getParentFile(), "Pictures/Trips/beach.png", Color.BLUE, System.currentTimeMillis());
        GalleryTestSupport.installMediaStore(sd.getParentFile());
        MainActivity main = main();
        click(main.findViewById(MainLayouts.main_tab_albums));
        // Holiday, on the volume found above, shows the SD label; Trips does not.
        assertEquals(View.VISIBLE, albumCell(main, "Holiday").findViewById(ResourceIds.grid_sd_label).getVisibility());
        assertEquals(View.GONE, albumCell(main, "Trips").findViewById(ResourceIds.grid_sd_label).getVisibility());

        SettingActivity settings = openSettings(main);
        click(settings.findViewById(R.id.show_sd_label_cb));
        // The last controller launched belongs to the settings screen. It is driven through pause,
        // stop and destroy, as leaving it would be.
        ActivityController<?> controller = started.get(started.size() - 1);
        controller.pause().stop().destroy();
        settle();
        // Once settings is closed, the main screen's Holiday cell hides the label without the main
        // screen being launched again.
        assertEquals(View.GONE, albumCell(main, "Holiday").findViewById(ResourceIds.grid_sd_label).getVisibility());
    }

    private static View albumCell(Activity activity, String name) {
        View label = findText(activity.findViewById(MainLayouts.main_pages), name);
        assertNotNull(name + " in " + GalleryTestSupport.texts(activity.findViewById(MainLayouts.main_pages)), label);
        // Climbs from the label until its parent is the list, which leaves the whole album cell.
        while (!(label.getParent() instanceof RecyclerView)) {
            label = (View) label.getParent();
        }
        return label;
    }

    /** "Never" keeps the trash; a number of days empties what is older once the time changes. */
    @Test
    public void trashRetention() throws Exception {
        GalleryTestSupport.installMediaStore(start());
        MainActivity main = main();
        SettingActivity settings = openSettings(main);
        // "Never" keeps trashed items however old they are.
        pick(settings, R.id.delete_time_layout, "Never", R.id.delete_time_tv);

        // Deleted from the search results, the picture goes to the trash, even 400 days on.
        SearchActivity search = openSearch(main);
        search(search, "IMG_001");
        assertTrue(result(search, 1).performLongClick());
        click(search.findViewById(ResourceIds.imageActionDelete));
        // Confirming the delete dialog moves the picture to the trash instead of deleting the
        // file.
        click(dialog().findViewById(ResourceIds.dialog_positive));
        ImageEntity trashed = ImageDataManager.getInstance().getTrashItems().get(0);
        assertTrue(trashed.getPath(), trashed.getPath().endsWith("IMG_001.png"));
        // Backdates every trashed row by 400 × 86 400 000 ms, which is 34 560 000 000 ms, so the
        // item is older than any choice of days.
        GalleryDatabase.getInstance().getWritableDatabase().execSQL("UPDATE images SET delete_time=? WHERE trash=1",
                new Object[]{System.currentTimeMillis() - 400L * 86_400_000L});
        // The app goes to the background and comes back: the trash is checked for old items.
        for (ActivityController<?> controller : started) {
            // Every started screen is paused and stopped, and the clock moves on, so coming back
            // runs the app's foreground checks.
            controller.pause().stop();
        }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        for (ActivityController<?> controller : started) {
            controller.restart().resume();
        }
        settle();
        // With "Never", the 400-day-old item is still the only thing in the trash.
        assertEquals(1, ImageDataManager.getInstance().getTrashItems().size());

        // 30 days: the 400-day-old item is offered for deletion at once.
        pick(settings, R.id.delete_time_layout, "30 days", R.id.delete_time_tv);
        // Picking "30 days" brings up a confirmation dialog. Its positive button deletes the old
        // item.
        click(dialog().findViewById(ResourceIds.dialog_positive));
        assertEquals(0, ImageDataManager.getInstance().getTrashItems().size());
        // The file itself is gone from disk, not just its row from the trash list.
        assertFalse(new File(trashed.getPath()).exists());
    }

    // ------------------------------------------------------------------ stand-ins

    /** More apps: an empty list; privacy policy: its screen; backup: unavailable; no editor gift. */
    @Test
    public void standInsFromSettings() throws Exception {
        GalleryTestSupport.installMediaStore(start());
        SettingActivity settings = openSettings(main());
        click(settings.findViewById(R.id.backup_manager_layout));
        // The backup-manager row opens `GiftActivity`, which is built here to read its text.
        Activity wall = launch(GiftActivity.class, next(settings, GiftActivity.class));
        assertTrue(GalleryTestSupport.texts(wall.getWindow().getDecorView()).contains("No apps to show"));
        click(settings.findViewById(R.id.privacy_layout));
        Activity policy = launch(PrivacyPolicyActivity.class, next(settings, PrivacyPolicyActivity.class));
        // The policy screen shows the app's privacy policy title string.
        assertTrue(GalleryTestSupport.texts(policy.getWindow().getDecorView()).contains(settings.getString(R.string.privacy_policy)));
        click(settings.findViewById(R.id.backup_layout));
        assertEquals("Cloud backup is not available", ShadowToast.getTextOfLatestToast());
        // The second automatic-backup switch is hidden as `GONE`.
        assertEquals(View.GONE, settings.findViewById(R.id.auto_backup_cb_2).getVisibility());
        FrameLayout bar = new FrameLayout(settings);
        EditorLauncher.addEditorEntry(bar);
        // `addEditorEntry` adds no child to the empty bar.
        assertEquals(0, bar.getChildCount());
    }
}
