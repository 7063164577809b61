/*
 * Shows the images of one group's bucket as a flat grid through a GroupGridAdapter, with the
 * column count from DefaultValues.defaultImageColumn. initAdapter builds the grid and starts a
 * load; loadInBackground fetches and sorts the bucket's images, and onDataLoaded passes them to
 * the adapter or closes the activity when none remain. Selection lives in the adapter's selection
 * helper, which this page registers with as a listener.
 */
package app.gallery.group;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import app.adapter.GroupGridAdapter;
import app.album.AlbumLoader;
import app.album.ImageSelection;
import app.config.DefaultValues;
import app.config.SettingsPrefs;
import app.data.ImageDataManager;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

public class GroupGridPage extends GroupBasePage {

    private GroupGridAdapter adapter;
    private GridLayoutManager gridManager;

    public GroupGridPage(BaseActivity context, GroupEntity group) {
        super(context, group);
    }

    @Override
    public List getItems() {
        return this.adapter.getImages();
    }

    @Override
    public ImageSelection getSelectionHelper() {
        return this.adapter.getSelection();
    }

    @Override
    public List getSelectedImages() {
        return this.adapter.getSelection().getSelectedItems();
    }

    @Override
    protected void initAdapter() {
        this.gridManager = new GridLayoutManager(this.activity, DefaultValues.defaultImageColumn);
        this.recyclerView.setLayoutManager(this.gridManager);
        // The adapter and its listener registration are made once, so a later call keeps the
        // existing adapter and its selection while the layout manager is replaced.
        if(this.adapter == null) {
            this.adapter = new GroupGridAdapter(this.activity, null);
            this.adapter.bindViews(this.selectLayout, this.recyclerView);
            this.recyclerView.setAdapter(this.adapter);
            this.adapter.getSelection().addListener(this);
        }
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
        // Does nothing before initAdapter has created the grid; otherwise selection ends, the span
        // count returns to the default and the whole adapter is redrawn.
        if(this.gridManager != null) {
            this.adapter.exitSelection();
            this.gridManager.setSpanCount(DefaultValues.defaultImageColumn);
            this.adapter.notifyDataSetChanged();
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
        List arrayList = ImageDataManager.getInstance().getImagesByBucket(this.group.getBucketName());
        int imageSortType;
        boolean imageSortDesc;
        // A sort order stored on the group wins over the global setting
        if(this.group.getImageSortType() > 0) {
            imageSortType = this.group.getImageSortType();
            imageSortDesc = this.group.isImageSortDesc();
        } else {
            imageSortType = SettingsPrefs.getInstance().getPrivateGridSortType();
            imageSortDesc = SettingsPrefs.getInstance().isPrivacyGridSortReverse();
        }
        // The list handed to sortImages is the one returned, so whatever order it holds afterwards
        // is what the adapter shows.
        AlbumLoader.sortImages(arrayList, imageSortType, imageSortDesc);
        return arrayList;
    }

    @Override
    protected void onDataLoaded(Object data) {
        List images = (List) data;
        // No images left in the bucket means the host activity is finished and the adapter is not
        // touched.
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
        // Stays 0 when the adapter or list view is missing; a negative index is returned without
        // scrolling.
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
