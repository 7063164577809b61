package app.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * File paths and names, and the device's storage volumes.
 */
public class FileNameUtil {
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList(
            "mp4", "3gp", "3g2", "mkv", "webm", "avi", "mov", "m4v", "ts", "flv", "wmv", "mpg", "mpeg");

    /**
     * Total and free space of one storage volume, in bytes.
     */
    public static class StorageInfo {
        public long size;
        public long availableSize;
    }

    /**
     * Root paths of the mounted storage volumes: the primary (internal) storage first, then any
     * removable ones (SD cards). A removable root is where its app-specific folder
     * (.../Android/data/...) lives.
     */
    public static List<String> getStorageRoots(Context context) {
        List<String> roots = new ArrayList<>();
        roots.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir == null) {
                    continue;
                }
                String path = dir.getAbsolutePath();
                int index = path.indexOf("/Android/data/");
                if (index > 0 && !roots.contains(path.substring(0, index))) {
                    roots.add(path.substring(0, index));
                }
            }
        }
        return roots;
    }

    /**
     * Whether path lies on a removable volume (an SD card): under a storage root other than the
     * primary one. The albums there carry the SD label when the setting shows it.
     */
    public static boolean isOnSdCard(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        List<String> roots = getStorageRoots(context);
        for (int i = 1; i < roots.size(); i++) {
            if (path.equals(roots.get(i)) || path.startsWith(roots.get(i) + "/")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The file's name, pixel size and file size on one line, as the preview shows them when
     * "Show file info" is on, e.g. "IMG_1.png  64 × 48  1.2 kB".
     */
    public static String describeFile(Context context, String path, int width, int height, long size) {
        StringBuilder sb = new StringBuilder(new File(path).getName());
        if (width > 0 && height > 0) {
            sb.append("  ").append(width).append(" × ").append(height);
        }
        if (size > 0) {
            sb.append("  ").append(android.text.format.Formatter.formatFileSize(context, size));
        }
        return sb.toString();
    }

    /**
     * Space on the volume holding path. A path that does not exist yet is measured at its nearest
     * existing parent; nothing found gives zeros.
     */
    public static StorageInfo getStorageInfo(String path) {
        StorageInfo info = new StorageInfo();
        File file = TextUtils.isEmpty(path) ? null : new File(path);
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        if (file != null) {
            info.size = file.getTotalSpace();
            info.availableSize = file.getUsableSpace();
        }
        return info;
    }

    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * The file name's extension in lower case, with its dot when withDot is true; "" when the name
     * has none.
     */
    public static String getExtension(String path, boolean withDot) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return "";
        }
        return name.substring(withDot ? dot : dot + 1).toLowerCase(Locale.ROOT);
    }

    /**
     * The file name without its extension; a name starting with its only dot is kept whole.
     */
    public static String getNameWithoutExtension(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Whether the path names a video file, by its extension. Album rows flag such covers with a
     * video icon.
     */
    public static boolean isVideoPath(String path) {
        return VIDEO_EXTENSIONS.contains(getExtension(path, false));
    }

    /**
     * Whether any folder or file name in the path starts with a dot, which hides it from media
     * scanners and file browsers.
     */
    public static boolean isHiddenPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        for (String part : path.split("/")) {
            if (part.startsWith(".") && !part.equals(".") && !part.equals("..")) {
                return true;
            }
        }
        return false;
    }
}
