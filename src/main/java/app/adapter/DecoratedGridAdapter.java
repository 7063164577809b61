package app.adapter;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;

import java.util.List;

/**
 * The images of one vault group in the sections AlbumLoader.groupImages made (by day or by
 * folder), each under its header.
 */
public class DecoratedGridAdapter extends GroupGridAdapter {

    public DecoratedGridAdapter(BaseActivity activity, GroupEntity group) {
        super(activity, group);
    }

    @Override
    public void setImages(List sections) {
        setContent(sections, true);
    }

    public void notifyColumnsChanged() {
        notifyDataSetChanged();
    }
}
