/*
 * Builds the main photo grid, where albums and images without a label are shown in sections, and
 * lets the user select items and act on them. loadInBackground reads every image and keeps the
 * ones with an empty label. It groups those into list items, builds the album groups and returns
 * both in a ListSnapshot. onDataLoaded casts its argument to that snapshot type and hands groups
 * and items to the GalleryAdapter. The adapter holds the data and both selection objects, so every
 * getter here delegates to it. The fragment receives EventBus events only between show and hide,
 * and most of them start a full reload through load().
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
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.SectionDecoration;
import com.prisario.gallery.view.recyclerview.ItemTouchCallback;

import app.event.AlbumChangeEvent;
import app.event.ColumnsChangeEvent;
import app.event.ImageGridColumnsChangeEvent;
import app.event.DataChangeEvent;
import app.event.DateViewChangeEvent;
import org.greenrobot.eventbus.EventBus;
import app.event.GroupDataChangeEvent;
import app.event.SecuritySetFinishEvent;
import app.event.PrivacySortChangeEvent;

import app.data.ImageDataManager;

import java.util.ArrayList;
import java.util.List;

import app.config.DefaultValues;

import app.adapter.GalleryAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhotoGridFragment extends BaseSelectableGalleryFragment {
    /**
     * Created on the first initAdapter call. Every getter and selection method below reads it
     * without a null check, so they depend on initAdapter having run.
     */
    private GalleryAdapter adapter;

    public PhotoGridFragment(BaseGalleryActivity baseGalleryActivity) {
        super(baseGalleryActivity);
    }

    private boolean isGroupItem(int position) {
        return this.adapter.isGroupItem(position);
    }

    @Override
    public void hide() {
        // Unregistering before super.hide stops any event handler from running against a fragment
        // that is being hidden.
        EventBus.getDefault().unregister(this);
        super.hide();
    }

    @Override
    protected void initAdapter() {
        // Only the adapter and its two selection listeners are built once. The touch helper,
        // layout manager, span lookup and decoration below are created again on each call.
        if (this.adapter == null) {
            this.adapter = new GalleryAdapter(this.activity);
            this.adapter.setSlidingSelectLayout(this.slidingSelectLayout);
            this.recyclerView.setAdapter(this.adapter);
            this.adapter.getImageSelection().addListener(this.pageListener);
            this.adapter.getGroupSelection().setListener(this.selectionListener);
        }
        // The touch callback is told which positions are group items. Long-press drag stays
        // off.
        ItemTouchCallback touchCallback = new ItemTouchCallback(position -> isGroupItem(position));
        touchCallback.setLongPressDragEnabled(false);
        ItemTouchHelper touchHelper = new ItemTouchHelper(touchCallback);
        touchHelper.attachToRecyclerView(this.recyclerView);
        this.adapter.setItemTouchHelper(this.recyclerView, touchHelper);
        // The span count is the product of the two column settings, so it divides evenly by either
        // one. Section headers take the whole row, and group items and images each fill a row
        // exactly.
        this.layoutManager = new GridLayoutManager(this.activity, DefaultValues.defaultImageColumn * DefaultValues.defaultAlbumColumn);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // Section headers take the whole row, group items an album column, the rest an image column
        this.layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (PhotoGridFragment.this.adapter.isHeader(position)) {
                    return PhotoGridFragment.this.layoutManager.getSpanCount();
                }
                if (PhotoGridFragment.this.adapter.isGroupItem(position)) {
                    // With 3 album columns and 4 image columns the grid has 12 spans. A group then
                    // takes 4 spans, so three fit per row, and an image takes 3 spans, so four fit
                    // per row.
                    return PhotoGridFragment.this.layoutManager.getSpanCount() / DefaultValues.defaultAlbumColumn;
                }
                return PhotoGridFragment.this.layoutManager.getSpanCount() / DefaultValues.defaultImageColumn;
            }
        });
        this.recyclerView.addItemDecoration(new SectionDecoration(this.activity, this.adapter));
    }

    @Override
    public void show(ViewGroup viewGroup) {
        super.show(viewGroup);
        // Registering after super.show means events only arrive once the view is set up. EventBus
        // rejects a subscriber that is already registered, so each show needs a matching hide
        // before the next one.
        EventBus.getDefault().register(this);
    }

    /**
     * The album, data, date-view, privacy-sort and group-data events all lead to the same full
     * reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlbumChange(AlbumChangeEvent albumChangeEvent) {
        load();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlbumColumnsChange(ColumnsChangeEvent columnsChangeEvent) {
        // layoutManager is null until initAdapter has run, so an event that arrives before then is
        // ignored.
        if (this.layoutManager != null) {
            // The count is read again from DefaultValues, which the span lookup also reads. This
            // keeps the total and the spans of each item in step.
            this.layoutManager.setSpanCount(DefaultValues.defaultImageColumn * DefaultValues.defaultAlbumColumn);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onColumnsChange(ImageGridColumnsChangeEvent event) {
        if (this.layoutManager != null) {
            this.layoutManager.setSpanCount(DefaultValues.defaultImageColumn * DefaultValues.defaultAlbumColumn);
            // Unlike the album-column handler, this one also tells the adapter about the change.
            this.adapter.notifyColumnsChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataChangeEvent dataChangeEvent) {
        load();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDateViewChange(DateViewChangeEvent dateViewChangeEvent) {
        load();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrivacySortChange(PrivacySortChangeEvent event) {
        load();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSecuritySetFinish(SecuritySetFinishEvent securitySetFinishEvent) {
        // The privacy view may not exist, so the null check keeps this from failing.
        if (this.privacyView != null) {
            this.privacyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void exitSelectMode() {
        this.adapter.onSelectionCleared();
    }

    @Override
    protected List getSelectedEntities() {
        // Collects the individually selected images, then adds every image of each selected group.
        // The two sets are not merged, so an image that is in both appears twice.
        List arrayList = new ArrayList<>(this.adapter.getImageSelection().getSelectedItems());
        if (!getGroupSelection().getSelected().isEmpty()) {
            arrayList.addAll(ImageDataManager.getInstance().getImagesOfGroups(getGroupSelection().getSelected()));
        }
        return arrayList;
    }

    @Override
    protected List getSelectedImages() {
        // Returns a new list, so a caller that changes it leaves the selection itself untouched.
        return new ArrayList<>(this.adapter.getImageSelection().getSelectedItems());
    }

    @Override
    protected List getImages() {
        return this.adapter.getImages();
    }

    @Override
    protected List getGroups() {
        return this.adapter.getGroups();
    }

    @Override
    protected ImageSelection getImageSelection() {
        return this.adapter.getImageSelection();
    }

    @Override
    protected GroupSelection getGroupSelection() {
        return this.adapter.getGroupSelection();
    }

    @Override
    public void reloadData() {
        // Only leaves selection mode. It does not call load.
        this.adapter.exitSelection();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(GroupDataChangeEvent groupDataChangeEvent) {
        load();
    }

    @Override
    public boolean onBackPressed() {
        // The back press counts as handled only when it ends selection mode. Otherwise false lets
        // the caller handle it.
        if (!this.adapter.getImageSelection().isSelectMode()) {
            return false;
        }
        this.adapter.exitSelection();
        return true;
    }

    @Override
    protected void onDataLoaded(Object obj) {
        BaseSelectableGalleryFragment.ListSnapshot listSnapshot = (BaseSelectableGalleryFragment.ListSnapshot) obj;
        // imageList keeps every image, including labelled ones, while the adapter only receives
        // groups and the grouped unlabelled items.
        this.imageList = listSnapshot.images;
        this.adapter.setData(listSnapshot.groups, listSnapshot.items);
        this.loadingView.cancelAnimation();
        this.loadingView.setVisibility(View.GONE);
        // Once loading has finished, the header view is shown when the list has nothing in it.
        this.recyclerView.setEmptyView(this.headerView);
        // The privacy button is shown only when there is data and selection mode is off. When
        // there is data but selection mode is on, its visibility is left as it was.
        if (!listSnapshot.groups.isEmpty() || !listSnapshot.items.isEmpty()) {
            if (!this.adapter.getImageSelection().isSelectMode()) {
                this.addPrivacyView.setVisibility(View.VISIBLE);
            }
        } else {
            this.addPrivacyView.setVisibility(View.GONE);
        }
        // The refresh layout may be absent, so it is only stopped when it exists.
        if (this.refreshLayout != null) {
            this.refreshLayout.setRefreshing(false);
        }
        loadItemsAsync();
    }

    @Override
    protected Object loadInBackground() {
        BaseSelectableGalleryFragment.ListSnapshot listSnapshot = new BaseSelectableGalleryFragment.ListSnapshot();
        listSnapshot.images = ImageDataManager.getInstance().getImages(false);
        listSnapshot.untaggedImages = new ArrayList<>();
        for (ImageEntity imageEntity : listSnapshot.images) {
            // TextUtils.isEmpty treats a null label the same as an empty one, so both count as
            // unlabelled.
            if (TextUtils.isEmpty(imageEntity.getLabel())) {
                listSnapshot.untaggedImages.add(imageEntity);
            }
        }
        listSnapshot.items = AlbumLoader.groupImages(listSnapshot.untaggedImages);
        // The same group list is stored in the static AlbumLoader.groupList, where other code can
        // reach it after each load.
        AlbumLoader.groupList = listSnapshot.groups = AlbumLoader.buildGroupsFromImages();
        return listSnapshot;
    }

    @Override
    public int scrollToImage(ImageEntity imageEntity) {
        // Returns 0 before the views exist. Otherwise it returns the adapter index, and a negative
        // index is passed back without scrolling.
        if (this.adapter == null || this.recyclerView == null) {
            return 0;
        }
        int indexOf = this.adapter.indexOf(imageEntity);
        if (indexOf >= 0) {
            this.recyclerView.scrollToPosition(indexOf);
        }
        return indexOf;
    }

    @Override
    protected void processSelected() {
        this.adapter.startSelection();
    }

    @Override
    protected void setSelectAll(boolean selectAll) {
        this.adapter.setSelectAll(selectAll);
    }
}
