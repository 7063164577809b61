/*
 * Shows the gallery's groups as an album grid with a select mode that drives a title bar, a bottom
 * action bar and popup menus. loadInBackground packs the groups into a LoadResult, and
 * onDataLoaded hands them to the adapter, may scroll to a remembered group and swaps the loading
 * animation for the empty view. One GroupSelection is shared with the adapter and reports back
 * through onCountChanged and onSelectModeChanged, which update the title, the rename buttons and
 * the activity. Actions needing the selected groups' images read them from GalleryDatabase on the
 * ThreadPool executor, then return through runOnUiThread. EventBus events received between
 * attachAndLoad and hide trigger reloads or adapter refreshes.
 */
package app.gallery.group;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;

import app.adapter.AlbumGridAdapter;
import app.album.AlbumLoader;
import app.album.GroupSelection;
import app.album.ImageSelection;
import app.config.ActivityUtil;
import app.config.ConfirmUtils;
import app.config.DefaultValues;
import app.dialog.ColumnCountPickerDialog;
import app.dialog.ViewOptionsDialog;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.ResourceIdsG;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.activity.DetailAlbumActivity;
import com.prisario.gallery.activity.GroupOperationActivity;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.activity.SetCoverActivity;
import com.prisario.gallery.activity.ShareActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.ItemTouchCallback;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import app.data.GalleryDatabase;
import app.event.ColumnsChangeEvent;
import app.event.DataChangeEvent;
import org.greenrobot.eventbus.EventBus;
import app.event.GalleryChangedEvent;
import app.event.GroupDataChangeEvent;
import app.event.RefreshEvent;
import app.event.SdLogoChangeEvent;

import app.data.ImageDataManager;

import app.util.DensityUtils;
import app.util.ScreenUtil;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.menu.MenuEntries;
import app.menu.MorePopupMenu;
import app.menu.MenuEntry;
import app.menu.PreviewPopupMenu;

import app.pin.AlbumPinUtils;
import app.thread.ThreadPool;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.permission.PermissionChecker;

/**
 * Acts as the GroupSelection listener and, through setOnClickListener(this), as the click handler
 * for the title bar and bottom bar buttons, so every selection-driven UI update passes through
 * this page.
 */
public class AlbumGridPage extends BasePage implements GroupSelection.SelectionListener {

    private AutoRefreshLayout refreshLayout;
    private GalleryRecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private AlbumGridAdapter adapter;
    /**
     * The same GroupSelection goes into the AlbumGridAdapter constructor, so page and adapter read
     * one selection state.
     */
    private GroupSelection selectionManager;
    private View emptyView;
    /**
     * Plays from construction until onDataLoaded sees groups or defaultShowEmptyView is set; with
     * no groups and that flag off it keeps playing.
     */
    private LottieAnimationView loadingView;

    /**
     * initViews must come first, because setupRecyclerView uses loadingView and recyclerView,
     * which are only looked up there.
     */
    public AlbumGridPage(BaseGalleryActivity context) {
        super(context);
        initViews();
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.playAnimation();
        selectionManager = new GroupSelection();
        recyclerView.setHasFixedSize(false);
        // An 8 dp gap converted to pixels for the screen's density, for example 24 px at density
        // 3.
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(activity, 8f)));
        // The span count is read from defaultAlbumColumn once here; onColumnsChange re-reads the
        // same value later.
        gridLayoutManager = new GridLayoutManager(activity, DefaultValues.defaultAlbumColumn);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new AlbumGridAdapter(activity, selectionManager);
        adapter.setHasStableIds(false);
        recyclerView.setAdapter(adapter);
        // The callback is given isSelectable, so it can tell disabled cells from selectable ones;
        // long-press drag is off, and the helper is passed to the adapter through
        // attachDragHelper.
        ItemTouchCallback touchCallback = new ItemTouchCallback(this::isSelectable);
        touchCallback.setLongPressDragEnabled(false);
        ItemTouchHelper touchHelper = new ItemTouchHelper(touchCallback);
        touchHelper.attachToRecyclerView(recyclerView);
        adapter.attachDragHelper(recyclerView, touchHelper);
        // The listener is registered last. onCountChanged reads adapter.getSelectableCount, and the
        // adapter must exist by then.
        selectionManager.setListener(this);
    }

    private void initViews() {
        // Title bar and bottom bar are inflated with no parent, and all of their buttons report to
        // onClick on this page.
        titleBar = activity.getLayoutInflater().inflate(ResourceIdsG.select_title_bar, null);
        selectButton = titleBar.findViewById(ResourceIds.select_all);
        selectionTitle = titleBar.findViewById(ResourceIds.select_title);
        backButton = titleBar.findViewById(ResourceIds.select_back);
        selectButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        view = activity.getLayoutInflater().inflate(ResourceIdsG.refresh_list_page, null);
        refreshLayout = view.findViewById(ResourceIds.refresh_layout);
        loadingView = view.findViewById(ResourceIds.loading_view);
        recyclerView = view.findViewById(ResourceIds.recycler_view);
        refreshLayout.bindRecyclerView(recyclerView);
        emptyView = view.findViewById(ResourceIds.empty_view);
        bottomBar = activity.getLayoutInflater().inflate(ResourceIdsG.album_bottom_bar, null);
        bottomBar.findViewById(ResourceIds.rename_images).setOnClickListener(this);
        bottomBar.findViewById(ResourceIds.delete).setOnClickListener(this);
        bottomBar.findViewById(ResourceIds.rename).setOnClickListener(this);
        bottomBar.findViewById(ResourceIds.more).setOnClickListener(this);
    }

    /**
     * The inverse of adapter.isDisabledAt, used only as the touch callback's predicate.
     */
    private boolean isSelectable(int position) {
        return !adapter.isDisabledAt(position);
    }

    private void onRenameFinished() {
        exitSelection();
    }

    /**
     * The flag is ignored, so select mode ends whether or not the deletion reports success.
     */
    private void onConfirmResult(boolean confirmed) {
        exitSelection();
    }

    /**
     * Only a confirmed dialog reaches deleteGroups, so a declined one leaves select mode on with
     * the selection intact.
     */
    private void afterDeleteDialog(List deleteImages, boolean confirmed) {
        if (confirmed)
            activity.deleteGroups(deleteImages, this::onConfirmResult);
    }

    private void onDeleteFinished(boolean success) {
        exitSelection();
    }

    /**
     * Groups holding images need confirmation through ConfirmUtils first; if the selected groups
     * hold no images at all, they are deleted at once with deleteGroupsAsync and select mode ends
     * in onDeleteFinished.
     */
    private void confirmDelete(List images, List selected) {
        if (!images.isEmpty()) {
            ConfirmUtils.confirmDelete(activity, images, confirmed -> afterDeleteDialog(selected, confirmed));
        } else {
            activity.deleteGroupsAsync(selected, true, this::onDeleteFinished);
        }
    }

    /**
     * Runs on the ThreadPool executor, started from handleActionClick, so the database read stays
     * off the UI thread, while the dialog is shown back on the UI thread.
     */
    private void prepareDelete(List selected) {
        List images = GalleryDatabase.getInstance().getImagesOf(selected);
        activity.runOnUiThread(() -> confirmDelete(images, selected));
    }

    private void onNameEntered(String name) {
        exitSelection();
    }

    /**
     * Same executor-then-UI-thread pattern as prepareDelete, used by the share, copy and move menu
     * entries.
     */
    private void prepareShare(List selected) {
        List images = GalleryDatabase.getInstance().getImagesOf(selected);
        activity.runOnUiThread(() -> shareGroups(images));
    }

    /**
     * Copy and move open the same screen; the only difference is the true flag here against false
     * in openMoveToAlbum.
     */
    private void openCopyToAlbum(List images) {
        MoveToAlbumActivity.start(activity, images, true);
    }

    private void prepareCopy(List selected) {
        List images = GalleryDatabase.getInstance().getImagesOf(selected);
        activity.runOnUiThread(() -> openCopyToAlbum(images));
    }

    private void openMoveToAlbum(List images) {
        MoveToAlbumActivity.start(activity, images, false);
    }

    private void prepareMove(List selected) {
        List images = GalleryDatabase.getInstance().getImagesOf(selected);
        activity.runOnUiThread(() -> openMoveToAlbum(images));
    }

    /**
     * Every image is both an item and selected in the new ImageSelection, so the share screen
     * receives all images of the chosen groups already picked.
     */
    private void shareGroups(List images) {
        ImageSelection shareSelection = new ImageSelection();
        shareSelection.setItems(images);
        shareSelection.setSelectedItems(images);
        ShareActivity.start(activity, images, shareSelection);
    }

    /**
     * The chosen group is kept in groupEntity so that the next onDataLoaded which finds it scrolls
     * the grid to it.
     */
    private void onGroupChosen(GroupEntity group) {
        exitSelection();
        groupEntity = group;
    }

    private void onGroupSaved(boolean success) {
        exitSelection();
    }

    /**
     * The activity must be a BasePreviewActivity, otherwise the cast throws ClassCastException.
     */
    private void browseItems(List items) {
        ((BasePreviewActivity) activity).showPreviewInGroup(items, null);
    }

    /**
     * Runs on the executor. With nothing selected it browses every image, reversed when
     * defaultSortDesc is set, so [a, b, c] becomes [c, b, a]; an empty library shows a toast
     * instead. With a selection it browses the selected groups' images in the order getImagesOf
     * returns.
     */
    private void prepareBrowse() {
        List selected = selectionManager.getSelected();
        List images;
        if (selected.isEmpty()) {
            images = GalleryDatabase.getInstance().getAllImages();
            if (images.size() == 0) {
                ToastUtil.show(activity, ResourceIds2.no_items);
                return;
            }
            if (DefaultValues.defaultSortDesc)
                Collections.reverse(images);
        } else {
            images = GalleryDatabase.getInstance().getImagesOf(selected);
        }
        activity.runOnUiThread(() -> browseItems(images));
    }

    /**
     * Handles the bottom bar buttons; each needs at least one selected group, otherwise only a
     * toast is shown.
     */
    private void handleActionClick(View view) {
        List selected = selectionManager.getSelected();
        if (selected.isEmpty()) {
            ToastUtil.show(activity, ResourceIds2.please_select_at_least_one);
            return;
        }
        int id = view.getId();
        // rename_images reads the images on the calling thread and passes groups and images to
        // activity.hideGroups, leaving select mode when that reports back.
        if (id == ResourceIds.rename_images) {
            List images = GalleryDatabase.getInstance().getImagesOf(selected);
            activity.hideGroups(selected, images, this::onRenameFinished);
        } else if (id == ResourceIds.delete) {
            // The lambda captures the selection list as read at click time.
            ThreadPool.getExecutor().execute(() -> prepareDelete(selected));
        } else if (id == ResourceIds.rename) {
            // onCountChanged makes rename unclickable when more than one group, or a single
            // system album, is selected. So get(0) here is the only selected group.
            showRenameDialog(selectionManager.getSelected().get(0), this::onNameEntered);
        } else if (id == ResourceIds.more) {
            // The popup is anchored at the tapped more button and given this page.
            new PreviewPopupMenu(activity, this).show(view);
        }
    }

    /**
     * The selection is copied so executor tasks and later steps keep the groups chosen at click
     * time even if selectionManager changes its own list. Entries ending in return keep select
     * mode on; pin, unpin and raw id 0 fall through to exitSelection, and an unknown id does
     * nothing.
     */
    private void handleMenuAction(MenuEntry menuItem, View itemView) {
        List selected = new ArrayList(selectionManager.getSelected());
        if (menuItem.getId() == ResourceIds2.unpin) {
            // If setPinned returns false, the method returns and select mode stays on.
            // Otherwise control falls through to exitSelection at the end.
            if (!ConfirmUtils.setPinned(selected, false))
                return;
        } else if (menuItem.getId() == ResourceIds2.pin) {
            if (!ConfirmUtils.setPinned(selected, true))
                return;
        } else if (menuItem.getId() == ResourceIds2.move) {
            // Move and copy return without exitSelection, so select mode stays on after either.
            ThreadPool.getExecutor().execute(() -> prepareMove(selected));
            return;
        } else if (menuItem.getId() == ResourceIds2.copy) {
            ThreadPool.getExecutor().execute(() -> prepareCopy(selected));
            return;
        } else if (menuItem.getId() == ResourceIds2.movetop) {
            // getSelectedItems offers movetop only when exactly one group is selected and storage
            // permission is granted, so get(0) is that group; the activity must be a MainActivity
            // for the refresh request.
            AlbumPinUtils.pin(activity, (GroupEntity) selected.get(0));
            ((MainActivity) activity).requestRefresh();
            return;
        } else if (menuItem.getId() == ResourceIds2.share) {
            ThreadPool.getExecutor().execute(() -> prepareShare(selected));
            return;
        } else if (menuItem.getId() == ResourceIds2.add_group_name) {
            // Opens a second popup anchored at the tapped entry; getSelectedItems disables
            // add_group_name unless exactly one group is selected.
            new MorePopupMenu(activity, this).show(itemView);
            return;
        } else if (menuItem.getId() == 0) {
            // raw id 0 sets the cover of the selected group
            SetCoverActivity.start(activity, (GroupEntity) selected.get(0));
        } else if (menuItem.getId() == 1) {
            // raw id 1 clears the chosen cover of the selected group
            GalleryDatabase.getInstance().setGroupCover((GroupEntity) selected.get(0), "");
            // This page's onDataChange(GalleryChangedEvent) answers the post with load, so the
            // grid reloads after the cover is cleared.
            EventBus.getDefault().post(new GalleryChangedEvent());
            exitSelection();
            return;
        } else if (menuItem.getId() == ResourceIds2.pref_privacy_title) {
            // Details also needs exactly one selected group, which getSelectedItems enforces by
            // disabling the entry otherwise.
            DetailAlbumActivity.start(activity, (GroupEntity) selected.get(0), true);
            return;
        } else {
            return;
        }
        exitSelection();
    }

    /**
     * Shows a count of 0, turns off the select-all button and makes rename clickable again;
     * onCountChanged sets them anew whenever the count changes.
     */
    private void resetTitleState() {
        selectionTitle.setText(activity.getString(ResourceIds2.selected_item, 0));
        selectButton.setSelected(false);
        bottomBar.findViewById(ResourceIds.rename).setClickable(true);
        bottomBar.findViewById(ResourceIds.rename).setAlpha(1f);
    }

    /**
     * Returning true consumes the back press while selecting; false leaves it to the caller.
     */
    @Override
    public boolean onBackPressed() {
        if (selectionManager.isSelectMode()) {
            exitSelection();
            return true;
        }
        return false;
    }

    /**
     * Used by the select menu entry; the adapter is notified so item views reflect the mode.
     */
    private void enterSelectMode() {
        selectionManager.setSelectMode(true);
        adapter.notifySelectionChanged();
    }

    /**
     * Turns select mode on if needed. true selects the adapter's items except those for which
     * isSpecialAlbumId is true. false clears the selection.
     */
    public void selectAll(boolean selectAll) {
        if (!selectionManager.isSelectMode())
            selectionManager.setSelectMode(true);
        if (!selectAll) {
            selectionManager.clearSelection();
        } else {
            // The copy lets special albums be removed without touching the adapter's own list; for
            // groups [A, S, B] with S special, only [A, B] are selected.
            List items = new ArrayList(adapter.getGroups());
            for (Iterator iterator = items.iterator(); iterator.hasNext(); ) {
                GroupEntity group = (GroupEntity) iterator.next();
                if (adapter.isSpecialAlbumId(group.getAlbumId()))
                    iterator.remove();
            }
            selectionManager.selectAll(items);
        }
        adapter.notifySelectionChanged();
    }

    @Override
    public void onCountChanged(int count) {
        selectionTitle.setText(activity.getString(ResourceIds2.selected_item, count));
        // The button turns on only when count equals adapter.getSelectableCount, for example 3 of
        // 3; at 3 of 4 it stays off, so the next tap selects all instead of clearing.
        selectButton.setSelected(count == adapter.getSelectableCount());
        // Rename works on one ordinary group only: a count of 2 dims it to 0.3 alpha and makes it
        // unclickable, a count of 1 on a system album path does the same, and a count of 0 or one
        // ordinary group restores full alpha.
        if (count > 1 || (count == 1 && AlbumLoader.isSystemAlbumPath(selectionManager.getSelected().get(0)))) {
            bottomBar.findViewById(ResourceIds.rename).setClickable(false);
            bottomBar.findViewById(ResourceIds.rename).setAlpha(0.3f);
        } else {
            bottomBar.findViewById(ResourceIds.rename).setClickable(true);
            bottomBar.findViewById(ResourceIds.rename).setAlpha(1f);
        }
        // rename_images is disabled, not only made unclickable, whenever AlbumLoader.allPinned
        // holds for the current selection.
        if (AlbumLoader.allPinned(selectionManager.getSelected())) {
            bottomBar.findViewById(ResourceIds.rename_images).setEnabled(false);
            bottomBar.findViewById(ResourceIds.rename_images).setAlpha(0.3f);
        } else {
            bottomBar.findViewById(ResourceIds.rename_images).setEnabled(true);
            bottomBar.findViewById(ResourceIds.rename_images).setAlpha(1f);
        }
    }

    @Override
    public void attachAndLoad(ViewGroup container) {
        // Registration comes before the base load here; hide unregisters, so each attach needs a
        // hide before the next attach, since EventBus throws when one subscriber registers twice.
        EventBus.getDefault().register(this);
        super.attachAndLoad(container);
    }

    @Override
    public void onSelectModeChanged(boolean enabled) {
        // Pull-to-refresh is locked while selecting and unlocked afterwards; the activity must be
        // a MainActivity for the cast.
        refreshLayout.setRefreshLocked(enabled);
        ((MainActivity) activity).setSelectionMode(enabled);
        // resetTitleState makes rename clickable and shows a zero count; onCountChanged adjusts
        // both on the next count change.
        resetTitleState();
        adapter.notifySelectionChanged();
        // Same rename_images rule as onCountChanged, applied again after resetTitleState.
        if (AlbumLoader.allPinned(selectionManager.getSelected())) {
            bottomBar.findViewById(ResourceIds.rename_images).setEnabled(false);
            bottomBar.findViewById(ResourceIds.rename_images).setAlpha(0.3f);
        } else {
            bottomBar.findViewById(ResourceIds.rename_images).setEnabled(true);
            bottomBar.findViewById(ResourceIds.rename_images).setAlpha(1f);
        }
    }

    @Override
    public void hide() {
        // Unregisters before the base hide, matching the register in attachAndLoad.
        EventBus.getDefault().unregister(this);
        super.hide();
    }

    /**
     * Builds the selection popup entries in this order: pin or unpin, chosen by
     * AlbumLoader.canPin, then copy, move, movetop when allowed, share, the three group entries,
     * add_group_name, details and browse; browseItem is created early but added last.
     */
    @Override
    public List getSelectedItems() {
        List selected = selectionManager.getSelected();
        List menuList = new ArrayList();
        MenuEntry addAlbumName = MenuEntry.ofIcon(ResourceIds2.add_group_name);
        MenuEntry detailsItem = MenuEntry.create(ResourceIds2.pref_privacy_title);
        // Both entries stay in the list but are disabled for zero or two or more selected groups.
        if (selected.size() != 1) {
            addAlbumName.setEnabled(false);
            detailsItem.setEnabled(false);
        }
        menuList.add(MenuEntry.create(AlbumLoader.canPin(selected) ? ResourceIds2.pin : ResourceIds2.unpin));
        MenuEntry copyItem = MenuEntry.create(ResourceIds2.copy);
        MenuEntry moveItem = MenuEntry.create(ResourceIds2.move);
        menuList.add(copyItem);
        menuList.add(moveItem);
        if (selected.size() == 1 && PermissionChecker.hasStoragePermission(activity))
            menuList.add(MenuEntry.create(ResourceIds2.movetop));
        MenuEntry browseItem = MenuEntry.create(ResourceIds2.browse);
        menuList.add(MenuEntry.create(ResourceIds2.share));
        // The group entries act on the selection (onMenuItemClick).
        menuList.add(MenuEntry.ofIcon(ResourceIds2.add_to_group));
        menuList.add(MenuEntry.create(ResourceIds2.new_group));
        menuList.add(MenuEntry.create(ResourceIds2.group_operation));
        menuList.add(addAlbumName);
        menuList.add(detailsItem);
        menuList.add(browseItem);
        return menuList;
    }

    @Override
    public List getDisplayItems() {
        return MenuEntries.createDefaults();
    }

    /**
     * Sb is included only when defaultHideOption is false, so the list holds 12 entries or 11.
     */
    @Override
    public List getAllItems() {
        List menuList = new ArrayList();
        menuList.add(MenuEntry.create(ResourceIds2.ma));
        menuList.add(MenuEntry.create(ResourceIds2.G));
        menuList.add(MenuEntry.create(ResourceIds2.select));
        menuList.add(MenuEntry.create(ResourceIds2.d0));
        menuList.add(MenuEntry.ofIcon(ResourceIds2.mode_select));
        menuList.add(MenuEntry.ofIcon(ResourceIds2.view_options));
        menuList.add(MenuEntry.create(ResourceIds2.A0));
        menuList.add(MenuEntry.create(ResourceIds2.browse));
        menuList.add(MenuEntry.create(ResourceIds2.h1));
        menuList.add(MenuEntry.create(ResourceIds2.E6));
        if (!DefaultValues.defaultHideOption)
            menuList.add(MenuEntry.create(ResourceIds2.Sb));
        menuList.add(MenuEntry.create(ResourceIds2.Sa));
        return menuList;
    }

    @Override
    protected Object loadInBackground() {
        // Packs the image count and the groups loaded for defaultGroupType into one LoadResult,
        // which onDataLoaded receives as its Object argument.
        LoadResult result = new LoadResult();
        result.imageCount = ImageDataManager.getInstance().getImages().size();
        result.groups = AlbumLoader.loadAllGroups(activity, DefaultValues.defaultGroupType);
        return result;
    }

    @Override
    protected void onDataLoaded(Object data) {
        LoadResult result = (LoadResult) data;
        adapter.setData(result.groups);
        if (groupEntity != null) {
            // indexOf finds groupEntity by equals in the freshly loaded list.
            int index = result.groups.indexOf(groupEntity);
            // groupEntity is only cleared after a scroll, so a group not found is tried again on
            // the next load.
            if (index >= 0 && index < result.groups.size()) {
                // The offset is a fifth of the shorter screen side, for example 1080 by 2340 gives
                // 216 px from the top edge.
                int screenSize = Math.min(ScreenUtil.getScreenWidth(activity), ScreenUtil.getScreenHeight(activity));
                if (gridLayoutManager != null)
                    gridLayoutManager.scrollToPositionWithOffset(index, screenSize / 5);
                groupEntity = null;
            }
        }
        // With no groups and defaultShowEmptyView off, the animation keeps running and no empty
        // view is set; a later load with groups ends it.
        if (DefaultValues.defaultShowEmptyView || !result.groups.isEmpty()) {
            loadingView.cancelAnimation();
            loadingView.setVisibility(View.GONE);
            recyclerView.setEmptyView(emptyView);
        }
        // Stops any pull-to-refresh indicator once data has arrived.
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);
    }

    @Override
    public void onClick(View view) {
        // Taps judged too fast by ActivityUtil.isFastClick are dropped.
        if (ActivityUtil.isFastClick())
            return;
        int id = view.getId();
        if (id == ResourceIds.select_back) {
            if (selectionManager.isSelectMode())
                exitSelection();
        } else if (id == ResourceIds.select_all) {
            // The button's current state decides: selected means all are selected, so the tap
            // clears; otherwise it selects all.
            selectAll(!view.isSelected());
        } else if (id == ResourceIds.menu) {
            // With no groups loaded the menu is not shown, only a toast.
            if (adapter.getGroups().isEmpty()) {
                ToastUtil.show(activity, ResourceIds2.no_items);
                return;
            }
            showActionMenu();
        } else {
            // Every other id goes to handleActionClick, which checks the bottom bar ids.
            handleActionClick(view);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onColumnsChange(ColumnsChangeEvent event) {
        if (gridLayoutManager != null) {
            // The new count comes from defaultAlbumColumn, not from the event, so the value must
            // be stored before the event is posted.
            gridLayoutManager.setSpanCount(DefaultValues.defaultAlbumColumn);
            adapter.refresh();
        }
    }

    @Override
    public boolean hasSelection() {
        // True only while select mode is on, and false if selectionManager does not exist yet.
        return selectionManager != null && selectionManager.isSelectMode();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(GalleryChangedEvent event) {
        // Gallery, group and general data changes all reload the whole grid through load.
        load();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(GroupDataChangeEvent event) {
        load();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataChangeEvent event) {
        load();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSDLogoChange(SdLogoChangeEvent event) {
        // Only redraws through adapter.refresh, without reloading data.
        if (adapter != null)
            adapter.refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSortTypeChange(RefreshEvent event) {
        // A RefreshEvent also reloads the whole grid.
        load();
    }

    @Override
    public void onMenuItemClick(MenuEntry menuItem, View itemView) {
        // Handles both popups: select enters select mode only when groups exist, view_options and
        // mode_select open dialogs, the group entries hand the current selection to the activity
        // or GroupOperationActivity, browse runs prepareBrowse on the executor, and the rest go to
        // handleMenuAction.
        if (menuItem.getId() == ResourceIds2.select) {
            if (adapter.getGroups().isEmpty()) {
                ToastUtil.show(activity, ResourceIds2.no_items);
                return;
            }
            enterSelectMode();
        } else if (menuItem.getId() == ResourceIds2.view_options) {
            new ViewOptionsDialog(activity, 0).show();
        } else if (menuItem.getId() == ResourceIds2.add_to_group) {
            activity.showAddGroupDialog(null, selectionManager.getSelected(), this::onGroupChosen);
        } else if (menuItem.getId() == ResourceIds2.new_group) {
            // Saves a new GroupEntity with the selection and leaves select mode when
            // updateGroupAsync reports back.
            activity.updateGroupAsync(new GroupEntity(), selectionManager.getSelected(), this::onGroupSaved);
        } else if (menuItem.getId() == ResourceIds2.group_operation) {
            GroupOperationActivity.startForSelection(activity, selectionManager.getSelected());
        } else if (menuItem.getId() == ResourceIds2.mode_select) {
            new ColumnCountPickerDialog(activity, 0).show();
        } else if (menuItem.getId() == ResourceIds2.browse) {
            ThreadPool.getExecutor().execute(this::prepareBrowse);
        } else {
            handleMenuAction(menuItem, itemView);
        }
    }

    @Override
    public void exitSelection() {
        // Most actions end here; the adapter is notified so item views update.
        selectionManager.setSelectMode(false);
        adapter.notifySelectionChanged();
    }

    /**
     * Carries the result of loadInBackground to onDataLoaded.
     */
    static class LoadResult {
        List groups;
        int imageCount;
    }
}
