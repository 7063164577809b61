/*
 * Static helpers for the gallery's file work: size and format checks on ImageEntity items, path
 * pieces, naming new album folders and free file names, choosing cache and output locations,
 * checking free space before a copy, and copying or moving files. Format checks go by file
 * extension, except isGifFile, which reads the file's first bytes. For items in the trash or the
 * private area the checks use getOriginalPath instead of getPath. The methods share no state;
 * those working under the app root resolve it through AppDirs.getRootPath on each call.
 */
package app.config;

import app.album.AlbumLoader;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.prisario.gallery.entity.ImageEntity;

import app.util.AppContextHolder;
import app.util.FileNameUtil;
import app.util.LogUtil;
import app.util.ToastUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

import app.res.ResourceIds2;
import app.data.GalleryDatabase;

public abstract class FileUtils {

    public static boolean isImageSizeSupported(ImageEntity imageEntity) {
        // Any format passes when both sides are at most 10000 px, while paths ending in ".jpg"
        // (any case) may reach 80000 per side. For example, 12000×9000 passes as "x.JPG" but fails
        // as "x.png" or "x.jpeg".
        return (imageEntity.getWidth() <= 10000 && imageEntity.getHeight() <= 10000) ||
                (imageEntity.getHeight() <= 80000 && imageEntity.getWidth() <= 80000 && imageEntity.getPath().toLowerCase().endsWith(".jpg"));
    }

    public static void deleteSubdirectories() {
        File dir = new File(AppDirs.getRootPath());
        // Only directories directly under the app root are listed. A null result (root missing or
        // unreadable) and an empty one both return early.
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
        if (files == null || files.length == 0) {
            return;
        }
        for (File deleteFile : files) {
            if (deleteFile.isDirectory()) {
                // File.delete removes a directory only when it is empty, and its result is not
                // checked here.
                deleteFile.delete();
            }
        }
    }

    public static String getParentPath(String path) {
        // A null path gives "", but a path with no parent, such as "a.jpg", gives null from
        // File.getParent.
        return path == null ? "" : new File(path).getParent();
    }

    public static File getNewFolderFile(String folderPath) {
        return new File(AppDirs.getRootPath(), folderPath + File.separator);
    }

    public static long getParentLastModified(String path) {
        File file = new File(path);
        String parent = file.getParent();
        // File.lastModified returns 0 when the parent does not exist.
        return new File(parent).lastModified();
    }

    public static String createNewFolderName(Context context) {
        String newFolderName;
        int i = 1;
        List albums = GalleryDatabase.getInstance().queryAlbums(false);
        // Tries "<name> 1" .. "<name> 999" until a name without an existing album is found
        while (true) {
            int current = i;
            // After 999 taken names the method gives up and returns an empty string, so callers
            // get "" rather than a name.
            if (current >= 1000) {
                return "";
            }
            StringBuilder builder = new StringBuilder().append(context.getString(ResourceIds2.defaultAlbumName)).append(" ");
            i = current + 1;
            newFolderName = builder.append(current).toString();
            // A name counts as taken when the album list, queried once before the loop, holds the
            // full path root + name. With "<default> 1" present, the result is "<default> 2".
            if (!AlbumLoader.containsAlbumPath(albums, AppDirs.getRootPath() + newFolderName)) {
                return newFolderName;
            }
        }
    }

    public static String getFileName(String path) {
        return path == null ? "" : new File(path).getName();
    }

    public static int getParentHash(String path) {
        // Paths that differ only in case hash alike because the parent path is lower-cased first.
        // An empty or null path gives 0.
        return TextUtils.isEmpty(path) ? 0 : new File(path).getParent().toLowerCase().hashCode();
    }

    public static String getCachePath(String name) {
        Context appContext = AppContextHolder.getInstance().getContext();
        File cacheFile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Android/data/" + appContext.getPackageName() + "/cache/");
        // If the directory is missing and cannot be created, the app's external cache directory is
        // used when the platform returns one. Otherwise the uncreated path is still returned. The
        // result always ends in "/name/".
        if (!cacheFile.exists() && !cacheFile.mkdirs()) {
            try {
                File externalCache = appContext.getExternalCacheDir();
                if (externalCache != null) {
                    cacheFile = externalCache;
                }
            } catch (Exception e) {
                LogUtil.d("GiftUtils", e);
            }
        }
        return cacheFile.getAbsolutePath() + "/" + name + "/";
    }

    public static String getOutputPath(ImageEntity imageEntity, String outputName) {
        // When AlbumLockUtil reports the source path as not writable, the output goes to
        // DCIM/Camera on shared storage; otherwise it sits next to the source file.
        return !AlbumLockUtil.isWritablePath(imageEntity.getPath()) ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString().concat("/Camera") + "/" + outputName : new File(imageEntity.getPath()).getParent() + "/" + outputName;
    }

    public static boolean checkStorageSpace(Context context, List<ImageEntity> selectedImages, String path) {
        // The required bytes are the sum of the selected sizes, so a null list asks for 0.
        long requiredSize = 0;
        if (selectedImages != null) {
            for (ImageEntity image : selectedImages) {
                requiredSize += image.getSize();
            }
        }
        // Pick the storage root that contains the target path
        String rootPath = path;
        // Each root contained in the path overwrites the choice, so the last match in list order
        // wins. With no match, the target path itself is measured.
        Iterator iterator = FileNameUtil.getStorageRoots(AppContextHolder.getInstance().getContext()).iterator();
        while (iterator.hasNext()) {
            String root = (String) iterator.next();
            if (path.contains(root)) {
                rootPath = root;
            }
        }
        FileNameUtil.StorageInfo storageInfo = FileNameUtil.getStorageInfo(rootPath);
        // The check is strictly greater, so free space equal to the required size fails and shows
        // the tip with both sizes in upper case.
        boolean hasSpace = storageInfo.availableSize > requiredSize;
        if (!hasSpace) {
            ToastUtil.show(context, context.getString(ResourceIds2.insufficientStorageTip, Formatter.formatFileSize(context, requiredSize).toUpperCase(), Formatter.formatFileSize(context, storageInfo.availableSize).toUpperCase()));
        }
        return hasSpace;
    }

    // Checks the "GIF" magic bytes at the start of the file
    public static boolean isGifFile(String fileName) {
        boolean isGif = false;
        byte[] bytes = new byte[3];
        try {
            FileInputStream fileInputStream = new FileInputStream(fileName);
            int read = fileInputStream.read(bytes);
            fileInputStream.close();
            // Reading fewer than three bytes, as with a file under 3 bytes, or any open or read
            // error means the file is not a GIF.
            if (read != 3) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        if (bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F') {
            isGif = true;
        }
        return isGif;
    }

    public static boolean isAnimatedGif(ImageEntity imageEntity) {
        if (!imageEntity.isImage()) {
            return false;
        }
        // Only the ".gif" extension is checked, so every GIF counts whether animated or not.
        // Non-images return false before that.
        return isGifPath((imageEntity.isTrash() || imageEntity.isPrivate()) ? imageEntity.getOriginalPath() : imageEntity.getPath());
    }

    /**
     * Images the editor, rotation and wallpaper cannot take: animated GIFs, SVG and TIFF files,
     * and images too large to decode.
     */
    public static boolean isUnsupportedImage(ImageEntity imageEntity) {
        String path = (imageEntity.isTrash() || imageEntity.isPrivate()) ? imageEntity.getOriginalPath() : imageEntity.getPath();
        // Only ".tif" is matched here, not ".tiff". The size rule applies whatever the extension.
        return isAnimatedGif(imageEntity) || isSvgImage(imageEntity) || isTifPath(path) || !isImageSizeSupported(imageEntity);
    }

    public static boolean isGifPath(String path) {
        boolean isGif = false;
        if (!TextUtils.isEmpty(path)) {
            isGif = path.toLowerCase().endsWith(".gif");
        }
        return isGif;
    }

    public static boolean isSvgImage(ImageEntity imageEntity) {
        if (!imageEntity.isImage()) {
            return false;
        }
        String path = imageEntity.getOriginalPath();
        if (!imageEntity.isTrash() && !imageEntity.isPrivate()) {
            path = imageEntity.getPath();
        }
        return isSvgPath(path);
    }

    public static boolean isSvgPath(String path) {
        boolean isSvgPath = false;
        if (!TextUtils.isEmpty(path)) {
            isSvgPath = path.toLowerCase().endsWith(".svg");
        }
        return isSvgPath;
    }

    public static boolean isTifPath(String path) {
        boolean isTif = false;
        if (!TextUtils.isEmpty(path)) {
            isTif = path.toLowerCase().endsWith(".tif");
        }
        return isTif;
    }

    public static boolean touchFile(String path) {
        try {
            // Returns false both when the platform refuses the new timestamp and when it throws.
            return new File(path).setLastModified(System.currentTimeMillis());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A file in dir with the name, numbered "name (1).ext" ... when taken.
     */
    public static File freeFile(File dir, String name) {
        File file = new File(dir, name);
        int dot = name.lastIndexOf('.');
        // Each candidate is built from the original name, so numbers don't stack: with "a.jpg"
        // taken the result is "a (1).jpg", then "a (2).jpg". A leading dot (dot == 0, e.g.
        // ".nomedia") counts as no extension and gives ".nomedia (1)".
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, dot > 0 ? name.substring(0, dot) + " (" + i + ")" + name.substring(dot) : name + " (" + i + ")");
        }
        return file;
    }

    public static boolean copyFile(File from, File to) {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, which ends the loop. Both streams close through
            // try-with-resources.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            // A partly written target is removed, so a failed copy leaves no truncated file.
            to.delete();
            return false;
        }
    }

    /**
     * Renames the file, or copies and deletes it where a rename cannot cross storages.
     */
    public static boolean moveFile(File from, File to) {
        if (!from.exists()) {
            return false;
        }
        // Parent folders are created first. renameTo fails across storages, and that is when
        // copy-then-delete runs. If the copy succeeds but deleting the source fails, the result is
        // false and both files remain.
        to.getParentFile().mkdirs();
        return from.renameTo(to) || copyFile(from, to) && from.delete();
    }
}
