package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.GroupParent;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.entity.SearchKeyEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.album.AlbumLoader;
import app.config.DateTitleResolver;
import app.config.DefaultValues;
import app.config.FileUtils;
import app.util.AppContextHolder;
import recent.RecentImageRecorder;

/**
 * The app's own media database (gallery.db). MediaStore fills the images table (CacheManager);
 * the app keeps beside each file what MediaStore does not know: favourite, vault (private) and
 * trash state, the user's tag and the chosen subtitle. The album_groups table holds three kinds
 * of records: album settings per folder path (kind 0: cover, sort places, pin, image order,
 * parent group), user groups with their parent (kind 1) and vault albums by name (kind 2).
 *
 * Lists shown in the gallery leave out private and trashed items. Every read builds fresh
 * entities; every write bumps a version that ImageDataManager's cache checks.
 */
public class GalleryDatabase extends SQLiteOpenHelper {
    /** ImageEntity type that stands for "no kind given" (shown under the default group name). */
    public static final int DEFAULT_TYPE = 0;
    /** MediaStore bucket ids of the preset folders: the lower-cased folder path's hash. */
    public static final int CAMERA_BUCKET_ID = bucketIdOf(AlbumLoader.cameraPath);
    public static int screenshotsBucketId = bucketIdOf(AlbumLoader.screenshotsPath);
    public static int pictureScreenshotsBucketId = bucketIdOf(AlbumLoader.pictureScreenshotsPath);
    public static int picturesBucketId = bucketIdOf(AlbumLoader.picturesPath);
    public static int collagesBucketId = bucketIdOf(AlbumLoader.collagesPath);
    public static int downloadsBucketId = bucketIdOf(AlbumLoader.downloadsPath);

    static final int KIND_ALBUM = 0;
    static final int KIND_GROUP = 1;
    static final int KIND_PRIVATE = 2;
    static final String IMAGES = "images";
    static final String GROUPS = "album_groups";
    /** Items the gallery shows: not in the vault, not in the trash. */
    static final String SHOWN = "private=0 AND trash=0";
    private static final String NEWEST_FIRST = "date_taken DESC, _id DESC";

    private static volatile GalleryDatabase instance;
    /** Bumped on every write, so cached reads know when to load again. */
    volatile int version;

    private GalleryDatabase(Context context) {
        super(context, "gallery.db", null, 1);
    }

    public static GalleryDatabase getInstance() {
        if (instance == null) {
            synchronized (GalleryDatabase.class) {
                if (instance == null) {
                    instance = new GalleryDatabase(AppContextHolder.getInstance().getContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, media_id INTEGER, "
                + "path TEXT NOT NULL UNIQUE, name TEXT, size INTEGER, media_type INTEGER, date_taken INTEGER, "
                + "date_added INTEGER, date_modified INTEGER, bucket_id INTEGER, bucket_name TEXT, width INTEGER, "
                + "height INTEGER, duration INTEGER, orientation INTEGER DEFAULT 0, favorite INTEGER DEFAULT 0, "
                + "private INTEGER DEFAULT 0, original_path TEXT, trash INTEGER DEFAULT 0, delete_time INTEGER DEFAULT 0, "
                + "tag TEXT, address TEXT, subtitle_path TEXT, subtitle_offset INTEGER DEFAULT 0, "
                + "subtitle_index INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE album_groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, kind INTEGER NOT NULL, "
                + "parent_id INTEGER DEFAULT 0, name TEXT, album_path TEXT, cover_path TEXT, sort INTEGER DEFAULT 0, "
                + "photo_sort INTEGER DEFAULT 0, video_sort INTEGER DEFAULT 0, default_sort INTEGER DEFAULT 0, "
                + "pin_time INTEGER DEFAULT 0, album_type INTEGER DEFAULT 0, image_sort_type INTEGER DEFAULT 0, "
                + "image_sort_desc INTEGER DEFAULT 0, date_created INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** MediaStore's bucket id of a folder: the hash of its lower-cased path. */
    static int bucketIdOf(String folderPath) {
        return folderPath == null ? 0 : folderPath.toLowerCase(Locale.ROOT).hashCode();
    }

    // ---------------------------------------------------------------- images

    /** Reads image rows; where may be null for all rows. */
    List<ImageEntity> readImages(String where, String[] args, String orderBy, String limit) {
        List<ImageEntity> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(IMAGES, null, where, args, null, null, orderBy == null ? NEWEST_FIRST : orderBy, limit)) {
            while (c.moveToNext()) {
                ImageEntity e = new ImageEntity();
                e.setId(c.getLong(c.getColumnIndexOrThrow("media_id")));
                e.setPath(c.getString(c.getColumnIndexOrThrow("path")));
                e.setName(c.getString(c.getColumnIndexOrThrow("name")));
                e.setSize(c.getLong(c.getColumnIndexOrThrow("size")));
                e.setType(c.getInt(c.getColumnIndexOrThrow("media_type")));
                e.setDateTaken(c.getLong(c.getColumnIndexOrThrow("date_taken")));
                e.setDateAdded(c.getLong(c.getColumnIndexOrThrow("date_added")));
                e.setLastModify(c.getLong(c.getColumnIndexOrThrow("date_modified")));
                e.setBucketId(c.getInt(c.getColumnIndexOrThrow("bucket_id")));
                e.setBucketName(c.getString(c.getColumnIndexOrThrow("bucket_name")));
                e.setWidth(c.getInt(c.getColumnIndexOrThrow("width")));
                e.setHeight(c.getInt(c.getColumnIndexOrThrow("height")));
                e.setDuration(c.getLong(c.getColumnIndexOrThrow("duration")));
                e.setOrientation(c.getInt(c.getColumnIndexOrThrow("orientation")));
                e.setFavorite(c.getInt(c.getColumnIndexOrThrow("favorite")) != 0);
                e.setPrivate(c.getInt(c.getColumnIndexOrThrow("private")) != 0);
                e.setOriginalPath(c.getString(c.getColumnIndexOrThrow("original_path")));
                e.setTrash(c.getInt(c.getColumnIndexOrThrow("trash")) != 0);
                e.setDeleteTime(c.getLong(c.getColumnIndexOrThrow("delete_time")));
                e.setTag(c.getString(c.getColumnIndexOrThrow("tag")));
                e.setAddress(c.getString(c.getColumnIndexOrThrow("address")));
                e.setSubtitlePath(c.getString(c.getColumnIndexOrThrow("subtitle_path")));
                e.setSubtitleOffset(c.getInt(c.getColumnIndexOrThrow("subtitle_offset")));
                e.setSubtitleIndex(c.getInt(c.getColumnIndexOrThrow("subtitle_index")));
                list.add(e);
            }
        }
        return list;
    }

    /** The columns MediaStore supplies (CacheManager refreshes only these on a known row). */
    private static ContentValues mediaValues(ImageEntity e) {
        ContentValues v = new ContentValues();
        v.put("media_id", e.getId());
        v.put("path", e.getPath());
        v.put("name", e.getName());
        v.put("size", e.getSize());
        v.put("media_type", e.getMediaType());
        v.put("date_taken", e.getDateTaken());
        v.put("date_added", e.getDateAdded());
        v.put("date_modified", e.getLastModify());
        v.put("bucket_id", e.getBucketId());
        v.put("bucket_name", e.getBucketName());
        v.put("width", e.getWidth());
        v.put("height", e.getHeight());
        v.put("duration", e.getDuration());
        v.put("orientation", e.getOrientation());
        return v;
    }

    /** Every column, the app's own state included. */
    private static ContentValues imageValues(ImageEntity e) {
        ContentValues v = mediaValues(e);
        v.put("favorite", e.isFavorite() ? 1 : 0);
        v.put("private", e.isPrivate() ? 1 : 0);
        v.put("original_path", e.getOriginalPath());
        v.put("trash", e.isTrash() ? 1 : 0);
        v.put("delete_time", e.getDeleteTime());
        v.put("tag", e.getTag());
        v.put("address", e.getLocation());
        v.put("subtitle_path", e.getSubtitlePath());
        v.put("subtitle_offset", e.getSubtitleOffset());
        v.put("subtitle_index", e.getSubtitleIndex());
        return v;
    }

    /** Every image the gallery shows, newest first. */
    public List<ImageEntity> getAllImages() {
        return readImages(SHOWN, null, null, null);
    }

    /** The shown images of one media type (DefaultValues.ALBUM_TYPE_*; other values mean all). */
    public List<ImageEntity> getAllImages(int type) {
        return readImages(SHOWN + typeClause(type), null, null, null);
    }

    private static String typeClause(int type) {
        if (type == DefaultValues.ALBUM_TYPE_PHOTO) {
            return " AND media_type=1";
        }
        return type == DefaultValues.ALBUM_TYPE_VIDEO ? " AND media_type=3" : "";
    }

    /**
     * The selection of one album: the preset albums by their kind (all, videos, camera,
     * screenshots in both folders, favourites, collage, download), a folder album by its bucket.
     * User groups are resolved through their children by the callers.
     */
    private static String albumClause(GroupEntity album, List<String> args) {
        switch (album.getAlbumId()) {
            case 14:
                return "";
            case 3:
                return " AND media_type=3";
            case 2:
                return " AND favorite=1";
            case 7:
                args.add(String.valueOf(screenshotsBucketId));
                args.add(String.valueOf(pictureScreenshotsBucketId));
                return " AND bucket_id IN (?,?)";
            default:
                int bucketId = album.getBucketId();
                if (bucketId == 0 || album.getAlbumId() != 0) {
                    bucketId = bucketIdOf(album.getAlbumPath());
                }
                args.add(String.valueOf(bucketId));
                return " AND bucket_id=?";
        }
    }

    private List<ImageEntity> albumImages(GroupEntity album, int type) {
        List<String> args = new ArrayList<>();
        String where = SHOWN + typeClause(type) + albumClause(album, args);
        return readImages(where, args.toArray(new String[0]), null, null);
    }

    /**
     * The images of albums and groups (a group gives those of every album inside it, at any
     * depth); image entries are kept as they are. Each image once, newest first.
     */
    public List<ImageEntity> getImagesOf(List entries, int type) {
        Set<ImageEntity> images = new LinkedHashSet<>();
        collectImages(entries, type, images, new ArrayList<>());
        List<ImageEntity> list = new ArrayList<>(images);
        Collections.sort(list, (a, b) -> Long.compare(b.getDateTaken(), a.getDateTaken()));
        return list;
    }

    /** All media types. */
    public List<ImageEntity> getImagesOf(List entries) {
        return getImagesOf(entries, DefaultValues.ALBUM_TYPE_ALL);
    }

    private void collectImages(List entries, int type, Set<ImageEntity> images, List<Integer> seenGroups) {
        if (entries == null) {
            return;
        }
        for (Object entry : entries) {
            if (entry instanceof ImageEntity) {
                images.add((ImageEntity) entry);
            } else if (entry instanceof GroupEntity) {
                GroupEntity group = (GroupEntity) entry;
                if (!group.isGroup()) {
                    images.addAll(albumImages(group, type));
                } else if (!seenGroups.contains(group.getGroupId())) {
                    // A group holds its child albums and groups; the guard stops a cycle.
                    seenGroups.add(group.getGroupId());
                    collectImages(getChildren(group), type, images, seenGroups);
                }
            }
        }
    }

    /** The images of one album or group, newest first. */
    public List<ImageEntity> getGroupImages(GroupEntity group, int type) {
        return getImagesOf(Collections.singletonList(group), type);
    }

    public List<ImageEntity> getGroupImages(GroupEntity group) {
        return getGroupImages(group, DefaultValues.ALBUM_TYPE_ALL);
    }

    /**
     * What a picker's photos tab offers for adding to one folder: the shown items of the type
     * outside that bucket, newest first (bucket 0, no folder: every item).
     */
    public List<ImageEntity> queryBucketImages(int bucketId, int type) {
        return readImages(SHOWN + typeClause(type) + " AND bucket_id<>?", new String[]{String.valueOf(bucketId)}, null, null);
    }

    /**
     * Fills an album's count of shown items of the type, and its cover from the newest one (path,
     * date, orientation, last change).
     */
    public void loadGroupCount(GroupEntity group, int type) {
        List<ImageEntity> images = albumImages(group, type);
        group.setCount(images.size());
        group.setDataType(type);
        if (group.getAlbumId() == 1) {
            group.setBucketId(CAMERA_BUCKET_ID);
        }
        if (!images.isEmpty()) {
            applyCover(group, images.get(0));
        }
    }

    private static void applyCover(GroupEntity group, ImageEntity cover) {
        group.setPath(cover.getPath());
        group.setDateTaken(cover.getDateTaken());
        group.setOrientation(cover.getOrientation());
        group.setLastModify(cover.getLastModify());
    }

    /**
     * One album per folder holding shown items, with its count and newest item as cover.
     * skipPresets leaves out the folders the preset albums stand for (camera, screenshots,
     * collage, download).
     */
    private List<GroupEntity> bucketAlbums(int type, boolean skipPresets, boolean visibleOnly) {
        Map<Integer, GroupEntity> buckets = new LinkedHashMap<>();
        for (ImageEntity image : getAllImages(type)) {
            int id = image.getBucketId();
            if (skipPresets && (id == CAMERA_BUCKET_ID || id == screenshotsBucketId || id == pictureScreenshotsBucketId
                    || id == collagesBucketId || id == downloadsBucketId)) {
                continue;
            }
            GroupEntity album = buckets.get(id);
            if (album == null) {
                String folder = FileUtils.getParentPath(image.getPath());
                if (visibleOnly && folder.contains("/.")) {
                    continue;
                }
                album = new GroupEntity(0, image.getBucketName(), folder);
                album.setBucketId(id);
                album.setDataType(type);
                album.setLastModify(new File(folder).lastModified());
                applyCover(album, image);
                buckets.put(id, album);
            }
            album.setCount(album.getCount() + 1);
        }
        return new ArrayList<>(buckets.values());
    }

    /** The folder albums with items of the type, preset folders left out. */
    public List<GroupEntity> getFolderAlbums(int type) {
        return bucketAlbums(type, true, false);
    }

    /** Every folder album; visibleOnly leaves out folders inside hidden (dot) folders. */
    public List<GroupEntity> queryAlbums(boolean visibleOnly) {
        return bucketAlbums(DefaultValues.ALBUM_TYPE_ALL, false, visibleOnly);
    }

    /** The shown images in one section per folder, newest first inside each. */
    public List<ImageGroupEntity> getGroups() {
        Map<Integer, ImageGroupEntity> sections = new LinkedHashMap<>();
        for (ImageEntity image : readImages(SHOWN, null, "bucket_name COLLATE NOCASE, " + NEWEST_FIRST, null)) {
            ImageGroupEntity section = sections.get(image.getBucketId());
            if (section == null) {
                section = new ImageGroupEntity();
                section.setTitle(image.getBucketName());
                sections.put(image.getBucketId(), section);
            }
            section.getImageList().add(image);
        }
        return new ArrayList<>(sections.values());
    }

    /**
     * The items last looked at in a preview (RecentImageRecorder), most recent first, at most
     * limit of them. Items since trashed, moved into the vault, renamed or gone are left out.
     */
    public List<ImageEntity> queryRecent(int limit) {
        List<ImageEntity> recent = new ArrayList<>();
        for (String path : RecentImageRecorder.getRecentPaths()) {
            if (recent.size() >= limit) {
                break;
            }
            recent.addAll(readImages(SHOWN + " AND path=?", new String[]{path}, null, "1"));
        }
        return recent;
    }

    public ImageEntity findImageByPath(String path) {
        List<ImageEntity> list = readImages("path=?", new String[]{path}, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** Adds the image, or replaces every column of the row with its path. Returns the row id. */
    public long insertImage(ImageEntity image) {
        long id = getWritableDatabase().insertWithOnConflict(IMAGES, null, imageValues(image), SQLiteDatabase.CONFLICT_REPLACE);
        version++;
        return id;
    }

    /** Writes the entity's state onto the row with its path; returns the rows changed. */
    public int updateImage(ImageEntity image) {
        int count = getWritableDatabase().update(IMAGES, imageValues(image), "path=?", new String[]{image.getPath()});
        version++;
        return count;
    }

    void deleteImage(String path) {
        getWritableDatabase().delete(IMAGES, "path=?", new String[]{path});
        version++;
    }

    /**
     * Sets the tag on each image (null or "" removes it). The tag also names the vault album a
     * private item sits in. Returns the rows changed.
     */
    public int renameImages(List images, String tag) {
        int count = 0;
        ContentValues v = new ContentValues();
        v.put("tag", TextUtils.isEmpty(tag) ? null : tag.trim());
        for (Object o : images) {
            if (o instanceof ImageEntity) {
                ((ImageEntity) o).setTag(v.getAsString("tag"));
                count += getWritableDatabase().update(IMAGES, v, "path=?", new String[]{((ImageEntity) o).getPath()});
            }
        }
        version++;
        return count;
    }

    public int getOrientation(String path) {
        ImageEntity image = path == null ? null : findImageByPath(path);
        return image == null ? 0 : image.getOrientation();
    }

    /**
     * Brings the images table in step with MediaStore's rows: new files are added, known ones get
     * MediaStore's columns (the app's own state stays), and rows whose file is gone are dropped.
     * Returns how many rows came or went.
     */
    int syncMedia(List<ImageEntity> media) {
        SQLiteDatabase db = getWritableDatabase();
        int changed = 0;
        db.beginTransaction();
        try {
            for (ImageEntity e : media) {
                ContentValues v = mediaValues(e);
                if (db.insertWithOnConflict(IMAGES, null, v, SQLiteDatabase.CONFLICT_IGNORE) != -1) {
                    changed++;
                } else {
                    db.update(IMAGES, v, "path=?", new String[]{e.getPath()});
                }
            }
            List<String> gone = new ArrayList<>();
            try (Cursor c = db.query(IMAGES, new String[]{"path"}, null, null, null, null, null)) {
                while (c.moveToNext()) {
                    if (!new File(c.getString(0)).exists()) {
                        gone.add(c.getString(0));
                    }
                }
            }
            for (String path : gone) {
                changed += db.delete(IMAGES, "path=?", new String[]{path});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        version++;
        return changed;
    }

    // ---------------------------------------------------------------- albums and groups

    /** Reads album_groups rows as entities of their kind. */
    List<GroupEntity> readGroups(String where, String[] args) {
        List<GroupEntity> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(GROUPS, null, where, args, null, null, "sort, _id")) {
            while (c.moveToNext()) {
                int kind = c.getInt(c.getColumnIndexOrThrow("kind"));
                String name = c.getString(c.getColumnIndexOrThrow("name"));
                String albumPath = c.getString(c.getColumnIndexOrThrow("album_path"));
                GroupEntity g;
                if (kind == KIND_ALBUM) {
                    g = new GroupEntity(0, TextUtils.isEmpty(name) ? new File(albumPath).getName() : name, albumPath);
                    g.setBucketId(bucketIdOf(albumPath));
                } else {
                    g = new GroupEntity(kind == KIND_GROUP ? 1 : 0);
                    g.setBucketName(name);
                }
                g.setGroupId(c.getInt(c.getColumnIndexOrThrow("_id")));
                g.setParentId(c.getInt(c.getColumnIndexOrThrow("parent_id")));
                String cover = c.getString(c.getColumnIndexOrThrow("cover_path"));
                g.setCoverPath(cover);
                if (!TextUtils.isEmpty(cover)) {
                    g.setPath(cover);
                }
                g.setSort(c.getInt(c.getColumnIndexOrThrow("sort")));
                g.setPhotoAlbumSort(c.getInt(c.getColumnIndexOrThrow("photo_sort")));
                g.setVideoAlbumSort(c.getInt(c.getColumnIndexOrThrow("video_sort")));
                g.setDefaultSort(c.getInt(c.getColumnIndexOrThrow("default_sort")));
                g.setPinTime(c.getLong(c.getColumnIndexOrThrow("pin_time")));
                g.setAlbumType(c.getInt(c.getColumnIndexOrThrow("album_type")));
                g.setImageSortType(c.getInt(c.getColumnIndexOrThrow("image_sort_type")));
                g.setImageSortDesc(c.getInt(c.getColumnIndexOrThrow("image_sort_desc")) != 0);
                g.setDateTaken(c.getLong(c.getColumnIndexOrThrow("date_created")));
                list.add(g);
            }
        }
        return list;
    }

    /** The settings an entry carries (places in the manual orders, pin, image order). */
    private static ContentValues settingValues(GroupEntity g) {
        ContentValues v = new ContentValues();
        v.put("sort", g.getSort());
        v.put("photo_sort", g.getPhotoAlbumSort());
        v.put("video_sort", g.getVideoAlbumSort());
        v.put("default_sort", g.getDefaultSort());
        v.put("pin_time", g.getPinTime());
        v.put("album_type", g.getAlbumType());
        v.put("image_sort_type", g.getImageSortType());
        v.put("image_sort_desc", g.isImageSortDesc() ? 1 : 0);
        return v;
    }

    /**
     * Writes values onto the record of an entry: a user group by its id, an album by its folder
     * path (the record is made on first use). Returns the rows changed.
     */
    private int writeRecord(GroupEntity g, ContentValues v) {
        if (g.isGroup()) {
            return getWritableDatabase().update(GROUPS, v, "_id=? AND kind=" + KIND_GROUP, new String[]{String.valueOf(g.getGroupId())});
        }
        return writeRecord(KIND_ALBUM, "album_path", g.getAlbumPath(), v);
    }

    /** Updates the record of the kind whose key column holds key, adding it when missing. */
    int writeRecord(int kind, String keyColumn, String key, ContentValues v) {
        if (TextUtils.isEmpty(key)) {
            return 0;
        }
        SQLiteDatabase db = getWritableDatabase();
        String[] args = {key};
        String where = "kind=" + kind + " AND " + keyColumn + "=?";
        // Nothing to write (a record only made, as createPrivacyAlbum does): just see if it is there.
        int count = v.size() > 0 ? db.update(GROUPS, v, where, args) : (int) DatabaseUtils.queryNumEntries(db, GROUPS, where, args);
        if (count == 0) {
            ContentValues row = new ContentValues(v);
            row.put("kind", kind);
            row.put(keyColumn, key);
            row.put("date_created", System.currentTimeMillis());
            count = db.insert(GROUPS, null, row) != -1 ? 1 : 0;
        }
        return count;
    }

    /** Every user group, at any depth. */
    public List<GroupEntity> getAllGroups() {
        return readGroups("kind=" + KIND_GROUP, null);
    }

    /** The user groups directly inside the given one (a blank entity is the top level). */
    public List<GroupEntity> getChildGroups(GroupEntity parent) {
        return readGroups("kind=" + KIND_GROUP + " AND parent_id=?", new String[]{String.valueOf(parent.getGroupId())});
    }

    /** The albums directly inside a user group. */
    public List<GroupEntity> getChildAlbums(GroupEntity parent) {
        if (!parent.isGroup()) {
            return new ArrayList<>();
        }
        return readGroups("kind=" + KIND_ALBUM + " AND parent_id=?", new String[]{String.valueOf(parent.getGroupId())});
    }

    /** Albums, then groups, directly inside a user group; an album has none. */
    public List<GroupEntity> getChildren(GroupEntity parent) {
        List<GroupEntity> list = getChildAlbums(parent);
        if (parent.isGroup()) {
            list.addAll(getChildGroups(parent));
        }
        return list;
    }

    /** The stored settings of every album, by folder path. */
    public List<GroupEntity> getAlbumConfigs() {
        return readGroups("kind=" + KIND_ALBUM, null);
    }

    /**
     * Adds a user group named by the entity's bucket name inside parent (null or blank: top
     * level). The new id is set on the entity and returned; -1 on failure.
     */
    public long insertGroup(GroupEntity group, GroupEntity parent) {
        ContentValues v = settingValues(group);
        v.put("kind", KIND_GROUP);
        v.put("name", group.getBucketName() == null ? "" : group.getBucketName().trim());
        v.put("parent_id", parent == null ? 0 : parent.getGroupId());
        v.put("date_created", System.currentTimeMillis());
        long id = getWritableDatabase().insert(GROUPS, null, v);
        if (id != -1) {
            group.setGroupId((int) id);
            group.setParentId(parent == null ? 0 : parent.getGroupId());
        }
        return id;
    }

    /** Renames a user group; returns the rows changed. */
    public int renameGroup(GroupEntity group, String name) {
        ContentValues v = new ContentValues();
        v.put("name", name.trim());
        int count = writeRecord(group, v);
        if (count > 0) {
            group.setBucketName(name.trim());
        }
        return count;
    }

    /**
     * Renames an album's folder on disk, then moves its rows, its settings and MediaStore's rows
     * to the new path. Returns the rows moved (1 for an empty folder), 0 when the folder could not
     * be renamed or the name is taken.
     */
    public int renameAlbum(GroupEntity album, String name) {
        File folder = new File(album.getAlbumPath());
        File target = new File(folder.getParentFile(), name.trim());
        if (target.exists() || !folder.renameTo(target)) {
            return 0;
        }
        int newBucketId = bucketIdOf(target.getAbsolutePath());
        List<ImageEntity> moved = readImages("bucket_id=?", new String[]{String.valueOf(bucketIdOf(folder.getAbsolutePath()))}, null, null);
        for (ImageEntity image : moved) {
            String oldPath = image.getPath();
            image.setPath(new File(target, new File(oldPath).getName()).getAbsolutePath());
            image.setBucketId(newBucketId);
            image.setBucketName(target.getName());
            CacheManager.removeFromMediaStore(oldPath);
            image.setId(CacheManager.addToMediaStore(image.getPath()));
            deleteImage(oldPath);
            insertImage(image);
        }
        ContentValues v = new ContentValues();
        v.put("album_path", target.getAbsolutePath());
        getWritableDatabase().update(GROUPS, v, "kind=" + KIND_ALBUM + " AND album_path=?", new String[]{folder.getAbsolutePath()});
        album.setAlbumPath(target.getAbsolutePath());
        album.setBucketName(target.getName());
        album.setBucketId(newBucketId);
        return Math.max(1, moved.size());
    }

    /** Stores an entry's settings (sort places, pin, image order). */
    public boolean updateGroup(GroupEntity group) {
        return writeRecord(group, settingValues(group)) > 0;
    }

    /**
     * Dissolves the given user groups: what they hold moves into target (a blank entity: the top
     * level) and the groups themselves are removed.
     */
    public boolean updateGroup(GroupEntity target, List groups) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put("parent_id", target == null ? 0 : target.getGroupId());
        for (Object o : groups) {
            if (o instanceof GroupEntity && ((GroupEntity) o).isGroup()) {
                String[] id = {String.valueOf(((GroupEntity) o).getGroupId())};
                db.update(GROUPS, v, "parent_id=?", id);
                db.delete(GROUPS, "_id=?", id);
            }
        }
        return true;
    }

    /** Stores the cover the user picked for an album or group; "" goes back to the newest item. */
    public void setGroupCover(GroupEntity group, String path) {
        ContentValues v = new ContentValues();
        v.put("cover_path", path);
        writeRecord(group, v);
        group.setCoverPath(path);
    }

    /** Puts albums and groups inside a group (null: the top level); returns how many moved. */
    public int moveToGroup(List entries, GroupEntity group) {
        int parentId = group == null ? 0 : group.getGroupId();
        ContentValues v = new ContentValues();
        v.put("parent_id", parentId);
        int count = 0;
        for (Object o : entries) {
            if (o instanceof GroupEntity && !(((GroupEntity) o).isGroup() && ((GroupEntity) o).getGroupId() == parentId)) {
                if (writeRecord((GroupEntity) o, v) > 0) {
                    ((GroupEntity) o).setParentId(parentId);
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Removes user groups; entries holds them with everything inside (AlbumLoader
     * .expandWithChildren): nested groups go too, albums inside go back to the top level.
     */
    public boolean deleteGroups(List groups, List entries) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues top = new ContentValues();
        top.put("parent_id", 0);
        for (Object o : entries) {
            GroupEntity g = (GroupEntity) o;
            if (g.isGroup()) {
                db.delete(GROUPS, "_id=? AND kind=" + KIND_GROUP, new String[]{String.valueOf(g.getGroupId())});
            } else {
                writeRecord(g, top);
            }
        }
        return true;
    }

    /** Numbers the entries inside each given group 0, 1, 2 ... again after some left it. */
    public void updateGroupParents(List<? extends GroupParent> parents) {
        SQLiteDatabase db = getWritableDatabase();
        for (GroupParent parent : parents) {
            List<Integer> ids = new ArrayList<>();
            try (Cursor c = db.query(GROUPS, new String[]{"_id"}, "kind<>" + KIND_PRIVATE + " AND parent_id=?",
                    new String[]{String.valueOf(parent.getGroupId())}, null, null, "sort, _id")) {
                while (c.moveToNext()) {
                    ids.add(c.getInt(0));
                }
            }
            for (int i = 0; i < ids.size(); i++) {
                ContentValues v = new ContentValues();
                v.put("sort", i);
                db.update(GROUPS, v, "_id=?", new String[]{String.valueOf(ids.get(i))});
            }
        }
    }

    /** Stores the preset order (sort type 0) as each entry's default place. */
    public void saveDefaultSort(List<GroupEntity> groups) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < groups.size(); i++) {
                groups.get(i).setDefaultSort(i);
                ContentValues v = new ContentValues();
                v.put("default_sort", i);
                writeRecord(groups.get(i), v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Stores a dragged order as each entry's place in the manual order of the list's type. */
    public void saveGroupSort(List<GroupEntity> groups, int type) {
        String column = type == DefaultValues.ALBUM_TYPE_PHOTO ? "photo_sort" : (type == DefaultValues.ALBUM_TYPE_VIDEO ? "video_sort" : "sort");
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < groups.size(); i++) {
                GroupEntity g = groups.get(i);
                if (column.equals("photo_sort")) {
                    g.setPhotoAlbumSort(i);
                } else if (column.equals("video_sort")) {
                    g.setVideoAlbumSort(i);
                } else {
                    g.setSort(i);
                }
                ContentValues v = new ContentValues();
                v.put(column, i);
                writeRecord(g, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // ---------------------------------------------------------------- search

    /**
     * True when the image meets the key: text (0) in its name, folder, tag or address; date or
     * place title (1); address (2); video (3); picture (4); GIF (5).
     */
    private static boolean matches(ImageEntity image, SearchKeyEntity key, DateTitleResolver resolver) {
        String text = key.getText() == null ? "" : key.getText();
        switch (key.getType()) {
            case 1:
                return text.equals(resolver.resolveSearchTitle(image.getDateAdded()));
            case 2:
                return text.equals(image.getAddress());
            case 3:
                return image.isVideo();
            case 4:
                return image.isImage();
            case 5:
                return FileUtils.isGifPath(image.getPath());
            default:
                return contains(image.getName(), text) || contains(image.getBucketName(), text)
                        || contains(image.getTag(), text) || contains(image.getLocation(), text);
        }
    }

    private static boolean contains(String value, String text) {
        return value != null && value.toLowerCase(Locale.getDefault()).contains(text.toLowerCase(Locale.getDefault()).trim());
    }

    /** The shown images that meet every key; none for no keys. */
    public List<ImageEntity> searchImages(List<SearchKeyEntity> keys) {
        List<ImageEntity> result = new ArrayList<>();
        if (keys == null || keys.isEmpty()) {
            return result;
        }
        DateTitleResolver resolver = new DateTitleResolver(AppContextHolder.getInstance().getContext());
        for (ImageEntity image : getAllImages()) {
            boolean all = true;
            for (SearchKeyEntity key : keys) {
                all &= matches(image, key, resolver);
            }
            if (all) {
                result.add(image);
            }
        }
        return result;
    }

    /** The entries whose name holds every text key (there must be one). */
    private static List<GroupEntity> byName(List<GroupEntity> entries, List<SearchKeyEntity> keys) {
        List<GroupEntity> result = new ArrayList<>();
        boolean hasText = false;
        for (SearchKeyEntity key : keys) {
            hasText |= key.getType() == 0;
        }
        if (!hasText) {
            return result;
        }
        for (GroupEntity entry : entries) {
            boolean all = true;
            for (SearchKeyEntity key : keys) {
                all &= key.getType() != 0 || contains(entry.getBucketName(), key.getText() == null ? "" : key.getText());
            }
            if (all) {
                result.add(entry);
            }
        }
        return result;
    }

    /** The folder albums whose name meets the text keys. */
    public List<GroupEntity> searchResults(List<SearchKeyEntity> keys) {
        return byName(queryAlbums(false), keys);
    }

    /** The user groups whose name meets the text keys. */
    public List<GroupEntity> searchMoreResults(List<SearchKeyEntity> keys) {
        return byName(getAllGroups(), keys);
    }

    /** The keys offered first: dates and places, addresses and media kinds of the shown items. */
    public List<SearchKeyEntity> queryFirstKeys(Context context) {
        return AlbumLoader.extractSearchKeys(getAllImages());
    }

    /** The keys offered second: the tags in use, most used first. */
    public List<SearchKeyEntity> querySecondKeys() {
        List<SearchKeyEntity> keys = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT tag FROM images WHERE " + SHOWN
                + " AND tag IS NOT NULL AND tag<>'' GROUP BY tag ORDER BY COUNT(*) DESC, tag", null)) {
            while (c.moveToNext()) {
                keys.add(new SearchKeyEntity(0, c.getString(0)));
            }
        }
        return keys;
    }
}
