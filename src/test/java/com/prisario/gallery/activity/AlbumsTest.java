package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.GalleryTestSupport;
import com.prisario.gallery.R;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import app.adapter.GroupImageAdapter;
import app.adapter.SectionedImageAdapter;
import app.album.AlbumLoader;
import app.config.SettingsPrefs;
import app.data.GalleryDatabase;
import app.data.ImageDataManager;
import app.dialog.PickerDialog;
import app.event.ExitAlbumEvent;
import app.res.Ids;
import app.res.MainLayouts;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.StringIds;
import app.res.Strings;
import app.res.ViewIds;

/**
 * Albums and groups as a user runs them: the album screen and its menu, new / rename / delete
 * album, covers, copy and move to an album, album details, groups and the dialogs they open.
 * Pictures: DCIM/Camera/IMG_1.png (oldest), Pictures/Trips/beach.png, Pictures/Trips/hill.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {
    /**
     * Storage root of the current test, set by pictures(); the paths built by path() and the
     * on-disk checks are relative to it.
     */
    private File root;

    /**
     * Must run first in each test: reset() empties storage and drops the singletons, and
     * installMediaStore only returns after the app's sync posts its change event, so the albums
     * exist when main() launches.
     */
    private void pictures() throws Exception {
        root = GalleryTestSupport.reset();
        // Rounded down to whole seconds (1234567 ms becomes 1234000), then offset so IMG_1 is
        // oldest and hill newest; newest-first screens therefore list hill before beach.
        long now = System.currentTimeMillis() / 1000 * 1000;
        GalleryTestSupport.picture(root, "DCIM/Camera/IMG_1.png", Color.RED, now - 3_000_000);
        GalleryTestSupport.picture(root, "Pictures/Trips/beach.png", Color.BLUE, now - 2_000_000);
        GalleryTestSupport.picture(root, "Pictures/Trips/hill.png", Color.GREEN, now - 1_000_000);
        GalleryTestSupport.installMediaStore(root);
    }

    /**
     * The clock moves on two seconds before each click so the app's last-click time does not treat
     * back-to-back clicks as a repeat. performClick must return true, meaning a listener took the
     * click. The idle afterwards lets started screens, dialogs and background work settle before
     * the next step.
     */
    private static void click(View view) throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        assertTrue(view.performClick());
        GalleryTestSupport.idle();
    }

    /** The first shown view under view (itself included) that matches. */
    private static View first(View view, Predicate<View> match) {
        // A hidden view hides its whole subtree, so text on a gone page or a closed panel is never
        // matched.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Pre-order, depth-first: the view itself is tested before its children, and the first
        // match in child order is returned; null when nothing matches.
        if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = first(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The clickable view holding a shown TextView with the text. */
    private static View find(View view, String text) {
        // The text usually sits on a plain TextView inside a clickable row, so the search climbs
        // parents until one is clickable. It returns null when the text is absent or no ancestor
        // is clickable.
        View v = first(view, t -> t instanceof TextView && text.equals(((TextView) t).getText().toString()));
        while (v != null && !v.isClickable()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v;
    }

    /** The match in the top-most window that has one: a popup menu, a dialog, then the screens. */
    private static View top(Predicate<View> match, String what) {
        // The window list is taken in order of addition, so walking it backwards visits the newest
        // (top-most) window first. The texts of the windows searched are kept only for the failure
        // message.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        List<String> shown = new ArrayList<>();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View found = first(windows.get(i), match);
            if (found != null) {
                return found;
            }
            shown.addAll(GalleryTestSupport.texts(windows.get(i)));
        }
        throw new AssertionError("no " + what + " among " + shown);
    }

    private static View top(int id) {
        return top(v -> v.getId() == id, "view " + id);
    }


    private static void tap(String text) throws Exception {
        // The outer top() returns the root of the top-most window that holds a clickable row with
        // the text, since first() tests the root itself first. The inner find() then picks that
        // row inside it, so a label that also appears on the screen below is not clicked by
        // mistake.
        click(find(top(v -> find(v, text) != null, "\"" + text + "\""), text));
    }

    /** Types the name into the open dialog's field and presses its button. */
    private static void enter(String name, int okId) throws Exception {
        ((EditText) top(v -> v instanceof EditText, "text field")).setText(name);
        // Only the first EditText of the top-most window that has one is filled, which is the open
        // dialog's field; the button is then looked up by id in the same top-down way.
        click(top(okId));
    }

    private static String string(int id, Object... args) {
        // Formats the app's string resource with the arguments, so expected toasts and labels
        // follow the current locale's resources.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    private static String started(Activity from) {
        // Robolectric's getNextStartedActivity takes the intent off the queue, so successive calls
        // report successive launches.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** The screen the last one started, as the user sees it next. */
    private static <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
        // Consumes the started intent, checks its target class, then builds that screen from the
        // same intent through setup() (create, start, resume, visible), so extras reach it as on a
        // device.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next).setup().get();
        GalleryTestSupport.idle();
        return activity;
    }

    /** The launcher on its albums tab. */
    private MainActivity main() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Launched with the launcher intent, as from the home screen; the idle lets the first data
        // load finish before the albums tab is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        GalleryTestSupport.idle();
        click(main.findViewById(MainLayouts.main_tab_albums));
        return main;
    }

    private AlbumImageActivity openAlbum(MainActivity main, String name) throws Exception {
        // Clicks the album's row on the current page by its visible name; the row must be shown
        // and clickable.
        click(find(main.findViewById(MainLayouts.main_pages), name));
        return follow(main, AlbumImageActivity.class);
    }

    /** The names of the pictures the album screen shows, in order. */
    private static List<String> shown(AlbumImageActivity album) {
        // Reads the adapter's items rather than the laid-out children, so pictures scrolled off
        // screen are counted too. Every item is cast to ImageEntity, so this fits only the
        // non-sectioned grid.
        RecyclerView list = album.findViewById(Ids.recycler_view);
        List<String> names = new ArrayList<>();
        for (Object image : ((GroupImageAdapter) list.getAdapter()).getItems()) {
            names.add(new File(((ImageEntity) image).getPath()).getName());
        }
        return names;
    }

    private static int columns(Activity screen) {
        // Fails with a cast error when the screen uses a list layout instead of a grid.
        return ((GridLayoutManager) ((RecyclerView) screen.findViewById(Ids.recycler_view)).getLayoutManager()).getSpanCount();
    }

    /** The album screen's "more" menu entry. */
    private static void more(AlbumImageActivity album, int entry) throws Exception {
        // Opens the toolbar's overflow button; the entry is then tapped in whichever window now
        // lies on top, that is, the popup.
        click(album.findViewById(ResourceIds.toolbar).findViewById(ResourceIds.menuMore));
        tap(string(entry));
    }

    /** The group screen's add menu (PickerDialog) entry. */
    private static void picker(GroupListActivity screen, int entry) throws Exception {
        Toolbar bar = screen.findViewById(Ids.toolbar);
        // The add item is an action view, so its view is clicked directly instead of going through
        // the menu item.
        click(bar.getMenu().findItem(Ids.menu_add).getActionView());
        tap(string(entry));
    }

    /** The n-th picture (0 first) of a grid with day headers. */
    private static View picture(RecyclerView list, int n) {
        // Only attached children are counted, so n must fall among the laid-out rows. Header
        // positions are skipped, and n counts down on each picture: for n = 1, the first picture
        // sees 1 == 0 fail and leaves n at 0, and the second matches.
        SectionedImageAdapter adapter = (SectionedImageAdapter) list.getAdapter();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (!adapter.isHeader(list.getChildAdapterPosition(list.getChildAt(i))) && n-- == 0) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no picture " + n);
    }

    private static String path(File root, String relative) {
        // Absolute paths, the form the database is queried with through findImageByPath.
        return new File(root, relative).getAbsolutePath();
    }

    @Test
    public void albumScreenShowsItsPicturesAndRunsItsMenu() throws Exception {
        pictures();
        // Trips holds hill (newest) then beach, as the newest-first order gives.
        AlbumImageActivity album = openAlbum(main(), "Trips");
        assertEquals(List.of("hill.png", "beach.png"), shown(album));
        // The camera permission is granted first so the toolbar's camera entry can fire the
        // still-image intent at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(album.findViewById(ResourceIds.toolbar).findViewById(ResourceIds.menuCamera));
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(album).getNextStartedActivity().getAction());
        more(album, ResourceIds2.menuSelectAll);
        assertTrue(GalleryTestSupport.texts(album.getWindow().getDecorView()).contains(string(Strings.selected_count, 2)));
        // Back leaves the selection started by "select all"; the screen stays for the following
        // menu entries.
        album.onBackPressed();
        more(album, ResourceIds2.menuAddPictures);
        assertEquals(AddSelectPictureActivity.class.getName(), started(album));
        more(album, ResourceIds2.menuShare);
        assertEquals(ShareActivity.class.getName(), started(album));
        more(album, ResourceIds2.menuSettings);
        assertEquals(SettingActivity.class.getName(), started(album));

        // A tag for one picture (TagInputDialog): blank is refused. The keyboard goes with the dialog.
        assertTrue(picture(album.findViewById(Ids.recycler_view), 1).performLongClick());
        click(top(Ids.action_more));
        tap(string(Strings.add_tag));
        enter("  ", ResourceIds.dialogButtonOk);
        assertEquals(string(ResourceIds2.nameInvalid), ShadowToast.getTextOfLatestToast());
        ShadowInputMethodManager keyboard = shadowOf((InputMethodManager) album.getSystemService(Context.INPUT_METHOD_SERVICE));
        assertTrue(keyboard.isSoftInputVisible());
        enter("Sea", ResourceIds.dialogButtonOk);
        assertEquals("Sea", GalleryDatabase.getInstance().findImageByPath(path(root, "Pictures/Trips/beach.png")).getTag());
        assertFalse(keyboard.isSoftInputVisible());
    }

    @Test
    public void externalEntryOpensTheFolderAndRefusesOneThatIsGone() throws Exception {
        pictures();
        // "extra_data" carries a folder path, the form of entry used from outside the app's own
        // album list.
        Intent entry = new Intent(RuntimeEnvironment.getApplication(), AlbumImageActivity.class)
                .putExtra("extra_data", path(root, "Pictures/Trips"));
        AlbumImageActivity album = Robolectric.buildActivity(AlbumImageActivity.class, entry).setup().get();
        GalleryTestSupport.idle();
        assertEquals(List.of("hill.png", "beach.png"), shown(album));
        // Opened from outside, the screen stays when the app asks its albums to close.
        EventBus.getDefault().post(new ExitAlbumEvent());
        GalleryTestSupport.idle();
        assertFalse(album.isFinishing());

        // The same intent is reused with a folder that does not exist; the screen must close at
        // once with a toast.
        entry.putExtra("extra_data", path(root, "Pictures/Gone"));
        AlbumImageActivity gone = Robolectric.buildActivity(AlbumImageActivity.class, entry).setup().get();
        GalleryTestSupport.idle();
        assertTrue(gone.isFinishing());
        assertEquals(string(ResourceIds2.albumNameEmpty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void timelineModeSortColumnsAndThemeOfTheAlbum() throws Exception {
        pictures();
        AlbumImageActivity album = openAlbum(main(), "Trips");
        // Timeline off: the plain grid, which offers sorting (by name, ascending).
        more(album, ResourceIds2.menuTimelineMode);
        // choice_two turns the timeline off, which brings back the plain grid with its sort entry.
        click(top(ResourceIds.choice_two_layout));
        click(top(ResourceIds.dialog_confirm));
        assertFalse(SettingsPrefs.getInstance().isAlbumImageTimeline());
        more(album, ResourceIds2.menuSort);
        tap(string(R.string.sort_type1_image));
        tap(string(R.string.label_sort_ascending));
        click(top(ResourceIds.dialog_ok));
        // By name ascending, beach now comes before hill, the reverse of the newest-first start.
        assertEquals(List.of("beach.png", "hill.png"), shown(album));
        more(album, ResourceIds2.menuSortMode);
        click(top(ResourceIds.column3Layout));
        click(top(ResourceIds.dialogButtonOk));
        assertEquals(3, columns(album));
        // Timeline on again: sections by day, with the theme entry; dark takes five columns.
        more(album, ResourceIds2.menuTimelineMode);
        click(top(ResourceIds.choice_one_layout));
        click(top(ResourceIds.dialog_confirm));
        more(album, ResourceIds2.menuThemeMode);
        click(top(ResourceIds.mode_dark_layout));
        click(top(ResourceIds.dialog_confirm));
        assertEquals(5, columns(album));
    }

    @Test
    public void renameAlbumRefusesEmptyAndTakenNames() throws Exception {
        pictures();
        // Written after the sync, so Old exists only on disk; the rename still has to refuse it.
        GalleryTestSupport.picture(root, "Pictures/Old/x.png", Color.BLACK, 1000);
        AlbumImageActivity album = openAlbum(main(), "Trips");
        more(album, ResourceIds2.menuRename);
        enter("  ", ViewIds.dialogConfirm);
        assertEquals(string(ResourceIds2.albumNameRequired), ShadowToast.getTextOfLatestToast());
        enter("Old", ViewIds.dialogConfirm);
        // The refused name leaves the files where they were and the rename dialog open for another
        // try.
        assertTrue(new File(root, "Pictures/Trips/beach.png").exists());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        enter("Holiday", ViewIds.dialogConfirm);
        // The folder itself is renamed: files are under the new name, the old folder is gone, the
        // database has the new paths, and the toolbar shows the new title.
        assertTrue(new File(root, "Pictures/Holiday/beach.png").exists());
        assertFalse(new File(root, "Pictures/Trips").exists());
        assertNotNull(GalleryDatabase.getInstance().findImageByPath(path(root, "Pictures/Holiday/hill.png")));
        assertTrue(GalleryTestSupport.texts(album.findViewById(ResourceIds.toolbar)).contains("Holiday"));
    }

    @Test
    public void deleteAlbumTrashesItsPicturesAndCloses() throws Exception {
        pictures();
        AlbumImageActivity album = openAlbum(main(), "Trips");
        more(album, ResourceIds2.menuDeleteAlbum);
        click(top(ResourceIds.dialog_positive));
        assertFalse(new File(root, "Pictures/Trips/beach.png").exists());
        // Both Trips pictures land in the trash list, not just off the disk.
        assertEquals(2, ImageDataManager.getInstance().getTrashItems().size());
        assertTrue(album.isFinishing());
    }

    @Test
    public void moveAlbumToTheVaultThenPickThatVaultAlbumForPictures() throws Exception {
        pictures();
        // A vault password is set beforehand, so the move entry moves the album into the vault
        // directly.
        SettingsPrefs.getInstance().setSafeNumberPassword("1234");
        MainActivity main = main();
        AlbumImageActivity camera = openAlbum(main, "Camera");
        more(camera, ResourceIds2.menuMove);
        assertFalse(new File(root, "DCIM/Camera/IMG_1.png").exists());
        // The bucket name is kept in ImageDataManager after the move even though the camera
        // folder's file is gone.
        assertEquals(1, ImageDataManager.getInstance().getImagesByBucket("Camera").size());
        camera.finish();

        // The selection's "choose group" lists the vault albums (GroupPickDialog).
        AlbumImageActivity album = openAlbum(main, "Trips");
        more(album, ResourceIds2.menuSelectAll);
        click(top(Ids.action_choose_group));
        tap("Camera");
        click(top(Ids.text_btn_right));
        // The two Trips pictures join the vault's Camera album: 1 + 2 = 3.
        assertEquals(3, ImageDataManager.getInstance().getImagesByBucket("Camera").size());
        assertFalse(new File(root, "Pictures/Trips/hill.png").exists());
    }

    @Test
    public void copyMoveAndNewAlbumFromTheAlbumPicker() throws Exception {
        pictures();
        // Added after the first sync, so the MediaStore is installed again to index the Old album
        // under Pictures/Gallery.
        GalleryTestSupport.picture(root, "Pictures/Gallery/Old/x.png", Color.BLACK, 1000);
        GalleryTestSupport.installMediaStore(root);
        AlbumImageActivity album = openAlbum(main(), "Trips");
        more(album, ResourceIds2.menuSelectAll);
        click(top(Ids.action_more));
        tap(string(Strings.copy_to_album));
        MoveToAlbumActivity picker = follow(album, MoveToAlbumActivity.class);
        tap("Camera");
        // A copy leaves the source in place and registers the new path in the database; the picker
        // closes itself.
        assertTrue(new File(root, "DCIM/Camera/beach.png").exists());
        assertTrue(new File(root, "Pictures/Trips/beach.png").exists());
        assertNotNull(GalleryDatabase.getInstance().findImageByPath(path(root, "DCIM/Camera/hill.png")));
        assertTrue(picker.isFinishing());

        // Move into a new album (NewFileDialog): an empty or taken name is refused.
        more(album, ResourceIds2.menuSelectAll);
        click(top(Ids.action_more));
        tap(string(Strings.move_to_album));
        picker = follow(album, MoveToAlbumActivity.class);
        tap(string(Strings.new_album));
        // Empty name refused, then "Old", which exists under Pictures/Gallery, also refused. Only
        // a free name is accepted and created as Pictures/Gallery/<name>.
        enter("", Ids.text_btn_ok);
        assertEquals(string(Strings.file_name_empty), ShadowToast.getTextOfLatestToast());
        enter("Old", Ids.text_btn_ok);
        assertEquals(string(Strings.folder_exists), ShadowToast.getTextOfLatestToast());
        enter("Sea", Ids.text_btn_ok);
        assertTrue(new File(root, "Pictures/Gallery/Sea/beach.png").exists());
        assertFalse(new File(root, "Pictures/Trips/beach.png").exists());
        assertNotNull(GalleryDatabase.getInstance().findImageByPath(path(root, "Pictures/Gallery/Sea/hill.png")));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void coverAndDetailsFromTheAlbumsTab() throws Exception {
        pictures();
        MainActivity main = main();
        View pages = main.findViewById(MainLayouts.main_pages);
        View bar = main.findViewById(MainLayouts.main_bottom_bar);
        // The long press selects Trips on the tab, which brings up the bottom bar whose "more"
        // entries act on the selection.
        select(pages, "Trips");
        click(bar.findViewById(ResourceIds.more));
        tap(string(ResourceIds2.add_group_name));
        tap(string(Strings.set_cover));
        SetCoverActivity cover = follow(main, SetCoverActivity.class);
        // Picture 1 of the cover grid is beach, the one the group then records as its cover path.
        click(picture(cover.findViewById(ViewIds.recycler_view), 1));
        assertTrue(cover.isFinishing());
        for (GroupEntity group : AlbumLoader.loadAllGroups(main)) {
            if (group.getBucketName().equals("Trips")) {
                assertEquals(path(root, "Pictures/Trips/beach.png"), group.getPath());
            }
        }

        select(pages, "Trips");
        click(bar.findViewById(ResourceIds.more));
        tap(string(ResourceIds2.pref_privacy_title));
        DetailAlbumActivity details = follow(main, DetailAlbumActivity.class);
        List<String> texts = GalleryTestSupport.texts(details.getWindow().getDecorView());
        // The details screen shows the album's name, its count of two and the folder path.
        assertTrue(texts.toString(), texts.contains("Trips") && texts.contains(string(StringIds.itemCountFormat, 2))
                && texts.contains(path(root, "Pictures/Trips")));
    }

    @Test
    public void groupsHoldAlbumsAndOtherGroups() throws Exception {
        pictures();
        MainActivity main = main();
        View pages = main.findViewById(MainLayouts.main_pages);
        // No name is given, so the name dialog is left open for the blank and the good names
        // below.
        groupOnTheTab(main, null);
        enter(" ", ViewIds.dialogConfirm);
        assertEquals(string(ResourceIds2.groupNameRequired), ShadowToast.getTextOfLatestToast());
        enter("Travel", ViewIds.dialogConfirm);
        List<String> tab = GalleryTestSupport.texts(pages);
        // Trips now lives inside Travel, so it drops off the top level of the tab.
        assertTrue(tab.toString(), tab.contains("Travel") && !tab.contains("Trips"));

        click(find(pages, "Travel"));
        GroupListActivity travel = follow(main, GroupListActivity.class);
        View content = travel.findViewById(R.id.container);
        assertTrue(GalleryTestSupport.texts(content).contains("Trips"));
        picker(travel, Strings.add_group);
        // A name already used, even one outside this group's contents, is refused.
        enter("Travel", ViewIds.dialogConfirm);
        assertEquals(string(ResourceIds2.nameExists), ShadowToast.getTextOfLatestToast());
        enter("Inner", ViewIds.dialogConfirm);
        assertTrue(GalleryTestSupport.texts(content).contains("Inner"));

        // Manage group (mode 1): the top-level Camera album goes into Travel.
        picker(travel, Strings.group_operation);
        GroupOperationActivity operation = follow(travel, GroupOperationActivity.class);
        // Mode 1 picks top-level albums to pull into this group; the toolbar button adds them and
        // closes the screen.
        tap("Camera");
        click(operation.findViewById(ResourceIds.toolbar_add));
        assertTrue(operation.isFinishing());
        assertTrue(GalleryTestSupport.texts(content).contains("Camera"));

        // Manage groups (mode 2): Trips moves on into Inner, not where it already is.
        select(content, "Trips");
        click(travel.findViewById(Ids.bottom_more));
        tap(string(Strings.manage_groups));
        operation = follow(travel, GroupOperationActivity.class);
        tap("Travel");
        // Trips is already in Travel, so choosing Travel leaves the move button disabled until
        // another group is picked.
        assertFalse(operation.findViewById(ResourceIds.move_button).isEnabled());
        tap("Inner");
        click(operation.findViewById(ResourceIds.move_button));
        assertTrue(operation.isFinishing());
        List<String> inTravel = GalleryTestSupport.texts(content);
        assertTrue(inTravel.toString(), inTravel.contains("Inner") && !inTravel.contains("Trips"));
        // Back here goes up from the selection, not out of the screen: the same container then
        // opens Inner and shows Trips there.
        travel.onBackPressed();
        click(find(content, "Inner"));
        assertTrue(GalleryTestSupport.texts(content).contains("Trips"));

        // New album inside Inner: named, then filled from the picker's photos (the others').
        picker(travel, Strings.new_album);
        enter("Beach", Ids.text_btn_ok);
        AddSelectPictureActivity add = follow(travel, AddSelectPictureActivity.class);
        RecyclerView photos = add.findViewById(Ids.recycler_view);
        // The photos tab offers all three pictures; the first checked is the top one of the
        // sectioned grid.
        assertEquals(3, ((SectionedImageAdapter) photos.getAdapter()).getImageCount());
        click(picture(photos, 0).findViewById(ResourceIds.image_check_target));
        // The albums tab (AlbumPickerPage): an album's pictures, one more picked there.
        tap(string(Strings.tabAlbums));
        // Page 1 of the view pager is the albums tab; inside it, Camera's pictures appear in the
        // first RecyclerView found, and its first picture is checked too.
        click(find(((ViewGroup) add.findViewById(Ids.viewPager)).getChildAt(1), "Camera"));
        RecyclerView camera = (RecyclerView) first(((ViewGroup) add.findViewById(Ids.viewPager)).getChildAt(1), v -> v instanceof RecyclerView);
        click(picture(camera, 0).findViewById(ResourceIds.image_check_target));
        click(add.findViewById(Ids.confirm));
        click(top(ResourceIds.dialogConfirmText));
        // The confirmation moves, not copies: hill leaves Trips, and the new album Beach is
        // created under Pictures/Gallery within Inner.
        assertTrue(new File(root, "Pictures/Gallery/Beach/IMG_1.png").exists());
        assertTrue(new File(root, "Pictures/Gallery/Beach/hill.png").exists());
        assertFalse(new File(root, "Pictures/Trips/hill.png").exists());
        List<String> inner = GalleryTestSupport.texts(content);
        assertTrue(inner.toString(), inner.contains("Beach") && inner.contains("Trips"));
    }

    @Test
    public void groupScreenSortsColumnsViewAndRename() throws Exception {
        pictures();
        MainActivity main = main();
        // Trips is selected by the long press and Camera added by a click, and both go into a new
        // group named Travel.
        groupOnTheTab(main, "Travel", "Camera");
        click(find(main.findViewById(MainLayouts.main_pages), "Travel"));
        GroupListActivity travel = follow(main, GroupListActivity.class);
        View content = travel.findViewById(R.id.container);

        picker(travel, Strings.sort);
        tap(string(R.string.label_sort_name));
        tap(string(R.string.label_sort_descending));
        click(top(ViewIds.dialogConfirm));
        // The texts alternate name and picture count, so the descending name sort puts Trips (2)
        // before Camera (1).
        assertEquals(List.of("Trips", "2", "Camera", "1"), GalleryTestSupport.texts(content));
        picker(travel, Strings.column_count);
        click(top(ResourceIds.column2Layout));
        click(top(ResourceIds.dialogButtonOk));
        assertEquals(2, columns(travel));
        picker(travel, Strings.view_as);
        // choice_one switches to the list view, saved in SettingsPrefs, and the layout manager
        // stops being a grid.
        click(top(ResourceIds.choice_one_layout));
        click(top(ResourceIds.dialog_confirm));
        assertTrue(SettingsPrefs.getInstance().isViewAsList());
        assertFalse(((RecyclerView) travel.findViewById(Ids.recycler_view)).getLayoutManager() instanceof GridLayoutManager);

        // Renaming the group: a group's name already taken (its own) is refused.
        picker(travel, Strings.rename);
        enter("Travel", ViewIds.dialogConfirm);
        assertEquals(string(ResourceIds2.nameExists), ShadowToast.getTextOfLatestToast());
        enter("Journeys", ViewIds.dialogConfirm);
        assertTrue(GalleryTestSupport.texts(travel.findViewById(Ids.toolbar)).contains("Journeys"));

        // The add menu, open while the screen is built again (a rotation), comes back with it.
        ActivityController<GroupListActivity> turned = Robolectric.buildActivity(GroupListActivity.class, travel.getIntent()).setup();
        click(((Toolbar) turned.get().findViewById(Ids.toolbar)).getMenu().findItem(Ids.menu_add).getActionView());
        turned.recreate();
        GalleryTestSupport.idle();
        assertTrue(turned.get().getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PickerDialog));
    }

    /** Long-presses an album or group row, which starts selecting with it. */
    private static void select(View list, String name) throws Exception {
        // The long press both selects the row and turns on selection mode, so later clicks on
        // other rows add to the selection.
        assertTrue(find(list, name).performLongClick());
        GalleryTestSupport.idle();
    }

    /** On the albums tab, Trips (and more) into a new group, by the selection's "add to group" entry. */
    private static void groupOnTheTab(MainActivity main, String name, String... more) throws Exception {
        // Trips is always selected first; the names in more are clicked in order to add them to
        // it.
        View pages = main.findViewById(MainLayouts.main_pages);
        select(pages, "Trips");
        for (String album : more) {
            click(find(pages, album));
        }
        click(main.findViewById(MainLayouts.main_bottom_bar).findViewById(ResourceIds.more));
        tap(string(ResourceIds2.add_to_group));
        // With a null name, the group-name dialog is left open for the caller to fill.
        if (name != null) {
            enter(name, ViewIds.dialogConfirm);
        }
    }
}
