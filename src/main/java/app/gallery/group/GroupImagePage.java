/*
 * Shows one group's images as a plain grid, with selection handled through the adapter's
 * ImageSelection. loadInBackground gets the images from AlbumLoader.loadImagesInGroup for the
 * media type and rebuilds the group list. onDataLoaded shows the images, stores the groups in
 * AlbumLoader.groupList and may close an empty album. Column, data, gallery, key and group events
 * received while attached reload or relayout the grid.
 */
package app.gallery.group;

import android.view.ViewGroup;

import app.adapter.GroupImageAdapter;
import app.album.AlbumLoader;
import app.config.DefaultValues;
import app.album.ImageSelection;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import app.event.ImageGridColumnsChangeEvent;
import app.event.DataChangeEvent;
import org.greenrobot.eventbus.EventBus;
import app.event.GalleryChangedEvent;
import app.event.GroupDataChangeEvent;
import app.event.KeyDataChangeEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupImagePage extends GroupPageBase {

    private GroupImageAdapter adapter;

    public GroupImagePage(BaseGalleryActivity activity, int sortType, GroupEntity group) {
        super(activity, sortType, group);
    }

    @Override
    protected void setSelectAll(boolean isSelectAll) {
        adapter.setSelectAll(isSelectAll);
    }

    @Override
    public List getImages() {
        return adapter.getItems();
    }

    @Override
    protected ImageSelection getSelectionManager() {
        return adapter.getSelection();
    }

    @Override
    protected List getSelectedImages() {
        // Copies the current selection into a new list, so later selection changes leave the
        // caller's list as it was.
        return new ArrayList<>(adapter.getSelection().getSelectedItems());
    }

    @Override
    protected void initAdapter() {
        // The adapter must exist before setSelectAll, getItems, exitSelection or release run,
        // because they use it without a null check.
        adapter = new GroupImageAdapter(activity, group);
        adapter.setup(selectLayout, recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.getSelection().addListener(this);
    }

    @Override
    protected void refreshAdapter() {
        if (adapter != null) adapter.refresh();
    }

    @Override
    public void exitSelection() {
        adapter.clearSelection();
    }

    @Override
    public void attachAndLoad(ViewGroup viewGroup) {
        super.attachAndLoad(viewGroup);
        // Registered after the base attachAndLoad and removed before the base hide, so the handlers
        // below run only while the page is shown.
        EventBus.getDefault().register(this);
    }

    @Override
    public void hide() {
        EventBus.getDefault().unregister(this);
        super.hide();
    }

    @Override
    protected Object loadInBackground() {
        SelectionLists result = new SelectionLists();
        // Both lists are read back by onDataLoaded through the same SelectionLists object.
        result.images = AlbumLoader.loadImagesInGroup(group, type);
        result.groups = AlbumLoader.buildGroupsFromImages();
        return result;
    }

    @Override
    protected void onDataLoaded(Object data) {
        SelectionLists lists = (SelectionLists) data;
        List images = lists.images;
        adapter.setItems(images);
        // Overwrites the static group list shared through AlbumLoader with the one built in this
        // load.
        AlbumLoader.groupList = lists.groups;
        recyclerView.setEmptyView(emptyView);
        // An empty result for album id 0 or 6 asks the host to exit, and this cast needs the
        // activity to be an AlbumImageActivity.
        if (images.size() == 0 && (group.getAlbumId() == 0 || group.getAlbumId() == 6)) {
            ((AlbumImageActivity) activity).exitIfNotExternal();
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public int scrollToImage(ImageEntity entity) {
        // Returns 0 when the adapter or recycler view is missing, and the adapter's negative
        // index, without scrolling, when the image is not in the list.
        if (adapter != null && recyclerView != null) {
            int position = adapter.indexOf(entity);
            if (position >= 0) {
                recyclerView.scrollToPosition(position);
            }
            return position;
        }
        return 0;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onColumnsChange(ImageGridColumnsChangeEvent event) {
        if (layoutManager != null) {
            layoutManager.setSpanCount(DefaultValues.defaultImageColumn);
            // A full rebind after the span change, so cells are laid out again for the new column
            // count.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataChangeEvent event) {
        load();
    }

    @Override
    public List getItems() {
        return adapter.getItems();
    }

    @Override
    public void release() {
        adapter.release();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(GalleryChangedEvent event) {
        // Also fires after a save from BasePage's rename dialog, which posts GalleryChangedEvent.
        load();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(KeyDataChangeEvent event) {
        load();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(GroupDataChangeEvent event) {
        load();
    }

}
