package entry;

import android.content.Intent;
import android.text.TextUtils;

import app.config.DefaultValues;

import com.prisario.gallery.entity.GroupEntity;

import java.io.File;
import java.util.Locale;

/**
 * Entries into an album from outside the app's own screens (a shortcut on the home screen, say):
 * the intent names the album's folder under "extra_data" instead of carrying a GroupEntity.
 */
public abstract class ExternalEntryHelper {
    private static final String EXTRA_DATA = "extra_data";

    public static boolean isExternalEntry(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_DATA);
    }

    /**
     * The folder album at the path, showing every media type. A path that is blank or no folder
     * gives an entity with an empty name, which AlbumImageActivity refuses with a toast.
     */
    public static GroupEntity parseGroupEntity(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isDirectory()) {
            return new GroupEntity();
        }
        File folder = new File(path);
        GroupEntity group = new GroupEntity(0, folder.getName(), folder.getAbsolutePath());
        // MediaStore's bucket id of a folder: the hash of its lower-cased path.
        group.setBucketId(folder.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
        group.setDataType(DefaultValues.defaultDataType);
        return group;
    }
}
