/*
 * Shows the child groups of a GroupDirectory as a single vertical list through a GroupListAdapter,
 * filling the hooks GroupRecyclerPage calls from its constructor. While attached it is an EventBus
 * subscriber: data, gallery, group and refresh events reload the list on the main thread, and an
 * SD logo event redraws every row. attachAndLoad registers and hide unregisters, so the two calls
 * must alternate, as a second register without a hide in between makes EventBus throw.
 */
package app.gallery.group;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.GroupListAdapter;
import org.greenrobot.eventbus.EventBus;
import app.event.DataChangeEvent;
import app.event.GalleryChangedEvent;
import app.event.GroupDataChangeEvent;
import app.event.RefreshEvent;
import app.event.SdLogoChangeEvent;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupDirectory;

import java.util.List;

public class ListGroupPage extends GroupRecyclerPage {

    /**
     * Set from the superclass constructor through initRecyclerAdapter; an initializer on these
     * fields would run afterwards and null them.
     */
    private GroupListAdapter adapter;
    private LinearLayoutManager linearManager;

    public ListGroupPage(BaseActivity activity, GroupDirectory directory, int groupType) {
        super(activity, directory, groupType);
    }

    @Override
    protected void initRecyclerAdapter() {
        this.adapter = new GroupListAdapter(this.activity, this.itemTouchHelper, this.recyclerView, this.selector, this.mode);
        this.adapter.setHasStableIds(false);
        this.linearManager = new LinearLayoutManager(this.activity, RecyclerView.VERTICAL, false);
        this.recyclerView.setLayoutManager(this.linearManager);
        this.recyclerView.setAdapter(this.adapter);
    }

    @Override
    protected void refreshAdapter() {
        adapter.refreshCheckState();
    }

    @Override
    protected void showItems(List items) {
        this.adapter.setItems(items);
    }

    public ListGroupPage(BaseActivity activity, GroupDirectory directory, int mode, int groupType) {
        super(activity, directory, mode, groupType);
    }

    @Override
    public List getItems() {
        return this.adapter.getItems();
    }

    @Override
    public void restoreScrollPosition() {
        this.linearManager.scrollToPositionWithOffset(this.directory.getScrollPosition(), this.directory.getScrollOffset());
    }

    @Override
    public void saveScrollPosition() {
        int position = 0;
        int offset = 0;
        // The topmost attached row gives the position and its top edge the pixel offset, negative
        // when the row is partly scrolled off; for example position 5 at top -30 restores row 5
        // shifted up 30 pixels. With no rows both are stored as 0.
        View firstChild = this.linearManager.getChildAt(0);
        if(firstChild != null) {
            position = this.linearManager.getPosition(firstChild);
            offset = firstChild.getTop();
        }
        this.directory.setScrollPosition(position);
        this.directory.setScrollOffset(offset);
    }

    @Override
    protected void updateItems(List groups) {
        this.adapter.setGroups(groups);
    }

    @Override
    protected boolean isSelectable(int position) {
        return this.adapter.canSelect(position);
    }

    /**
     * Rows are drawn without extra spacing between them.
     */
    @Override
    protected void addItemDecorations() {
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
            this.adapter.notifyDataSetChanged();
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
