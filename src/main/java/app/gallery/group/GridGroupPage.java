/*
 * Shows the child groups of a GroupDirectory as a grid whose column count comes from
 * DefaultValues.defaultAlbumColumn, filling the adapter and layout hooks that GroupRecyclerPage
 * calls while it is being built. While attached the page is an EventBus subscriber: data, gallery,
 * group and refresh events reload the list, and column and SD logo events redraw it, all on the
 * main thread. attachAndLoad registers and hide unregisters, so the two must alternate, since a
 * second register without a hide in between makes EventBus throw.
 */
package app.gallery.group;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import app.adapter.GroupRecyclerAdapter;
import app.config.DefaultValues;
import org.greenrobot.eventbus.EventBus;
import app.event.ColumnsChangeEvent;
import app.event.DataChangeEvent;
import app.event.GalleryChangedEvent;
import app.event.GroupDataChangeEvent;
import app.event.RefreshEvent;
import app.event.SdLogoChangeEvent;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import app.util.DensityUtils;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupDirectory;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;

import java.util.List;

public class GridGroupPage extends GroupRecyclerPage {

    /**
     * Assigned from the superclass constructor through initRecyclerAdapter, so these fields must
     * stay without initializers, which would run after that constructor and reset them to null.
     */
    private GroupRecyclerAdapter adapter;
    private GridLayoutManager gridManager;

    public GridGroupPage(BaseActivity activity, GroupDirectory directory, int groupType) {
        super(activity, directory, groupType);
    }

    @Override
    protected void initRecyclerAdapter() {
        this.adapter = new GroupRecyclerAdapter(this.activity, this.itemTouchHelper, this.recyclerView, this.selector, this.mode);
        this.adapter.setHasStableIds(false);
        this.gridManager = new GridLayoutManager(this.activity, DefaultValues.defaultAlbumColumn);
        this.recyclerView.setLayoutManager(this.gridManager);
        this.recyclerView.setAdapter(this.adapter);
    }

    @Override
    protected void refreshAdapter() {
        this.adapter.refresh();
    }

    @Override
    protected void showItems(List items) {
        this.adapter.setGroups(items);
    }

    public GridGroupPage(BaseActivity activity, GroupDirectory directory, int mode, int groupType) {
        super(activity, directory, mode, groupType);
    }

    @Override
    public List getItems() {
        return this.adapter.getGroups();
    }

    @Override
    public void restoreScrollPosition() {
        this.gridManager.scrollToPositionWithOffset(this.directory.getScrollPosition(), this.directory.getScrollOffset());
    }

    @Override
    public void saveScrollPosition() {
        int position = 0;
        int offset = 0;
        // The first attached child is the topmost visible cell; its adapter position and its top
        // edge, negative when partly scrolled off, are what restoreScrollPosition later passes to
        // scrollToPositionWithOffset. For example a child at position 12 with top -40 restores
        // position 12 shifted up by 40 pixels; an empty grid stores 0 and 0.
        View firstChild = this.gridManager.getChildAt(0);
        if(firstChild != null) {
            position = this.gridManager.getPosition(firstChild);
            offset = firstChild.getTop();
        }
        this.directory.setScrollPosition(position);
        this.directory.setScrollOffset(offset);
    }

    @Override
    protected void updateItems(List groups) {
        this.adapter.updateGroups(groups);
    }

    @Override
    protected boolean isSelectable(int position) {
        return this.adapter.isSelectable(position);
    }

    @Override
    protected void addItemDecorations() {
        // Called from the superclass constructor before the adapter exists; the 8 dp spacing is
        // converted to pixels with the activity's density.
        this.recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(this.activity, 8.0f)));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onColumnsChange(ColumnsChangeEvent event) {
        // Null until initRecyclerAdapter has run; the span count is re-read from the shared
        // default and the adapter is refreshed.
        if(this.gridManager != null) {
            this.gridManager.setSpanCount(DefaultValues.defaultAlbumColumn);
            this.adapter.refresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataChangeEvent event) {
        this.load();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(GalleryChangedEvent event) {
        this.load();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(GroupDataChangeEvent event) {
        this.load();
    }

    @Override
    public void attachAndLoad(ViewGroup container) {
        EventBus.getDefault().register(this);
        super.attachAndLoad(container);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSDLogoChange(SdLogoChangeEvent event) {
        if(this.adapter != null) {
            this.adapter.refresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSortTypeChange(RefreshEvent event) {
        this.load();
    }

    @Override
    public void hide() {
        EventBus.getDefault().unregister(this);
        super.hide();
    }

}
