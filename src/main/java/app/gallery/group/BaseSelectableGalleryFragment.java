/*
 * Runs a gallery page that shows albums and images, lets the user select them and act on the
 * selection, and looks for new media in the background. Subclasses supply the adapter and the
 * selected groups and images through the abstract methods, and this class builds the top bar,
 * content and bottom bar around them. Selection listeners update the title, the select-all state
 * and the rename button. Clicks and menu entries open dialogs and activities, and most actions end
 * in reloadData or a bus event that triggers a reload. A background scan fills selectedList with
 * media the data manager does not yet hold and shows a prompt to process it.
 */
package app.gallery.group;

import app.album.AlbumLoader;
import app.album.GroupSelection;
import app.album.ImageSelection;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.activity.AddPrivacyActivity;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.MoveToPrivacyAlbumActivity;
import com.prisario.gallery.activity.SecuritySettingActivity;
import com.prisario.gallery.activity.SetPasswordActivity;
import com.prisario.gallery.activity.ShareActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;
import com.lb.library.AndroidUtil;

import app.event.AlbumChangeEvent;
import org.greenrobot.eventbus.EventBus;
import app.event.PrivacyViewAsChangeEvent;

import app.util.KeyboardUtil;
import app.util.ToastUtil;

import app.scanner.MediaScanner;

import java.util.ArrayList;
import java.util.List;

import app.menu.MenuEntry;
import app.menu.BasePopupMenu;
import app.menu.PreviewPopupMenu;

import app.config.ActivityUtil;
import app.config.ConfirmUtils;
import app.config.DefaultValues;
import app.config.SettingsPrefs;

import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.ResourceIdsG;

import app.dialog.BooleanChoiceDialog;
import app.dialog.ConfirmDialog;
import app.dialog.FileNameCallback;
import app.dialog.ColumnCountPickerDialog;
import app.dialog.ProgressDialog;
import app.dialog.SortDialog;
import app.dialog.SortOptionsDialog;
import app.dialog.TextInputDialog;

import app.data.GalleryDatabase;
import app.data.ImageDataManager;

import app.thread.ThreadPool;

import app.base.BaseDialog;

public abstract class BaseSelectableGalleryFragment extends BasePage {
    protected BasePopupMenu popupMenu;
    /**
     * Guards loadItemsAsync; it is true while a scan has found items that are not yet processed,
     * and it is cleared only by clearLoading after the progress dialog.
     */
    protected boolean loading;
    /**
     * Every image from the last load, set by the subclass; preview-all and share read it, and
     * preview-all treats null like empty.
     */
    protected List<ImageEntity> imageList;
    /**
     * Holds the newly scanned items that the scan-result button hands to the progress dialog, not
     * the user's selection; it is created lazily and refilled on each scan that finds items.
     */
    protected List<ImageEntity> selectedList;
    protected AutoRefreshLayout refreshLayout;
    protected View addPrivacyView;
    protected GalleryRecyclerView recyclerView;
    protected SlidingSelectLayout slidingSelectLayout;
    protected LottieAnimationView loadingView;
    protected View emptyView;
    protected View headerView;
    protected View privacyView;
    protected GridLayoutManager layoutManager;
    protected BasePopupMenu menu;
    // The selection top bar with its select-all button, the page content and the selection bottom
    // bar; initViews also hands them to the base (view, titleBar, bottomBar) for the host
    protected View topBarView;
    protected View selectAllButton;
    protected View contentView;
    protected View selectBarView;
    // Callbacks from PreviewListener
    protected ImageSelection.PreviewListener pageListener = new ImageSelection.PreviewListener() {
        @Override
        public void onSelectionChanged(int count) {
            updateSelectionUi();
        }

        @Override
        public void onSelectionCleared() {
            exitSelectMode();
        }

        @Override
        public void onSelectModeChanged(boolean selectMode) {
            // Pull-to-refresh is locked while selecting; the privacy tip needs both the static
            // flag and normal mode, so closing the tip keeps it hidden after select mode ends too.
            refreshLayout.setRefreshLocked(selectMode);
            ((MainActivity) activity).setSelectionMode(selectMode);
            resetSelectionCount();
            privacyView.setVisibility(DefaultValues.showPrivacyTip && !selectMode ? View.VISIBLE : View.GONE);
            addPrivacyView.setVisibility(selectMode ? View.GONE : View.VISIBLE);
        }
    };
    // Callbacks from SelectionListener
    protected GroupSelection.SelectionListener selectionListener = new GroupSelection.SelectionListener() {
        @Override
        public void onCountChanged(int count) {
            updateSelectionUi();
        }

        @Override
        public void onSelectModeChanged(boolean selectMode) {
            refreshLayout.setRefreshLocked(selectMode);
        }
    };

    /**
     * initViews must run first because initAdapter relies on recyclerView and slidingSelectLayout
     * assigned there; the two listener fields are already set at this point, since field
     * initializers run before the rest of the constructor body.
     */
    public BaseSelectableGalleryFragment(BaseGalleryActivity activity) {
        super(activity);
        initViews();
        initAdapter();
    }

    protected abstract void setSelectAll(boolean selectAll);

    protected abstract List<GroupEntity> getGroups();

    protected abstract List<ImageEntity> getImages();

    protected abstract GroupSelection getGroupSelection();

    protected abstract ImageSelection getImageSelection();

    protected abstract List<ImageEntity> getSelectedImages();

    protected abstract List<ImageEntity> getSelectedEntities();

    /**
     * The title counts selected groups plus selected images, so 2 albums and 3 images show 5 and
     * disable rename. Select-all appears on only when every group and every image is selected,
     * which also holds when both lists are empty. Rename stays enabled only for zero or one
     * selected album with no images.
     */
    private void updateSelectionUi() {
        List<GroupEntity> selected = getGroupSelection().getSelected();
        int total = selected.size() + getImageSelection().getSelectedItems().size();
        selectionTitle.setText(activity.getString(ResourceIds2.selected_count, total));
        // Select-all state
        selectAllButton.setSelected(selected.size() == getGroups().size()
                && getImages().size() == getImageSelection().getSelectedItems().size());
        // Rename is disabled while more than one album, or any image, is selected
        if (selected.size() > 1 || getImageSelection().getSelectedItems().size() > 0) {
            selectBarView.findViewById(ResourceIds.select_rename).setEnabled(false);
            selectBarView.findViewById(ResourceIds.select_rename).setAlpha(0.4F);
        } else {
            selectBarView.findViewById(ResourceIds.select_rename).setEnabled(true);
            selectBarView.findViewById(ResourceIds.select_rename).setAlpha(1f);
        }
    }

    protected abstract void initAdapter();

    /**
     * Inflates three views without a parent and wires their clicks to this class's onClick; the
     * assignments at the end give the base page its body, title bar and bottom bar.
     */
    private void initViews() {
        // Top Bar
        topBarView = activity.getLayoutInflater().inflate(ResourceIdsG.layout_select_top_bar, null);
        backButton = topBarView.findViewById(ResourceIds.select_back);
        backButton.setOnClickListener(this);
        // Select all button
        selectAllButton = topBarView.findViewById(ResourceIds.select_all);
        selectAllButton.setOnClickListener(this);
        // Selection Title
        selectionTitle = topBarView.findViewById(ResourceIds.select_title);
        // Content view
        contentView = activity.getLayoutInflater().inflate(ResourceIdsG.layout_privacy_page, null);
        // Refresh layout
        refreshLayout = contentView.findViewById(ResourceIds.refresh_layout);
        slidingSelectLayout = contentView.findViewById(ResourceIds.sliding_select_layout);
        // Image RecyclerView
        recyclerView = contentView.findViewById(ResourceIds.recycler_view);
        refreshLayout.bindRecyclerView(recyclerView);
        recyclerView.addItemDecoration(new SpaceItemDecoration(2));
        // The grid stays hidden and the loading animation plays until the subclass's onDataLoaded
        // stops it.
        recyclerView.setVisibility(View.GONE);
        loadingView = contentView.findViewById(ResourceIds.loading_view);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.playAnimation();
        // Header view
        headerView = contentView.findViewById(ResourceIds.header_view);
        headerView.findViewById(ResourceIds.header_add).setOnClickListener(this);
        ActivityUtil.setupEmptyView(headerView, new GroupEntity(12, activity.getString(ResourceIds2.header_group_name)));
        // Privacy tip
        contentView.findViewById(ResourceIds.privacy_tip_close).setOnClickListener(this);
        privacyView = contentView.findViewById(ResourceIds.privacy_tip);
        privacyView.setVisibility(DefaultValues.showPrivacyTip ? View.VISIBLE : View.GONE);
        privacyView.setOnClickListener(this);
        // Add privacy album
        addPrivacyView = contentView.findViewById(ResourceIds.add_privacy);
        addPrivacyView.setOnClickListener(this);
        // Empty view
        emptyView = contentView.findViewById(ResourceIds.scan_result_layout);
        contentView.findViewById(ResourceIds.scan_result_button).setOnClickListener(this);
        // Select Bar View
        selectBarView = activity.getLayoutInflater().inflate(ResourceIdsG.layout_select_bottom_bar, null);
        selectBarView.findViewById(ResourceIds.select_bar_hidden).setVisibility(View.GONE);
        selectBarView.findViewById(ResourceIds.select_move).setVisibility(View.VISIBLE);
        selectBarView.findViewById(ResourceIds.select_move).setOnClickListener(this);
        selectBarView.findViewById(ResourceIds.select_delete).setOnClickListener(this);
        selectBarView.findViewById(ResourceIds.select_rename).setOnClickListener(this);// Rename folder
        selectBarView.findViewById(ResourceIds.select_more).setOnClickListener(this);// Menu
        view = contentView;
        titleBar = topBarView;
        bottomBar = selectBarView;
    }

    private void showItems(List<ImageEntity> itemList) {
        setItemList(itemList);
    }

    /**
     * Replaces the contents of selectedList instead of the list itself, so the list passed to the
     * progress dialog later is the same instance.
     */
    protected void setItemList(List<ImageEntity> itemList) {
        if (selectedList == null) {
            selectedList = new ArrayList<>();
        }
        selectedList.clear();
        selectedList.addAll(itemList);
        // The scan-result layout is shown only when the scan produced items, inviting the user to
        // process them.
        emptyView.setVisibility(itemList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns at once while earlier scanned items are still pending; otherwise scanning runs on
     * the shared thread pool so the UI thread is never blocked.
     */
    protected void loadItemsAsync() {
        if (loading) return;
        ThreadPool.getExecutor().execute(this::loadItemsInBackground);
    }

    private void loadItemsInBackground() {
        MediaScanner scanner = new MediaScanner(activity);
        List<ImageEntity> itemList = scanner.scan();
        // An empty scan leaves loading false, so the next load scans again. New items block
        // further scans until clearLoading; when all are known the banner hides and scans go on.
        if (itemList.isEmpty()) return;
        loading = true;
        // Keep only scanned items the data manager does not already hold
        itemList.removeAll(ImageDataManager.getInstance().getImages());
        loading = !itemList.isEmpty();
        // View changes must happen on the UI thread, so the filtered list is posted there.
        activity.runOnUiThread(() -> showItems(itemList));
    }

    @Override
    public void hide() {
        super.hide();
        if (menu != null) menu.onDismiss();
        if (popupMenu != null) popupMenu.onDismiss();
    }

    protected abstract void processSelected();

    protected abstract void exitSelectMode();

    /**
     * Leaves select mode after the back button or an action on the selection; the data comes
     * back through the bus events the actions post.
     */
    public abstract void reloadData();

    /**
     * Renames an album by renaming its images in the database; the name is trimmed and rejected if
     * empty or equal to an existing group's bucket name. Only when at least one row changes does
     * it leave select mode, rename the group in the data manager and post AlbumChangeEvent, which
     * makes listening pages reload.
     */
    public void renameAlbum(GroupEntity groupEntity) {
        // The bucket's images are captured before the dialog opens, so the rename applies to the
        // images present at that moment.
        List<ImageEntity> entities = ImageDataManager.getInstance().getImagesByBucket(groupEntity.getBucketName());
        TextInputDialog dialog = new TextInputDialog(activity, 1, new FileNameCallback() {
            @Override
            public void onPathConfirmed(Dialog dialog, String fileName) {
                String name = fileName.trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(activity, ResourceIds2.enter_name);
                } else if (AlbumLoader.containsBucketName(name, getGroups())) {
                    ToastUtil.show(activity, ResourceIds2.name_exists);
                } else {
                    dialog.dismiss();
                    if (GalleryDatabase.getInstance().renameImages(entities, name) > 0) {
                        reloadData();
                        ImageDataManager.getInstance().renameGroup(groupEntity, name);
                        EventBus.getDefault().post(new AlbumChangeEvent());
                    }
                }
            }

            @Override
            public void onEditTextReady(EditText editText) {
                // The current name is pre-filled and selected so typing replaces it.
                editText.setText(groupEntity.getBucketName());
                editText.setSelectAllOnFocus(true);
                editText.setHint(ResourceIds2.enter_name);
                KeyboardUtil.showKeyboard(editText, activity);
            }
        });
        // A failure to show the dialog is printed and ignored, leaving the page as it was.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A declined confirmation keeps the selection; a confirmed one leaves select mode.
     */
    private void afterMoveConfirmed(boolean confirmed) {
        if (confirmed) reloadData();
    }

    private void confirmMove(List<ImageEntity> selected, View anchor) {
        ConfirmUtils.removeFromPrivacy(activity, selected, this::afterMoveConfirmed);
    }

    private void afterDeleteConfirmed(boolean confirmed) {
        if (confirmed) reloadData();
    }

    /**
     * Called when the progress dialog finishes: clearing the flag lets the next load scan again,
     * and load() refreshes the page with the processed items.
     */
    private void clearLoading() {
        loading = false;
        load();
    }

    /**
     * Handles the bottom-bar actions; every one needs at least one selected entity, which includes
     * the images inside selected albums. Move asks for confirmation first and delete confirms
     * inside ConfirmUtils, and both leave select mode on success.
     */
    private void handleClick(View view) {
        List<ImageEntity> selected = getSelectedEntities();
        if (selected.isEmpty()) {
            ToastUtil.show(activity, ResourceIds2.nothing_selected);
            return;
        }
        int id = view.getId();
        if (id == ResourceIds.select_move) {
            ConfirmDialog dialog = new ConfirmDialog(activity, x -> confirmMove(selected, x));
            dialog.show();
        } else if (id == ResourceIds.select_delete) {
            ConfirmUtils.confirmDelete(activity, selected, this::afterDeleteConfirmed);
        } else if (id == ResourceIds.select_rename) {
            // Rename takes the first selected album; if no album is selected the lookup throws,
            // and the exception is printed and nothing is renamed.
            try {
                renameAlbum(getGroupSelection().getSelected().get(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == ResourceIds.select_more) {
            // A new popup replaces the previous one each time so hide() dismisses the latest.
            popupMenu = new PreviewPopupMenu(activity, (MainActivity) activity);
            popupMenu.show(view);
        }
    }

    /**
     * Acts on the entries that getSelectedItems offers for the current selection; open-with uses
     * only the first selected entity.
     */
    private void handleMenuAction(MenuEntry menuEntry) {
        List<ImageEntity> list = getSelectedEntities();
        if (menuEntry.getId() == ResourceIds2.open_image) {
            ConfirmUtils.openWith(activity, list.get(0));
        } else if (menuEntry.getId() == ResourceIds2.share) {
            // The share selection marks the chosen entities as both items and selected, while the
            // full imageList goes along as the set to share from.
            ImageSelection selection = new ImageSelection();
            selection.setItems(list);
            selection.setSelectedItems(list);
            ShareActivity.start(activity, imageList, selection);
        } else if (menuEntry.getId() == ResourceIds2.move_to_privacy_album) {
            MoveToPrivacyAlbumActivity.start(activity, list);
        }
    }

    /**
     * Builds the selection menu: open is disabled when more than one image is selected, any album
     * is selected, or AlbumLoader.hasVisibleImage returns true for the images, so it is enabled
     * only for a single qualifying image.
     */
    @Override
    public List<MenuEntry> getSelectedItems() {
        List<ImageEntity> all = getSelectedImages();
        List<MenuEntry> menuList = new ArrayList<>();
        MenuEntry open = MenuEntry.create(ResourceIds2.open_image);
        if (all.size() > 1 || getGroupSelection().getSelected().size() > 0 || AlbumLoader.hasVisibleImage(all)) {
            open.setEnabled(false);
        }
        menuList.add(open);
        menuList.add(MenuEntry.create(ResourceIds2.move_to_privacy_album));
        menuList.add(MenuEntry.create(ResourceIds2.share));
        return menuList;
    }

    /**
     * Builds the page menu in fixed order between a top and a bottom entry; sort and display mode
     * appear only when images exist, and album order only with at least three groups, since
     * ordering fewer needs no dialog.
     */
    @Override
    public List<MenuEntry> getAllItems() {
        List<MenuEntry> menuList = new ArrayList<>();
        menuList.add(MenuEntry.create(ResourceIds2.menu_top_entry));
        menuList.add(MenuEntry.create(ResourceIds2.add_privacy));
        menuList.add(MenuEntry.create(ResourceIds2.select));
        menuList.add(MenuEntry.ofIcon(ResourceIds2.view_as));
        if (!getImages().isEmpty()) {
            menuList.add(MenuEntry.ofIcon(ResourceIds2.sort_by));
        }

        if (getGroups().size() >= 3) {
            menuList.add(MenuEntry.ofIcon(ResourceIds2.album_order));
        }
        if (getImages().size() > 0) {
            menuList.add(MenuEntry.ofIcon(ResourceIds2.display_mode));
        }
        menuList.add(MenuEntry.create(ResourceIds2.preview_all));
        // Security
        menuList.add(MenuEntry.create(ResourceIds2.security_settings));
        menuList.add(MenuEntry.create(ResourceIds2.menu_bottom_entry));
        return menuList;
    }

    /**
     * Rapid repeat clicks are dropped before any handling; ids not matched here are bottom-bar
     * actions passed to handleClick.
     */
    @Override
    public void onClick(View view) {
        if (ActivityUtil.isFastClick()) return;
        int id = view.getId();
        if (id == ResourceIds.scan_result_button) {
            // Processes the newly scanned items and calls clearLoading when done.
            new ProgressDialog(activity, this::clearLoading).process(selectedList);
        } else if (id == ResourceIds.privacy_tip_close) {
            // Closing the tip turns off the static flag for this run and increments the stored
            // close count in the settings.
            DefaultValues.showPrivacyTip = false;
            int times = SettingsPrefs.getInstance().getPrivacyTipCount();
            SettingsPrefs.getInstance().setPrivacyTipCount(++times);
            privacyView.setVisibility(View.GONE);
        } else if (id == ResourceIds.privacy_tip) {
            SetPasswordActivity.startSetPassword(activity);
        } else if (id == ResourceIds.add_privacy || id == ResourceIds.header_add) {
            // Adding to the privacy album needs at least one album in the main activity; otherwise
            // a toast explains there is nothing to show.
            if (((MainActivity) activity).getAlbumCount() < 1) {
                ToastUtil.show(activity, ResourceIds2.nothing_to_show);
                return;
            }
            AddPrivacyActivity.start(activity, "");
        } else if (id == ResourceIds.select_back) {
            reloadData();
        } else if (id == ResourceIds.select_all) {
            // The button's selected state tells whether everything is selected now, so a click
            // selects all or clears all.
            setSelectAll(!view.isSelected());
        } else {
            handleClick(view);
        }
    }

    /**
     * Handles page-menu entries; anything unmatched is a selection-menu entry and goes to
     * handleMenuAction.
     */
    @Override
    public void onMenuItemClick(MenuEntry menuEntry, View view) {
        if (menuEntry.getId() == ResourceIds2.add_privacy) {
            if (((MainActivity) activity).getAlbumCount() < 1) {
                ToastUtil.show(activity, ResourceIds2.nothing_to_show);
            } else {
                activity.showAddPrivacyDialog();
            }
        } else if (menuEntry.getId() == ResourceIds2.select) {
            if (getImages().size() == 0 && getGroups().size() == 0) {
                ToastUtil.show(activity, ResourceIds2.nothing_to_show);
            } else {
                processSelected();
            }
        } else if (menuEntry.getId() == ResourceIds2.view_as) {
            BooleanChoiceDialog dialog = new BooleanChoiceDialog(activity, 1, new BooleanChoiceDialog.Listener() {
                @Override
                public void onChoiceChanged(boolean isAllAlbums) {
                    // Choosing all albums stores defaultSortType and the other choice stores
                    // defaultPrivacyViewAs; the event is posted only when the stored value
                    // actually changes, so reopening the dialog without a change triggers no
                    // reload.
                    if (isAllAlbums && SettingsPrefs.getInstance().getPrivacyViewAs() != DefaultValues.defaultSortType) {
                        SettingsPrefs.getInstance().setPrivacyViewAs(DefaultValues.defaultSortType);
                        EventBus.getDefault().post(new PrivacyViewAsChangeEvent());
                    }
                    if (!isAllAlbums && SettingsPrefs.getInstance().getPrivacyViewAs() != DefaultValues.defaultPrivacyViewAs) {
                        SettingsPrefs.getInstance().setPrivacyViewAs(DefaultValues.defaultPrivacyViewAs);
                        EventBus.getDefault().post(new PrivacyViewAsChangeEvent());
                    }
                }

                @Override
                public boolean isChoiceSelected() {
                    return SettingsPrefs.getInstance().getPrivacyViewAs() == DefaultValues.defaultSortType;
                }
            });
            dialog.show();
        } else if (menuEntry.getId() == ResourceIds2.sort_by) {
            // The sort dialog type is 0 on a PhotoGridFragment and 1 on any other subclass.
            int type = this instanceof PhotoGridFragment ? 0 : 1;
            SortDialog sortDialog = new SortDialog(activity, type);
            sortDialog.show();
        } else if (menuEntry.getId() == ResourceIds2.album_order) {
            BaseDialog dialog = new SortOptionsDialog(activity);
            dialog.show();
        } else if (menuEntry.getId() == ResourceIds2.display_mode) {
            BaseDialog dialog = new ColumnCountPickerDialog(activity, 1);
            dialog.show();
        } else if (menuEntry.getId() == ResourceIds2.preview_all) {
            // Preview needs loaded images; the activity is cast to BasePreviewActivity to open
            // them as one group.
            if (imageList == null || imageList.size() == 0) {
                ToastUtil.show(activity, ResourceIds2.nothing_to_show);
            } else {
                ((BasePreviewActivity) activity).showPreviewInGroup(imageList, null);
            }
        } else if (menuEntry.getId() == ResourceIds2.security_settings) {
            AndroidUtil.start(activity, SecuritySettingActivity.class);
        } else
            handleMenuAction(menuEntry);
    }

    /**
     * Resets the title to zero and turns select-all off when select mode starts or ends.
     */
    private void resetSelectionCount() {
        selectionTitle.setText(activity.getString(ResourceIds2.selected_count, 0));
        selectAllButton.setSelected(false);
    }

    /**
     * Carries the background load result to the UI thread: all images, the groups, and the images
     * that carry no label.
     */
    static class ListSnapshot {
        List<GroupEntity> groups;
        List<ImageEntity> images;
        List<ImageEntity> items;
        List<ImageEntity> untaggedImages;
    }
}
