package app.config;

import android.os.Environment;

import java.io.File;

/**
 * Folders the app writes to on shared storage: the one new albums are created in, and the one
 * downloaded subtitles are saved to.
 */
public abstract class AppDirs {

    /**
     * Folder of new albums relative to a storage root, with a leading separator. It lies under
     * Pictures, where images may be written on every Android version.
     */
    public static String getRelativeDir() {
        return File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Gallery";
    }

    /**
     * Folder of new albums on the internal storage, ending with a separator so a name can be
     * appended.
     */
    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + getRelativeDir() + File.separator;
    }

    /**
     * Folder downloaded subtitles are saved to: under Download, which takes files of any type.
     */
    public static String getSubtitleDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "Subtitles";
    }
}
