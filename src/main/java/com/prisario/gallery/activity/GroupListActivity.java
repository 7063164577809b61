/*
 * Shows the albums inside one group directory and handles navigation into nested groups, selection
 * mode and the actions taken on selected albums. The code keeps groupStack as the path of opened
 * groups, with currentGroup as its last entry, and each navigation step rebuilds the page from
 * currentGroup. Toolbar and popup menu clicks go through onMenuItemClick, which hands unmatched
 * ids to onSelectionMenuClick; bottom-bar clicks go through onClick. Database-heavy actions run on
 * a ThreadPool worker, return to the main thread with runOnUiThread, and usually end with
 * page.load() to refresh the list. onInitView must set currentGroup, groupStack and dataType
 * before updatePage builds the page.
 */
package com.prisario.gallery.activity;

import app.album.AlbumLoader;
import app.album.AppLaunchHelper;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.base.BaseFragment;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGroupActivity;
import com.prisario.gallery.entity.GroupDirectory;
import com.prisario.gallery.entity.GroupEntity;

import app.util.KeyboardUtil;
import app.util.ToastUtil;

import app.data.GalleryDatabase;

import app.dialog.AlbumSortDialog;
import app.dialog.BooleanChoiceDialog;
import app.dialog.ColumnCountDialog;
import app.dialog.FileNameCallback;
import app.dialog.NewFileDialog;
import app.dialog.BooleanChoiceFragment;
import app.dialog.PickerDialog;

import org.greenrobot.eventbus.EventBus;
import app.event.GalleryChangedEvent;
import app.event.ViewAsChangeEvent;

import feature.FeatureLauncher;
import feature.FeatureManager;

import app.gallery.group.GridGroupPage;
import app.gallery.group.ListGroupPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.menu.MenuEntries;
import app.menu.MenuEntry;
import app.menu.MorePopupMenu;
import app.menu.PreviewPopupMenu;

import app.res.Drawables;
import app.res.Ids;
import app.res.Layouts;
import app.res.Menus;
import app.res.Strings;
import app.res.Styles;

import theme.Theme;

import app.thread.ThreadPool;

import app.config.ActivityUtil;
import app.config.ConfirmUtils;
import app.config.DefaultValues;
import app.config.FileUtils;
import app.config.SettingsPrefs;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The navigation state, groupStack and currentGroup, survives recreation through
 * onSaveInstanceState and the savedInstanceState branch of onInitView.
 */
public class GroupListActivity extends BaseGroupActivity {
    private TextView titleView;
    private Toolbar toolbar;

    /**
     * Dims disabled buttons to 0.3 alpha. The bottom_rename button, which onClick maps to hiding,
     * is disabled whenever the selection contains a group. The rename-group button checks count
     * before calling get(0), so an empty selection never reaches the cast.
     */
    private void updateActionButtons(int count) {
        if (AlbumLoader.containsGroup(page.getSelectedItems())) {
            bottomBar.findViewById(Ids.bottom_rename).setEnabled(false);
            bottomBar.findViewById(Ids.bottom_rename).setAlpha(0.3F);
        } else {
            bottomBar.findViewById(Ids.bottom_rename).setEnabled(true);
            bottomBar.findViewById(Ids.bottom_rename).setAlpha(1.0f);
        }

        // Only a single selected album whose type is not 2 can be renamed
        boolean enabled = count == 1 && ((GroupEntity) page.getSelectedItems().get(0)).getAlbumType() != 2;
        if (!enabled) {
            bottomBar.findViewById(Ids.bottom_rename_group).setEnabled(false);
            bottomBar.findViewById(Ids.bottom_rename_group).setAlpha(0.3F);
        } else {
            bottomBar.findViewById(Ids.bottom_rename_group).setEnabled(true);
            bottomBar.findViewById(Ids.bottom_rename_group).setAlpha(1.0f);
        }
    }

    /**
     * Routing through onBackPressed means the toolbar arrow first closes a preview or pops a
     * nested group, and leaves the activity only after that.
     */
    private void onNavigationClick(View view) {
        onBackPressed();
    }

    private void onAddClick(View view) {
        PickerDialog.create(this, this).show(getSupportFragmentManager(), getClass().toString());
    }

    private void moveToAlbum(List list) {
        MoveToAlbumActivity.start(this, list, false);
    }

    /**
     * Runs on a ThreadPool worker, so the database query stays off the main thread; the activity
     * start is posted back with runOnUiThread.
     */
    private void prepareMoveToAlbum(List paths) {
        List images = GalleryDatabase.getInstance().getImagesOf(paths);
        runOnUiThread(() -> this.moveToAlbum(images));
    }

    private void previewSelected(List images) {
        showPreviewInGroup(images, null);
    }

    /**
     * Runs on a worker. An empty path list means the whole library: for example, with no album
     * selected, all images are loaded, reversed when DefaultValues.reverseList is set, and a toast
     * stops the preview if there are none.
     */
    private void previewImages(List paths) {
        List images;
        if (paths.isEmpty()) {
            images = GalleryDatabase.getInstance().getAllImages();
            if (images.size() == 0) {
                ToastUtil.show(this, Strings.no_images);
                return;
            }
            if (DefaultValues.reverseList) {
                Collections.reverse(images);
            }
        } else {
            images = GalleryDatabase.getInstance().getImagesOf(paths);
        }
        runOnUiThread(() -> this.previewSelected(images));
    }

    /**
     * The entered name is not used here; reloading the page is what makes the rename appear.
     */
    private void onRenameInput(String newName) {
        page.load();
    }

    private void copyToAlbum(List list) {
        MoveToAlbumActivity.start(this, list, true);
    }

    /**
     * Same worker-then-UI-thread pattern as prepareMoveToAlbum, but the copy flag passed to
     * MoveToAlbumActivity is true.
     */
    private void prepareCopyToAlbum(List paths) {
        List images = GalleryDatabase.getInstance().getImagesOf(paths);
        runOnUiThread(() -> this.copyToAlbum(images));
    }

    private void onActionDone() {
        page.load();
    }

    private void performHide(List groups, List images) {
        hideGroups(groups, images, this::onActionDone);
    }

    /**
     * Called on a worker; the images of the chosen groups are fetched first so hideGroups gets
     * both lists on the main thread.
     */
    private void prepareHide(List groups) {
        List images = GalleryDatabase.getInstance().getImagesOf(groups);
        runOnUiThread(() -> this.performHide(groups, images));
    }

    private void onDeleteDone(boolean success) {
        page.load();
    }

    /**
     * A declined confirmation does nothing, so the page is not reloaded.
     */
    private void deleteAfterConfirm(List selected, boolean confirmed) {
        if (confirmed) {
            deleteGroups(selected, this::onDeleteDone);
        }
    }

    /**
     * Completion callback for the branch where the selection holds no images.
     */
    private void onDeleteFinished(boolean success) {
        page.load();
    }

    /**
     * If the selected groups contain images, the delete waits for user confirmation. With no
     * images, the async delete runs at once.
     */
    private void deleteOrConfirm(List images, List selected) {
        if (!images.isEmpty()) {
            ConfirmUtils.confirmDelete(this, images, confirmed -> this.deleteAfterConfirm(selected, confirmed));
            return;
        }
        deleteGroupsAsync(selected, true, this::onDeleteFinished);
    }

    /**
     * Worker-thread step that decides between asking for confirmation and deleting at once, based
     * on whether any images were found.
     */
    private void prepareDelete(List selected) {
        List images = GalleryDatabase.getInstance().getImagesOf(selected);
        runOnUiThread(() -> this.deleteOrConfirm(images, selected));
    }

    private void onRenameGroup(String newName) {
        page.load();
    }

    /**
     * Hands the group to the base class's onGroupAdded and then reloads the page through
     * refreshData.
     */
    private void onGroupUpdated(GroupEntity group) {
        onGroupAdded(group);
        refreshData();
    }

    private void onGroupDeleted(boolean success) {
        page.load();
    }

    private void onRenameAlbum(String newName) {
        page.load();
    }

    /**
     * Changes only the in-memory name of the current group and the title; the page is not
     * reloaded.
     */
    private void onBucketRenamed(String newName) {
        currentGroup.getGroup().setBucketName(newName);
        updateTitle();
    }

    /**
     * The extra keys "group_entity" and "data_type" must match the keys onInitView reads.
     */
    private static void launch(BaseActivity activity, GroupEntity entity, int dataType) {
        Intent intent = new Intent(activity, GroupListActivity.class);
        intent.putExtra("group_entity", new GroupDirectory(entity));
        intent.putExtra("data_type", dataType);
        activity.startActivity(intent);
    }

    /**
     * The selection is copied first so that background tasks started here work on a snapshot that
     * later selection changes cannot alter. Pin and unpin, and ids 0 and 1, fall through to
     * page.load(); every other branch returns.
     */
    private void onSelectionMenuClick(final MenuEntry item, final View view) {
        List<GroupEntity> selectedGroups = new ArrayList<>(page.getSelectedItems());
        int itemId = item.getId();
        // When setPinned returns false, the method returns before page.load(), so nothing
        // refreshes.
        if (itemId == Strings.pin) {
            if (!ConfirmUtils.setPinned(selectedGroups, true)) {
                return;
            }
        } else if (itemId != Strings.unpin) {
            if (itemId == Strings.rename) {
                showRenameGroupDialog(selectedGroups.get(0), this::onRenameInput);
                return;
            }
            if (itemId == Strings.copy_to_album) {
                ThreadPool.getExecutor().execute(() -> prepareCopyToAlbum(selectedGroups));
                return;
            }
            if (itemId == Strings.move_to_album) {
                ThreadPool.getExecutor().execute(() -> prepareMoveToAlbum(selectedGroups));
                return;
            }
            if (itemId == Strings.manage_groups) {
                GroupOperationActivity.startForSelection(this, selectedGroups);
                return;
            }
            if (itemId == Strings.edit) {
                FeatureLauncher.launch(this, selectedGroups.get(0));
                return;
            }
            if (itemId == Strings.more) {
                new MorePopupMenu(this, this).show(view);
                return;
            }
            // Id 0 opens the cover chooser for the first selected album and then falls through to
            // page.load().
            if (itemId == 0) {
                SetCoverActivity.start(this, selectedGroups.get(0));
            } else {
                if (itemId != 1) {
                    if (itemId == Strings.details) {
                        DetailAlbumActivity.start(this, selectedGroups.get(0), true);
                        return;
                    }
                    if (itemId == Strings.preview) {
                        ThreadPool.getExecutor().execute(() -> previewImages(selectedGroups));
                        return;
                    }
                    // Ids not matched above return without reloading the page.
                    return;
                }
                // Stores an empty string as the cover of the first selected album and posts
                // GalleryChangedEvent so EventBus subscribers can refresh.
                GalleryDatabase.getInstance().setGroupCover(selectedGroups.get(0), "");
                EventBus.getDefault().post(new GalleryChangedEvent());
            }
        } else if (!ConfirmUtils.setPinned(selectedGroups, false)) {
            return;
        }
        page.load();
    }

    /**
     * The launch is handed to AppLaunchHelper.runAfterUnlock as a callback rather than started
     * directly.
     */
    public static void start(BaseActivity activity, GroupEntity entity, int dataType) {
        AppLaunchHelper.runAfterUnlock(activity, () -> GroupListActivity.launch(activity, entity, dataType));
    }

    /**
     * currentGroup can be null if neither the intent nor the saved state supplied it, so the title
     * is left unchanged then.
     */
    private void updateTitle() {
        if (currentGroup != null) {
            titleView.setText(currentGroup.getGroup().getBucketName());
        }
    }

    /**
     * With null paths, confirming a name opens AddSelectPictureActivity to fill the new album;
     * otherwise the given images are moved into it and the page reloads.
     */
    private void showNewAlbumDialog(List selectedImagePaths) {
        NewFileDialog dialog = new NewFileDialog(this, new FileNameCallback() {
            @Override
            public void onEditTextReady(EditText editText) {
                // Prefills a generated folder name and selects all of it, so typing replaces the
                // suggestion.
                editText.setText(FileUtils.createNewFolderName(GroupListActivity.this));
                editText.setSelectAllOnFocus(true);
                KeyboardUtil.showKeyboard(editText, GroupListActivity.this);
            }

            @Override
            public void onPathConfirmed(Dialog dlg, String fileName) {
                dlg.dismiss();
                GroupEntity newAlbum = new GroupEntity();
                newAlbum.setAlbumPath(fileName);
                // The bucket id comes from the lowercased path, so "/a/New" and "/a/new" get the
                // same id.
                newAlbum.setBucketId(fileName.toLowerCase().hashCode());
                newAlbum.setBucketName(FileUtils.getFileName(fileName));
                // Setting the parent to the current group places the new album inside the
                // directory being viewed.
                newAlbum.setParentId(currentGroup.getGroup().getGroupId());
                if (selectedImagePaths == null) {
                    AddSelectPictureActivity.start(GroupListActivity.this, newAlbum, dataType);
                    return;
                }
                ConfirmUtils.moveToAlbum(GroupListActivity.this, selectedImagePaths, newAlbum, null);
                page.load();
            }
        });
        // Any exception thrown while showing the dialog is swallowed, and the action then silently
        // does nothing.
        try {
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onInitView(View view, Bundle savedInstanceState) {
        super.onInitView(view, savedInstanceState);
        // Read before updatePage, which passes dataType to the page constructor.
        this.dataType = getIntent().getIntExtra("data_type", DefaultValues.defaultDataType);
        // A fresh start resets the stack to the single group from the intent; a restore takes both
        // values from the keys written in onSaveInstanceState.
        if (savedInstanceState == null) {
            currentGroup = getIntent().getParcelableExtra("group_entity");
            groupStack.clear();
            groupStack.add(currentGroup);
        } else {
            currentGroup = savedInstanceState.getParcelable("save_data_current_group");
            groupStack = savedInstanceState.getParcelableArrayList("save_data_group_list");
        }
        this.titleView = view.findViewById(Ids.title);
        this.updateTitle();
        this.toolbar = rootView.findViewById(Ids.toolbar);
        // The back arrow is added only when the base class reports the toolbar as enabled, while
        // the menu below is inflated whenever a toolbar exists.
        if (this.toolbar != null && this.isToolbarEnabled()) {
            this.toolbar.setNavigationIcon(Drawables.ic_back);
            this.toolbar.setNavigationOnClickListener((this::onNavigationClick));
        }
        if (this.toolbar != null) {
            this.toolbar.inflateMenu(Menus.menu_group_list);
            MenuItem addPhotoItem = this.toolbar.getMenu().findItem(Ids.menu_add);
            if (addPhotoItem != null) {
                View actionView = addPhotoItem.getActionView();
                if (actionView != null) {
                    actionView.setOnClickListener(this::onAddClick);
                }
            }
        }

        // Runs last because the page is built from currentGroup and dataType set above.
        this.updatePage();
    }

    @Override
    protected int getLayoutId() {
        return Layouts.activity_group_list;
    }

    /**
     * The toolbar is the action bar (BaseGalleryActivity), which rebuilds its menu from here on
     * every invalidate: the add item, whose action view opens the picker.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(Menus.menu_group_list, menu);
        MenuItem addItem = menu.findItem(Ids.menu_add);
        if (addItem != null && addItem.getActionView() != null) {
            addItem.getActionView().setOnClickListener(this::onAddClick);
        }
        return true;
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    public int getDataType() {
        return dataType;
    }

    @Override
    protected void setSelected(boolean isSelectMode) {
        page.setSelectMode(isSelectMode);
    }

    /**
     * The select-all button shows as selected only when every item is selected: with 3 items, a
     * count of 3 selects it and a count of 2 clears it.
     */
    public void onSelectionCountChange(int count) {
        this.titleText.setText(getString(Strings.selected_count, count));
        this.selectButton.setVisibility(View.VISIBLE);
        this.selectButton.setSelected(count == this.page.getItems().size());
        this.updateActionButtons(count);
    }

    /**
     * The activity is the click listener for all four bottom buttons; onClick tells them apart by
     * view id.
     */
    @Override
    protected void initContent() {
        bottomBar.findViewById(Ids.bottom_rename).setOnClickListener(this);
        bottomBar.findViewById(Ids.bottom_move).setOnClickListener(this);
        bottomBar.findViewById(Ids.bottom_rename_group).setOnClickListener(this);
        bottomBar.findViewById(Ids.bottom_more).setOnClickListener(this);
    }

    /**
     * Entering selection mode shows flipper child 1 and slides the bottom bar in. Leaving shows
     * child 0 and only starts the hide animation, without changing visibility here. Either way the
     * counter and action buttons restart from zero.
     */
    public void onSelectAllChange(boolean hasSelector) {
        if (hasSelector) {
            this.flipper.setDisplayedChild(1);
            this.bottomBar.clearAnimation();
            this.bottomBar.setVisibility(View.VISIBLE);
            this.bottomBar.startAnimation(showAnimation);
        } else {
            this.flipper.setDisplayedChild(0);
            this.bottomBar.clearAnimation();
            this.bottomBar.startAnimation(hideAnimation);
        }
        this.titleText.setText(getString(Strings.selected_count, 0));
        this.selectButton.setSelected(false);
        this.selectButton.setVisibility(View.VISIBLE);
        this.updateActionButtons(0);
    }

    /**
     * The null check covers calls made before updatePage has created a page.
     */
    @Override
    protected void refreshData() {
        if (page != null) {
            page.load();
        }
    }

    /**
     * Delivered on the main thread, so the page can be rebuilt directly when the list/grid setting
     * changes elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onViewAsChange(ViewAsChangeEvent event) {
        this.updatePage();
    }

    /**
     * Sort, column count and view-as build a dialog fragment that is shown at the end. Every other
     * matched id acts and returns, and unmatched ids go to onSelectionMenuClick, so both the
     * options menu and the selection menu use this single dispatcher.
     */
    @Override
    public void onMenuItemClick(MenuEntry item, View anchor) {
        if (item.getId() == Strings.group_operation) {
            GroupOperationActivity.startForGroup(this, currentGroup.getGroup(), dataType);
        } else if (item.getId() == Strings.select) {
            List items = page.getItems();
            if (items.isEmpty()) {
                ToastUtil.show(this, Strings.no_items);
                return;
            }
            page.startSelection();
        } else {
            BaseFragment dialog;
            if (item.getId() == Strings.sort) {
                dialog = AlbumSortDialog.newInstance(null, 0);
            } else if (item.getId() == Strings.new_album) {
                showNewAlbumDialog(null);
                return;
            } else if (item.getId() == Strings.add_group) {
                showAddGroupDialog(currentGroup.getGroup(), page.getSelectedItems(), this::onGroupUpdated);
                return;
            } else if (item.getId() == Strings.update_group) {
                updateGroupAsync(currentGroup.getGroup(), page.getSelectedItems(), this::onGroupDeleted);
                return;
            } else if (item.getId() == Strings.column_count) {
                dialog = ColumnCountDialog.newInstance(0);
            } else if (item.getId() == Strings.view_as) {
                dialog = BooleanChoiceFragment.newInstance(this, 1,
                        new BooleanChoiceDialog.Listener() {
                            @Override
                            public void onChoiceChanged(boolean result) {
                                SettingsPrefs.getInstance().setViewAsList(result);
                                updatePage();
                            }

                            @Override
                            public boolean isChoiceSelected() {
                                return SettingsPrefs.getInstance().isViewAsList();
                            }
                        });
            } else {
                // With a selection, rename applies to the first selected album and reloads the
                // page; with none, it renames the group being viewed and only updates the title.
                if (item.getId() == Strings.rename) {
                    if (!page.getSelectedItems().isEmpty()) {
                        showRenameGroupDialog((GroupEntity) page.getSelectedItems().get(0), this::onRenameAlbum);
                        return;
                    } else {
                        showRenameGroupDialog(currentGroup.getGroup(), this::onBucketRenamed);
                        return;
                    }
                }
                if (item.getId() == Strings.settings) {
                    SettingActivity.start(this);
                    return;
                }
                onSelectionMenuClick(item, anchor);
                return;
            }
            dialog.show(getSupportFragmentManager(), getClass().toString());
        }
    }

    /**
     * Does nothing when the entity's directory equals the current one, so the same group is never
     * pushed twice in a row. The scroll position is saved before the page switches directory.
     */
    public void enterGroup(GroupEntity entity) {
        GroupDirectory groupDirectory = new GroupDirectory(entity);
        if (!this.currentGroup.equals(groupDirectory)) {
            this.page.saveScrollPosition();
            this.currentGroup = groupDirectory;
            this.groupStack.add(groupDirectory);
            this.updateTitle();
            this.page.setDirectory(this.currentGroup);
        }
    }

    /**
     * Assumes at least two entries; onBackPressed calls it only when size > 1. For a stack [A, B,
     * C], C is removed and B becomes current.
     */
    public void goBackGroup() {
        this.groupStack.remove(this.groupStack.size() - 1);
        this.currentGroup = this.groupStack.get(this.groupStack.size() - 1);
        this.updateTitle();
        this.page.setDirectory(this.currentGroup);
    }

    /**
     * Despite its name, returns the menu entries for the selection menu. If any selected item is a
     * group, the copy, move, edit, more, details and preview entries are disabled. Details and
     * more also need exactly one selection.
     */
    @Override
    public List getSelectedItems() {
        List<GroupEntity> selectedGroups = page.getSelectedItems();
        boolean containsGroup = AlbumLoader.containsGroup(selectedGroups);
        List images = new ArrayList();
        MenuEntry itemZip = MenuEntry.create(Strings.copy_to_album);
        MenuEntry itemMove = MenuEntry.create(Strings.move_to_album);
        MenuEntry itemEdit = MenuEntry.create(Strings.edit);
        MenuEntry itemMore = MenuEntry.ofIcon(Strings.more);
        MenuEntry itemEditR = MenuEntry.create(Strings.details);
        MenuEntry itemConvert = MenuEntry.create(Strings.preview);
        if (containsGroup) {
            itemMore.setEnabled(false);
            itemEditR.setEnabled(false);
            itemZip.setEnabled(false);
            itemMove.setEnabled(false);
            itemEdit.setEnabled(false);
            itemConvert.setEnabled(false);
        }
        if (selectedGroups.size() != 1) {
            itemEditR.setEnabled(false);
        }
        // Shows unpin only when every selected album is already pinned; otherwise it shows pin.
        images.add(MenuEntry.create(AlbumLoader.allPinned(selectedGroups) ? Strings.unpin : Strings.pin));
        images.add(itemZip);
        images.add(itemMove);
        if (AlbumLoader.hasNoAlbum(selectedGroups)) {
            images.add(MenuEntry.create(Strings.update_group));
        }
        // Limits nesting: at a stack depth of 4 the add-group entry appears, and at 5 it does not.
        if (groupStack.size() < 5) {
            images.add(MenuEntry.create(Strings.add_group));
        }
        images.add(MenuEntry.create(Strings.manage_groups));
        if (selectedGroups.size() == 1 && FeatureManager.getInstance().isAvailable()) {
            images.add(itemEdit);
        }
        if (selectedGroups.size() != 1) {
            itemMore.setEnabled(false);
        }
        images.add(itemMore);
        images.add(itemEditR);
        images.add(itemConvert);
        return images;
    }


    /**
     * The old page is hidden before it is replaced, and the new page is list or grid according to
     * SettingsPrefs.
     */
    public void updatePage() {
        if (page != null) {
            page.hide();
        }
        page = SettingsPrefs.getInstance().isViewAsList() ? new ListGroupPage(this, currentGroup, this.dataType) : new GridGroupPage(this, currentGroup, this.dataType);
        page.show(container);
    }

    /**
     * Tints the title and the toolbar's navigation and overflow icons with the theme's title
     * color, and picks the popup theme that matches a dark or light theme.
     */
    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        if (toolbar != null) {
            int color = theme.getTitleColor();
            toolbar.setTitleTextColor(color);
            if (titleView != null) {
                titleView.setTextColor(color);
            }
            Drawable navigationIcon = toolbar.getNavigationIcon();
            if (navigationIcon != null) {
                navigationIcon.setColorFilter(new LightingColorFilter(color, 1));
                toolbar.setNavigationIcon(navigationIcon);
            }
            Drawable overflowIcon = toolbar.getOverflowIcon();
            if (overflowIcon != null) {
                overflowIcon.setColorFilter(new LightingColorFilter(color, 1));
                toolbar.setOverflowIcon(overflowIcon);
            }
            if (theme.isDark()) {
                toolbar.setPopupTheme(Styles.popup_dark);
            } else {
                toolbar.setPopupTheme(Styles.popup_light);
            }
        }
    }

    @Override
    public List getDisplayItems() {
        return MenuEntries.createDefaults();
    }

    /**
     * Column count is offered only while the grid page is showing, and add-group only below a
     * stack depth of 5.
     */
    @Override
    public List getAllItems() {
        List entryList = new ArrayList<>();
        entryList.add(MenuEntry.createWithIcon(Drawables.ic_menu_group_operation, Strings.group_operation));
        entryList.add(MenuEntry.createWithIcon(Drawables.ic_menu_select, Strings.select));
        entryList.add(MenuEntry.createWithIcon(Drawables.ic_menu_sort, Strings.sort));
        entryList.add(MenuEntry.createWithIcon(Drawables.ic_menu_new_album, Strings.new_album));
        if (groupStack.isEmpty() || groupStack.size() < 5) {
            entryList.add(MenuEntry.createWithIcon(Drawables.ic_menu_add_group, Strings.add_group));
        }
        if (page instanceof GridGroupPage) {
            entryList.add(MenuEntry.createWithIcon(Drawables.ic_menu_column_count, Strings.column_count));
        }
        entryList.add(MenuEntry.createWithIcon(Drawables.ic_menu_view_as, Strings.view_as));
        entryList.add(MenuEntry.createWithIcon(Drawables.ic_menu_rename, Strings.rename));
        entryList.add(MenuEntry.createWithIcon(Drawables.ic_menu_settings, Strings.settings));
        return entryList;
    }

    /**
     * Back is consumed in this order: an open preview, the page itself, then one level of the
     * group stack. The activity closes only when all three decline, for example at the top-level
     * group with nothing open.
     */
    @Override
    public void onBackPressed() {
        if (previewLayout != null && previewLayout.onBackPressed()) {
            return;
        }
        if (page != null && page.onBackPressed()) {
            return;
        }
        if (!groupStack.isEmpty() && groupStack.size() > 1) {
            goBackGroup();
            return;
        }
        super.onBackPressed();
    }

    /**
     * The selection is copied before any background task uses it. bottom_rename runs the hide flow
     * and bottom_move runs the delete flow. An empty selection on those buttons or on more ends at
     * the nothing-selected toast, while unknown views return silently.
     */
    @Override
    public void onClick(View view) {
        if (ActivityUtil.isFastClick()) {
            return;
        }
        super.onClick(view);
        List images = new ArrayList<>(page.getSelectedItems());
        if (view.getId() == Ids.bottom_rename) {
            if (!images.isEmpty()) {
                ThreadPool.getExecutor().execute(() -> this.prepareHide(images));
                return;
            }
        } else if (view.getId() == Ids.bottom_move) {
            if (!images.isEmpty()) {
                ThreadPool.getExecutor().execute(() -> this.prepareDelete(images));
                return;
            }
        } else if (view.getId() == Ids.bottom_rename_group) {
            // No empty check here; updateActionButtons enables this button only when exactly one
            // item is selected.
            GroupEntity groupEntity = (GroupEntity) images.get(0);
            showRenameGroupDialog(groupEntity, this::onRenameGroup);
            return;
        } else if (view.getId() == Ids.bottom_more) {
            if (!images.isEmpty()) {
                new PreviewPopupMenu(this, this).show(view);
                return;
            }
        } else {
            return;
        }
        ToastUtil.show(this, Strings.nothing_selected);
    }

    /**
     * The page is hidden before the base class tears down the activity.
     */
    @Override
    protected void onDestroy() {
        if (page != null) {
            page.hide();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones onInitView reads back on restore.
        outState.putParcelableArrayList("save_data_group_list", groupStack);
        outState.putParcelable("save_data_current_group", currentGroup);
        super.onSaveInstanceState(outState);
    }

}
