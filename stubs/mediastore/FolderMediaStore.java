/*
 * Stand-in for Android's MediaStore content provider (authority "media"), which Robolectric does
 * not have. It indexes the picture and video files under one folder into an in-memory SQLite table
 * that carries MediaStore's column names, and answers queries, inserts, updates and deletes on it,
 * so the app's own MediaStore code (selections, arguments, sort orders) runs unchanged.
 *
 * Registration is up to the start or the test (this class is plain Android):
 *   FolderMediaStore store = FolderMediaStore.create(context, folder);
 *   ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
 * or Robolectric.setupContentProvider(FolderMediaStore.class, MediaStore.AUTHORITY).scan(folder).
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FolderMediaStore extends ContentProvider {
    private static final int TYPE_IMAGE = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
    private static final int TYPE_VIDEO = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        String[] pairs = {"jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
                "webp", "image/webp", "bmp", "image/bmp", "heic", "image/heic", "svg", "image/svg+xml",
                "mp4", "video/mp4", "3gp", "video/3gpp", "mkv", "video/x-matroska", "webm", "video/webm",
                "avi", "video/avi", "mov", "video/quicktime", "ts", "video/mp2ts"};
        for (int i = 0; i < pairs.length; i += 2) {
            MIME_TYPES.put(pairs[i], pairs[i + 1]);
        }
    }

    private SQLiteDatabase db;

    /**
     * Builds the provider for the "media" authority (attachInfo runs onCreate) and indexes the
     * folder. The caller registers it with the content resolver.
     */
    public static FolderMediaStore create(Context context, File folder) {
        FolderMediaStore store = new FolderMediaStore();
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        info.exported = true;
        store.attachInfo(context, info);
        store.scan(folder);
        return store;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, "
                + "_display_name TEXT, title TEXT, _size INTEGER, mime_type TEXT, media_type INTEGER DEFAULT 0, "
                + "date_taken INTEGER, date_added INTEGER, date_modified INTEGER, bucket_id INTEGER, "
                + "bucket_display_name TEXT, relative_path TEXT, width INTEGER, height INTEGER, "
                + "duration INTEGER, orientation INTEGER DEFAULT 0)");
        return true;
    }

    /**
     * Indexes every picture and video under the folder, the way the device's scanner would:
     * folders holding a .nomedia file and hidden folders are skipped. Returns the rows added.
     */
    public int scan(File folder) {
        int added = 0;
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null || new File(folder, ".nomedia").exists()) {
            return 0;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                if (!file.getName().startsWith(".")) {
                    added += scan(file);
                }
            } else if (mimeTypeOf(file.getName()) != null && insertFile(file.getAbsolutePath(), new ContentValues()) > 0) {
                added++;
            }
        }
        return added;
    }

    /** The media type the uri stands for (images 1, video 3), or 0 for Files. */
    private static int uriMediaType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() > 1 && "images".equals(segments.get(1))) {
            return TYPE_IMAGE;
        }
        if (segments.size() > 1 && "video".equals(segments.get(1))) {
            return TYPE_VIDEO;
        }
        return 0;
    }

    /** The row id at the end of the uri, or -1 for a whole table. */
    private static long uriId(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && TextUtils.isDigitsOnly(last) ? Long.parseLong(last) : -1;
    }

    /** Joins the caller's selection with what the uri implies (media type, row id). */
    private static String where(Uri uri, String selection) {
        List<String> parts = new ArrayList<>();
        int mediaType = uriMediaType(uri);
        if (mediaType != 0) {
            parts.add("media_type=" + mediaType);
        }
        long id = uriId(uri);
        if (id >= 0) {
            parts.add("_id=" + id);
        }
        if (!TextUtils.isEmpty(selection)) {
            parts.add("(" + selection + ")");
        }
        return parts.isEmpty() ? null : TextUtils.join(" AND ", parts);
    }

    private static String mimeTypeOf(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : MIME_TYPES.get(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    /**
     * Adds (or replaces) the row of one file. Columns the caller gave win; the rest are read from
     * the file: size, dates, bucket, and for pictures their bounds and EXIF orientation, for
     * videos their length where the retriever can read it.
     */
    private long insertFile(String path, ContentValues given) {
        File file = new File(path);
        ContentValues values = new ContentValues();
        String mime = mimeTypeOf(file.getName());
        int mediaType = mime == null ? 0 : (mime.startsWith("video/") ? TYPE_VIDEO : TYPE_IMAGE);
        File parent = file.getParentFile();
        long modified = file.lastModified();
        values.put("_data", path);
        values.put("_display_name", file.getName());
        values.put("title", file.getName().replaceFirst("\\.[^.]*$", ""));
        values.put("_size", file.length());
        values.put("mime_type", mime);
        values.put("media_type", mediaType);
        values.put("date_taken", modified);
        values.put("date_added", modified / 1000);
        values.put("date_modified", modified / 1000);
        if (parent != null) {
            values.put("bucket_id", parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
            values.put("bucket_display_name", parent.getName());
        }
        if (mediaType == TYPE_IMAGE && file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            values.put("width", Math.max(options.outWidth, 0));
            values.put("height", Math.max(options.outHeight, 0));
            values.put("orientation", readOrientation(path));
        } else if (mediaType == TYPE_VIDEO && file.exists()) {
            values.put("duration", readDuration(path));
        }
        values.putAll(given);
        return db.insertWithOnConflict("files", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static int readOrientation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /** Video length in ms; 0 where the retriever cannot read it (as under Robolectric). */
    private static long readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Long.parseLong(value);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = db.query("files", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * A row with _data is filled from its file as the scanner would; the uri's media type is kept
     * when the values give none. Returns the new row's uri under the uri given.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues given = values == null ? new ContentValues() : new ContentValues(values);
        if (!given.containsKey("media_type") && uriMediaType(uri) != 0) {
            given.put("media_type", uriMediaType(uri));
        }
        String path = given.getAsString("_data");
        long id = path != null ? insertFile(path, given) : db.insert("files", null, given);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    /** Deleting a row deletes its file too, as MediaStore does. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String where = where(uri, selection);
        try (Cursor cursor = db.query("files", new String[]{"_data"}, where, selectionArgs, null, null, null)) {
            while (cursor.moveToNext()) {
                if (cursor.getString(0) != null) {
                    new File(cursor.getString(0)).delete();
                }
            }
        }
        int count = db.delete("files", where, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db.update("files", values, where(uri, selection), selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        if (uriId(uri) < 0) {
            return "vnd.android.cursor.dir/media";
        }
        try (Cursor cursor = db.query("files", new String[]{"mime_type"}, where(uri, null), null, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
