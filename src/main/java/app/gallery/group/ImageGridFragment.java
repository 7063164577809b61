/*
 * Shows album groups and unlabeled images in a single grid backed by one GalleryAdapter, which
 * owns both the group and image selections this page reports to its base class. The base
 * constructor calls initAdapter, after which loadInBackground builds a snapshot off the UI thread
 * and onDataLoaded hands it to the adapter and starts the scan for new media. Between
 * attachAndLoad and hide the page listens on the event bus, reloading on data, album and sort
 * changes and recomputing the grid columns on column changes.
 */
package app.gallery.group;

import app.album.AlbumLoader;
import app.album.GroupSelection;
import app.album.ImageSelection;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.ItemTouchCallback;
import com.prisario.gallery.view.recyclerview.SectionDecoration;

import app.event.AlbumChangeEvent;
import app.event.ColumnsChangeEvent;
import app.event.ImageGridColumnsChangeEvent;
import app.event.DataChangeEvent;
import org.greenrobot.eventbus.EventBus;
import app.event.GroupDataChangeEvent;
import app.event.SecurityFinishEvent;
import app.event.PrivacySortChangeEvent;

import java.util.ArrayList;
import java.util.List;

import app.config.DefaultValues;
import app.config.SettingsPrefs;

import app.adapter.GalleryAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.data.ImageDataManager;

/**
 * Shows album groups and the untagged images in one grid, with section titles spanning
 * full rows.
 */
public class ImageGridFragment extends BaseSelectableGalleryFragment {
    /**
     * Created during the base constructor through initAdapter; with no initializer here, that
     * value is not reset when this class's own field setup runs afterward.
     */
    private GalleryAdapter adapter;

    public ImageGridFragment(BaseGalleryActivity baseGalleryActivity) {
        super(baseGalleryActivity);
    }

    @Override
    protected void setSelectAll(boolean selectAll) {
        adapter.setSelectAll(selectAll);
    }

    @Override
    protected List<GroupEntity> getGroups() {
        return adapter.getGroups();
    }

    @Override
    protected List<ImageEntity> getImages() {
        return adapter.getImages();
    }

    @Override
    protected GroupSelection getGroupSelection() {
        return adapter.getGroupSelection();
    }

    @Override
    protected ImageSelection getImageSelection() {
        return adapter.getImageSelection();
    }

    /**
     * Only directly selected images, copied so callers cannot change the selection.
     */
    @Override
    protected List<ImageEntity> getSelectedImages() {
        return new ArrayList<>(adapter.getImageSelection().getSelectedItems());
    }

    /**
     * Returns a new list of the selected images plus every image of each selected group, for
     * example 2 selected images and one album of 10 give 12 entries.
     */
    @Override
    protected List<ImageEntity> getSelectedEntities() {
        List<ImageEntity> entities = new ArrayList<>(adapter.getImageSelection().getSelectedItems());
        if (!getGroupSelection().getSelected().isEmpty()) {
            entities.addAll(ImageDataManager.getInstance().getImagesOfGroups(getGroupSelection().getSelected()));
        }
        return entities;
    }

    /**
     * The adapter is created and wired to the selection listeners once; the grid's span count is
     * the image column count times the album column count so both item kinds divide it evenly.
     */
    @Override
    protected void initAdapter() {
        if (adapter == null) {
            adapter = new GalleryAdapter(activity);
            adapter.setSlidingSelectLayout(slidingSelectLayout);
            recyclerView.setAdapter(adapter);
            adapter.getImageSelection().addListener(pageListener);
            adapter.getGroupSelection().setListener(selectionListener);
        }
        // Only group items can be dragged; with long-press drag off, ItemTouchHelper drags only
        // when startDrag is called, and the adapter is given the helper.
        ItemTouchCallback section = new ItemTouchCallback(new ItemTouchCallback.Checker() {
            @Override
            public boolean isDraggable(int position) {
                return adapter.isGroupItem(position);
            }
        });
        section.setLongPressDragEnabled(false);
        ItemTouchHelper touch = new ItemTouchHelper(section);
        touch.attachToRecyclerView(recyclerView);
        adapter.setItemTouchHelper(recyclerView, touch);
        layoutManager = new GridLayoutManager(activity, DefaultValues.defaultImageColumn * DefaultValues.defaultAlbumColumn);
        recyclerView.setLayoutManager(layoutManager);
        // With 4 image columns and 3 album columns the grid has 12 spans: a header takes all 12, a
        // group takes 4 so three fit per row, and an image takes 3 so four fit per row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.isHeader(position)) {
                    return layoutManager.getSpanCount();
                } else if (adapter.isGroupItem(position)) {
                    return layoutManager.getSpanCount() / DefaultValues.defaultAlbumColumn;
                } else {
                    return layoutManager.getSpanCount() / DefaultValues.defaultImageColumn;
                }
            }
        });
        recyclerView.addItemDecoration(new SectionDecoration(activity, adapter));
    }

    @Override
    public void attachAndLoad(ViewGroup parent) {
        // Event handlers receive events only between attachAndLoad and hide.
        super.attachAndLoad(parent);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void exitSelectMode() {
        adapter.onSelectionCleared();
    }

    /**
     * Unregistering first stops bus events reaching a page that is being hidden.
     */
    @Override
    public void hide() {
        EventBus.getDefault().unregister(this);
        super.hide();
    }

    @Override
    protected void processSelected() {
        adapter.startSelection();
    }

    @Override
    protected Object loadInBackground() {
        // Builds the snapshot handed to onDataLoaded. Untagged images are sorted with the
        // privacy sort settings.
        ListSnapshot snapshot = new ListSnapshot();
        snapshot.images = ImageDataManager.getInstance().getImages(false);
        snapshot.untaggedImages = new ArrayList<>();
        for (ImageEntity item : snapshot.images) {
            // Images with an empty label go into the flat list below the groups.
            if (TextUtils.isEmpty(item.getLabel()))
                snapshot.untaggedImages.add(item);
        }
        int sort = SettingsPrefs.getInstance().getPrivateGridSortType();
        boolean descending = SettingsPrefs.getInstance().isPrivacyGridSortReverse();
        AlbumLoader.sortImages(snapshot.untaggedImages, sort, descending);
        // The built groups are also stored in AlbumLoader's static groupList for other users of
        // that field.
        AlbumLoader.groupList = snapshot.groups = AlbumLoader.buildGroupsFromImages();
        return snapshot;
    }

    /**
     * Back leaves select mode and is consumed; outside select mode it is left to the caller.
     */
    @Override
    public boolean onBackPressed() {
        if (adapter.getImageSelection().isSelectMode()) {
            adapter.exitSelection();
            return true;
        }
        return false;
    }

    /**
     * Runs on the UI thread with the snapshot from loadInBackground.
     */
    @Override
    protected void onDataLoaded(Object data) {
        ListSnapshot snapshot = (ListSnapshot) data;
        this.imageList = snapshot.images;
        // The adapter gets the groups and untagged images; imageList keeps every image for
        // preview and share.
        this.adapter.setData(snapshot.groups, snapshot.untaggedImages);
        loadingView.cancelAnimation();
        loadingView.setVisibility(View.GONE);
        recyclerView.setEmptyView(headerView);
        // The add-privacy button shows only with content and outside select mode.
        if (!snapshot.groups.isEmpty() || !snapshot.untaggedImages.isEmpty()) {
            if (!adapter.getImageSelection().isSelectMode()) {
                addPrivacyView.setVisibility(View.VISIBLE);
            }
        } else addPrivacyView.setVisibility(View.GONE);
        if (this.refreshLayout != null) {
            this.refreshLayout.setRefreshing(false);
        }
        // Each load also looks for new media; the call returns at once while earlier scan results
        // are still pending.
        loadItemsAsync();
    }

    /**
     * Returns the adapter position of the image, scrolling only when it is non-negative, or 0
     * before the adapter and grid exist.
     */
    @Override
    public int scrollToImage(ImageEntity target) {
        if (adapter != null && recyclerView != null) {
            int position = adapter.indexOf(target);
            if (position >= 0) {
                recyclerView.scrollToPosition(position);
            }
            return position;
        } else {
            return 0;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlbumChange(AlbumChangeEvent changeEvent) {
        load();
    }

    /**
     * Recomputes the span total from the current column settings; the span lookup reads the new
     * values on the next layout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlbumColumnsChange(ColumnsChangeEvent changeEvent) {
        if (layoutManager != null) {
            layoutManager.setSpanCount(DefaultValues.defaultImageColumn * DefaultValues.defaultAlbumColumn);
        }
    }

    /**
     * Image column changes also tell the adapter so its items can adapt to the new width.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onColumnsChange(ImageGridColumnsChangeEvent changeEvent) {
        if (layoutManager != null) {
            layoutManager.setSpanCount(DefaultValues.defaultImageColumn * DefaultValues.defaultAlbumColumn);
            adapter.notifyColumnsChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataChangeEvent dataChangeEvent) {
        load();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(GroupDataChangeEvent groupDataChangeEvent) {
        load();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrivacySortChange(PrivacySortChangeEvent event) {
        load();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSecuritySetFinish(SecurityFinishEvent privacyChangeEvent) {
        if (this.privacyView != null) {
            this.privacyView.setVisibility(View.GONE);
        }
    }

    /**
     * Leaving select mode is all this does; fresh data arrives through the bus events that trigger
     * load.
     */
    @Override
    public void reloadData() {
        this.adapter.exitSelection();
    }

}
