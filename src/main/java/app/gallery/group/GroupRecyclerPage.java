/*
 * Base for pages that list the child groups of a GroupDirectory in a recycler view, leaving the
 * adapter, layout manager, decorations and scroll saving to subclasses. The constructor inflates
 * the layout and then wires drag handling, the loading animation and a GroupSelection before
 * calling initRecyclerAdapter, so those subclass hooks run inside the superclass constructor. A
 * load asks AlbumLoader for the directory's child groups; onDataLoaded hides the loading
 * animation, shows the groups, keeps selection in step and scrolls either to a group the host
 * names or to a saved position. Selection changes are reported to the host when it is a
 * GroupListActivity or GroupOperationActivity.
 */
package app.gallery.group;

import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.activity.GroupListActivity;
import com.prisario.gallery.activity.GroupOperationActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGroupActivity;
import com.prisario.gallery.entity.GroupDirectory;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.ItemTouchCallback;

import app.album.AlbumLoader;
import app.album.GroupSelection;
import app.res.LayoutIds;
import app.res.ViewIds;

import java.util.List;

public abstract class GroupRecyclerPage extends BasePage implements GroupSelection.SelectionListener {

    protected GroupDirectory directory;
    protected LottieAnimationView loadingView;
    protected GalleryRecyclerView recyclerView;
    protected View emptyView;
    protected GroupSelection selector;
    /**
     * 0 is the plain listing; any other value makes the empty view transparent and stops
     * onDataLoaded from syncing the selector, and 1 also opens the page in selection mode.
     */
    protected int mode;
    protected int groupType;
    protected ItemTouchHelper itemTouchHelper;

    public GroupRecyclerPage(BaseActivity activity, GroupDirectory directory, int groupType) {
        this(activity, directory, 0, groupType);
    }

    public GroupRecyclerPage(BaseActivity activity, GroupDirectory directory, int mode, int groupType) {
        super(activity);
        this.directory = directory;
        this.mode = mode;
        this.groupType = groupType;
        this.initViews();
        this.setupSelection();
    }

    private void setupSelection() {
        // The callback is given the subclass's isSelectable; the helper and the selector below
        // must both exist before initRecyclerAdapter, which hands them to the adapter.
        ItemTouchCallback callback = new ItemTouchCallback(this::isSelectable);
        this.itemTouchHelper = new ItemTouchHelper(callback);
        callback.setLongPressDragEnabled(false);
        this.itemTouchHelper.attachToRecyclerView(this.recyclerView);
        this.loadingView.setVisibility(View.VISIBLE);
        this.loadingView.playAnimation();
        this.selector = new GroupSelection();
        this.selector.setListener(this);
        this.initRecyclerAdapter();
        // Mode 1 opens the page directly in selection mode
        if(this.mode == 1) {
            this.startSelection();
        }
    }

    private void initViews() {
        this.view = this.activity.getLayoutInflater().inflate(LayoutIds.group_page, null);
        this.loadingView = this.view.findViewById(ViewIds.loading_view);
        this.recyclerView = this.view.findViewById(ViewIds.recycler_view);
        this.addItemDecorations();
        this.recyclerView.setFastScrollEnabled(false);
        this.emptyView = this.view.findViewById(ViewIds.empty_view);
        this.emptyView.setOnClickListener(this);
        this.emptyView.setAlpha(this.mode == 0 ? 1.0f : 0.0f);
    }

    public void setSelectMode(boolean select) {
        // Select mode is switched on whatever the argument, so false clears the selected items but
        // leaves the page selecting; exitSelection is what leaves it.
        if(!this.selector.isSelectMode()) {
            this.selector.setSelectMode(true);
        }
        if(!select) {
            this.selector.clearSelection();
        } else {
            this.selector.selectAll(this.getItems());
        }
        this.refreshAdapter();
    }

    public void setDirectory(GroupDirectory directory) {
        this.directory = directory;
        this.load();
    }

    public List getSelectedItems() {
        return this.selector.getSelected();
    }

    public void setItems(List items) {
        this.updateItems(items);
    }

    public void startSelection() {
        this.selector.setSelectMode(true);
        this.refreshAdapter();
    }

    @Override
    public void onCountChanged(int count) {
        // Hosts of any other type are not told of selection changes.
        if(this.activity instanceof GroupListActivity) {
            ((GroupListActivity) this.activity).onSelectionCountChange(count);
        } else if(this.activity instanceof GroupOperationActivity) {
            ((GroupOperationActivity) this.activity).updateCount(count);
        }
    }

    @Override
    public void onSelectModeChanged(boolean selectMode) {
        if(this.activity instanceof GroupListActivity) {
            ((GroupListActivity) this.activity).onSelectAllChange(selectMode);
        } else if(this.activity instanceof GroupOperationActivity) {
            ((GroupOperationActivity) this.activity).showDefaultTitle(selectMode);
        }
    }

    protected abstract void initRecyclerAdapter();

    protected abstract void refreshAdapter();

    protected abstract void showItems(List items);

    public abstract void restoreScrollPosition();

    public abstract void saveScrollPosition();

    public abstract List getItems();

    protected abstract void updateItems(List items);

    @Override
    protected Object loadInBackground() {
        return AlbumLoader.loadChildGroups(this.activity, this.directory.getPath(), this.groupType);
    }

    @Override
    public boolean onBackPressed() {
        // In selection mode the back press only ends selection and is reported as handled.
        if(this.selector.isSelectMode()) {
            this.exitSelection();
            return true;
        }
        return false;
    }

    @Override
    protected void onDataLoaded(Object data) {
        List groups = (List) data;
        this.loadingView.cancelAnimation();
        this.loadingView.setVisibility(View.GONE);
        this.showItems(groups);
        // Only mode 0 feeds the new groups to the selector, and an empty reload ends selection
        // there since nothing is left to pick.
        if(this.selector.isSelectMode() && this.mode == 0) {
            this.selector.setItems(groups);
            if(groups.isEmpty()) {
                this.exitSelection();
            }
        }
        this.recyclerView.setEmptyView(this.emptyView);
        // The host must be a BaseGroupActivity. A group it names wins over a saved position and is
        // cleared afterwards so later reloads do not jump back; a saved position is restored once,
        // then its pending flag is cleared.
        GroupEntity scrollTarget = ((BaseGroupActivity) this.activity).getGroup();
        if(scrollTarget != null) {
            // Found through equals on the group entities; -1 means it is no longer listed and no
            // scroll happens.
            int position = groups.indexOf(scrollTarget);
            if(position > -1) {
                this.recyclerView.scrollToPosition(position);
            }
            ((BaseGroupActivity) this.activity).setGroup(null);
        } else if(this.directory.isScrollRestorePending()) {
            this.restoreScrollPosition();
            this.directory.clearScrollRestorePending();
        }
    }

    protected abstract boolean isSelectable(int position);

    protected abstract void addItemDecorations();

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == ViewIds.empty_view) {
            GroupOperationActivity.startForGroup(this.activity, this.directory.getPath(), this.groupType);
        }
    }

    @Override
    public void exitSelection() {
        if(this.selector.isSelectMode()) {
            this.selector.setSelectMode(false);
            this.refreshAdapter();
        }
    }
}
