package app.adapter;

import com.prisario.gallery.base.BaseActivity;

import app.album.GroupSelection;
import app.config.DefaultValues;

/**
 * The albums tab: every album and group of the default album type, as a GroupAdapter.
 */
public class AlbumGridAdapter extends GroupAdapter {

    public AlbumGridAdapter(BaseActivity activity, GroupSelection selection) {
        super(activity, selection, DefaultValues.defaultGroupType);
    }
}
