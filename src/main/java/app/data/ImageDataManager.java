package app.data;

import android.content.ContentValues;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.config.AppDirs;
import app.config.FileUtils;
import app.config.SettingsPrefs;

/**
 * The file operations on media that the database alone cannot do, and the vault's lists.
 *
 * The vault: a private item's file is moved into a hidden folder under the app's root (kept out
 * of MediaStore by its .nomedia file) and its MediaStore row is removed; the row in the app's
 * database keeps the original path, so removing it from the vault puts it back there. A vault
 * album is the tag its items carry; its settings live in a kind-2 record by name.
 *
 * The trash works the same way with its own hidden folder; the delete time counts the days the
 * item is kept (SettingsPrefs trash time; 0 deletes at once).
 */
public class ImageDataManager {
    private static volatile ImageDataManager instance;
    /** The vault's items as last read, and the database version they were read at. */
    private List<ImageEntity> cachedImages;
    private int cachedVersion;

    public static ImageDataManager getInstance() {
        if (instance == null) {
            synchronized (ImageDataManager.class) {
                if (instance == null) {
                    instance = new ImageDataManager();
                }
            }
        }
        return instance;
    }

    private static GalleryDatabase db() {
        return GalleryDatabase.getInstance();
    }

    /**
     * The vault's items outside the trash, newest first. The list is read again when refresh is
     * set or the database changed since the last read.
     */
    public synchronized List<ImageEntity> getImages(boolean refresh) {
        if (refresh || cachedImages == null || cachedVersion != db().version) {
            cachedVersion = db().version;
            cachedImages = db().readImages("private=1 AND trash=0", null, null, null);
        }
        return new ArrayList<>(cachedImages);
    }

    public List<ImageEntity> getImages() {
        return getImages(false);
    }

    synchronized void dropCache() {
        cachedImages = null;
    }

    /** The vault items of one vault album (the tag they carry). */
    public List<ImageEntity> getImagesByBucket(String albumName) {
        return db().readImages("private=1 AND trash=0 AND tag=?", new String[]{albumName}, null, null);
    }

    /** The vault items of the given vault albums. */
    public List<ImageEntity> getImagesOfGroups(List groups) {
        List<ImageEntity> images = new ArrayList<>();
        for (Object group : groups) {
            images.addAll(getImagesByBucket(((GroupEntity) group).getBucketName()));
        }
        return images;
    }

    /** The gallery's items that can go into the vault; includeVideos false keeps pictures only. */
    public List<ImageEntity> getGalleryImages(boolean includeVideos) {
        return db().readImages(GalleryDatabase.SHOWN + (includeVideos ? "" : " AND media_type=1"), null, null, null);
    }

    /** The stored vault albums (name, creation date, order, cover, image order). */
    public List<GroupEntity> getTimelineGroups() {
        return db().readGroups("kind=" + GalleryDatabase.KIND_PRIVATE, null);
    }

    /** Records a vault album by name, if not recorded yet. */
    public void createPrivacyAlbum(String name) {
        db().writeRecord(GalleryDatabase.KIND_PRIVATE, "name", name, new ContentValues());
    }

    /** Stores a vault album's order, cover and image order. */
    public void updateGroup(GroupEntity group) {
        ContentValues v = new ContentValues();
        v.put("sort", group.getSort());
        v.put("cover_path", group.getCoverPath());
        v.put("image_sort_type", group.getImageSortType());
        v.put("image_sort_desc", group.isImageSortDesc() ? 1 : 0);
        db().writeRecord(GalleryDatabase.KIND_PRIVATE, "name", group.getBucketName(), v);
    }

    /** Renames a vault album's record (its items are retagged with GalleryDatabase.renameImages). */
    public void renameGroup(GroupEntity group, String name) {
        ContentValues v = new ContentValues();
        v.put("name", name.trim());
        db().getWritableDatabase().update(GalleryDatabase.GROUPS, v, "kind=" + GalleryDatabase.KIND_PRIVATE + " AND name=?",
                new String[]{group.getBucketName()});
        group.setBucketName(name.trim());
    }

    /**
     * Drops records: an album's or group's settings (and a vault album's record), or an image's
     * row. Files stay as they are.
     */
    public void removeImages(List entries) {
        for (Object o : entries) {
            if (o instanceof ImageEntity) {
                db().deleteImage(((ImageEntity) o).getPath());
            } else if (o instanceof GroupEntity && ((GroupEntity) o).isGroup()) {
                // A user group goes; what it held goes back to the top level.
                db().updateGroup(new GroupEntity(), Collections.singletonList(o));
            } else if (o instanceof GroupEntity) {
                GroupEntity g = (GroupEntity) o;
                db().getWritableDatabase().delete(GalleryDatabase.GROUPS, "(kind=" + GalleryDatabase.KIND_ALBUM
                        + " AND album_path=?) OR (kind=" + GalleryDatabase.KIND_PRIVATE + " AND name=?)",
                        new String[]{g.getAlbumPath(), g.getBucketName()});
            }
        }
    }

    private static File hiddenDir(String name) {
        File dir = new File(AppDirs.getRootPath(), name);
        dir.mkdirs();
        try {
            new File(dir, ".nomedia").createNewFile();
        } catch (IOException ignored) {
        }
        return dir;
    }

    /**
     * Moves an item's file into a hidden folder: its MediaStore row goes, its database row
     * follows the file and keeps where it came from.
     */
    private static boolean hide(ImageEntity e, File dir) {
        String oldPath = e.getPath();
        File target = FileUtils.freeFile(dir, new File(oldPath).getName());
        if (!FileUtils.moveFile(new File(oldPath), target)) {
            return false;
        }
        CacheManager.removeFromMediaStore(oldPath);
        if (TextUtils.isEmpty(e.getOriginalPath())) {
            e.setOriginalPath(oldPath);
        }
        e.setPath(target.getAbsolutePath());
        db().deleteImage(oldPath);
        db().insertImage(e);
        return true;
    }

    /**
     * Moves a hidden item's file back to where it came from (or into folder, when given) and
     * into MediaStore again.
     */
    private static boolean unhide(ImageEntity e, String folder) {
        String oldPath = e.getPath();
        File original = new File(TextUtils.isEmpty(e.getOriginalPath()) ? oldPath : e.getOriginalPath());
        File dir = TextUtils.isEmpty(folder) ? original.getParentFile() : new File(folder);
        File target = FileUtils.freeFile(dir, original.getName());
        if (!FileUtils.moveFile(new File(oldPath), target)) {
            return false;
        }
        e.setPath(target.getAbsolutePath());
        e.setOriginalPath(null);
        e.setBucketId(GalleryDatabase.bucketIdOf(dir.getAbsolutePath()));
        e.setBucketName(dir.getName());
        e.setId(CacheManager.addToMediaStore(target.getAbsolutePath()));
        db().deleteImage(oldPath);
        db().insertImage(e);
        return true;
    }

    /**
     * Puts items into the vault album albumName ("" for none); items already in the vault only
     * change album. True when every item made it.
     */
    public boolean addToPrivacyAlbum(List items, String albumName) {
        boolean ok = true;
        File vault = hiddenDir(".private");
        for (Object o : items) {
            ImageEntity e = (ImageEntity) o;
            e.setTag(TextUtils.isEmpty(albumName) ? null : albumName);
            if (e.isPrivate()) {
                db().updateImage(e);
                continue;
            }
            e.setPrivate(true);
            if (!hide(e, vault)) {
                e.setPrivate(false);
                ok = false;
            }
        }
        return ok && !items.isEmpty();
    }

    /**
     * Takes items out of the vault, back to their original folder (or into folder, when given),
     * without their vault album. True when every item made it.
     */
    public boolean removeFromPrivacy(List items, String folder) {
        boolean ok = true;
        for (Object o : items) {
            ImageEntity e = (ImageEntity) o;
            if (!e.isPrivate()) {
                continue;
            }
            e.setPrivate(false);
            e.setTag(null);
            if (!unhide(e, folder)) {
                e.setPrivate(true);
                ok = false;
            }
        }
        return ok && !items.isEmpty();
    }

    /**
     * Takes in items found in the vault folder that the database does not hold (after a
     * reinstall, say) as vault items. Returns how many were added.
     */
    public int processImages(List items) {
        int count = 0;
        for (Object o : items) {
            ImageEntity e = (ImageEntity) o;
            if (db().findImageByPath(e.getPath()) == null) {
                e.setPrivate(true);
                if (db().insertImage(e) != -1) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Every item in the trash, most recently deleted first. */
    public List<ImageEntity> getTrashItems() {
        return db().readImages("trash=1", null, "delete_time DESC", null);
    }

    /**
     * Moves items to the trash (with a trash time of 0 days they are deleted at once; -1 keeps
     * them for ever). Returns how many went.
     */
    public int moveToTrash(List<ImageEntity> items) {
        if (SettingsPrefs.getInstance().getTrashTime() == 0) {
            return deleteForever(items);
        }
        int count = 0;
        File trash = hiddenDir(".trash");
        for (ImageEntity e : items) {
            if (e.isTrash()) {
                continue;
            }
            e.setTrash(true);
            e.setDeleteTime(System.currentTimeMillis());
            if (e.isPrivate() ? db().updateImage(e) > 0 : hide(e, trash)) {
                count++;
            } else {
                e.setTrash(false);
                e.setDeleteTime(0);
            }
        }
        return count;
    }

    /** Puts trashed items back where they were. Returns how many came back. */
    public int restoreFromTrash(List<ImageEntity> items) {
        int count = 0;
        for (ImageEntity e : items) {
            if (!e.isTrash()) {
                continue;
            }
            e.setTrash(false);
            e.setDeleteTime(0);
            if (e.isPrivate() ? db().updateImage(e) > 0 : unhide(e, null)) {
                count++;
            } else {
                e.setTrash(true);
            }
        }
        return count;
    }

    /** Deletes items' files and rows for good (MediaStore's too). Returns how many went. */
    public int deleteForever(List<ImageEntity> items) {
        int count = 0;
        for (ImageEntity e : items) {
            File file = new File(e.getPath());
            if (file.exists() && !file.delete()) {
                continue;
            }
            CacheManager.removeFromMediaStore(e.getPath());
            db().deleteImage(e.getPath());
            count++;
        }
        return count;
    }

    /** Deletes the trashed items kept longer than the trash time. Returns how many went. */
    int clearExpiredTrash() {
        return deleteForever(getExpiredTrashItems());
    }

    /**
     * The trashed items kept longer than the trash time (SettingActivity offers to delete them
     * when the time changes); none when the time is "never" (-1).
     */
    public List<ImageEntity> getExpiredTrashItems() {
        int days = SettingsPrefs.getInstance().getTrashTime();
        if (days < 0) {
            return new ArrayList<>();
        }
        long before = System.currentTimeMillis() - days * DateUtils.DAY_IN_MILLIS;
        return db().readImages("trash=1 AND delete_time<=?", new String[]{String.valueOf(before)}, null, null);
    }
}
