package update;

import android.util.Log;

/**
 * Stand-in for the maker's update service: the real one asks the update server whether a newer
 * version than the given version code exists and offers it. There is no such server here, so
 * the check only logs that it was asked.
 */
public abstract class UpdateManager {

    public static void checkUpdate(int versionCode, String url) {
        Log.i("UpdateManager", "update check skipped (stand-in): version " + versionCode + ", " + url);
    }
}
