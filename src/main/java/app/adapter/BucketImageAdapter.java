package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.List;

import app.album.ImageSelection;

/**
 * The photos tab of the pickers: the images of one bucket under a header per day, picked into
 * the picker's shared selection.
 */
public class BucketImageAdapter extends SectionedImageAdapter {

    public BucketImageAdapter(BaseActivity activity, RecyclerView list, ImageSelection selection) {
        super(activity, null, selection, MODE_PICK);
        this.recyclerView = list;
    }

    public void attach(SlidingSelectLayout layout, RecyclerView list) {
        bindLayout(layout, list);
    }

    public void setItems(List<ImageEntity> list) {
        setContent(list, true);
    }

    public List<ImageEntity> getItems() {
        return images;
    }

    /**
     * The number of images (headers not counted).
     */
    public int getCount() {
        return images.size();
    }

    public void refresh() {
        refreshChecks();
    }
}
