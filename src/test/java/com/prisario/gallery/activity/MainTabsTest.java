/*
 * Runs MainActivity under Robolectric as a user's finger would and checks what each tab then
 * shows. setUp writes three pictures and an empty video under a fresh root, each with a fixed age,
 * installs the media store over that root and launches the activity with a launcher intent. Each
 * test then taps tabs, overflow entries, popup rows and dialog buttons through the helpers, and
 * reads back the visible list's texts, the top bar's texts, adapters, span counts and
 * SettingsPrefs. Every tap or long press first moves the shadow clock on a second and then idles,
 * so what it posted has run before the next assertion. The list is looked up again on each read,
 * because switching tabs or layouts swaps it.
 */
package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.GalleryTestSupport;
import com.prisario.gallery.view.lock.LockView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.prisario.gallery.entity.ImageEntity;

import app.adapter.GroupAdapter;
import app.adapter.ImageGroupAdapter;
import app.config.DefaultValues;
import app.config.SettingsPrefs;
import app.res.MainLayouts;
import app.res.ResourceIds;
import mediastore.FolderMediaStore;

/**
 * The launcher's tabs as a user works them: photos and videos (album grid or timeline), albums
 * and the vault. Pictures: Camera holds a red one (three days old) and a green one (two days),
 * Trips a blue one (yesterday), Movies a video.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class MainTabsTest {
    /**
     * Milliseconds in a day, 24 × 3600 × 1000 = 86,400,000, used to age the pictures by whole
     * days.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private File root;
    private MainActivity activity;
    /**
     * Copies of the static column defaults taken before each test and written back in tearDown, so
     * one test's values cannot carry into the next.
     */
    private int albumColumns;
    private int imageColumns;

    @Before
    public void setUp() throws Exception {
        albumColumns = DefaultValues.defaultAlbumColumn;
        imageColumns = DefaultValues.defaultImageColumn;
        root = GalleryTestSupport.reset();
        // The clock is cut to whole seconds, so 1,700,000,123,456 ms becomes 1,700,000,123,000 ms
        // and each picture's time lies an exact number of days before it.
        long now = System.currentTimeMillis() / 1000 * 1000;
        // Red is three days old and green two, so green is Camera's newest picture and its
        // expected cover; blue in Trips, one day old, is the newest of all.
        GalleryTestSupport.picture(root, "DCIM/Camera/IMG_1.png", Color.RED, now - 3 * DAY);
        GalleryTestSupport.picture(root, "DCIM/Camera/IMG_2.png", Color.GREEN, now - 2 * DAY);
        GalleryTestSupport.picture(root, "Pictures/Trips/beach.png", Color.BLUE, now - DAY);
        // The video is an empty file: only its path and .mp4 name put it in Movies, which the
        // tests expect to be a one-item video album.
        File video = new File(root, "Movies/clip.mp4");
        video.getParentFile().mkdirs();
        video.createNewFile();
        // Installed after every file exists and before the launch, so the first load reads all
        // four; a file added later needs a fresh store, which pullingDownReadsTheMediaAgain
        // registers.
        GalleryTestSupport.installMediaStore(root);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start and resume until it is visible; the
        // idle that follows lets its loading finish before any test reads the screen.
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        GalleryTestSupport.idle();
    }

    @After
    public void tearDown() {
        DefaultValues.defaultAlbumColumn = albumColumns;
        DefaultValues.defaultImageColumn = imageColumns;
    }

    // ---- jobs ----

    @Test
    public void photosAndVideosShowAsAlbumGridOrTimelineAndTheTimelineSwitches() throws Exception {
        // Photos start as album grid, videos as timeline (the settings' defaults).
        assertTrue(list().getAdapter() instanceof GroupAdapter);
        // shown() reads the list's texts in order, so each album gives its name and then its
        // count; the photo albums hold only the two picture folders, not Movies.
        assertEquals(List.of("Trips", "1", "Camera", "2"), shown());
        tab(MainLayouts.main_tab_videos);
        assertTrue(list().getAdapter() instanceof ImageGroupAdapter);
        // Only part of the list is checked because the timeline also shows day headers; the whole
        // list serves as the failure message.
        assertTrue(shown().toString(), shown().contains("1 items"));

        // Photos: overflow > Timeline > Yes: the tab becomes the timeline, one header per day.
        tab(MainLayouts.main_tab_photos);
        overflow("Timeline");
        // choose taps Yes, and since the dialog is still open it then taps confirm.
        choose(ResourceIds.choice_one_layout);
        assertTrue(SettingsPrefs.getInstance().isPhotoTimeline());
        assertTrue(list().getAdapter() instanceof ImageGroupAdapter);
        // Each picture lies on its own day, so the rows are three headers and three images: 6
        // items, 3 of them images.
        assertEquals(6, list().getAdapter().getItemCount());
        assertEquals(3, ((ImageGroupAdapter) list().getAdapter()).getImageCount());

        // Videos: overflow > Timeline > Off: the video albums come back.
        tab(MainLayouts.main_tab_videos);
        overflow("Timeline");
        choose(ResourceIds.choice_two_layout);
        assertFalse(SettingsPrefs.getInstance().isVideoTimeline());
        // Turning the videos timeline off leaves the photo timeline on, so the two tabs keep
        // separate flags.
        assertTrue(SettingsPrefs.getInstance().isPhotoTimeline());
        assertTrue(list().getAdapter() instanceof GroupAdapter);
        assertEquals(List.of("Movies", "1"), shown());
        // Cancel leaves it as it is.
        overflow("Timeline");
        // Yes is tapped, then Cancel closes the dialog, so choose taps no confirm and the flag
        // stays off.
        choose(ResourceIds.choice_one_layout, ResourceIds.dialog_cancel);
        assertFalse(SettingsPrefs.getInstance().isVideoTimeline());
    }

    @Test
    public void albumsTabShowsEveryAlbumWithCountAndCover() throws Exception {
        tab(MainLayouts.main_tab_albums);
        // All photos counts all four files, the video included; the virtual albums come first,
        // then the real ones, here in alphabetical order.
        assertEquals(List.of("All photos", "4", "Videos", "1", "Camera", "2", "Movies", "1", "Trips", "1"), shown());
        // The cover is the album's newest picture, decoded from its file.
        assertEquals(Color.GREEN, coverColor("Camera"));
        assertEquals(Color.BLUE, coverColor("Trips"));
    }

    @Test
    public void selectingAlbumsSwapsInTheBarsAndTheMoreMenu() throws Exception {
        tab(MainLayouts.main_tab_albums);
        View tabBar = activity.findViewById(MainLayouts.main_tab_bar);
        // The virtual albums cannot be selected.
        longPress(item("All photos"));
        assertEquals(View.VISIBLE, tabBar.getVisibility());
        // A long press starts selecting: the title bar and the action bar replace toolbar and tabs.
        longPress(item("Trips"));
        assertEquals(View.GONE, tabBar.getVisibility());
        assertTrue(bars().toString(), bars().contains("1 selected"));
        // Rename is offered when a single album other than Camera is selected.
        assertTrue(activity.findViewById(ResourceIds.rename).isClickable());
        click(item("Camera"));
        assertTrue(bars().contains("2 selected"));
        // Several albums, or the camera's alone, cannot be renamed.
        assertFalse(activity.findViewById(ResourceIds.rename).isClickable());
        click(item("Trips"));
        assertTrue(bars().contains("1 selected"));
        assertFalse(activity.findViewById(ResourceIds.rename).isClickable());
        // Tabs cannot be switched meanwhile.
        activity.findViewById(MainLayouts.main_tab_photos).performClick();
        assertTrue(list().getAdapter() instanceof GroupAdapter && shown().contains("All photos"));
        // Select all takes every real album, not the virtual ones.
        click(activity.findViewById(ResourceIds.select_all));
        assertTrue(bars().contains("3 selected"));
        // More lists what the selection allows; several albums cannot be renamed.
        click(activity.findViewById(ResourceIds.more));
        // Titles come in menu order; Rename is not among them while three albums are selected.
        assertEquals(List.of("Pin to top", "Copy", "Move", "Share", "Add to group", "New group", "Manage group", "Cover", "Details", "Browse"), popup());
        // No row is tapped, so the popup is closed by hand.
        latestPopup().dismiss();
        // Back ends the selection first.
        activity.onBackPressed();
        GalleryTestSupport.idle();
        assertEquals(View.VISIBLE, tabBar.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void timelineSelectsByTapSelectAllAndDraggingAcross() throws Exception {
        // The test starts on the photos tab, so this turns the photos timeline on.
        overflow("Timeline");
        choose(ResourceIds.choice_one_layout);
        RecyclerView list = list();
        ImageGroupAdapter adapter = (ImageGroupAdapter) list.getAdapter();
        // Rows: header, newest image, header, image, header, oldest image.
        View first = list.findViewHolderForAdapterPosition(1).itemView;
        View last = list.findViewHolderForAdapterPosition(5).itemView;
        // Long press on the first image and drag to the last: all three are picked.
        drag(first, last);
        assertEquals(3, adapter.getSelectionManager().getSelectedItems().size());
        assertTrue(bars().toString(), bars().contains("3 selected"));
        // A tap takes one off; select all puts it back.
        click(list.findViewHolderForAdapterPosition(3).itemView);
        assertTrue(bars().contains("2 selected"));
        click(activity.findViewById(ResourceIds.select_all));
        assertTrue(bars().contains("3 selected"));
        // Dragging from a picked image unpicks what it covers.
        drag(list.findViewHolderForAdapterPosition(3).itemView, last);
        assertTrue(bars().contains("1 selected"));
        assertTrue(adapter.getSelectionManager().isSelected((ImageEntity) adapter.getImages().get(0)));
        // Select all, and again to clear.
        click(activity.findViewById(ResourceIds.select_all));
        click(activity.findViewById(ResourceIds.select_all));
        assertTrue(bars().contains("0 selected"));
        activity.onBackPressed();
        GalleryTestSupport.idle();
        assertEquals(View.VISIBLE, activity.findViewById(MainLayouts.main_tab_bar).getVisibility());
    }

    @Test
    public void pinUnpinAndMoveToTopReorderTheAlbums() throws Exception {
        tab(MainLayouts.main_tab_albums);
        // Once pinned, Trips moves ahead even of the virtual albums; unpinning puts All photos
        // first again.
        selectAndMore("Trips", "Pin to top");
        assertEquals("Trips", shown().get(0));
        selectAndMore("Trips", "Unpin");
        assertEquals("All photos", shown().get(0));
        // Move to top likewise puts Movies first.
        selectAndMore("Movies", "Move to top");
        assertEquals("Movies", shown().get(0));
    }

    @Test
    public void setDefaultAlbumPutsItFirstInThePhotoAlbums() throws Exception {
        // On the photos tab, Trips starts first because it holds the newest picture.
        assertEquals("Trips", shown().get(0));
        longPress(item("Camera"));
        // The photos tab's selection opens its menu through bottom_more, not through the albums
        // tab's more button.
        click(activity.findViewById(ResourceIds.bottom_more));
        popupClick("Set as default album");
        // The default album moves ahead: Camera, 2, then Trips, 1.
        assertEquals(List.of("Camera", "2", "Trips", "1"), shown());
    }

    @Test
    public void columnCountAndViewModeChangeTheGrids() throws Exception {
        tab(MainLayouts.main_tab_albums);
        overflow("Display mode");
        // A column choice takes effect only on OK; the span count and the saved album column both
        // become 4.
        choose(ResourceIds.column4Layout, ResourceIds.dialogButtonOk);
        assertEquals(4, ((GridLayoutManager) list().getLayoutManager()).getSpanCount());
        assertEquals(4, SettingsPrefs.getInstance().getAlbumColumn());
        // The photo albums follow the same setting, and change it through View mode.
        tab(MainLayouts.main_tab_photos);
        // The photo album grid reads the same album column setting, and a change made there
        // reaches the albums tab too.
        assertEquals(4, ((GridLayoutManager) list().getLayoutManager()).getSpanCount());
        overflow("View mode");
        choose(ResourceIds.column2Layout, ResourceIds.dialogButtonOk);
        assertEquals(2, ((GridLayoutManager) list().getLayoutManager()).getSpanCount());
        tab(MainLayouts.main_tab_albums);
        assertEquals(2, ((GridLayoutManager) list().getLayoutManager()).getSpanCount());
        // The timeline's own count: View mode on the videos timeline.
        tab(MainLayouts.main_tab_videos);
        // The videos tab is a timeline by default, and its Display mode entry sets that timeline's
        // own column count, 5, apart from the album grids.
        overflow("Display mode");
        choose(ResourceIds.column5Layout, ResourceIds.dialogButtonOk);
        assertEquals(5, ((GridLayoutManager) list().getLayoutManager()).getSpanCount());
    }

    @Test
    public void pullingDownReadsTheMediaAgain() throws Exception {
        tab(MainLayouts.main_tab_albums);
        // The new picture is written after the first load, so nothing shows it until the media are
        // read again.
        GalleryTestSupport.picture(root, "Pictures/Party/cake.png", Color.YELLOW, System.currentTimeMillis());
        // The phone's media scanner indexes the new picture.
        Context context = RuntimeEnvironment.getApplication();
        // A fresh store over root now answers for MediaStore.AUTHORITY, and it includes cake.png.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, FolderMediaStore.create(context, root));
        // Not while selecting.
        longPress(item("Trips"));
        // A pull during a selection reads nothing again, so Party stays hidden.
        pull(list());
        assertFalse(shown().contains("Party"));
        // Back ends the selection; pull idles afterwards, which also runs what back posted.
        activity.onBackPressed();
        pull(list());
        assertTrue(shown().toString(), shown().contains("Party"));
        // The second text is the All photos count: the four earlier files plus cake.png make 5.
        assertEquals("5", shown().get(1));
    }

    @Test
    public void vaultTabShowsTheLockPage() throws Exception {
        // A password set earlier locks the vault.
        SettingsPrefs.getInstance().setSafeNumberPassword("1234");
        tab(MainLayouts.main_tab_private);
        // find searches visible views only, so a lock view under a hidden page would not count.
        View lock = find(activity.findViewById(MainLayouts.main_pages), LockView.class);
        assertNotNull(lock);
        assertTrue(lock.isShown());
        assertTrue(bars().toString(), bars().contains("Private"));
    }

    @Test
    public void menuEntriesOpenTheirScreens() throws Exception {
        tab(MainLayouts.main_tab_albums);
        selectAndMore("Camera", "Details");
        // next() takes the oldest unread started intent off Robolectric's queue, so each check
        // sees the screen that its own tap started.
        assertEquals(DetailAlbumActivity.class.getName(), next().getComponent().getClassName());
        longPress(item("Camera"));
        click(activity.findViewById(ResourceIds.more));
        popupClick("Move");
        assertEquals(MoveToAlbumActivity.class.getName(), next().getComponent().getClassName());
        // Back ends the album selection, which brings back the toolbar and its overflow.
        activity.onBackPressed();
        overflow("Settings");
        assertEquals(SettingActivity.class.getName(), next().getComponent().getClassName());
        click(activity.findViewById(MainLayouts.main_search));
        assertEquals(SearchActivity.class.getName(), next().getComponent().getClassName());
    }

    // ---- helpers: what a user's finger does ----

    private Intent next() {
        // getNextStartedActivity returns and removes the next intent; null means the tap started
        // nothing.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private static void click(View view) throws Exception {
        // The shadow clock moves a second forward before each tap, so no two taps share a time;
        // idle then runs everything the tap posted.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
        GalleryTestSupport.idle();
    }

    private static void longPress(View view) throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performLongClick();
        GalleryTestSupport.idle();
    }

    private void tab(int id) throws Exception {
        click(activity.findViewById(id));
    }

    /** Opens the toolbar's overflow and taps the entry. */
    private void overflow(String title) throws Exception {
        // main_more opens the popup, which popupClick then reads as the latest popup window.
        click(activity.findViewById(MainLayouts.main_more));
        popupClick(title);
    }

    private void selectAndMore(String album, String entry) throws Exception {
        longPress(item(album));
        click(activity.findViewById(ResourceIds.more));
        popupClick(entry);
    }

    private static PopupWindow latestPopup() {
        // Robolectric keeps the last PopupWindow the app showed.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The titles of the open popup menu. */
    private static List<String> popup() {
        List<String> titles = new ArrayList<>();
        // Each row's first text is taken as its title.
        ViewGroup rows = (ViewGroup) latestPopup().getContentView().findViewById(app.res.MenuLayouts.popup_menu_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(GalleryTestSupport.texts(rows.getChildAt(i)).get(0));
        }
        return titles;
    }

    private static void popupClick(String title) throws Exception {
        PopupWindow window = latestPopup();
        // The latest popup must still be showing, so a popup closed in an earlier step is never
        // tapped.
        assertTrue(window.isShowing());
        ViewGroup rows = (ViewGroup) window.getContentView().findViewById(app.res.MenuLayouts.popup_menu_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // contains is used rather than the first text alone, so a row with several texts still
            // matches its title.
            if (GalleryTestSupport.texts(rows.getChildAt(i)).contains(title)) {
                click(rows.getChildAt(i));
                return;
            }
        }
        // Fails with the titles that were there.
        throw new AssertionError(title + " not in " + popup());
    }

    /** Taps the views of the latest dialog in turn; a last tap on its confirm button when none is given. */
    private static void choose(int... ids) throws Exception {
        // choose(choice_one_layout) taps Yes, finds the dialog still open and taps confirm;
        // choose(choice_one_layout, dialog_cancel) closes it on Cancel, so confirm is skipped.
        // Either way the dialog must end closed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        for (int id : ids) {
            click(dialog.findViewById(id));
        }
        if (dialog.isShowing()) {
            click(dialog.findViewById(ResourceIds.dialog_confirm));
        }
        assertFalse(dialog.isShowing());
    }

    /** The list of the page on screen. */
    private RecyclerView list() {
        // main_pages can hold several pages, and find skips any subtree that is not VISIBLE, so
        // this returns the first RecyclerView, depth first, of the page on screen.
        RecyclerView list = find(activity.findViewById(MainLayouts.main_pages), RecyclerView.class);
        assertNotNull("no list on screen", list);
        return list;
    }

    private List<String> shown() {
        return GalleryTestSupport.texts(list());
    }

    /** The bars a selection shows in place of the toolbar and the tabs. */
    private List<String> bars() {
        return GalleryTestSupport.texts(activity.findViewById(MainLayouts.main_top_bar));
    }

    private View item(String name) {
        RecyclerView list = list();
        // Only attached child views are searched, so a row scrolled out of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (GalleryTestSupport.texts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not in " + shown());
    }

    private int coverColor(String album) {
        Drawable drawable = ((ImageView) item(album).findViewById(ResourceIds.grid_thumb)).getDrawable();
        assertTrue(album + " has no cover", drawable instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // The centre pixel is taken as the cover's colour; a bitmap 64 wide and 48 high is read at
        // (32, 24).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // A view that is INVISIBLE or GONE ends the search in its branch, children included; a
        // matching view is returned before its children are looked at.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void touch(int action, long downTime, long time, float x, float y) {
        // The event goes to the decor view, which routes it to whatever view lies under x, y in
        // window coordinates; recycle returns the event to the pool once it is dispatched.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }

    private static float[] center(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // These are window coordinates, the same frame the decor view dispatch uses: a 120 × 80
        // view at (0, 200) is centred at (60, 240).
        return new float[]{at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    /** Rests the finger on from for a long press, then drags it to to and lifts it. */
    private void drag(View from, View to) throws Exception {
        float[] a = center(from);
        float[] b = center(to);
        // Every event of one gesture carries the same down time.
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, down, a[0], a[1]);
        // Holding for a second of looper time lets the long-press timeout fire before the finger
        // moves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long t = SystemClock.uptimeMillis();
        // One move goes to the midpoint and one to the target 20 ms later; the finger lifts at 40
        // ms.
        touch(MotionEvent.ACTION_MOVE, down, t, (a[0] + b[0]) / 2, (a[1] + b[1]) / 2);
        touch(MotionEvent.ACTION_MOVE, down, t + 20, b[0], b[1]);
        touch(MotionEvent.ACTION_UP, down, t + 40, b[0], b[1]);
        GalleryTestSupport.idle();
    }

    /** Pulls the list down from its top by a long stroke and lets go. */
    private void pull(View list) throws Exception {
        float[] at = center(list);
        float x = at[0];
        // The stroke starts a quarter of the way down from the list's top: top 100 and height 400
        // give a centre of 300 and y = 100 + 300 − 200 = 200.
        float y = list.getHeight() / 4f + at[1] - list.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, down, x, y);
        // Ten moves of 40 px, 16 ms apart, drag 400 px in 160 ms; the lift comes at 200 ms at the
        // last point.
        for (int step = 1; step <= 10; step++) {
            touch(MotionEvent.ACTION_MOVE, down, down + step * 16, x, y + step * 40);
        }
        touch(MotionEvent.ACTION_UP, down, down + 200, x, y + 400);
        GalleryTestSupport.idle();
    }
}
