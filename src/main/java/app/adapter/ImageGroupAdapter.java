package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.List;

import app.album.ImageSelection;

/**
 * The timeline of one media type: every image under a header per day taken (photos and videos
 * tabs).
 */
public class ImageGroupAdapter extends SectionedImageAdapter {

    public ImageGroupAdapter(BaseActivity activity, GroupEntity group) {
        super(activity, group, null, MODE_SELECT);
    }

    public void attach(SlidingSelectLayout layout, RecyclerView list) {
        bindLayout(layout, list);
    }

    public ImageSelection getSelectionManager() {
        return selection;
    }

    public void setItems(List<ImageEntity> list) {
        setContent(list, true);
    }

    /**
     * Every image of the timeline.
     */
    public List<ImageEntity> getImages() {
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

    /**
     * Previews the whole timeline from its first image.
     */
    public void showPreview() {
        if (activity instanceof BasePreviewActivity && !images.isEmpty()) {
            ((BasePreviewActivity) activity).showPreview(images, 0, group);
        }
    }

    public void notifyChanged() {
        notifyDataSetChanged();
    }
}
