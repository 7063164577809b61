package permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

/**
 * All-files access (MANAGE_EXTERNAL_STORAGE, API 30+), which editing, moving into locked
 * folders and some settings need.
 */
public class PermissionUtil {

    /**
     * False below API 30, where the permission does not exist; callers check the version first.
     */
    public static boolean hasManageStoragePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager();
    }

    /**
     * Opens the system page that grants all-files access to this app; the result comes back to
     * onActivityResult with requestCode. Falls back to the page listing all apps. Does nothing
     * below API 30.
     */
    public static void requestStorageManager(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return;
        }
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION), requestCode);
        }
    }
}
