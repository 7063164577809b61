package com.prisario.gallery;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.album.AlbumLoader;
import app.config.ActivityUtil;
import app.config.LockManager;
import app.data.CacheManager;
import app.data.GalleryDatabase;
import app.data.ImageDataManager;
import app.event.DataChangeEvent;
import app.thread.ThreadPool;
import mediastore.FolderMediaStore;

/** Pictures on the emulated storage, the stand-in MediaStore over them, and waiting for the app. */
public final class GalleryTestSupport {
    private GalleryTestSupport() {
    }

    /**
     * The emulated external storage root. AlbumLoader fixes its preset folders (DCIM/Camera ...)
     * when it is first loaded, so every test works under that same root.
     */
    public static File storage() {
        File root = new File(AlbumLoader.cameraPath).getParentFile().getParentFile();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        return root;
    }

    /**
     * A fresh start for a test: an empty storage root, empty settings, and the app's data
     * singletons let go (Robolectric keeps static state between tests), so they reopen on this
     * test's application.
     */
    public static File reset() throws Exception {
        idle();
        for (Class<?> type : new Class<?>[]{GalleryDatabase.class, ImageDataManager.class, CacheManager.class, LockManager.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            Object instance = field.get(null);
            if (instance instanceof GalleryDatabase) {
                ((GalleryDatabase) instance).close();
            }
            field.set(null, null);
        }
        // Screens and clicks of earlier tests (a static bus and click time) must not act here.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        Field lastClick = ActivityUtil.class.getDeclaredField("lastClickTime");
        bus.setAccessible(true);
        lastClick.setAccessible(true);
        bus.set(null, null);
        lastClick.setLong(null, -1);
        Context context = RuntimeEnvironment.getApplication();
        context.deleteDatabase("gallery.db");
        context.getSharedPreferences("app_sp", 0).edit().clear().commit();
        File root = storage();
        deleteTree(root);
        return root;
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
                child.delete();
            }
        }
    }

    /** A small solid PNG at root/relativePath, last modified at the given time. */
    public static File picture(File root, String relativePath, int color, long modified) throws Exception {
        File file = new File(root, relativePath);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        file.setLastModified(modified);
        return file;
    }

    /** A few sample pictures in two folders (one of them DCIM/Camera) and one video. */
    public static void samples(File root) throws Exception {
        long now = System.currentTimeMillis() / 1000 * 1000;
        picture(root, "DCIM/Camera/IMG_001.png", Color.rgb(220, 60, 60), now - 4_000_000);
        picture(root, "DCIM/Camera/IMG_002.png", Color.rgb(60, 160, 60), now - 3_000_000);
        picture(root, "Pictures/Trips/beach.png", Color.rgb(40, 90, 220), now - 2_000_000);
        File video = new File(root, "Movies/clip.mp4");
        video.getParentFile().mkdirs();
        new FileOutputStream(video).close();
    }

    /** Counts down when the app posts a data change (CacheManager does once its sync is done). */
    public static class SyncWaiter {
        final CountDownLatch done = new CountDownLatch(1);

        @Subscribe
        public void onChange(DataChangeEvent event) {
            done.countDown();
        }
    }

    /** Registers the stand-in MediaStore over the folder and syncs the app's database with it. */
    public static void installMediaStore(File folder) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, FolderMediaStore.create(context, folder));
        // The user has given the app access to the pictures, as on a phone after the first start.
        ShadowEnvironment.addExternalDir(storage().getAbsolutePath());
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(),
                RuntimeEnvironment.getApplication().getPackageName(), AppOpsManager.MODE_ALLOWED);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        SyncWaiter waiter = new SyncWaiter();
        EventBus.getDefault().register(waiter);
        try {
            CacheManager.getInstance().reload();
            waiter.done.await(20, TimeUnit.SECONDS);
        } finally {
            EventBus.getDefault().unregister(waiter);
        }
        idle();
    }

    /** Runs the main looper and the app's pool until both are quiet. */
    public static void idle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPool.getExecutor();
        int quiet = 0;
        for (int round = 0; round < 500 && quiet < 3; round++) {
            ShadowLooper.idleMainLooper();
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The picture an image view draws for its current state. */
    public static Drawable drawn(View view) {
        return ((ImageView) view).getDrawable().getCurrent();
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
