package app.config;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * From Android 11 on, an app without all-files access may write media only into the standard
 * media folders (DCIM and Pictures, and Movies for videos). Albums elsewhere are "locked": they
 * are shown dimmed and cannot take copies or moves until that access is granted.
 */
public abstract class AlbumLockUtil {

    /**
     * Whether files cannot be written into the album at albumPath. videosOnly says that only videos
     * are to be written, which Movies also takes.
     */
    public static boolean isAlbumLocked(Context context, String albumPath, boolean videosOnly) {
        if (hasFullAccess()) {
            return false;
        }
        if (isUnder(albumPath, Environment.DIRECTORY_DCIM) || isUnder(albumPath, Environment.DIRECTORY_PICTURES)) {
            return false;
        }
        return !(videosOnly && isUnder(albumPath, Environment.DIRECTORY_MOVIES));
    }

    /**
     * Whether a new image may be written beside the file at path (otherwise it goes to
     * DCIM/Camera).
     */
    public static boolean isWritablePath(String path) {
        return hasFullAccess() || isUnder(path, Environment.DIRECTORY_DCIM) || isUnder(path, Environment.DIRECTORY_PICTURES);
    }

    private static boolean hasFullAccess() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageManager();
    }

    /**
     * Whether path is the given top-level folder of the internal storage or lies below it.
     */
    private static boolean isUnder(String path, String folder) {
        if (path == null) {
            return false;
        }
        String dir = Environment.getExternalStoragePublicDirectory(folder).getAbsolutePath();
        return path.equalsIgnoreCase(dir) || path.toLowerCase().startsWith(dir.toLowerCase() + File.separator);
    }
}
