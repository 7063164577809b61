package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.List;

import app.album.ImageSelection;

/**
 * The images of one vault group as a plain grid (AlbumPrivacyActivity).
 */
public class GroupGridAdapter extends SectionedImageAdapter {

    public GroupGridAdapter(BaseActivity activity, GroupEntity group) {
        super(activity, group, null, MODE_SELECT);
    }

    public void bindViews(SlidingSelectLayout layout, RecyclerView list) {
        bindLayout(layout, list);
    }

    public ImageSelection getSelection() {
        return selection;
    }

    public void setImages(List list) {
        setContent(list, false);
    }

    public List<ImageEntity> getImages() {
        return images;
    }

    public void setSelectAll(boolean selectAll) {
        selectAllImages(selectAll);
    }

    public void exitSelection() {
        selection.setSelectMode(false);
    }

    public void refresh() {
        refreshChecks();
    }

    /**
     * The screen's "Select all" entry: select mode with every image picked, so the selection
     * bars come up with the full count.
     */
    public void updateSelectionState() {
        selectAllImages(true);
    }
}
