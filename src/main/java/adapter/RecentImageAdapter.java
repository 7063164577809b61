package adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.List;

import app.adapter.SectionedImageAdapter;
import app.album.ImageSelection;
import app.config.ConfirmUtils;

/**
 * The recently viewed images, most recent first (RecentImageActivity). They come in the order
 * they were looked at, not by date, so they stand without day headers.
 */
public class RecentImageAdapter extends SectionedImageAdapter {

    public RecentImageAdapter(BaseActivity activity, GroupEntity group) {
        super(activity, group, null, MODE_SELECT);
    }

    public void attachSelectLayout(SlidingSelectLayout layout, RecyclerView list) {
        bindLayout(layout, list);
    }

    public ImageSelection getSelector() {
        return selection;
    }

    public void setData(List<ImageEntity> list) {
        setContent(list, false);
    }

    /**
     * Every recent image.
     */
    public List<ImageEntity> getImages() {
        return images;
    }

    public int getTotalCount() {
        return images.size();
    }

    public void selectAll(boolean selectAll) {
        selectAllImages(selectAll);
    }

    public void exitSelect() {
        selection.setSelectMode(false);
    }

    public void notifyChanged() {
        notifyDataSetChanged();
    }

    /**
     * Asks to delete the checked images and leaves select mode once they are gone; with none
     * checked it enters select mode so they can be checked.
     */
    public void deleteChecked() {
        List<ImageEntity> checked = selection.getSelectedItems();
        if (checked.isEmpty()) {
            selection.setSelectMode(true);
            return;
        }
        ConfirmUtils.confirmDelete(activity, checked, this::onDeleted);
    }

    private void onDeleted(boolean deleted) {
        if (deleted) {
            selection.setSelectMode(false);
        }
    }
}
