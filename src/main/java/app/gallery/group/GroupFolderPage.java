/*
 * Shows one group's images in a grid split into sections, with selection handled through the
 * adapter's ImageSelection. The recycler view, layout manager, refresh, select and empty views are
 * inherited. initAdapter adds a span lookup so headers take a full row, plus a SectionDecoration.
 * loadInBackground reads the group's images for the media type from GalleryDatabase and rebuilds
 * the group list. onDataLoaded shows the images, stores the groups in AlbumLoader.groupList and
 * may close an empty album. While attached, data, gallery, key, group, date-view and column events
 * trigger a reload or relayout.
 */
package app.gallery.group;

import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import app.adapter.GroupFolderAdapter;
import app.album.AlbumLoader;
import app.album.ImageSelection;
import app.config.DefaultValues;

import app.data.GalleryDatabase;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.SectionDecoration;

import app.event.ImageGridColumnsChangeEvent;
import app.event.DataChangeEvent;
import app.event.DateViewChangeEvent;
import org.greenrobot.eventbus.EventBus;
import app.event.GalleryChangedEvent;
import app.event.GroupDataChangeEvent;
import app.event.KeyDataChangeEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupFolderPage extends GroupPageBase {

    private GroupFolderAdapter adapter;

    public GroupFolderPage(BaseGalleryActivity activity, int sortType, GroupEntity group) {
        super(activity, sortType, group);
    }

    @Override
    protected void setSelectAll(boolean isSelectAll) {
        // Like the other adapter calls here, this needs initAdapter to have run first, since
        // adapter is used without a null check.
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
        // Copies the selection into a new list, so later selection changes don't alter what the
        // caller got.
        return new ArrayList<>(getSelectionManager().getSelectedItems());
    }

    @Override
    protected void initAdapter() {
        // Section headers span the full row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // For example, with 4 columns a header takes all 4 spans and each image 1. The
                // lookup reads adapter when layout runs, after it is assigned below.
                return adapter.isHeader(position) ? layoutManager.getSpanCount() : 1;
            }
        });

        adapter = new GroupFolderAdapter(activity, group);
        adapter.setup(selectLayout, recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.getSelection().addListener(this);
        recyclerView.addItemDecoration(new SectionDecoration(activity, adapter));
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
        // EventBus throws if the page registers twice without unregistering, so attachAndLoad and
        // hide must alternate.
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
        // Both items and groups are filled here and read back by onDataLoaded through the same
        // SelectionLists.
        result.items = GalleryDatabase.getInstance().getGroupImages(group, type);
        result.groups = AlbumLoader.buildGroupsFromImages();
        return result;
    }

    @Override
    protected void onDataLoaded(Object data) {
        SelectionLists result = (SelectionLists) data;
        List items = result.items;
        adapter.setItems(items);
        recyclerView.setEmptyView(emptyView);
        // Replaces the static list shared through AlbumLoader, so other readers see the groups
        // from this load.
        AlbumLoader.groupList = result.groups;
        // An empty result for album id 0 or 6 asks the host to exit, and this cast needs the
        // activity to be an AlbumImageActivity.
        if (items.size() == 0 && (group.getAlbumId() == 0 || group.getAlbumId() == 6)) {
            ((AlbumImageActivity) activity).exitIfNotExternal();
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public int scrollToImage(ImageEntity entity) {
        // Returns 0 when the page has no adapter or recycler view. When the image is absent it
        // returns the adapter's negative index and does not scroll.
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
            // The new column count is read from DefaultValues; the event object itself is not
            // used.
            layoutManager.setSpanCount(DefaultValues.defaultImageColumn);
            adapter.notifyLayoutChanged();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataChangeEvent event) {
        load();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDateViewChange(DateViewChangeEvent event) {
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
