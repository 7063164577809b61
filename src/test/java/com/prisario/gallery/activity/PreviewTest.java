/*
 * Runs the preview, the trash, the recent list, details, share and the editor hand-off under
 * Robolectric, starting from MainActivity and moving from screen to screen as a phone would. There
 * is no @Before: each test first calls pictures, which resets the root, writes the two pictures
 * and optionally an older empty video, and installs the media store; stored and the file checks
 * rely on the root it sets. follow checks that the last tap started the expected screen, builds
 * that activity from the same intent and gives it window focus, so the chain of main, album,
 * preview and the rest mirrors the app's own. Checks read screen texts, database entries, files on
 * disk, toasts, wallpaper bitmaps and started intents.
 */
package com.prisario.gallery.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.prisario.gallery.GalleryTestSupport;
import com.prisario.gallery.R;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.preview.PreviewLayout;
import com.prisario.photoeditor.activity.EditorScreenActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.config.DefaultValues;
import app.config.SettingsPrefs;
import app.data.GalleryDatabase;
import app.data.ImageDataManager;
import app.res.MainLayouts;

/**
 * The preview, the trash, the recently viewed pictures, details and share, as a user runs them:
 * two pictures in DCIM/Camera (b.png the newer, so shown first), opened from the album screen
 * (the preview over the grid) or in the preview screen, and the trash reached from the main
 * screen's overflow.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    private File root;

    private void pictures(boolean video) throws Exception {
        root = GalleryTestSupport.reset();
        // Times are in whole seconds; a.png is 3,000,000 ms old and b.png 2,000,000 ms, so b.png
        // is newest and comes first, while c.mp4 at 4,000,000 ms is oldest and comes last: b, a, c
        // at pager positions 0, 1, 2.
        long now = System.currentTimeMillis() / 1000 * 1000;
        GalleryTestSupport.picture(root, "DCIM/Camera/a.png", Color.RED, now - 3_000_000);
        GalleryTestSupport.picture(root, "DCIM/Camera/b.png", Color.BLUE, now - 2_000_000);
        if (video) {
            // The empty file must exist before setLastModified can give it its age.
            new File(root, "DCIM/Camera/c.mp4").createNewFile();
            new File(root, "DCIM/Camera/c.mp4").setLastModified(now - 4_000_000);
        }
        GalleryTestSupport.installMediaStore(root);
    }

    private static void click(View view) throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // performClick returns true only when a click listener ran, so a tap on a view without one
        // fails here; the shadow clock moves two seconds first.
        assertTrue(view.performClick());
        GalleryTestSupport.idle();
    }

    /** The clickable view holding a TextView with the text. */
    private static View find(View view, String text) {
        // The text must match exactly; then the parents are climbed to the first clickable view,
        // which may be the TextView itself, giving null if none is clickable.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            while (view != null && !view.isClickable()) {
                view = view.getParent() instanceof View ? (View) view.getParent() : null;
            }
            return view;
        }
        // The loop's condition checks for ViewGroup on each pass, so leaf views skip it; children
        // are searched depth first, in order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        // A missing intent compares null with the name, so the test fails with both shown rather
        // than throwing.
        assertEquals(type.getName(), next == null ? null : next.getComponent().getClassName());
        // As on a phone, the screen on top has the window focus.
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup().windowFocusChanged(true);
        GalleryTestSupport.idle();
        return controller;
    }

    /** Opens the popup menu with the button and taps its row. */
    private static void menu(View button, String row) throws Exception {
        click(button);
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View rowView = find(content, row);
        assertNotNull(row + " not in " + GalleryTestSupport.texts(content), rowView);
        click(rowView);
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    private static List<String> texts(Object screen) {
        return GalleryTestSupport.texts(screen instanceof Dialog ? ((Dialog) screen).getWindow().getDecorView()
                : ((Activity) screen).getWindow().getDecorView());
    }

    private static MainActivity main() throws Exception {
        // Each call builds a new MainActivity, as recentListsThePicturesLastViewed does after
        // leaving the album.
        return launch().get();
    }

    private static ActivityController<MainActivity> launch() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        GalleryTestSupport.idle();
        return main;
    }

    /** The list's cells with the id (View.NO_ID: cells without one), in order. */
    private static List<View> cells(Activity activity, int id) {
        // Only children attached to the list are looked at; View.NO_ID matches cells without an
        // id, such as the trash rows.
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getId() == id) {
                cells.add(list.getChildAt(i));
            }
        }
        return cells;
    }

    /** The album screen of Camera with the preview open on its first (newest) picture. */
    private AlbumImageActivity albumPreview() throws Exception {
        MainActivity main = main();
        click(main.findViewById(MainLayouts.main_tab_albums));
        // Camera is found by its text on the albums page and tapped through its clickable
        // ancestor.
        click(find(main.findViewById(MainLayouts.main_pages), "Camera"));
        AlbumImageActivity album = follow(main, AlbumImageActivity.class).get();
        // The first cell is b.png, the newest, so the preview opens on it.
        click(cells(album, R.id.container_item).get(0));
        assertEquals(View.VISIBLE, album.previewLayout.getVisibility());
        return album;
    }

    private static ViewPager2 pager(Object screen) {
        // The pager is looked up in an activity or under a view, whichever the caller holds.
        return screen instanceof Activity ? ((Activity) screen).findViewById(R.id.preview_pager) : ((View) screen).findViewById(R.id.preview_pager);
    }

    private static void swipeTo(Object screen, int page) throws Exception {
        // Jumps to the page without a smooth scroll; the idle then binds the new page.
        pager(screen).setCurrentItem(page, false);
        GalleryTestSupport.idle();
    }

    /** A view of the page on screen. */
    private static View page(Object screen, int id) {
        ViewPager2 pager = pager(screen);
        // ViewPager2's first child is its inner RecyclerView, and the view holder at the current
        // position gives the page on screen.
        return ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(pager.getCurrentItem()).itemView.findViewById(id);
    }

    private ImageEntity stored(String name) {
        // Looked up by absolute path; null means the picture is not in the database.
        return GalleryDatabase.getInstance().findImageByPath(new File(root, "DCIM/Camera/" + name).getAbsolutePath());
    }

    private static String title(View preview) {
        return ((TextView) preview.findViewById(R.id.preview_title)).getText().toString();
    }

    @Test
    public void previewShowsInfoSwipesRotatesFavouritesAndDetails() throws Exception {
        pictures(true);
        AlbumImageActivity album = albumPreview();
        PreviewLayout preview = album.previewLayout;
        assertFalse(((TextView) preview.findViewById(R.id.preview_date)).getText().toString().isEmpty());
        menu(preview.findViewById(R.id.preview_more), "Show file name");
        assertEquals(View.VISIBLE, preview.findViewById(R.id.preview_title).getVisibility());
        // b.png comes first as the newest.
        assertEquals("b.png", title(preview));
        swipeTo(preview, 2);
        assertEquals("c.mp4", title(preview));
        // Position 2 is the video, c.mp4, and rotate is hidden for it.
        assertEquals(View.GONE, preview.findViewById(R.id.preview_rotate).getVisibility());
        click(page(preview, R.id.preview_page_play));
        // Only the started intent is checked; the player itself is not built.
        assertEquals(VideoPlayActivity.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());
        swipeTo(preview, 1);
        assertEquals("a.png", title(preview));

        // Rotate and favourite act on a.png, the page now shown, and both are read back from the
        // database.
        click(preview.findViewById(R.id.preview_rotate));
        // The star's drawing as returned by drawn; after the tap it must be a different object,
        // compared by identity.
        Object star = GalleryTestSupport.drawn(preview.findViewById(R.id.preview_favorite));
        click(preview.findViewById(R.id.preview_favorite));
        assertNotSame(star, GalleryTestSupport.drawn(preview.findViewById(R.id.preview_favorite)));
        assertEquals(90, stored("a.png").getOrientation());
        assertTrue(stored("a.png").isFavorite());

        click(preview.findViewById(R.id.preview_detail));
        List<String> details = texts(follow(album, DetailPreviewActivity.class).get());
        // The details screen lists the name and the size of a.png.
        assertTrue(details.toString(), details.contains("a.png") && details.contains("64 × 48"));

        // A tap on the picture hides the bars, a second brings them back.
        click(page(preview, R.id.preview_page_image));
        assertEquals(View.GONE, preview.findViewById(R.id.preview_control_panel).getVisibility());
        click(page(preview, R.id.preview_page_image));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.preview_control_panel).getVisibility());
        click(preview.findViewById(R.id.preview_back));
        // Back closes only the preview layout; the album screen stays under it.
        assertEquals(View.GONE, preview.getVisibility());
    }

    @Test
    public void shareHandsTheChosenPicturesToTheChooser() throws Exception {
        pictures(false);
        AlbumImageActivity album = albumPreview();
        // Share from the preview starts with the picture on screen already chosen.
        click(album.previewLayout.findViewById(R.id.preview_share));
        ShareActivity share = follow(album, ShareActivity.class).get();
        assertTrue(texts(share).contains("1 selected"));

        // Unchecking the only chosen picture leaves nothing to share: a toast, and the screen stays.
        click(((RecyclerView) share.findViewById(R.id.recycler_view)).getChildAt(0));
        click(share.findViewById(R.id.action_share));
        assertEquals("Nothing selected", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(share).getNextStartedActivity());

        // Select all picks both pictures again.
        click(share.findViewById(R.id.select_all));
        click(share.findViewById(R.id.action_share));
        Intent chooser = shadowOf(share).getNextStartedActivity();
        // The chooser wraps the real send intent in EXTRA_INTENT: SEND_MULTIPLE with streams for
        // both pictures.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // Once the pictures are handed on, the share screen finishes.
        assertTrue(share.isFinishing());
    }

    @Test
    public void moreMenuRenamesSetsWallpaperOpensWithAndEdits() throws Exception {
        pictures(false);
        AlbumImageActivity album = albumPreview();
        View preview = album.previewLayout;
        View more = preview.findViewById(R.id.preview_more);

        // A name already taken keeps the dialog open; a free one renames the file.
        menu(more, "Rename");
        Dialog rename = dialog();
        ((EditText) rename.findViewById(R.id.inputEditText)).setText("a");
        click(rename.findViewById(R.id.dialogConfirm));
        assertTrue(rename.isShowing());
        ((EditText) rename.findViewById(R.id.inputEditText)).setText("sea");
        click(rename.findViewById(R.id.dialogConfirm));
        // The renamed file is b.png, the picture on screen, and the database follows the new name.
        assertFalse(new File(root, "DCIM/Camera/b.png").exists());
        assertTrue(new File(root, "DCIM/Camera/sea.png").exists() && stored("sea.png") != null);

        menu(more, "Set as wallpaper");
        // Robolectric's wallpaper shadow now holds a system wallpaper bitmap.
        assertNotNull(shadowOf(WallpaperManager.getInstance(album)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        menu(more, "Open with");
        Intent chooser = shadowOf(album).getNextStartedActivity();
        // Open with starts a chooser around an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // Edit opens the photo editor on the picture; Done comes back to the preview.
        click(preview.findViewById(R.id.preview_image_edit));
        ActivityController<PhotoEditorActivity> editor = follow(album, PhotoEditorActivity.class);
        // The editor shows the renamed picture's full path as text.
        assertTrue(texts(editor.get()).contains(new File(root, "DCIM/Camera/sea.png").getAbsolutePath()));
        click(find(editor.get().getWindow().getDecorView(), "Done"));
        assertTrue(editor.get().isFinishing());
        // The editor's result is delivered to the album by hand, as if the finished editor had
        // returned OK with an empty EXTRA_PATHS list; the preview must stay open afterwards.
        shadowOf(album).receiveResult(new Intent(album, PhotoEditorActivity.class), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(EditorScreenActivity.EXTRA_PATHS, new ArrayList<>()));
        GalleryTestSupport.idle();
        assertEquals(View.VISIBLE, preview.getVisibility());
    }

    @Test
    public void slideshowTurnsPagesAtItsSpeedAndStartsByItselfWhenIdle() throws Exception {
        pictures(false);
        // A static default set before the preview opens; the checks read it as two seconds per
        // page, so the pager is still on page 0 at 1.9 s and on page 1 at 2.1 s.
        DefaultValues.defaultSlideTime = 2;
        AlbumImageActivity album = albumPreview();
        View preview = album.previewLayout;
        menu(preview.findViewById(R.id.preview_more), "Slideshow");
        // The slideshow hides the controls.
        assertEquals(View.GONE, preview.findViewById(R.id.preview_control_panel).getVisibility());
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertEquals(0, pager(preview).getCurrentItem());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(1, pager(preview).getCurrentItem());
        // Back stops the show and gives the controls back; a second back leaves the preview.
        album.onBackPressed();
        // Three seconds after back, longer than a page's time, the page is still 1, so the show
        // has stopped.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, pager(preview).getCurrentItem());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.preview_control_panel).getVisibility());
        album.onBackPressed();
        assertEquals(View.GONE, preview.getVisibility());

        // With auto-slide on, the show starts after the idle time (capped by the screen timeout).
        SettingsPrefs.getInstance().setAutoSlide(true);
        // With a 5 s idle time and a 60 s screen timeout, the cap lies above 5 s, so the show
        // starts at 5 s.
        DefaultValues.defaultAutoSlideTime = 5;
        Settings.System.putInt(album.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60_000);
        // Tapping the second cell opens the preview on a.png and starts the idle time.
        click(cells(album, R.id.container_item).get(1));
        // At 4 s the controls still show; 1.1 s later, at 5.1 s, they are gone.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.preview_control_panel).getVisibility());
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, preview.findViewById(R.id.preview_control_panel).getVisibility());
    }

    private TrashActivity openTrash() throws Exception {
        MainActivity main = main();
        // Trash is an entry of the main screen's overflow.
        menu(main.findViewById(MainLayouts.main_more), "Trash");
        return follow(main, TrashActivity.class).get();
    }

    @Test
    public void deleteMovesThePictureToTheTrashWhichRestoresIt() throws Exception {
        pictures(false);
        AlbumImageActivity album = albumPreview();
        View preview = album.previewLayout;
        click(preview.findViewById(R.id.preview_delete));
        Dialog confirm = dialog();
        assertTrue(texts(confirm).contains("Move 1 item to the trash?"));
        // Confirming moves b.png, the picture on screen, out of its folder.
        click(confirm.findViewById(R.id.dialog_positive));
        assertFalse(new File(root, "DCIM/Camera/b.png").exists());
        // The preview goes on with the other picture; the album lists only that one.
        assertEquals(1, pager(preview).getAdapter().getItemCount());
        assertEquals(1, cells(album, R.id.container_item).size());

        TrashActivity trash = openTrash();
        // The trash row shows the days left before the picture is removed.
        assertTrue(texts(trash).toString(), texts(trash).contains("29 days left"));
        // Trash rows carry no id, so the cells with View.NO_ID are the rows.
        click(cells(trash, View.NO_ID).get(0));
        PhotoPreviewTrashActivity trashPreview = follow(trash, PhotoPreviewTrashActivity.class).get();
        // Restore from the trash preview's menu puts the file and its database entry back and
        // closes that screen.
        menu(trashPreview.findViewById(R.id.menuIconId), "Restore");
        assertTrue(new File(root, "DCIM/Camera/b.png").exists() && stored("b.png") != null);
        assertTrue(trashPreview.isFinishing());
        // The trash list behind it is updated.
        assertTrue(texts(trash).contains("The trash is empty"));
    }

    @Test
    public void trashSelectionRestoresAndDeletesForever() throws Exception {
        pictures(false);
        // Both pictures go to the trash directly through ImageDataManager, without passing through
        // the preview.
        ImageDataManager.getInstance().moveToTrash(GalleryDatabase.getInstance().getAllImages());
        TrashActivity trash = openTrash();
        List<View> items = cells(trash, View.NO_ID);
        assertEquals(2, items.size());
        // A long press starts a selection with that row and shows the bottom bar; the second row's
        // tick adds it.
        assertTrue(items.get(0).performLongClick());
        GalleryTestSupport.idle();
        assertEquals(View.VISIBLE, trash.findViewById(R.id.trash_bottom_bar).getVisibility());
        click(items.get(1).findViewById(R.id.trash_check_area));
        assertTrue(texts(trash).contains("2 selected"));
        // Nothing selected: restore only says so.
        click(trash.findViewById(R.id.trash_select_all));
        click(trash.findViewById(R.id.trash_restore));
        assertEquals("Nothing selected", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ImageDataManager.getInstance().getTrashItems().size());

        // In select mode a tap opens the trash preview, whose tick selects the picture shown.
        click(items.get(1));
        ActivityController<PhotoPreviewTrashActivity> trashPreview = follow(trash, PhotoPreviewTrashActivity.class);
        click(trashPreview.get().findViewById(R.id.selectIconId));
        click(trashPreview.get().findViewById(R.id.backId));
        // The preview's controller is taken down by hand so that the trash screen is in front
        // again.
        trashPreview.pause().stop().destroy();
        assertTrue(texts(trash).contains("1 selected"));
        // Only the picture ticked in the preview is deleted; afterwards one row is left and the
        // bar hides.
        click(trash.findViewById(R.id.trash_delete));
        Dialog confirm = dialog();
        assertTrue(texts(confirm).contains("Delete 1 item permanently?"));
        click(confirm.findViewById(R.id.dialog_positive));
        List<ImageEntity> left = ImageDataManager.getInstance().getTrashItems();
        assertEquals(1, left.size());
        assertEquals(1, cells(trash, View.NO_ID).size());
        assertEquals(View.GONE, trash.findViewById(R.id.trash_bottom_bar).getVisibility());

        // The rows are read again because the list has changed; the long press picks the remaining
        // row, and restore empties the trash.
        items = cells(trash, View.NO_ID);
        assertTrue(items.get(0).performLongClick());
        click(trash.findViewById(R.id.trash_restore));
        assertTrue(ImageDataManager.getInstance().getTrashItems().isEmpty());
        // The one deleted for good is gone, the restored one is back in its folder.
        assertEquals(1, new File(root, "DCIM/Camera").list().length);
    }

    @Test
    public void trashPastItsDaysIsEmptiedWhenTheAppComesBack() throws Exception {
        pictures(false);
        ImageDataManager.getInstance().moveToTrash(GalleryDatabase.getInstance().getAllImages());
        ImageEntity old = ImageDataManager.getInstance().getTrashItems().get(0);
        // Its delete time is set 31 days back, 31 × 86,400,000 = 2,678,400,000 ms, and written to
        // the database.
        old.setDeleteTime(System.currentTimeMillis() - 31 * 86_400_000L);
        GalleryDatabase.getInstance().updateImage(old);
        // Kept for ever: starting the app removes nothing.
        SettingsPrefs.getInstance().setTrashTime(-1);
        ActivityController<MainActivity> main = launch();
        assertEquals(2, ImageDataManager.getInstance().getTrashItems().size());

        // Kept 30 days: coming back to the app deletes the one trashed 31 days ago.
        SettingsPrefs.getInstance().setTrashTime(30);
        // Leaving and coming back: pause and stop, the shadow clock moving on, then restart
        // through resume, and coming back applies the 30-day limit.
        main.pause().stop();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        main.restart().start().resume();
        GalleryTestSupport.idle();
        List<ImageEntity> left = ImageDataManager.getInstance().getTrashItems();
        assertEquals(1, left.size());
        // The expired picture's file is gone, while the other's stays at its trash path.
        assertFalse(new File(old.getPath()).exists());
        assertTrue(new File(left.get(0).getPath()).exists());
    }

    @Test
    public void recentListsThePicturesLastViewed() throws Exception {
        pictures(false);
        AlbumImageActivity album = albumPreview();
        PreviewLayout preview = album.previewLayout;
        // b.png is viewed first and a.png second, from the second cell, so a.png is the last one
        // viewed.
        click(preview.findViewById(R.id.preview_back));
        click(cells(album, R.id.container_item).get(1));
        click(preview.findViewById(R.id.preview_back));

        // A fresh main screen, whose overflow offers Recent.
        MainActivity main = main();
        menu(main.findViewById(MainLayouts.main_more), "Recent");
        RecentImageActivity recent = follow(main, RecentImageActivity.class).get();
        List<View> shown = cells(recent, R.id.container_item);
        assertEquals(2, shown.size());
        // Most recently viewed first: a.png, then b.png (the newer picture).
        click(shown.get(0));
        // The recent preview carries both pictures in list order, a.png first.
        assertEquals("a.png", recent.previewLayout.getEntities().get(0).getName());
        assertEquals("b.png", recent.previewLayout.getEntities().get(1).getName());
        // A viewed picture deleted since is left out.
        click(recent.previewLayout.findViewById(R.id.preview_delete));
        // Deleting from the recent preview removes the picture from the recent grid too.
        click(dialog().findViewById(R.id.dialog_positive));
        assertEquals(1, cells(recent, R.id.container_item).size());
    }

    @Test
    public void previewScreenPagesActsAndRemembersTheLastShown() throws Exception {
        pictures(false);
        MainActivity main = main();
        // b.png then a.png, opened at index 0.
        List<ImageEntity> images = new ArrayList<>(Arrays.asList(stored("b.png"), stored("a.png")));
        PhotoPreviewActivity.start(main, images, 0, null, null, false, false);
        PhotoPreviewActivity screen = follow(main, PhotoPreviewActivity.class).get();
        assertFalse(((TextView) screen.findViewById(R.id.preview_date)).getText().toString().isEmpty());
        // Page 1 is a.png, which the favourite button marks.
        swipeTo(screen, 1);
        click(screen.findViewById(R.id.preview_favorite));
        assertTrue(stored("a.png").isFavorite());

        // A long press on the picture offers its actions; rotate turns the picture shown.
        assertTrue(page(screen, R.id.preview_page_image).performLongClick());
        click(dialog().findViewById(R.id.dialog_rotate_image));
        assertEquals(90, stored("a.png").getOrientation());

        menu(screen.findViewById(R.id.preview_more), "Set as lock screen");
        // The lock-screen bitmap is now set in the wallpaper shadow.
        assertNotNull(shadowOf(WallpaperManager.getInstance(screen)).getBitmap(WallpaperManager.FLAG_LOCK));

        // The file went away behind the app's back: deleting it still drops it from the preview.
        new File(root, "DCIM/Camera/a.png").delete();
        // Even with the file gone, the delete still removes a.png from the pager.
        click(screen.findViewById(R.id.preview_delete));
        click(dialog().findViewById(R.id.dialog_positive));
        assertEquals(1, pager(screen).getAdapter().getItemCount());
        click(screen.findViewById(R.id.preview_back));
        assertTrue(screen.isFinishing());
        // b.png, the last page shown, heads the recent paths.
        assertEquals(new File(root, "DCIM/Camera/b.png").getAbsolutePath(), recent.RecentImageRecorder.getRecentPaths().get(0));
    }
}
