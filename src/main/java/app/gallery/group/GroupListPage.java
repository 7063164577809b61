/*
 * Shows a grid of groups of one media type, with a selection mode that drives a title bar and a
 * bottom bar, and drag reordering through ItemTouchHelper. Data comes from loadInBackground and is
 * applied in onDataLoaded. Each subscribed EventBus event either reloads the data or refreshes the
 * adapter; the page registers in show and unregisters in onDestroy. GroupSelection calls back into
 * onCountChanged and onSelectModeChanged, which update the bars. Bulk actions turn the selected
 * groups into images on the thread pool, then go back to the UI thread to open a dialog or
 * activity, and several of them end by leaving selection mode.
 */
package app.gallery.group;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;

import app.adapter.GroupAdapter;
import app.album.AlbumLoader;
import app.album.GroupSelection;
import app.album.ImageSelection;
import app.config.ActivityUtil;
import app.config.ConfirmUtils;
import app.config.DefaultValues;
import app.config.SettingsPrefs;
import app.dialog.BooleanChoiceDialog;
import app.dialog.ColumnCountPickerDialog;
import app.dialog.ViewOptionsDialog;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.ResourceIdsG;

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
import app.event.KeyDataChangeEvent;
import app.event.RefreshEvent;
import app.event.SdLogoChangeEvent;

import app.util.DensityUtils;
import app.util.ScreenUtil;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.menu.MenuEntries;
import app.menu.MenuEntry;
import app.menu.PreviewPopupMenu;
import app.menu.MorePopupMenu;

import app.helper.DefaultAlbumHelper;
import app.thread.ThreadPool;

import app.permission.PermissionChecker;

public class GroupListPage extends BasePage implements GroupSelection.SelectionListener {

    private GroupAdapter adapter;
    private GridLayoutManager gridLayoutManager;
    private GroupSelection selection;

    private GalleryRecyclerView recyclerView;
    private AutoRefreshLayout refreshLayout;
    private View emptyView;

    /**
     * bindViews must run first, since setupRecyclerView uses the recycler view it finds.
     */
    public GroupListPage(BaseGalleryActivity activity, int type) {
        super(activity, type);
        bindViews();
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        this.selection = new GroupSelection();
        recyclerView.setHasFixedSize(false);
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(activity, 8.0f)));

        gridLayoutManager = new GridLayoutManager(activity, DefaultValues.defaultAlbumColumn);
        recyclerView.setLayoutManager(gridLayoutManager);

        adapter = new GroupAdapter(activity, selection, type);
        adapter.setHasStableIds(false);
        recyclerView.setAdapter(adapter);

        // The callback gets a per-position check that is false for positions the adapter marks
        // disabled; swiping is off, and the helper is also handed to the adapter.
        ItemTouchCallback callback = new ItemTouchCallback(position -> isSelectableAt(position));
        callback.setSwipeEnabled(false);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);
        adapter.attachDragHelper(recyclerView, helper);

        // The listener is set last, so selection callbacks arrive only once the adapter exists.
        selection.setListener(this);
    }

    private void bindViews() {
        // Clicks on the title bar and bottom bar buttons all go to this page's onClick.
        titleBar = activity.getLayoutInflater().inflate(ResourceIdsG.select_title_bar, null);
        selectButton = titleBar.findViewById(ResourceIds.select_all);
        selectionTitle = titleBar.findViewById(ResourceIds.select_count);
        backButton = titleBar.findViewById(ResourceIds.select_cancel);
        selectButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        view = activity.getLayoutInflater().inflate(ResourceIdsG.group_list_content, null);
        refreshLayout = view.findViewById(ResourceIds.refresh_layout);
        recyclerView = view.findViewById(ResourceIds.recycler_view);
        // The refresh layout is bound to the recycler view so pull-to-refresh tracks its scroll
        // position.
        refreshLayout.bindRecyclerView(recyclerView);
        emptyView = view.findViewById(ResourceIds.empty_view);

        bottomBar = activity.getLayoutInflater().inflate(ResourceIdsG.group_bottom_bar, null);
        bottomBar.findViewById(ResourceIds.bottom_operate).setOnClickListener(this);
        bottomBar.findViewById(ResourceIds.bottom_delete).setOnClickListener(this);
        bottomBar.findViewById(ResourceIds.bottom_rename).setOnClickListener(this);
        bottomBar.findViewById(ResourceIds.bottom_more).setOnClickListener(this);
    }

    private boolean isSelectableAt(int position) {
        return !adapter.isDisabledAt(position);
    }

    /**
     * The operation's result is not read; selection mode ends in every case.
     */
    private void finishSelectAfterOperation() {
        exitSelection();
    }

    private void onConfirmedDeleteFinished(boolean deleted) {
        exitSelection();
    }

    /**
     * Only a confirmed answer deletes the groups; a cancel leaves selection mode on.
     */
    private void afterDeleteDialog(List<GroupEntity> groups, boolean confirmed) {
        if (confirmed) {
            activity.deleteGroups(groups, this::onConfirmedDeleteFinished);
        }
    }

    private void onDeleteFinished(boolean success) {
        exitSelection();
    }

    /**
     * If the resolved image list is not empty, the user is asked first, and only a confirmed
     * answer deletes the groups. If it is empty, deleteGroupsAsync runs at once without a prompt.
     */
    private void confirmDelete(List images, List<GroupEntity> groups) {
        if (!images.isEmpty()) {
            ConfirmUtils.confirmDelete(activity, images, confirmed -> afterDeleteDialog(groups, confirmed));
        } else {
            activity.deleteGroupsAsync(groups, true, this::onDeleteFinished);
        }
    }

    /**
     * Runs on the thread pool so the database query stays off the UI thread; the prompt is then
     * shown on the UI thread.
     */
    private void prepareDeleteGroups(List<GroupEntity> groups) {
        List images = GalleryDatabase.getInstance().getImagesOf(groups, type);
        activity.runOnUiThread(() -> confirmDelete(images, groups));
    }

    private void onRenameFinished(String newName) {
        exitSelection();
    }

    /**
     * Same pattern as delete: images are resolved on the pool thread and sharing starts on the UI
     * thread.
     */
    private void prepareShareGroups(List<GroupEntity> groups) {
        List images = GalleryDatabase.getInstance().getImagesOf(groups, type);
        activity.runOnUiThread(() -> shareGroups(images));
    }

    /**
     * Move and copy open the same activity and differ only in the last flag: false here, true in
     * copyToAlbumUi.
     */
    private void moveToAlbumUi(List images) {
        MoveToAlbumActivity.start(activity, images, false);
    }

    private void prepareMove(List<GroupEntity> groups) {
        List images = GalleryDatabase.getInstance().getImagesOf(groups, type);
        activity.runOnUiThread(() -> moveToAlbumUi(images));
    }

    private void copyToAlbumUi(List images) {
        MoveToAlbumActivity.start(activity, images, true);
    }

    private void prepareCopy(List<GroupEntity> groups) {
        List images = GalleryDatabase.getInstance().getImagesOf(groups, type);
        activity.runOnUiThread(() -> copyToAlbumUi(images));
    }

    /**
     * Every image is both listed and selected, so the share screen opens with all of them chosen.
     */
    private void shareGroups(List images) {
        ImageSelection imageSelection = new ImageSelection();
        imageSelection.setItems(images);
        imageSelection.setSelectedItems(images);
        ShareActivity.start(activity, images, imageSelection);
    }

    /**
     * The selection is left first. groupEntity is then read by onDataLoaded to scroll to this
     * group after the next reload.
     */
    private void onGroupChosen(GroupEntity group) {
        exitSelection();
        groupEntity = group;
    }

    private void onOperationDone(boolean success) {
        exitSelection();
    }

    /**
     * The activity must be a BasePreviewActivity for this cast to succeed.
     */
    private void showPreview(List images) {
        ((BasePreviewActivity) activity).showPreviewInGroup(images, null);
    }

    /**
     * With nothing selected, only a toast is shown and no action runs.
     */
    private void handleSlideMenuClick(View view) {
        List<GroupEntity> groups = selection.getSelected();
        if (groups.isEmpty()) {
            ToastUtil.show(activity, ResourceIds2.select_none_tip);
            return;
        }

        int id = view.getId();
        if (id == ResourceIds.bottom_operate) {
            List images = GalleryDatabase.getInstance().getImagesOf(groups, type);
            // The images are resolved here on the calling thread before hideGroups is called.
            activity.hideGroups(groups, images, this::finishSelectAfterOperation);
        } else if (id == ResourceIds.bottom_delete) {
            ThreadPool.getExecutor().execute(() -> prepareDeleteGroups(groups));
        } else if (id == ResourceIds.bottom_rename) {
            // Rename acts on the first selected group; onCountChanged makes this button
            // unclickable when more than one is selected.
            showRenameDialog(selection.getSelected().get(0), this::onRenameFinished);
        } else if (id == ResourceIds.bottom_more) {
            new PreviewPopupMenu(activity, this).show(view);
        }
    }

    private void handleMenuAction(MenuEntry menuItem, View clickedView) {
        // A snapshot, so tasks queued below act on the groups selected at click time even if the
        // selection changes later.
        List<GroupEntity> groups = new ArrayList<>(selection.getSelected());
        // Branches ending in return leave selection mode on. Only those that fall through reach
        // exitSelection at the end. Pin and unpin keep the selection when setPinned returns
        // false.
        if (menuItem.getId() == ResourceIds2.pin) {
            if (!ConfirmUtils.setPinned(groups, true)) {
                return;
            }
        } else if (menuItem.getId() == ResourceIds2.unpin) {
            if (!ConfirmUtils.setPinned(groups, false)) {
                return;
            }
        } else if (menuItem.getId() == ResourceIds2.move_to_album) {
            ThreadPool.getExecutor().execute(() -> prepareMove(groups));
            return;
        } else if (menuItem.getId() == ResourceIds2.copy_to_album) {
            ThreadPool.getExecutor().execute(() -> prepareCopy(groups));
            return;
        } else if (menuItem.getId() == ResourceIds2.set_default_album) {
            // Uses only the first selected group, and the activity must be a MainActivity to be
            // asked for a refresh.
            DefaultAlbumHelper.setDefaultAlbum(activity, groups.get(0), type);
            ((MainActivity) activity).requestRefresh();
            return;
        } else if (menuItem.getId() == ResourceIds2.share) {
            ThreadPool.getExecutor().execute(() -> prepareShareGroups(groups));
            return;
        } else if (menuItem.getId() == ResourceIds2.sort_by) {
            new MorePopupMenu(activity, this).show(clickedView);
            return;
        } else if (menuItem.getId() == 0) {
            // ids 0 and 1 are plain menu ids, not string resources
            SetCoverActivity.start(activity, groups.get(0));
        } else if (menuItem.getId() == 1) {
            // Posting GalleryChangedEvent makes subscribers reload, including this page through
            // onDataChange.
            GalleryDatabase.getInstance().setGroupCover(groups.get(0), "");
            EventBus.getDefault().post(new GalleryChangedEvent());
        } else {
            // Details opens for the first group; any id not matched here does nothing and keeps
            // selection mode on.
            if (menuItem.getId() == ResourceIds2.details) {
                DetailAlbumActivity.start(activity, groups.get(0), true);
            }
            return;
        }
        exitSelection();
    }

    /**
     * Resets the bars to the zero-count state: the title shows 0, select-all is off, and the
     * single and rename buttons are enabled.
     */
    private void updateSlideMenuUi() {
        selectionTitle.setText(activity.getString(ResourceIds2.selected_count_format, Integer.valueOf(0)));
        selectButton.setSelected(false);
        bottomBar.findViewById(ResourceIds.bottom_single).setClickable(true);
        bottomBar.findViewById(ResourceIds.bottom_single).setAlpha(1.0f);
        bottomBar.findViewById(ResourceIds.bottom_rename).setClickable(true);
        bottomBar.findViewById(ResourceIds.bottom_rename).setAlpha(1.0f);
    }

    /**
     * Enters selection mode from the overflow menu.
     */
    private void enterSelectMode() {
        selection.setSelectMode(true);
        adapter.notifySelectionChanged();
    }

    /**
     * false clears the selection. true selects every group except special album ids, so with 10
     * groups of which 2 are special, 8 are selected. Selection mode is turned on first if needed.
     */
    public void selectAll(boolean select) {
        if (!selection.isSelectMode()) selection.setSelectMode(true);
        if (!select) {
            selection.clearSelection();
        } else {
            List<GroupEntity> list = new ArrayList<>(adapter.getGroups());
            Iterator<GroupEntity> iterator = list.iterator();
            while (iterator.hasNext()) {
                GroupEntity group = iterator.next();
                if (adapter.isSpecialAlbumId(group.getAlbumId())) {
                    iterator.remove();
                }
            }
            selection.selectAll(list);
        }

        adapter.notifySelectionChanged();
    }

    @Override
    public void onCountChanged(int count) {
        selectionTitle.setText(activity.getString(ResourceIds2.selected_count_format, Integer.valueOf(count)));
        // Select-all shows as selected only when every selectable group is chosen.
        selectButton.setSelected(count == adapter.getSelectableCount());
        // More than one selected dims the single and rename buttons to 0.3 alpha. With one
        // selected on a system album path only rename is dimmed, and with none both stay enabled.
        if (count > 1) {
            bottomBar.findViewById(ResourceIds.bottom_single).setClickable(false);
            bottomBar.findViewById(ResourceIds.bottom_single).setAlpha(0.3f);
            bottomBar.findViewById(ResourceIds.bottom_rename).setClickable(false);
            bottomBar.findViewById(ResourceIds.bottom_rename).setAlpha(0.3f);
        } else {
            bottomBar.findViewById(ResourceIds.bottom_single).setClickable(true);
            bottomBar.findViewById(ResourceIds.bottom_single).setAlpha(1.0f);
            // The count check comes first, so get(0) is never called on an empty selection.
            if (!(count == 1 && AlbumLoader.isSystemAlbumPath(selection.getSelected().get(0)))) {
                bottomBar.findViewById(ResourceIds.bottom_rename).setClickable(true);
                bottomBar.findViewById(ResourceIds.bottom_rename).setAlpha(1.0f);
            } else {
                bottomBar.findViewById(ResourceIds.bottom_rename).setClickable(false);
                bottomBar.findViewById(ResourceIds.bottom_rename).setAlpha(0.3f);
            }
        }


        // The operate button is disabled whenever the selection contains a group. The same check
        // is repeated in onSelectModeChanged.
        if (AlbumLoader.containsGroup(selection.getSelected())) {
            bottomBar.findViewById(ResourceIds.bottom_operate).setEnabled(false);
            bottomBar.findViewById(ResourceIds.bottom_operate).setAlpha(0.3f);
        } else {
            bottomBar.findViewById(ResourceIds.bottom_operate).setEnabled(true);
            bottomBar.findViewById(ResourceIds.bottom_operate).setAlpha(1f);
        }

    }

    @Override
    public void show(ViewGroup parent) {
        // Registration here is paired with unregistration in onDestroy.
        EventBus.getDefault().register(this);
        super.show(parent);
    }

    @Override
    public void onSelectModeChanged(boolean selectMode) {
        // Pull-to-refresh is locked while selecting, and the activity, which must be a
        // MainActivity, is told about the mode change.
        refreshLayout.setRefreshLocked(selectMode);
        ((MainActivity) activity).setSelectionMode(selectMode);
        updateSlideMenuUi();
        adapter.notifySelectionChanged();

        if (AlbumLoader.containsGroup(selection.getSelected())) {
            bottomBar.findViewById(ResourceIds.bottom_operate).setEnabled(false);
            bottomBar.findViewById(ResourceIds.bottom_operate).setAlpha(0.3f);
        } else {
            bottomBar.findViewById(ResourceIds.bottom_operate).setEnabled(true);
            bottomBar.findViewById(ResourceIds.bottom_operate).setAlpha(1f);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public List<MenuEntry> getSelectedItems() {
        // Builds the menu shown in selection mode. Unpin replaces pin only when all selected
        // groups are pinned. Details and sort_by are disabled unless exactly one group is
        // selected, and set_default_album is added only then and with storage permission.
        List<GroupEntity> groups = selection.getSelected();
        List<MenuEntry> items = new ArrayList<>();
        MenuEntry detailsItem = MenuEntry.create(ResourceIds2.details);
        // Its submenu (getDisplayItems) sets or clears the cover of the selected group: one, as for details.
        MenuEntry sortBy = MenuEntry.ofIcon(ResourceIds2.sort_by);
        if (groups.size() != 1) {
            detailsItem.setEnabled(false);
            sortBy.setEnabled(false);
        }
        items.add(MenuEntry.create(AlbumLoader.allPinned(groups) ? ResourceIds2.unpin : ResourceIds2.pin));
        MenuEntry moveItem = MenuEntry.create(ResourceIds2.move_to_album);
        MenuEntry copyItem = MenuEntry.create(ResourceIds2.copy_to_album);
        items.add(moveItem);
        items.add(copyItem);

        if (groups.size() == 1 && PermissionChecker.hasStoragePermission(activity)) {
            items.add(MenuEntry.create(ResourceIds2.set_default_album));
        }
        // Created here but added last, after details.
        MenuEntry slideShow = MenuEntry.create(ResourceIds2.slideshow);

        items.add(MenuEntry.create(ResourceIds2.share));
        // The group entries act on the selection (onMenuItemClick).
        items.add(MenuEntry.ofIcon(ResourceIds2.add_to_group));
        items.add(MenuEntry.create(ResourceIds2.new_group));
        items.add(MenuEntry.create(ResourceIds2.group_operation));
        items.add(sortBy);
        items.add(detailsItem);
        items.add(slideShow);
        return items;
    }

    @Override
    public List<MenuEntry> getDisplayItems() {
        return MenuEntries.createDefaults();
    }

    @Override
    public List<MenuEntry> getAllItems() {
        List<MenuEntry> items = new ArrayList<>();
        items.add(MenuEntry.create(ResourceIds2.menu_head));
        items.add(MenuEntry.create(ResourceIds2.menu_after_head));
        items.add(MenuEntry.create(ResourceIds2.select));
        items.add(MenuEntry.ofIcon(ResourceIds2.view_mode));
        items.add(MenuEntry.ofIcon(ResourceIds2.timeline));

        items.add(MenuEntry.ofIcon(ResourceIds2.view_options));
        items.add(MenuEntry.create(ResourceIds2.menu_after_options));
        items.add(MenuEntry.create(ResourceIds2.menu_before_slideshow));
        items.add(MenuEntry.create(ResourceIds2.slideshow));
        items.add(MenuEntry.create(ResourceIds2.menu_after_slideshow));
        if (!DefaultValues.defaultHideOptionalMenu)
            items.add(MenuEntry.create(ResourceIds2.menu_optional));
        items.add(MenuEntry.create(ResourceIds2.menu_tail));
        return items;
    }

    @Override
    protected Object loadInBackground() {
        return AlbumLoader.loadAlbumsWithChildren(activity, type);
    }

    @Override
    public boolean hasSelection() {
        // Returns false while the selection is still unset.
        return selection != null && selection.isSelectMode();
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only to leave selection mode.
        if (selection.isSelectMode()) {
            exitSelection();
            return true;
        }
        return false;
    }

    @Override
    public void exitSelection() {
        selection.setSelectMode(false);
        adapter.notifySelectionChanged();
    }

    /**
     * The page scrolls to the group picked in onGroupChosen once it appears in reloaded data. When
     * the group is missing, groupEntity stays set for a later load. The offset
     * is a fifth of the shorter screen side, so on a 1080 x 2340 screen the row lands 216 px below
     * the top.
     */
    @Override
    protected void onDataLoaded(Object data) {
        List<GroupEntity> groups = (List<GroupEntity>) data;
        this.adapter.setData(groups);
        if (groupEntity != null) {
            // indexOf depends on how GroupEntity defines equality.
            int index = groups.indexOf(groupEntity);
            if (index >= 0 && index < groups.size()) {
                int height = Math.min(ScreenUtil.getScreenWidth(activity), ScreenUtil.getScreenHeight(activity));
                if (gridLayoutManager != null) {
                    gridLayoutManager.scrollToPositionWithOffset(index, height / 5);
                }
                groupEntity = null;
            }
        }
        recyclerView.setEmptyView(emptyView);
        if (refreshLayout != null) {
            // Stops the pull-to-refresh indicator once the new data is in place.
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks that come too fast are dropped.
        if (ActivityUtil.isFastClick()) {
            return;
        }
        // Cancel leaves selection mode the same way exitSelection does, but only if it is on.
        if (view.getId() == ResourceIds.select_cancel) {
            if (selection.isSelectMode()) {
                selection.setSelectMode(false);
                adapter.notifySelectionChanged();
            }
        } else if (view.getId() == ResourceIds.select_all) {
            // The button's selected state, set in onCountChanged, decides direction: a selected
            // button clears, an unselected one selects all.
            selectAll(!view.isSelected());
        } else {
            // Any other click comes from the bottom bar.
            handleSlideMenuClick(view);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onColumnsChange(ColumnsChangeEvent event) {
        // Reads the current column setting and redraws the items with it.
        if (gridLayoutManager != null) {
            gridLayoutManager.setSpanCount(DefaultValues.defaultAlbumColumn);
            adapter.refresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataChangeEvent event) {
        // Each of the data events reloads the full group list through load.
        load();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSDLogoChange(SdLogoChangeEvent event) {
        // Only refreshes the existing items; no reload.
        if (adapter != null) {
            adapter.refresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSortTypeChange(RefreshEvent event) {
        load();
    }

    @Override
    public void onMenuItemClick(MenuEntry menuItem, View clickedView) {
        // Entering selection mode needs at least one group, otherwise a toast is shown.
        if (menuItem.getId() == ResourceIds2.select) {
            if (adapter.getGroups().isEmpty()) {
                ToastUtil.show(activity, ResourceIds2.empty_data_tip);
            } else {
                enterSelectMode();
            }
            return;
        }
        if (menuItem.getId() == ResourceIds2.slideshow) {
            // With no selection the slideshow uses every image of this type, reversed when
            // defaultReverse is set, and an empty result only shows a toast. Otherwise it uses the
            // images of the selected groups.
            List<GroupEntity> groups = selection.getSelected();
            ThreadPool.getExecutor().execute(() -> {
                List images;
                if (groups.isEmpty()) {
                    images = GalleryDatabase.getInstance().getAllImages(type);
                    if (images.size() == 0) {
                        ToastUtil.show(activity, ResourceIds2.empty_data_tip);
                        return;
                    } else if (DefaultValues.defaultReverse) {
                        Collections.reverse(images);
                    }
                } else {
                    images = GalleryDatabase.getInstance().getImagesOf(groups, type);
                }

                // Copied into a final local so the lambda can capture it.
                List finalImages = images;
                activity.runOnUiThread(() -> showPreview(finalImages));
            });
            return;
        }
        if (menuItem.getId() == ResourceIds2.view_options) {

            new ViewOptionsDialog(activity, 1).show();
            return;
        }
        if (menuItem.getId() == ResourceIds2.view_mode) {
            new ColumnCountPickerDialog(activity, 0).show();
            return;
        }
        if (menuItem.getId() == ResourceIds2.add_to_group) {
            // onGroupChosen leaves selection mode and stores the chosen group so the next reload
            // scrolls to it.
            activity.showAddGroupDialog(null, selection.getSelected(), this::onGroupChosen);
            return;
        }
        if (menuItem.getId() == ResourceIds2.new_group) {
            // A new GroupEntity is filled with the selected items, and selection mode ends when it
            // finishes.
            activity.updateGroupAsync(new GroupEntity(), selection.getSelected(), this::onOperationDone);
            return;
        }
        if (menuItem.getId() == ResourceIds2.group_operation) {
            GroupOperationActivity.startForSelection(activity, selection.getSelected());
            return;
        }
        if (menuItem.getId() == ResourceIds2.timeline) {
            // When type equals defaultAllType the video timeline setting and second page are used,
            // otherwise the photo timeline and first page. isChoiceSelected reads the same setting
            // so the dialog opens showing its current value.
            new BooleanChoiceDialog(activity, 2, new BooleanChoiceDialog.Listener() {

                @Override
                public void onChoiceChanged(boolean yes) {
                    if (type == DefaultValues.defaultAllType) {
                        SettingsPrefs.getInstance().setVideoTimeline(yes);
                        ((MainActivity) activity).updateSecondPage();
                    } else {
                        SettingsPrefs.getInstance().setPhotoTimeline(yes);
                        ((MainActivity) activity).updateFirstPage();
                    }
                }

                @Override
                public boolean isChoiceSelected() {
                    return type == DefaultValues.defaultAllType ? SettingsPrefs.getInstance().isVideoTimeline()
                            : SettingsPrefs.getInstance().isPhotoTimeline();
                }
            }).show();
            return;
        }
        // Every entry not handled above goes to handleMenuAction.
        handleMenuAction(menuItem, clickedView);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(GalleryChangedEvent event) {
        load();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(KeyDataChangeEvent event) {
        load();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(GroupDataChangeEvent event) {
        load();
    }
}
