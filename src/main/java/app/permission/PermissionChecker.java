package app.permission;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import permission.PermissionManager;
import permission.PermissionUtil;

/**
 * Whether the app may change files in shared storage, which some album menu entries need
 * before they are offered.
 */
public class PermissionChecker {

    /**
     * From API 30 that takes all-files access; below it, the legacy write permission.
     */
    public static boolean hasStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return PermissionUtil.hasManageStoragePermission();
        }
        return PermissionManager.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
