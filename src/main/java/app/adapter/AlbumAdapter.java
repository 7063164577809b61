package app.adapter;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;

import java.util.List;

import app.album.GroupSelection;
import app.config.DefaultValues;

/**
 * The preset albums (all photos, videos, camera, screenshots, favourites, collage, download) as a
 * grid that only opens them.
 */
public class AlbumAdapter extends GroupAdapter {

    public AlbumAdapter(BaseActivity activity) {
        super(activity, new GroupSelection(), DefaultValues.defaultGroupType);
    }

    public void setItems(List<GroupEntity> list) {
        setData(list);
    }

    @Override
    protected boolean canCheck(GroupEntity group) {
        return false;
    }
}
