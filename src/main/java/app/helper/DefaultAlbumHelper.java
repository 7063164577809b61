package app.helper;

import android.content.Context;

import app.pin.AlbumPinUtils;

import com.prisario.gallery.entity.GroupEntity;

/**
 * "Set as default album" of the photo and video album lists: the album becomes the list's first
 * entry.
 */
public abstract class DefaultAlbumHelper {

    /**
     * The first place is kept as a pin (AlbumPinUtils), which every list honours before its sort
     * order; type is the media type of the list the user acted on, and the pin holds for the other
     * lists too.
     */
    public static boolean setDefaultAlbum(Context context, GroupEntity group, int type) {
        return AlbumPinUtils.pin(context, group);
    }
}
