package app.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.gallery.entity.ImageEntity;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.event.DataChangeEvent;
import app.thread.ThreadPool;
import app.util.AppContextHolder;
import app.util.LogUtil;

/**
 * Keeps the app's database in step with MediaStore: reads MediaStore's pictures and videos into
 * it (new files come in, rows whose file is gone are dropped; the app's own state of known files
 * stays) and posts DataChangeEvent(0) when something came or went. The work runs on the pool.
 */
public class CacheManager {
    private static volatile CacheManager instance;

    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    private static ContentResolver resolver() {
        return AppContextHolder.getInstance().getContext().getContentResolver();
    }

    private static Uri filesUri() {
        return MediaStore.Files.getContentUri("external");
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 || cursor.isNull(index) ? 0 : cursor.getLong(index);
    }

    /**
     * Copies a MediaStore row onto the entity. MediaStore keeps date_added and date_modified in
     * seconds; the entity keeps milliseconds. A missing date taken falls back to the last change,
     * a missing bucket to the file's folder.
     */
    public static void fillImageEntity(Cursor cursor, ImageEntity entity) {
        int index = cursor.getColumnIndex("_data");
        String path = index == -1 ? "" : cursor.getString(index);
        File folder = new File(path).getParentFile();
        entity.setId(getLong(cursor, "_id"));
        entity.setPath(path);
        index = cursor.getColumnIndex("_display_name");
        entity.setName(index == -1 || cursor.getString(index) == null ? new File(path).getName() : cursor.getString(index));
        entity.setSize(getLong(cursor, "_size"));
        int mediaType = (int) getLong(cursor, "media_type");
        index = cursor.getColumnIndex("mime_type");
        if (mediaType == 0 && index != -1 && cursor.getString(index) != null) {
            mediaType = cursor.getString(index).startsWith("video/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        }
        entity.setType(mediaType);
        entity.setLastModify(getLong(cursor, "date_modified") * 1000);
        entity.setDateAdded(getLong(cursor, "date_added") * 1000);
        long taken = getLong(cursor, "date_taken");
        entity.setDateTaken(taken > 0 ? taken : entity.getLastModify());
        index = cursor.getColumnIndex("bucket_id");
        entity.setBucketId(index != -1 && !cursor.isNull(index) ? cursor.getInt(index)
                : (folder == null ? 0 : folder.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode()));
        index = cursor.getColumnIndex("bucket_display_name");
        entity.setBucketName(index != -1 && cursor.getString(index) != null ? cursor.getString(index) : (folder == null ? "" : folder.getName()));
        entity.setWidth((int) getLong(cursor, "width"));
        entity.setHeight((int) getLong(cursor, "height"));
        entity.setDuration(getLong(cursor, "duration"));
        entity.setOrientation((int) getLong(cursor, "orientation"));
    }

    /** Removes a file's MediaStore row (after its file was moved, renamed or deleted). */
    public static void removeFromMediaStore(String path) {
        try {
            resolver().delete(filesUri(), "_data=?", new String[]{path});
        } catch (Exception e) {
            LogUtil.d("CacheManager", e);
        }
    }

    /** Adds a file to MediaStore; returns its row id, or 0 when MediaStore refused it. */
    public static long addToMediaStore(String path) {
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        try {
            Uri uri = resolver().insert(filesUri(), values);
            return uri == null ? 0 : ContentUris.parseId(uri);
        } catch (Exception e) {
            LogUtil.d("CacheManager", e);
            return 0;
        }
    }

    /**
     * Reads MediaStore's pictures and videos into the database. Returns how many rows came or
     * went; -1 when MediaStore could not be read (no permission yet).
     */
    private int sync() {
        List<ImageEntity> media = new ArrayList<>();
        try (Cursor cursor = resolver().query(filesUri(), null, "media_type IN (1, 3)", null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                ImageEntity entity = new ImageEntity();
                fillImageEntity(cursor, entity);
                if (new File(entity.getPath()).exists()) {
                    media.add(entity);
                }
            }
        } catch (Exception e) {
            LogUtil.d("CacheManager", e);
            return -1;
        }
        return GalleryDatabase.getInstance().syncMedia(media);
    }

    private void syncInBackground(boolean alwaysPost, boolean clearTrash) {
        ThreadPool.getExecutor().execute(() -> {
            int changed = sync();
            if (clearTrash) {
                changed += ImageDataManager.getInstance().clearExpiredTrash();
            }
            if (changed > 0 || alwaysPost) {
                EventBus.getDefault().post(DataChangeEvent.create(0));
            }
        });
    }

    /** Reads MediaStore again; lists reload when files came or went. */
    public void refresh() {
        syncInBackground(false, false);
    }

    /** Reads MediaStore again after access was granted; lists reload in any case. */
    public void reload() {
        clearCache();
        syncInBackground(true, false);
    }

    /**
     * Run when the app comes back to the foreground: files may have come or gone meanwhile, and
     * trashed items past their days are deleted.
     */
    public void trimCache() {
        syncInBackground(false, true);
    }

    /** Drops the vault list held in memory, so the next read loads it again. */
    public void clearCache() {
        ImageDataManager.getInstance().dropCache();
    }

    /** A screen started for a result came back done: files may have changed meanwhile. */
    public void onOperationCompleted() {
        refresh();
    }

    /** A screen started for a result was left: nothing changed, only the memory copy goes. */
    public void onOperationCancelled() {
        clearCache();
    }
}
