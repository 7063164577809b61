/*
 * Drives the gallery's entry screens through Robolectric as a user would: viewing an image sent by
 * another app, the GET_CONTENT and PICK pickers, a refused storage permission, the duplicate and
 * general scans, and the vault's new-media banner. Each test resets storage, writes pictures with
 * known colours and times, and indexes them with installMediaStore before starting any screen.
 * start builds an activity through its full setup and then settle runs posted work, so assertions
 * see loaded state. Robolectric only records the activities a screen starts, so each test reads
 * the recorded intent from the shadow and starts the next screen itself.
 */
package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.prisario.gallery.GalleryTestSupport;
import com.prisario.gallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.config.AppDirs;
import app.config.SettingsPrefs;
import app.data.GalleryDatabase;
import app.data.ImageDataManager;
import app.res.AdapterLayouts;
import app.res.MainLayouts;
import app.res.ResourceIds;
import app.thread.ThreadPool;

/**
 * Other apps' entries (view an image, pick an image), the scanner reached from the settings, and
 * the vault's new-media banner, as a user meets them. Intents are sent as another app sends them:
 * resolved through the manifest's intent filters.
 */
@RunWith(RobolectricTestRunner.class)
public class EntriesScanTest {
    /**
     * Drops the milliseconds, so 1700000000123 becomes 1700000000000; every picture time built
     * from it, such as NOW - 3000, is then a whole number of seconds, and the 1000 ms steps keep
     * the pictures' times strictly ordered.
     */
    private static final long NOW = System.currentTimeMillis() / 1000 * 1000;

    /** The intent resolved as Android resolves another app's: the manifest must name the screen. */
    private static Intent resolve(Intent intent, Class<? extends Activity> expected) {
        // Flags of 0 match only through the manifest's intent filters, so a null here means no
        // screen declares the action, type or category being sent.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity takes " + intent, info);
        assertEquals(expected.getName(), info.activityInfo.name);
        // Sets the resolved component on a copy, so buildActivity starts exactly the screen the
        // filters chose and the caller's intent is left unchanged.
        return new Intent(intent).setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
    }

    /** Lets posted work, frames and the app's pool run. */
    private static void settle() throws Exception {
        // Idles the pool, then runs the main looper for one second of clock time to reach delayed
        // posts, then idles the pool again for work those posts queued.
        GalleryTestSupport.idle();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        GalleryTestSupport.idle();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
        // setup() takes the activity through create, start, resume and visible before the settle.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** A user's tap, past the fast-click guard. */
    private static void tap(View view) throws Exception {
        // Moves the clock 2 seconds before each click, so two taps in a row are never dropped as
        // one fast double click.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        view.performClick();
        settle();
    }

    private static void tap(Activity activity, int id) throws Exception {
        tap(activity.findViewById(id));
    }

    private static void withText(View root, String text, List<View> found) {
        // Skips hidden views together with all their children, so text inside a gone or invisible
        // group is never matched.
        if (root.getVisibility() != View.VISIBLE) return;
        // Matches the whole text exactly, not a substring, so "Scan" does not match "Scan photos".
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) found.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) withText(((ViewGroup) root).getChildAt(i), text, found);
        }
    }

    /** A tap on the first shown text that sits in a clickable row or button. */
    private static void click(View root, String text) throws Exception {
        List<View> found = new ArrayList<>();
        withText(root, text, found);
        for (View view : found) {
            // Walks up from the matching text to the nearest clickable view, the text view itself
            // included; it stops at the window root, whose parent is not a View.
            for (; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
                if (view.isClickable()) {
                    tap(view);
                    return;
                }
            }
        }
        // The failure lists every text shown under the root, so a mistyped or hidden label is easy
        // to spot.
        throw new AssertionError(text + " not shown to click in " + GalleryTestSupport.texts(root));
    }

    private static List<String> texts(Activity activity) {
        return GalleryTestSupport.texts(activity.getWindow().getDecorView());
    }

    /** Taps a grid's picture by its place among the pictures (headers have text, pictures none). */
    private static void tapImage(RecyclerView grid, int image) throws Exception {
        // seen counts only cells without text, and the post-increment compares before adding, so
        // image 0 is the first picture; with children header, picture, picture, image 1 is the
        // third child. Only laid-out children are searched, so off-screen items cannot be reached.
        for (int i = 0, seen = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (GalleryTestSupport.texts(cell).isEmpty() && seen++ == image) {
                tap(cell);
                return;
            }
        }
        throw new AssertionError("no image " + image + " in the grid");
    }

    private static long mediaId(File file) {
        // Looks the file up in the external files table by its absolute path; try-with-resources
        // closes the cursor even when the assertion fails.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{"_id"}, "_data=?", new String[]{file.getAbsolutePath()}, null)) {
            // Fails the test when the file was never indexed, instead of reading a missing row.
            assertTrue(cursor.moveToFirst());
            return cursor.getLong(0);
        }
    }

    private static String shownPath(PhotoPreviewIntentActivity activity) {
        ViewPager2 pager = activity.findViewById(ResourceIds.viewPagerId);
        // Reads the path of the page the pager currently shows from the preview adapter's item
        // list.
        return ((app.adapter.PreviewPagerAdapter) pager.getAdapter()).getItems().get(pager.getCurrentItem()).getPath();
    }

    @Test
    public void viewIntentOpensTheImageInItsFolderWithItsActions() throws Exception {
        File root = GalleryTestSupport.reset();
        File a = GalleryTestSupport.picture(root, "DCIM/Camera/a.png", Color.RED, NOW - 3000);
        GalleryTestSupport.picture(root, "DCIM/Camera/b.png", Color.GREEN, NOW - 2000);
        GalleryTestSupport.picture(root, "Pictures/other.png", Color.BLUE, NOW - 1000);
        GalleryTestSupport.installMediaStore(root);

        // Uses a file Uri; the content Uri form is covered in the next test.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(a), "image/png");
        // Swiped up while the pool is still busy (the folder not loaded): no details, the drag
        // springs back.
        CountDownLatch busy = new CountDownLatch(1);
        // Submits waiting tasks up to the pool's maximum size, so work the preview queues behind
        // them cannot run until busy is counted down.
        for (int i = 0; i < ThreadPool.getExecutor().getMaximumPoolSize(); i++) {
            ThreadPool.getExecutor().execute(() -> {
                try {
                    busy.await();
                } catch (InterruptedException ignored) {
                }
            });
        }
        // Built directly rather than through start, so nothing is settled and the folder load
        // stays queued while the gesture is sent.
        PhotoPreviewIntentActivity early = Robolectric.buildActivity(PhotoPreviewIntentActivity.class,
                resolve(view, PhotoPreviewIntentActivity.class)).setup().get();
        long time = SystemClock.uptimeMillis();
        // An upward drag from y 400 to 100 in four events 20 ms apart: DOWN, two MOVEs, then UP.
        int[] ys = {400, 300, 200, 100};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            early.dispatchTouchEvent(MotionEvent.obtain(time, time + 20 * i, action, 100, ys[i], 0));
        }
        // Frees the pool only after the drag, then settles so any delayed reaction would have been
        // recorded before the checks.
        busy.countDown();
        settle();
        assertNull(shadowOf(early).getNextStartedActivity());
        assertEquals(0f, early.findViewById(ResourceIds.viewPagerId).getTranslationY(), 0f);

        // A second launch with the same intent, now with the pool free, so the folder loads.
        PhotoPreviewIntentActivity activity = start(PhotoPreviewIntentActivity.class, resolve(view, PhotoPreviewIntentActivity.class));
        ViewPager2 pager = activity.findViewById(ResourceIds.viewPagerId);
        // Paged through its own folder (a and b, not the other folder), opened on a.
        assertEquals(2, pager.getAdapter().getItemCount());
        assertEquals(a.getAbsolutePath(), shownPath(activity));
        // A tap on the picture shows the bars with every action of an indexed picture.
        View bottomBar = activity.findViewById(ResourceIds.bottomBarId);
        // Taps the page only when the bars are hidden, so the check holds whether or not they
        // start visible.
        if (bottomBar.getVisibility() != View.VISIBLE) {
            tap(pager.findViewById(AdapterLayouts.preview_page_image));
        }
        assertEquals(View.VISIBLE, activity.findViewById(ResourceIds.topBarId).getVisibility());
        for (int id : new int[]{ResourceIds.rotateId, ResourceIds.detailId, ResourceIds.editId, ResourceIds.shareId,
                ResourceIds.lockId, ResourceIds.addId, ResourceIds.menuId}) {
            // Uses the resource entry name as the message, so a failure names the missing button.
            assertEquals(activity.getResources().getResourceEntryName(id), View.VISIBLE, activity.findViewById(id).getVisibility());
        }

        tap(activity, ResourceIds.rotateId);
        // A single rotate tap stores 90 degrees on the picture's database record.
        assertEquals(90, GalleryDatabase.getInstance().findImageByPath(a.getAbsolutePath()).getOrientation());
        tap(activity, ResourceIds.detailId);
        // getNextStartedActivity removes the intent it returns, so each later check reads the
        // intent from its own tap.
        assertEquals(DetailPreviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tap(activity, ResourceIds.editId);
        // The editor is checked by class name string, as it lives in another package.
        assertEquals("com.prisario.photoeditor.activity.PhotoEditorActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tap(activity, ResourceIds.shareId);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real SEND intent in EXTRA_INTENT; its stream extra must carry the
        // picture.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // No password yet: locking the picture asks for one first.
        tap(activity, ResourceIds.lockId);
        assertEquals(SetPasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tap(activity, ResourceIds.addId);
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoveToAlbumActivity.class.getName(), add.getComponent().getClassName());
        // The add action starts the album screen in copy mode, not move mode.
        assertTrue(add.getBooleanExtra("is_copy", false));

        // The more menu: its delete sends a to the trash and the pager keeps b.
        tap(activity, ResourceIds.menuId);
        // The more menu opens as a popup window, read through the application's shadow rather than
        // the activity's views.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        List<String> rows = GalleryTestSupport.texts(menu);
        // Exactly four rows, among them Rename and Delete.
        assertTrue(rows.toString(), rows.size() == 4 && rows.contains("Rename") && rows.contains("Delete"));
        click(menu, "Delete");
        // Confirms the delete dialog's positive button; without it nothing is deleted.
        tap(ShadowDialog.getLatestDialog().findViewById(ResourceIds.dialog_positive));
        assertFalse(a.exists());
        // The pager drops from the 2 items above to 1 once a is gone.
        assertEquals(1, pager.getAdapter().getItemCount());
        assertTrue(shownPath(activity).endsWith("b.png"));
    }

    @Test
    public void viewIntentTakesContentUrisAndRefusesWhatItCannotOpen() throws Exception {
        File root = GalleryTestSupport.reset();
        GalleryTestSupport.picture(root, "DCIM/Camera/a.png", Color.RED, NOW - 3000);
        File b = GalleryTestSupport.picture(root, "DCIM/Camera/b.png", Color.GREEN, NOW - 2000);
        GalleryTestSupport.installMediaStore(root);

        // Builds the images content Uri from b's media store id, the form other apps usually send.
        Uri content = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId(b));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(content, "image/png");
        PhotoPreviewIntentActivity activity = start(PhotoPreviewIntentActivity.class, resolve(view, PhotoPreviewIntentActivity.class));
        // Both pictures of b's folder are paged, opened on b rather than on the first.
        assertEquals(2, ((ViewPager2) activity.findViewById(ResourceIds.viewPagerId)).getAdapter().getItemCount());
        assertEquals(b.getAbsolutePath(), shownPath(activity));

        // No Uri at all: a toast, and the screen ends.
        activity = start(PhotoPreviewIntentActivity.class, resolve(new Intent(Intent.ACTION_VIEW).setType("image/*"), PhotoPreviewIntentActivity.class));
        // An intent with a type but no data has nothing to open.
        assertEquals("This image cannot be opened", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // A file the media index does not hold is shown alone; its actions only ask for an image.
        File loose = GalleryTestSupport.picture(root, "Download/loose.png", Color.BLUE, NOW);
        // loose is written after installMediaStore, so the index does not hold it.
        activity = start(PhotoPreviewIntentActivity.class, resolve(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(loose), "image/png"), PhotoPreviewIntentActivity.class));
        assertEquals(1, ((ViewPager2) activity.findViewById(ResourceIds.viewPagerId)).getAdapter().getItemCount());
        tap(activity, ResourceIds.rotateId);
        assertEquals("Select an image first", ShadowToast.getTextOfLatestToast());
        // The refused rotate must not create a database record for the file.
        assertNull(GalleryDatabase.getInstance().findImageByPath(loose.getAbsolutePath()));
    }

    @Test
    public void pickIntentsReturnTheChosenImageToTheCaller() throws Exception {
        File root = GalleryTestSupport.reset();
        File a = GalleryTestSupport.picture(root, "DCIM/Camera/a.png", Color.RED, NOW - 3000);
        File b = GalleryTestSupport.picture(root, "Pictures/Trips/b.png", Color.BLUE, NOW - 1000);
        GalleryTestSupport.installMediaStore(root);

        // GET_CONTENT: the folders tab, a folder, then its picture.
        Intent get = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        // The picker resolves for GET_CONTENT with the OPENABLE category.
        PickPhotoActivity pick = start(PickPhotoActivity.class, resolve(get, PickPhotoActivity.class));
        View screen = pick.getWindow().getDecorView();
        click(screen, "Folders");
        click(screen, "Trips");
        // The folder screen is started for a result; the test starts it itself with the recorded
        // intent.
        org.robolectric.shadows.ShadowActivity.IntentForResult folder = shadowOf(pick).getNextStartedActivityForResult();
        assertEquals(PickImageActivity.class.getName(), folder.intent.getComponent().getClassName());
        PickImageActivity images = start(PickImageActivity.class, folder.intent);
        // Trips holds only b, so its first picture is b.
        tapImage(images.findViewById(ResourceIds.recyclerId), 0);
        assertTrue(images.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(images).getResultCode());
        Intent picked = shadowOf(images).getResultIntent();
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId(b)), picked.getData());
        // Hands the folder screen's result back to the picker as the system would on return.
        shadowOf(pick).receiveResult(folder.intent, Activity.RESULT_OK, picked);
        settle();
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        // The picker passes on the same content Uri it received.
        assertEquals(picked.getData(), shadowOf(pick).getResultIntent().getData());

        // PICK: the albums tab lists every folder's pictures; a tap returns one at once.
        Intent choose = new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // The same picker screen resolves for PICK with the images content Uri.
        pick = start(PickPhotoActivity.class, resolve(choose, PickPhotoActivity.class));
        List<String> shown = texts(pick);
        assertTrue(shown.toString(), shown.contains("Camera") && shown.contains("Trips"));
        // The albums list is searched inside the view pager, not across the whole screen.
        RecyclerView albums = pick.findViewById(ResourceIds.view_pager).findViewById(ResourceIds.recycler_view);
        tapImage(albums, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertTrue(pick.isFinishing());
        // Folders in name order: Camera's picture comes first.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId(a)), shadowOf(pick).getResultIntent().getData());
    }

    @Test
    public void pickerAsksForStorageAccessAndLeavesWithoutIt() throws Exception {
        // Starts from empty, indexed storage; only the permission path is under test.
        GalleryTestSupport.installMediaStore(GalleryTestSupport.reset());
        // The picker asks for the same permissions as the app's other screens.
        String[] storage = com.prisario.gallery.base.BaseActivity.getRequiredPermissions();
        int[] denied = new int[storage.length];
        // One denied result per requested permission, as the system reports a refusal.
        java.util.Arrays.fill(denied, android.content.pm.PackageManager.PERMISSION_DENIED);
        // Denies at the shadow application, so permission checks during the flow also read denied.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);

        // Refused at the prompt and again in the system settings: the picker ends.
        Intent get = resolve(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PickPhotoActivity.class);
        PickPhotoActivity pick = start(PickPhotoActivity.class, get);
        // The first launch requests storage access with request code 2000.
        assertEquals(2000, shadowOf(pick).getLastRequestedPermission().requestCode);
        // Robolectric shows no system prompt, so the refusal is fed to the callback by hand.
        pick.onRequestPermissionsResult(2000, storage, denied);
        settle();
        // The refusal opens a dialog whose Settings button starts the system settings for a
        // result.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Settings");
        org.robolectric.shadows.ShadowActivity.IntentForResult settings = shadowOf(pick).getNextStartedActivityForResult();
        // Returning from settings cancelled, with permission still denied, ends the picker.
        shadowOf(pick).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        settle();
        assertTrue(pick.isFinishing());
    }

    @Test
    public void duplicateScanFromTheSettingsFindsTheCopies() throws Exception {
        File root = GalleryTestSupport.reset();
        // a and copy are byte for byte the same file in two folders; b differs.
        File a = GalleryTestSupport.picture(root, "DCIM/Camera/a.png", Color.RED, NOW - 3000);
        File copy = new File(root, "Pictures/copy.png");
        copy.getParentFile().mkdirs();
        Files.copy(a.toPath(), copy.toPath());
        File b = GalleryTestSupport.picture(root, "DCIM/Camera/b.png", Color.BLUE, NOW - 1000);
        GalleryTestSupport.installMediaStore(root);

        SettingActivity settings = start(SettingActivity.class, new Intent());
        click(settings.getWindow().getDecorView(), settings.getString(R.string.label_find_duplicate_photos));
        ScanActivity scan = start(ScanActivity.class, shadowOf(settings).getNextStartedActivity());
        // The scan reports the pair as "Found: 2", starts the result screen and closes itself.
        assertTrue(texts(scan).toString(), texts(scan).contains("Found: 2"));
        assertTrue(scan.isFinishing());

        ScanResultActivity result = start(ScanResultActivity.class, shadowOf(scan).getNextStartedActivity());
        List<String> shown = texts(result);
        assertTrue(shown.toString(), shown.contains(a.getAbsolutePath()) && shown.contains(copy.getAbsolutePath()));
        assertFalse(shown.toString(), shown.contains(b.getAbsolutePath()));
        // The second shown text is the group line ending in the multiplication sign and the count
        // of 2; the check depends on the result layout's text order.
        assertTrue(shown.toString(), shown.get(1).endsWith("\u00d7 2"));
    }

    @Test
    public void scansWithoutDuplicatesSaySoAndTheOtherScansListWhatTheyFind() throws Exception {
        File root = GalleryTestSupport.reset();
        File a = GalleryTestSupport.picture(root, "DCIM/Camera/a.png", Color.RED, NOW - 3000);
        File b = GalleryTestSupport.picture(root, "DCIM/Camera/b.png", Color.BLUE, NOW - 1000);
        GalleryTestSupport.installMediaStore(root);
        // Same size, different pictures: only their content tells them apart.
        assertEquals(a.length(), b.length());

        SettingActivity settings = start(SettingActivity.class, new Intent());
        click(settings.getWindow().getDecorView(), settings.getString(R.string.label_find_duplicate_photos));
        ScanActivity scan = start(ScanActivity.class, shadowOf(settings).getNextStartedActivity());
        // With no duplicates no result screen starts; a dialog says so instead.
        assertNull(shadowOf(scan).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(GalleryTestSupport.texts(dialog.getWindow().getDecorView()).contains("No duplicates"));
        // The dialog cannot be dismissed by back or an outside tap, so its confirm button is the
        // only way out.
        assertFalse(shadowOf(dialog).isCancelable());
        tap(dialog.findViewById(ResourceIds.dialogConfirmText));
        // Confirming the dialog ends the scan screen.
        assertTrue(scan.isFinishing());

        // The settings' general photo scan lists every indexed picture, duplicates or not.
        click(settings.getWindow().getDecorView(), "Scan photos");
        scan = start(ScanActivity.class, shadowOf(settings).getNextStartedActivity());
        ScanResultActivity result = start(ScanResultActivity.class, shadowOf(scan).getNextStartedActivity());
        List<String> shown = texts(result);
        assertTrue(shown.toString(), shown.contains("Scan photos") && shown.contains(a.getAbsolutePath()) && shown.contains(b.getAbsolutePath()));

        // The main screen's overflow: the general scan, which also takes the video.
        File clip = new File(root, "Movies/clip.mp4");
        clip.getParentFile().mkdirs();
        // Sixteen zero bytes are enough for a file named .mp4; indexing again makes the media
        // store hold the clip.
        Files.write(clip.toPath(), new byte[16]);
        GalleryTestSupport.installMediaStore(root);
        MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        tap(main, MainLayouts.main_more);
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Scan");
        scan = start(ScanActivity.class, shadowOf(main).getNextStartedActivity());
        shown = texts(start(ScanResultActivity.class, shadowOf(scan).getNextStartedActivity()));
        // The main screen's scan is labelled "Scan" and its results include the video along with
        // the pictures.
        assertTrue(shown.toString(), shown.contains("Scan") && shown.contains(a.getAbsolutePath()) && shown.contains(clip.getAbsolutePath()));
    }

    @Test
    public void vaultBannerOffersTheMediaFoundInTheVaultFolder() throws Exception {
        File root = GalleryTestSupport.reset();
        GalleryTestSupport.picture(root, "DCIM/Camera/a.png", Color.RED, NOW - 3000);
        GalleryTestSupport.installMediaStore(root);
        // Left in the vault's folder by an earlier install.
        File left = GalleryTestSupport.picture(new File(AppDirs.getRootPath()), ".private/old.png", Color.BLUE, NOW - 5000);
        // Both passwords are set to the same four digits, so the keypad below unlocks the vault.
        SettingsPrefs.getInstance().setSafeNumberPassword("1234");
        SettingsPrefs.getInstance().setPassword("1234");

        MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        tap(main, MainLayouts.main_tab_private);
        // Enters the PIN by tapping each shown digit key in turn.
        for (String key : new String[]{"1", "2", "3", "4"}) {
            click(main.getWindow().getDecorView(), key);
        }
        // After unlocking, the vault shows the banner for media found in its folder.
        View banner = main.findViewById(ResourceIds.scan_result_layout);
        assertEquals(View.VISIBLE, banner.getVisibility());
        tap(main, ResourceIds.scan_result_button);
        settle();
        // Importing marks the left file's record private.
        assertTrue(GalleryDatabase.getInstance().findImageByPath(left.getAbsolutePath()).isPrivate());
        // The in-memory image list picks up the imported record without a restart.
        assertTrue(ImageDataManager.getInstance().getImages().contains(GalleryDatabase.getInstance().findImageByPath(left.getAbsolutePath())));
        // The banner hides once its media has been taken in.
        assertEquals(View.GONE, banner.getVisibility());
    }
}
