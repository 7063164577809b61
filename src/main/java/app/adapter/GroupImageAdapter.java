package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.List;

import app.album.ImageSelection;

/**
 * The images of one album as a plain grid (AlbumImageActivity). A tap opens the preview in the
 * album; a long press starts selecting.
 */
public class GroupImageAdapter extends SectionedImageAdapter {

    public GroupImageAdapter(BaseActivity activity, GroupEntity group) {
        super(activity, group, null, MODE_SELECT);
    }

    public void setup(SlidingSelectLayout layout, RecyclerView list) {
        bindLayout(layout, list);
    }

    public ImageSelection getSelection() {
        return selection;
    }

    public void setItems(List<ImageEntity> list) {
        setContent(list, false);
    }

    public List<ImageEntity> getItems() {
        return images;
    }

    public void setSelectAll(boolean selectAll) {
        selectAllImages(selectAll);
    }

    /**
     * Leaves select mode.
     */
    public void clearSelection() {
        selection.setSelectMode(false);
    }

    public void refresh() {
        refreshChecks();
    }

    /**
     * Drops the rows when the page goes away.
     */
    public void release() {
        rows.clear();
        images.clear();
        notifyDataSetChanged();
    }
}
