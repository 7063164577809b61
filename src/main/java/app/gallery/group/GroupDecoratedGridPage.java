/*
 * Shows the images of one group's bucket in a grid split into sections, using a
 * DecoratedGridAdapter whose header rows span the whole width and a SectionDecoration drawn over
 * it. initAdapter builds the grid and starts a load; loadInBackground fetches the bucket's images
 * and lets AlbumLoader.groupImages arrange them, and onDataLoaded hands the result to the adapter
 * or closes the activity when nothing is left. Selection state lives in the adapter's selection
 * helper, which this page listens to.
 */
package app.gallery.group;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import app.adapter.DecoratedGridAdapter;
import app.album.AlbumLoader;
import app.album.ImageSelection;
import app.config.DefaultValues;
import app.data.ImageDataManager;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.SectionDecoration;

import java.util.List;

public class GroupDecoratedGridPage extends GroupBasePage {

    private DecoratedGridAdapter adapter;
    private GridLayoutManager gridManager;

    public GroupDecoratedGridPage(BaseActivity context, GroupEntity group) {
        super(context, group);
    }

    @Override
    public List getItems() {
        return adapter.getImages();
    }

    @Override
    public ImageSelection getSelectionHelper() {
        return adapter.getSelection();
    }

    @Override
    public List getSelectedImages() {
        return this.getSelectionHelper().getSelectedItems();
    }

    @Override
    protected void initAdapter() {
        this.gridManager = new GridLayoutManager(this.activity, DefaultValues.defaultImageColumn);
        this.recyclerView.setLayoutManager(this.gridManager);
        // Header rows span the full width of the grid
        this.gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A header asks for every span, so with 4 columns a header fills a whole row while
                // each image takes one cell.
                return GroupDecoratedGridPage.this.adapter.isHeader(position) ? GroupDecoratedGridPage.this.gridManager.getSpanCount() : 1;
            }
        });
        // The adapter and its selection listener are made only once; the layout manager is
        // replaced on each call.
        if(this.adapter == null) {
            this.adapter = new DecoratedGridAdapter(this.activity, null);
            this.adapter.bindViews(this.selectLayout, this.recyclerView);
            this.recyclerView.setAdapter(this.adapter);
            this.adapter.getSelection().addListener(this);
        }
        this.recyclerView.addItemDecoration(new SectionDecoration(this.activity, this.adapter));
        this.load();
    }

    @Override
    public void refreshContent() {
        if(this.adapter != null) {
            this.adapter.refresh();
        }
    }

    @Override
    public void clearSelection() {
        // The grid manager exists only after initAdapter; once selection ends, the span count is
        // reset to the default image column count and the adapter is told that columns changed.
        if(this.gridManager != null) {
            this.adapter.exitSelection();
            this.gridManager.setSpanCount(DefaultValues.defaultImageColumn);
            this.adapter.notifyColumnsChanged();
        }
    }

    @Override
    public void updateActionBar() {
        if(this.adapter != null) {
            this.adapter.updateSelectionState();
        }
    }

    @Override
    protected Object loadInBackground() {
        return AlbumLoader.groupImages(ImageDataManager.getInstance().getImagesByBucket(this.group.getBucketName()));
    }

    @Override
    protected void onDataLoaded(Object data) {
        List images = (List) data;
        // An empty bucket closes the host activity rather than showing an empty grid, and nothing
        // below runs.
        if(images.size() == 0) {
            this.activity.finish();
            return;
        }
        this.adapter.setImages(images);
        this.recyclerView.setEmptyView(this.emptyView);
        if(this.refreshLayout != null) {
            this.refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public int scrollToImage(ImageEntity image) {
        // Stays 0 when the adapter or list view is missing; a negative index from indexOf is
        // returned unchanged without scrolling.
        int index = 0;
        if(this.adapter != null && this.recyclerView != null) {
            index = this.adapter.indexOf(image);
            if(index >= 0) {
                this.recyclerView.scrollToPosition(index);
            }
        }
        return index;
    }

    @Override
    public void exitSelection() {
        if(this.adapter != null) {
            this.adapter.exitSelection();
        }
    }

    @Override
    public void setSelectAll(boolean selectAll) {
        if(this.adapter != null) {
            this.adapter.setSelectAll(selectAll);
        }
    }

    @Override
    public void onClick(View v) {

    }
}
