package app.config;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.prisario.gallery.R;
import com.prisario.gallery.activity.AlbumPrivacyActivity;
import com.prisario.gallery.activity.DetailPreviewActivity;
import com.prisario.gallery.activity.DetailPrivacyActivity;
import com.prisario.gallery.activity.SetPasswordActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePrivacyActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.manager.params.EditorParams;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import app.data.CacheManager;
import app.data.GalleryDatabase;
import app.data.ImageDataManager;
import app.dialog.ConfirmDialog;
import app.dialog.MediaCountDialog;
import app.event.AlbumChangeEvent;
import app.event.DataChangeEvent;
import app.event.DataDeleteEvent;
import app.event.DataInsertEvent;
import app.event.ImageDeleteEvent;
import app.event.ImageInsertEvent;
import app.event.PrivacyChangeEvent;
import app.event.RefreshEvent;
import app.host.EditorLauncher;
import app.thread.ThreadPool;
import app.util.AppContextHolder;
import app.util.FileNameUtil;
import app.util.LogUtil;
import app.util.ToastUtil;
import message.ToastMessage;

/**
 * The operations behind the screens' buttons and menus on pictures, videos and albums: asking
 * first where the screen implies it, doing the file and database work on the pool, then telling
 * the user (a toast), the caller (ConfirmCallback, on the main thread) and the open screens
 * (events).
 *
 * Lists reload on any DataChangeEvent. Previews act on its type: 1 favourite changed, 3 rebind
 * (rotated, renamed), 4 moved to another album, 5 copied (with the new entity), 8 deleted, 10
 * back from the trash; an item going into or out of the vault posts PrivacyChangeEvent. Those
 * drop the item on screen, so when several items go at once the previews get ImageDeleteEvent
 * and DataDeleteEvent with them instead (ImageInsertEvent and DataInsertEvent for copies).
 */
public class ConfirmUtils {
    /** Request code of the photo editor: BaseActivity reloads the media after RESULT_OK. */
    private static final int REQUEST_EDIT = 4;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** The vault album of a move into the vault that waits until a password is set. */
    private static String pendingAlbumName;

    /**
     * Told on the main thread whether an operation went through; a cancelled dialog tells
     * nothing.
     */
    public interface ConfirmCallback {
        void onResult(boolean result);
    }

    // ---------------------------------------------------------------- lock

    /**
     * Whether the vault is protected: a password of the lock style in use is set.
     */
    public static boolean isLockEnabled() {
        return LockManager.getInstance().hasPassword();
    }

    /**
     * Whether the password must be typed before the next screen opens. The lock guards the vault
     * only: it applies while the user is in a vault screen (the one on top) that is locked again
     * or was never opened, never to ordinary albums.
     */
    public static boolean shouldLock() {
        Activity top = AppContextHolder.getInstance().getCurrentActivity();
        return isLockEnabled() && !LockManager.getInstance().isUnlocked()
                && (top instanceof BasePrivacyActivity || top instanceof AlbumPrivacyActivity);
    }

    /**
     * Whether a security question is set, so the screens offer to reset it rather than set it.
     */
    public static boolean isSecurityPasswordMode() {
        return !TextUtils.isEmpty(SettingsPrefs.getInstance().getQuestion());
    }

    // ---------------------------------------------------------------- delete

    public static void confirmDelete(Activity activity, List items) {
        confirmDelete(activity, items, null);
    }

    /**
     * Asks with the count, then deletes: into the trash, or for good where MediaCountDialog says
     * so (items already in the trash or the vault, no trash time, or no all-files access).
     */
    public static void confirmDelete(Activity activity, List items, ConfirmCallback callback) {
        if (items == null || items.isEmpty()) {
            return;
        }
        List<ImageEntity> list = new ArrayList<>(items);
        boolean[] permanent = new boolean[1];
        MediaCountDialog dialog = new MediaCountDialog(activity, list,
                v -> ThreadPool.getExecutor().execute(() -> delete(activity, list, permanent[0], callback)));
        permanent[0] = dialog.isRemovable(list);
        dialog.show();
    }

    private static void delete(Context context, List<ImageEntity> list, boolean permanent, ConfirmCallback callback) {
        List<String> oldPaths = pathsOf(list);
        int count = permanent ? ImageDataManager.getInstance().deleteForever(list) : ImageDataManager.getInstance().moveToTrash(list);
        ToastUtil.show(context, count > 0 ? ToastMessage.SUCCESS : ToastMessage.ERROR);
        postGone(gone(list, oldPaths, e -> e.isTrash() || !new File(e.getPath()).exists()), DataChangeEvent.create(8));
        done(callback, count > 0);
    }

    /**
     * Puts trashed items back where they were.
     */
    public static void restore(Activity activity, List items, ConfirmCallback callback) {
        List<ImageEntity> list = new ArrayList<>(items);
        ThreadPool.getExecutor().execute(() -> {
            List<String> oldPaths = pathsOf(list);
            int count = ImageDataManager.getInstance().restoreFromTrash(list);
            ToastUtil.show(activity, count > 0
                    ? activity.getString(count > 1 ? R.string.restore_count : R.string.restore_success, count)
                    : activity.getString(ToastMessage.ERROR));
            postGone(gone(list, oldPaths, e -> !e.isTrash()), DataChangeEvent.create(10));
            done(callback, count > 0);
        });
    }

    // ---------------------------------------------------------------- vault

    /**
     * Moves items into the vault album albumName (null for none). Without a password the vault is
     * set up first: the move waits on the screen (BaseActivity.setPendingMove) and goes on from
     * resumePendingMove once the screen comes back with a password set.
     */
    public static void moveToPrivate(Activity activity, List items, String albumName, ConfirmCallback callback) {
        if (items == null || items.isEmpty()) {
            return;
        }
        if (!isLockEnabled() && activity instanceof BaseActivity) {
            pendingAlbumName = albumName;
            ((BaseActivity) activity).setPendingMove(new ArrayList(items), callback);
            SetPasswordActivity.startSetPassword((BaseActivity) activity);
            return;
        }
        List<ImageEntity> list = new ArrayList<>(items);
        ThreadPool.getExecutor().execute(() -> {
            List<String> oldPaths = pathsOf(list);
            if (!TextUtils.isEmpty(albumName)) {
                ImageDataManager.getInstance().createPrivacyAlbum(albumName);
            }
            boolean ok = ImageDataManager.getInstance().addToPrivacyAlbum(list, albumName);
            ToastUtil.show(activity, ok ? ToastMessage.SUCCESS : ToastMessage.ERROR);
            postGone(gone(list, oldPaths, e -> false), new PrivacyChangeEvent());
            EventBus.getDefault().post(new AlbumChangeEvent());
            done(callback, ok);
        });
    }

    /**
     * The move into the vault that waited for the password (see moveToPrivate).
     */
    public static void resumePendingMove(BaseActivity activity, List items, ConfirmCallback callback) {
        String albumName = pendingAlbumName;
        pendingAlbumName = null;
        moveToPrivate(activity, items, albumName, callback);
    }

    /**
     * Takes items out of the vault, back to the folders they came from.
     */
    public static void removeFromPrivacy(Activity activity, List items, ConfirmCallback callback) {
        List<ImageEntity> list = new ArrayList<>(items);
        ThreadPool.getExecutor().execute(() -> {
            List<String> oldPaths = pathsOf(list);
            ImageDataManager.getInstance().removeFromPrivacy(list, null);
            List<ImageEntity> gone = gone(list, oldPaths, e -> !e.isPrivate());
            int count = gone.size();
            ToastUtil.show(activity, count > 0
                    ? activity.getString(count > 1 ? R.string.menuRemoveItemsConfirm : R.string.menuRemoveItemConfirm, count)
                    : activity.getString(ToastMessage.ERROR));
            postGone(gone, new PrivacyChangeEvent());
            EventBus.getDefault().post(new AlbumChangeEvent());
            done(callback, count > 0);
        });
    }

    // ---------------------------------------------------------------- marks

    /**
     * Marks or unmarks items as favourites. The entities change at once and the database on the
     * pool; false when none of them changed.
     */
    public static boolean setFavorite(Context context, List items, boolean favorite) {
        List<ImageEntity> changed = new ArrayList<>();
        for (Object o : items) {
            ImageEntity entity = (ImageEntity) o;
            if (entity.isFavorite() != favorite) {
                entity.setFavorite(favorite);
                changed.add(entity);
            }
        }
        if (changed.isEmpty()) {
            return false;
        }
        ThreadPool.getExecutor().execute(() -> {
            for (ImageEntity entity : changed) {
                GalleryDatabase.getInstance().updateImage(entity);
            }
            EventBus.getDefault().post(DataChangeEvent.create(1));
        });
        return true;
    }

    /**
     * Pins albums or groups to the top of the list (newest pin first) or unpins them; stored at
     * once, as the caller reloads right after. False when none of them changed.
     */
    public static boolean setPinned(List groups, boolean pinned) {
        boolean changed = false;
        long now = System.currentTimeMillis();
        for (Object o : groups) {
            GroupEntity group = (GroupEntity) o;
            if (group.isPin() != pinned) {
                group.setPinTime(pinned ? now : 0);
                changed |= GalleryDatabase.getInstance().updateGroup(group);
            }
        }
        if (changed) {
            EventBus.getDefault().post(RefreshEvent.create());
        }
        return changed;
    }

    /**
     * Turns a picture by degrees: the entity at once, the file's EXIF orientation (JPEG), the
     * database and MediaStore on the pool.
     */
    public static void rotate(ImageEntity entity, int degrees) {
        if (entity == null || entity.isVideo()) {
            return;
        }
        int orientation = ((entity.getOrientation() + degrees) % 360 + 360) % 360;
        entity.setOrientation(orientation);
        ThreadPool.getExecutor().execute(() -> {
            try {
                ExifInterface exif = new ExifInterface(entity.getPath());
                int[] exifValues = {ExifInterface.ORIENTATION_NORMAL, ExifInterface.ORIENTATION_ROTATE_90,
                        ExifInterface.ORIENTATION_ROTATE_180, ExifInterface.ORIENTATION_ROTATE_270};
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifValues[orientation / 90]));
                exif.saveAttributes();
            } catch (IOException | RuntimeException e) {
                LogUtil.d("ConfirmUtils", e);
            }
            GalleryDatabase.getInstance().updateImage(entity);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.ORIENTATION, orientation);
            try {
                resolver().update(filesUri(), values, "_data=?", new String[]{entity.getPath()});
            } catch (RuntimeException e) {
                LogUtil.d("ConfirmUtils", e);
            }
            EventBus.getDefault().post(DataChangeEvent.create(3));
        });
    }

    // ---------------------------------------------------------------- rename

    /**
     * Opens the rename dialog for one picture or video.
     */
    public static void confirmRename(BaseActivity activity, ImageEntity entity) {
        activity.showRenameImageDialog(entity, null);
    }

    /**
     * The rename dialog's OK: renames the file in its folder (the old extension is kept). False,
     * with a toast, keeps the dialog open: a name with a separator, or one already taken. The file
     * work runs on the pool; the callback hears how it went.
     */
    public static boolean renameImage(BaseActivity activity, ImageEntity entity, String newName, ConfirmCallback callback) {
        String oldPath = entity.getPath();
        String name = newName.trim();
        String extension = FileNameUtil.getExtension(oldPath, true);
        if (!name.toLowerCase(Locale.ROOT).endsWith(extension)) {
            name += extension;
        }
        if (name.contains(File.separator)) {
            ToastUtil.show(activity, ToastMessage.ERROR);
            return false;
        }
        File from = new File(oldPath);
        File to = new File(from.getParentFile(), name);
        if (to.getAbsolutePath().equals(from.getAbsolutePath())) {
            return true;
        }
        if (to.exists()) {
            ToastUtil.show(activity, R.string.nameExists);
            return false;
        }
        String finalName = name;
        ThreadPool.getExecutor().execute(() -> {
            boolean ok = from.renameTo(to);
            if (ok) {
                ImageDataManager.getInstance().removeImages(Collections.singletonList(withPath(oldPath)));
                entity.setPath(to.getAbsolutePath());
                entity.setName(finalName);
                if (!entity.isPrivate() && !entity.isTrash()) {
                    CacheManager.removeFromMediaStore(oldPath);
                    entity.setId(CacheManager.addToMediaStore(to.getAbsolutePath()));
                }
                GalleryDatabase.getInstance().insertImage(entity);
                EventBus.getDefault().post(DataChangeEvent.create(3));
            }
            ToastUtil.show(activity, ok ? ToastMessage.SUCCESS : ToastMessage.ERROR);
            done(callback, ok);
        });
        return true;
    }

    // ---------------------------------------------------------------- copy and move

    public static void copyToAlbum(Activity activity, List items, GroupEntity album, ConfirmCallback callback) {
        transfer(activity, items, album, true, callback);
    }

    public static void moveToAlbum(Activity activity, List items, GroupEntity album, ConfirmCallback callback) {
        transfer(activity, items, album, false, callback);
    }

    /**
     * Asks whether to move the items, then moves them into the album.
     */
    public static void showMoveDialog(Activity activity, List items, GroupEntity album) {
        new ConfirmDialog(activity, v -> moveToAlbum(activity, items, album, null)).show();
    }

    /**
     * Copies or moves the files into the album's folder (made when new; a taken name gets a
     * number), with their database rows and MediaStore rows. A copy is a new item: not a
     * favourite, without tag. An album made inside a group (a parent id) is recorded there.
     */
    private static void transfer(Activity activity, List items, GroupEntity album, boolean copy, ConfirmCallback callback) {
        List<ImageEntity> list = new ArrayList<>(items);
        if (list.isEmpty() || album == null || TextUtils.isEmpty(album.getAlbumPath())) {
            done(callback, false);
            return;
        }
        ThreadPool.getExecutor().execute(() -> {
            File dir = new File(album.getAlbumPath());
            dir.mkdirs();
            int bucketId = dir.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode();
            List<ImageEntity> added = new ArrayList<>();
            for (ImageEntity entity : list) {
                File from = new File(entity.getPath());
                if (!copy && dir.equals(from.getParentFile())) {
                    continue;
                }
                File to = FileUtils.freeFile(dir, from.getName());
                if (copy ? !FileUtils.copyFile(from, to) : !FileUtils.moveFile(from, to)) {
                    continue;
                }
                ImageEntity target = copy ? copyOf(entity) : entity;
                if (copy) {
                    target.setFavorite(false);
                    target.setTag(null);
                    target.setDateAdded(System.currentTimeMillis());
                    target.setLastModify(to.lastModified());
                } else {
                    CacheManager.removeFromMediaStore(from.getAbsolutePath());
                    ImageDataManager.getInstance().removeImages(Collections.singletonList(withPath(from.getAbsolutePath())));
                }
                target.setPath(to.getAbsolutePath());
                target.setName(to.getName());
                target.setBucketId(bucketId);
                target.setBucketName(dir.getName());
                target.setId(CacheManager.addToMediaStore(to.getAbsolutePath()));
                GalleryDatabase.getInstance().insertImage(target);
                added.add(target);
            }
            if (!added.isEmpty() && album.getParentId() > 0) {
                GroupEntity parent = new GroupEntity(1);
                parent.setGroupId(album.getParentId());
                GalleryDatabase.getInstance().moveToGroup(Collections.singletonList(album), parent);
            }
            boolean ok = !added.isEmpty();
            ToastUtil.show(activity, !ok ? ToastMessage.ERROR : copy ? ToastMessage.SUCCESS : R.string.moveSuccess);
            if (added.size() == 1) {
                EventBus.getDefault().post(copy ? DataChangeEvent.create(5, added.get(0)) : DataChangeEvent.create(4));
            } else if (ok) {
                if (copy) {
                    EventBus.getDefault().post(new ImageInsertEvent(added));
                    EventBus.getDefault().post(new DataInsertEvent(added));
                }
                EventBus.getDefault().post(DataChangeEvent.create(0));
            }
            done(callback, ok);
        });
    }

    // ---------------------------------------------------------------- other screens and apps

    /**
     * The details screen of one item (the vault's own for a private one).
     */
    public static void showImageDetail(Activity activity, ImageEntity entity) {
        if (entity.isPrivate()) {
            DetailPrivacyActivity.start(activity, entity);
        } else {
            DetailPreviewActivity.start(activity, entity);
        }
    }

    /**
     * Opens the editor: pictures in the photo editor (the result reloads the media), videos in an
     * editing app of the system.
     */
    public static void editImage(Activity activity, ImageEntity entity) {
        if (entity == null) {
            return;
        }
        if (!entity.isVideo()) {
            EditorLauncher.startPhotoEditor(activity, REQUEST_EDIT, new EditorParams(entity.getPath()));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_EDIT).setDataAndType(uriOf(entity), mimeOf(entity))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startChooser(activity, intent);
    }

    /**
     * Shares one item through the system's share sheet.
     */
    public static void share(Activity activity, ImageEntity entity) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType(mimeOf(entity))
                .putExtra(Intent.EXTRA_STREAM, uriOf(entity)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startChooser(activity, intent);
    }

    /**
     * Opens one item in another app of the user's choice.
     */
    public static void openWith(Activity activity, ImageEntity entity) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uriOf(entity), mimeOf(entity))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startChooser(activity, intent);
    }

    /**
     * Hands a picture to the contacts app (or another) as a contact photo.
     */
    public static void setAsContact(Activity activity, ImageEntity entity) {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA).setDataAndType(uriOf(entity), mimeOf(entity))
                .putExtra("mimeType", mimeOf(entity)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startChooser(activity, intent);
    }

    public static void setWallpaper(Activity activity, ImageEntity entity) {
        applyWallpaper(activity, entity, WallpaperManager.FLAG_SYSTEM);
    }

    public static void setAsLockScreen(Activity activity, ImageEntity entity) {
        applyWallpaper(activity, entity, WallpaperManager.FLAG_LOCK);
    }

    /**
     * Sets a picture as the home (FLAG_SYSTEM) or lock screen (FLAG_LOCK) wallpaper, on the pool.
     */
    private static void applyWallpaper(Activity activity, ImageEntity entity, int which) {
        Context context = activity.getApplicationContext();
        ThreadPool.getExecutor().execute(() -> {
            boolean ok = false;
            if (!entity.isVideo()) {
                try (InputStream in = new FileInputStream(entity.getPath())) {
                    WallpaperManager.getInstance(context).setStream(in, null, true, which);
                    ok = true;
                } catch (IOException | RuntimeException e) {
                    LogUtil.d("ConfirmUtils", e);
                }
            }
            ToastUtil.show(context, ok ? ToastMessage.SUCCESS : ToastMessage.ERROR);
        });
    }

    /**
     * Opens the camera app for taking pictures; new ones are read in when the app comes back.
     */
    public static void openCamera(Activity activity) {
        try {
            activity.startActivity(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
        } catch (ActivityNotFoundException | SecurityException e) {
            ToastUtil.show(activity, ToastMessage.ERROR);
        }
    }

    private static void startChooser(Activity activity, Intent intent) {
        try {
            activity.startActivity(Intent.createChooser(intent, null));
        } catch (RuntimeException e) {
            // No app takes it, or a file uri was refused (an item in the vault or the trash).
            ToastUtil.show(activity, ToastMessage.ERROR);
        }
    }

    private static String mimeOf(ImageEntity entity) {
        return entity.isVideo() ? "video/*" : "image/*";
    }

    /**
     * The uri other apps get: the MediaStore one for a known shown item, the item's own content
     * uri, else the file.
     */
    private static Uri uriOf(ImageEntity entity) {
        String path = entity.getPath();
        if (path.startsWith(ContentResolver.SCHEME_CONTENT + ":")) {
            return Uri.parse(path);
        }
        if (entity.getId() > 0 && !entity.isPrivate() && !entity.isTrash()) {
            return ContentUris.withAppendedId(entity.isVideo() ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, entity.getId());
        }
        return Uri.fromFile(new File(path));
    }

    // ---------------------------------------------------------------- helpers

    private static void done(ConfirmCallback callback, boolean result) {
        if (callback != null) {
            MAIN.post(() -> callback.onResult(result));
        }
    }

    private static List<String> pathsOf(List<ImageEntity> list) {
        List<String> paths = new ArrayList<>();
        for (ImageEntity entity : list) {
            paths.add(entity.getPath());
        }
        return paths;
    }

    private static ImageEntity withPath(String path) {
        ImageEntity entity = new ImageEntity();
        entity.setPath(path);
        return entity;
    }

    /**
     * The items that left where they were shown (their file moved, or left holds), as entities
     * with the old path, which is what the previews hold.
     */
    private static List<ImageEntity> gone(List<ImageEntity> list, List<String> oldPaths, Predicate<ImageEntity> left) {
        List<ImageEntity> gone = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (!oldPaths.get(i).equals(list.get(i).getPath()) || left.test(list.get(i))) {
                gone.add(withPath(oldPaths.get(i)));
            }
        }
        return gone;
    }

    /**
     * Tells the screens that items left: one item by the given event (previews drop the item on
     * screen), several by the delete events; lists reload either way.
     */
    private static void postGone(List<ImageEntity> gone, Object single) {
        if (gone.isEmpty()) {
            return;
        }
        EventBus bus = EventBus.getDefault();
        if (gone.size() == 1) {
            bus.post(single);
            if (single instanceof DataChangeEvent) {
                return;
            }
        } else {
            bus.post(new ImageDeleteEvent(gone));
            bus.post(new DataDeleteEvent(gone));
        }
        bus.post(DataChangeEvent.create(0));
    }

    private static ImageEntity copyOf(ImageEntity entity) {
        Parcel parcel = Parcel.obtain();
        try {
            entity.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return ImageEntity.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    private static ContentResolver resolver() {
        return AppContextHolder.getInstance().getContext().getContentResolver();
    }

    private static Uri filesUri() {
        return MediaStore.Files.getContentUri("external");
    }
}
