package app.adapter;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

/**
 * The images of one album under a header per day taken (AlbumImageActivity, sectioned view).
 */
public class GroupFolderAdapter extends GroupImageAdapter {

    public GroupFolderAdapter(BaseActivity activity, GroupEntity group) {
        super(activity, group);
    }

    @Override
    public void setItems(List<ImageEntity> list) {
        setContent(list, true);
    }

    /**
     * The column count changed: every row is laid out again (headers keep spanning the row).
     */
    public void notifyLayoutChanged() {
        notifyDataSetChanged();
    }
}
