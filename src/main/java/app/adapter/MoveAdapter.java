package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.List;

import app.album.ImageSelection;

/**
 * The albums tab of the pickers once an album is opened: its images under a header per day,
 * picked into the picker's shared selection.
 */
public class MoveAdapter extends SectionedImageAdapter {

    public MoveAdapter(BaseActivity activity, RecyclerView list, ImageSelection selection) {
        super(activity, null, selection, MODE_PICK);
        this.recyclerView = list;
    }

    public void attachTo(SlidingSelectLayout layout, RecyclerView list) {
        bindLayout(layout, list);
    }

    public void setData(List<ImageEntity> list) {
        setContent(list, true);
    }

    /**
     * The images of the opened album, which the picker's select-all acts on.
     */
    public List<ImageEntity> getSelectedItems() {
        return images;
    }

    public int getSelectedCount() {
        return images.size();
    }

    /**
     * Drops the drawn check marks and draws them again from the shared selection.
     */
    public void clearSelection() {
        refreshChecks();
    }
}
