package app.pin;

import android.content.Context;

import app.data.GalleryDatabase;

import com.prisario.gallery.entity.GroupEntity;

/**
 * Moves an album or group to the top of the album lists. The lists put pinned entries first,
 * newest pin time first (AlbumLoader), so pinning with the current time puts it above every other
 * pinned entry.
 */
public abstract class AlbumPinUtils {

    /**
     * Stores the pin at once (one row), so a list reload started right after sees it. Returns
     * whether the database took it.
     */
    public static boolean pin(Context context, GroupEntity group) {
        group.setPinTime(System.currentTimeMillis());
        return GalleryDatabase.getInstance().updateGroup(group);
    }
}
