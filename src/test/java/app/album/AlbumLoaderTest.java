/*
 * Each test runs on freshly built data, and every assertion reads the albums the way the app pages
 * do. setUp resets the settings, the storage tree and the database singletons, writes four dated
 * files and registers FolderMediaStore as the MediaStore provider over them, then fills the
 * database with one CacheManager refresh. Tests compare "name=count@cover" strings. Trash and
 * vault moves go through ImageDataManager, and deletions go straight to disk. Most moves are
 * checked again after a reload, so a later MediaStore read must not undo them. sync pairs each
 * CacheManager call with the DataChangeEvent it posts, so assertions never run before the pool job
 * ends.
 */
package app.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.config.DefaultValues;
import app.config.SettingsPrefs;
import app.data.CacheManager;
import app.data.GalleryDatabase;
import app.data.ImageDataManager;
import app.event.DataChangeEvent;
import app.util.AppContextHolder;
import mediastore.FolderMediaStore;

/**
 * The data layer as the album pages see it: a storage folder filled with three pictures in two
 * folders (DCIM/Camera and Pictures/Holiday) and one video (in Holiday), indexed by the stand-in
 * MediaStore, read into the app's database by CacheManager and listed through AlbumLoader.
 * Files are an hour apart, oldest first: clip.mp4, IMG_1.png, beach.png, IMG_2.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlbumLoaderTest {
    /**
     * Taken from AppContextHolder, so the test and the singletons under test read the same
     * preferences and database.
     */
    private Context context;
    /**
     * Two levels above AlbumLoader.cameraPath, so DCIM/Camera under it is the folder that becomes
     * the Camera preset.
     */
    private File root;
    /**
     * Kept so tests can find each file's database row by absolute path, delete it, or check where
     * it went.
     */
    private File cam1;
    private File cam2;
    private File beach;
    private File clip;

    /** Counts DataChangeEvents, which CacheManager posts once its pool job is done. */
    public static class SyncWaiter {
        /**
         * A count of one: the first DataChangeEvent releases the wait, and later events only count
         * down a latch already at zero.
         */
        final CountDownLatch done = new CountDownLatch(1);

        /**
         * EventBus finds this public method by its annotation, and it runs on the thread that
         * posts the event.
         */
        @Subscribe
        public void onChange(DataChangeEvent event) {
            done.countDown();
        }
    }

    @Before
    public void setUp() throws Exception {
        AppContextHolder.getInstance().init(RuntimeEnvironment.getApplication());
        context = AppContextHolder.getInstance().getContext();
        // Clears the stored sort type and sort direction that the first test changes, so every
        // test starts from the default album order.
        context.getSharedPreferences("app_sp", 0).edit().clear().commit();
        // The preset folders are fixed when AlbumLoader is first loaded, so every test (and any
        // test class before it in this sandbox) works under that storage root.
        root = new File(AlbumLoader.cameraPath).getParentFile().getParentFile();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        // Empties the root but keeps the folder itself, removing whatever a previous test moved,
        // restored or left behind.
        deleteTree(root);
        // Fresh singletons on an empty database.
        for (Class<?> type : new Class<?>[]{GalleryDatabase.class, ImageDataManager.class, CacheManager.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            // On the first run the field holds null, instanceof is false, and nothing is closed.
            if (field.get(null) instanceof GalleryDatabase) {
                ((GalleryDatabase) field.get(null)).close();
            }
            field.set(null, null);
        }
        context.deleteDatabase("gallery.db");

        long hour = 3_600_000L;
        // Rounded down to whole seconds, e.g. 1_700_000_123_456 becomes 1_700_000_123_000, so the
        // times set on the files carry no milliseconds.
        long now = System.currentTimeMillis() / 1000 * 1000;
        // The video is an empty file, and it is the oldest item at four hours back.
        clip = new File(root, "Pictures/Holiday/clip.mp4");
        clip.getParentFile().mkdirs();
        new FileOutputStream(clip).close();
        clip.setLastModified(now - 4 * hour);
        // IMG_2 is the newest file, so it covers All photos and Camera. beach is newer than clip,
        // so it covers Holiday.
        cam1 = png("DCIM/Camera/IMG_1.png", now - 3 * hour);
        beach = png("Pictures/Holiday/beach.png", now - 2 * hour);
        cam2 = png("DCIM/Camera/IMG_2.png", now - hour);
        // Registered after the files exist, so the content resolver queries made by CacheManager
        // and by mediaStoreRows reach this provider built over root.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, FolderMediaStore.create(context, root));
        // Waits for the first import, so every test starts with all four items in the database.
        sync(() -> CacheManager.getInstance().refresh());
    }

    private File png(String relativePath, long modified) throws Exception {
        File file = new File(root, relativePath);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 4×3 bitmap, so the first test can check that the stored width is 4 and the stored
            // height is 3.
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Set after the stream is closed, since writing the file would move its modification time
        // back to now.
        file.setLastModified(modified);
        return file;
    }

    /**
     * Depth first, so each folder is already empty when it is deleted. listFiles returns null for
     * a plain file, which ends the recursion.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
                child.delete();
            }
        }
    }

    /** Runs a CacheManager call and waits until its pool job has posted its change. */
    private static void sync(Runnable call) throws InterruptedException {
        // Registered before the call runs, so an event the pool job posts quickly is not missed.
        SyncWaiter waiter = new SyncWaiter();
        EventBus.getDefault().register(waiter);
        try {
            call.run();
            // The test fails if no change arrives within ten seconds, rather than asserting on a
            // half-filled database.
            assertTrue("MediaStore sync posted no change", waiter.done.await(10, TimeUnit.SECONDS));
        } finally {
            // Unregistered even when the call or the wait fails, so no waiter is left on the
            // default bus for later tests.
            EventBus.getDefault().unregister(waiter);
        }
    }

    /** "name=count@cover" per album, the cover relative to the storage root. */
    private List<String> summary(List<GroupEntity> groups) {
        List<String> list = new ArrayList<>();
        for (GroupEntity g : groups) {
            // The root prefix is cut off, e.g. ROOT/DCIM/Camera/IMG_2.png becomes
            // DCIM/Camera/IMG_2.png, giving "Camera=2@DCIM/Camera/IMG_2.png". A group with no
            // cover path gets an empty cover.
            String cover = g.getPath() == null ? "" : g.getPath().replace(root.getAbsolutePath() + "/", "");
            list.add(g.getBucketName() + "=" + g.getCount() + "@" + cover);
        }
        return list;
    }

    private List<String> allAlbums() {
        return summary(AlbumLoader.loadAllGroups(context));
    }

    /**
     * Returns the first group with exactly this bucket name, and fails the test by name when none
     * has it.
     */
    private static GroupEntity named(List<GroupEntity> groups, String name) {
        for (GroupEntity g : groups) {
            if (name.equals(g.getBucketName())) {
                return g;
            }
        }
        throw new AssertionError("no album " + name);
    }

    private static ImageEntity image(File file) {
        // Null once the file's row has left the database, as the last test asserts for beach.
        return GalleryDatabase.getInstance().findImageByPath(file.getAbsolutePath());
    }

    /**
     * Counts the provider's rows whose _data equals the file's absolute path, which is 0 once the
     * row is removed.
     */
    private int mediaStoreRows(File file) {
        try (Cursor c = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{"_id"}, "_data=?", new String[]{file.getAbsolutePath()}, null)) {
            return c.getCount();
        }
    }

    /**
     * The state right after setUp. All photos counts the three pictures plus the video. Holiday is
     * covered by beach, which is newer than clip.
     */
    private static final List<String> ALL_ALBUMS = Arrays.asList("All photos=4@DCIM/Camera/IMG_2.png",
            "Videos=1@Pictures/Holiday/clip.mp4", "Camera=2@DCIM/Camera/IMG_2.png", "Holiday=2@Pictures/Holiday/beach.png");

    @Test
    public void presetAndFolderAlbumsComeWithCountsCoversAndStoredOrder() {
        // Preset order first (sort type 0), the camera folder only as the Camera preset, covers
        // the newest item; each page counts its own media type.
        assertEquals(ALL_ALBUMS, allAlbums());
        // The photo page counts pictures only, so All photos drops to 3, Holiday to 1, and Videos
        // is missing.
        assertEquals(Arrays.asList("All photos=3@DCIM/Camera/IMG_2.png", "Camera=2@DCIM/Camera/IMG_2.png",
                "Holiday=1@Pictures/Holiday/beach.png"), summary(AlbumLoader.loadAlbums(context)));
        // The video page lists only the folders that hold a video.
        assertEquals(Collections.singletonList("Holiday=1@Pictures/Holiday/clip.mp4"),
                summary(AlbumLoader.loadGroupsForType(context, DefaultValues.ALBUM_TYPE_VIDEO)));
        assertEquals(Arrays.asList(4, 3), Arrays.asList(image(cam1).getWidth(), image(cam1).getHeight()));
        assertTrue(image(clip).isVideo());

        // The user drags Holiday to the top and picks the older camera shot as Camera's cover.
        List<GroupEntity> dragged = AlbumLoader.loadAllGroups(context);
        GroupEntity holiday = named(dragged, "Holiday");
        dragged.remove(holiday);
        dragged.add(0, holiday);
        // Stores the dragged order for the all-albums page, which the list shows once sort type 4
        // is set.
        GalleryDatabase.getInstance().saveGroupSort(dragged, DefaultValues.ALBUM_TYPE_ALL);
        GalleryDatabase.getInstance().setGroupCover(named(dragged, "Camera"), cam1.getAbsolutePath());
        // With this type the saved drag order is used, and Camera now shows the chosen IMG_1
        // instead of its newest item.
        SettingsPrefs.getInstance().setAllAlbumSortType(4);
        assertEquals(Arrays.asList("Holiday=2@Pictures/Holiday/beach.png", "All photos=4@DCIM/Camera/IMG_2.png",
                "Videos=1@Pictures/Holiday/clip.mp4", "Camera=2@DCIM/Camera/IMG_1.png"), allAlbums());

        // By name, ascending.
        SettingsPrefs.getInstance().setAllAlbumSortType(1);
        // Ascending by name puts All photos, Camera, Holiday, Videos in that order. Camera keeps
        // its chosen cover.
        SettingsPrefs.getInstance().setAllAlbumSortDesc(false);
        assertEquals(Arrays.asList("All photos=4@DCIM/Camera/IMG_2.png", "Camera=2@DCIM/Camera/IMG_1.png",
                "Holiday=2@Pictures/Holiday/beach.png", "Videos=1@Pictures/Holiday/clip.mp4"), allAlbums());
    }

    @Test
    public void picturesByAlbumNameKeepEachAlbumTogether() {
        // Camera first, then the pictures of no folder name, then by name; ties keep their order.
        List<ImageEntity> images = new ArrayList<>();
        // Items 3 and 4 are Camera, items 0 and 2 have an empty name, and item 1 is Trips, so the
        // expected order is 3, 4, 0, 2, 1.
        String[] buckets = {"", "Trips", "", "Camera", "Camera"};
        for (int i = 0; i < buckets.length; i++) {
            ImageEntity image = new ImageEntity();
            image.setName(String.valueOf(i));
            image.setBucketName(buckets[i]);
            images.add(image);
        }
        AlbumLoader.sortImages(images, 1, false);
        List<String> names = new ArrayList<>();
        images.forEach(image -> names.add(image.getName()));
        assertEquals(Arrays.asList("3", "4", "0", "2", "1"), names);
    }

    @Test
    public void trashedItemLeavesTheAlbumsAndComesBackWhenRestored() throws Exception {
        // moveToTrash returns how many items it moved.
        assertEquals(1, ImageDataManager.getInstance().moveToTrash(new ArrayList<>(Collections.singletonList(image(cam2)))));
        // Without IMG_2, beach becomes the newest picture and covers All photos, and Camera falls
        // back to IMG_1.
        List<String> withoutCam2 = Arrays.asList("All photos=3@Pictures/Holiday/beach.png", "Videos=1@Pictures/Holiday/clip.mp4",
                "Camera=1@DCIM/Camera/IMG_1.png", "Holiday=2@Pictures/Holiday/beach.png");
        assertEquals(withoutCam2, allAlbums());
        assertFalse(cam2.exists());
        // The MediaStore row goes with the file, so a reload has nothing to bring back.
        assertEquals(0, mediaStoreRows(cam2));
        // A new MediaStore read does not bring it back.
        sync(() -> CacheManager.getInstance().reload());
        assertEquals(withoutCam2, allAlbums());
        List<ImageEntity> trash = ImageDataManager.getInstance().getTrashItems();
        assertEquals(1, trash.size());
        // The trashed copy still exists at the path the trash item records.
        assertTrue(new File(trash.get(0).getPath()).exists());

        assertEquals(1, ImageDataManager.getInstance().restoreFromTrash(trash));
        assertTrue(cam2.exists());
        // The restore puts both the file and its MediaStore row back.
        assertEquals(1, mediaStoreRows(cam2));
        assertEquals(0, ImageDataManager.getInstance().getTrashItems().size());
        assertEquals(ALL_ALBUMS, allAlbums());
        sync(() -> CacheManager.getInstance().reload());
        assertEquals(ALL_ALBUMS, allAlbums());
    }

    @Test
    public void vaultItemLeavesTheAlbumsAndComesBackWhenRemoved() throws Exception {
        // Moves beach into a vault album named Secret. The call returns true.
        assertTrue(ImageDataManager.getInstance().addToPrivacyAlbum(new ArrayList<>(Collections.singletonList(image(beach))), "Secret"));
        // Holiday keeps only clip, which becomes its cover and keeps its count at 2 on the
        // all-albums page.
        List<String> withoutBeach = Arrays.asList("All photos=3@DCIM/Camera/IMG_2.png", "Videos=1@Pictures/Holiday/clip.mp4",
                "Camera=2@DCIM/Camera/IMG_2.png", "Holiday=1@Pictures/Holiday/clip.mp4");
        assertEquals(withoutBeach, allAlbums());
        // Holiday has no picture left, so the photo page drops it.
        assertEquals(Arrays.asList("All photos=2@DCIM/Camera/IMG_2.png", "Camera=2@DCIM/Camera/IMG_2.png"),
                summary(AlbumLoader.loadAlbums(context)));
        assertFalse(beach.exists());
        sync(() -> CacheManager.getInstance().reload());
        assertEquals(withoutBeach, allAlbums());
        // Builds the albums from the vault items. The one album's cover is the stored path of its
        // image, not beach's old path.
        List<GroupEntity> vault = AlbumLoader.buildGroupsFromImages();
        assertEquals(1, vault.size());
        assertEquals("Secret", vault.get(0).getBucketName());
        assertEquals(1, vault.get(0).getCount());
        assertEquals(ImageDataManager.getInstance().getImagesByBucket("Secret").get(0).getPath(), vault.get(0).getPath());
        // Names that differ only in case are two albums, each counted whole.
        assertTrue(ImageDataManager.getInstance().addToPrivacyAlbum(new ArrayList<>(Collections.singletonList(image(cam1))), "secret"));
        assertTrue(ImageDataManager.getInstance().addToPrivacyAlbum(new ArrayList<>(Collections.singletonList(image(cam2))), "secret"));
        List<String> counts = new ArrayList<>();
        AlbumLoader.buildGroupsFromImages().forEach(group -> counts.add(group.getBucketName() + "=" + group.getCount()));
        // Secret holds one item and secret holds two, so a case-insensitive merge would have given
        // a single album counting 3.
        assertEquals(Arrays.asList("Secret=1", "secret=2"), counts);

        // Takes every vault item out. Afterwards beach is back on disk and getImages(true) is
        // empty.
        assertTrue(ImageDataManager.getInstance().removeFromPrivacy(ImageDataManager.getInstance().getImages(), ""));
        assertTrue(beach.exists());
        assertEquals(0, ImageDataManager.getInstance().getImages(true).size());
        assertEquals(ALL_ALBUMS, allAlbums());
        sync(() -> CacheManager.getInstance().reload());
        assertEquals(ALL_ALBUMS, allAlbums());
    }

    @Test
    public void filesDeletedOnDiskDropOutOnRefresh() throws Exception {
        // Camera's cover is pinned to cam1 before cam1 is deleted, so the refresh must drop that
        // pinned cover as well.
        GalleryDatabase.getInstance().setGroupCover(named(AlbumLoader.loadAllGroups(context), "Camera"), cam1.getAbsolutePath());
        // Gone behind the app's back: MediaStore still lists them.
        assertTrue(beach.delete());
        assertTrue(cam1.delete());
        // The refresh drops the items whose files are gone, even though the provider still lists
        // them.
        sync(() -> CacheManager.getInstance().refresh());
        // The chosen cover is gone too, so Camera falls back to its newest item.
        assertEquals(Arrays.asList("All photos=2@DCIM/Camera/IMG_2.png", "Videos=1@Pictures/Holiday/clip.mp4",
                "Camera=1@DCIM/Camera/IMG_2.png", "Holiday=1@Pictures/Holiday/clip.mp4"), allAlbums());
        assertEquals(null, image(beach));
    }
}
