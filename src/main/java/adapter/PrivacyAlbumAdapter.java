package adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.List;

import app.adapter.SectionedImageAdapter;
import app.album.ImageSelection;

/**
 * The images offered for a vault album (AddSelectPrivacyActivity), in the sections
 * AlbumLoader.groupImages made; the grid is always picking.
 */
public class PrivacyAlbumAdapter extends SectionedImageAdapter {

    public PrivacyAlbumAdapter(BaseActivity activity, GroupEntity group) {
        super(activity, group, null, MODE_PICK);
    }

    public void bind(SlidingSelectLayout layout, RecyclerView list) {
        bindLayout(layout, list);
    }

    public ImageSelection getSelection() {
        return selection;
    }

    public void setData(List sections) {
        setContent(sections, true);
    }

    public void selectAll(boolean selectAll) {
        selectAllImages(selectAll);
    }

    public void refresh() {
        refreshChecks();
    }

    public void refreshSelection() {
        refreshChecks();
    }

    /**
     * Binds every row again, pictures included.
     */
    public void reloadItems() {
        notifyDataSetChanged();
    }
}
