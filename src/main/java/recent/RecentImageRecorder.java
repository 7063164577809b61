package recent;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.config.DefaultValues;
import app.util.AppContextHolder;

import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Remembers the items last looked at in the preview, most recent first, at most
 * DefaultValues.defaultRecentLimit of them, in a preferences file of its own (one path a line).
 * Vault items are not remembered, so nothing private shows outside the vault.
 */
public abstract class RecentImageRecorder {
    private static final String PREFS = "recent_images";
    private static final String KEY_PATHS = "paths";

    private static SharedPreferences prefs() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Puts the item's path first (dropping its older place). A blank entity (an emptied preview)
     * or a vault item is ignored. apply() writes the file off the main thread.
     */
    public static synchronized void record(ImageEntity entity) {
        if (entity == null || TextUtils.isEmpty(entity.getPath()) || entity.isPrivate()) {
            return;
        }
        List<String> paths = getRecentPaths();
        paths.remove(entity.getPath());
        paths.add(0, entity.getPath());
        while (paths.size() > DefaultValues.defaultRecentLimit) {
            paths.remove(paths.size() - 1);
        }
        prefs().edit().putString(KEY_PATHS, TextUtils.join("\n", paths)).apply();
    }

    /** The remembered paths, most recent first. */
    public static synchronized List<String> getRecentPaths() {
        String joined = prefs().getString(KEY_PATHS, "");
        return TextUtils.isEmpty(joined) ? new ArrayList<>() : new ArrayList<>(Arrays.asList(joined.split("\n")));
    }
}
