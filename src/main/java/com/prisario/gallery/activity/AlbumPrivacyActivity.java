/*
 * Shows a privacy album inside a page object chosen by the privacy view-as setting, with a top bar
 * of selection actions from the base preview activity. start defers the launch to
 * AppLaunchHelper.runAfterUnlock and sends the group entity with FLAG_ACTIVITY_CLEAR_TOP;
 * onInitView reads it back, sets the title and builds the page through refreshController. EventBus
 * handlers on the main thread reload the page, rebuild it or finish the activity as album, data,
 * sort, lock and view-as events arrive, and some menu actions post those events themselves. Two
 * overflow lists are offered, getAllItems for the album and getSelectedItems for selected images,
 * and onMenuItemClick handles both.
 */
package com.prisario.gallery.activity;

import app.album.AlbumLoader;
import app.album.AppLaunchHelper;
import app.config.ActivityUtil;
import app.config.ConfirmUtils;
import app.config.DefaultValues;
import app.config.SettingsPrefs;
import app.dialog.BooleanChoiceDialog;
import app.dialog.ColumnCountPickerDialog;
import app.dialog.SortDialog;
import app.gallery.group.GroupBasePage;
import app.gallery.group.GroupDecoratedGridPage;
import app.gallery.group.GroupGridPage;
import app.res.LayoutIds;
import app.res.MenuIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;

import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.AndroidUtil;

import app.event.AlbumChangeEvent;
import org.greenrobot.eventbus.EventBus;
import app.event.CancelLockEvent;
import app.event.ImageGridColumnsChangeEvent;
import app.event.DataChangeEvent;
import app.event.DateViewChangeEvent;
import app.event.ExitAlbumEvent;
import app.event.GroupDataChangeEvent;
import app.event.LockPrivateEvent;
import app.event.PrivacyViewAsChangeEvent;
import app.event.PrivacySortChangeEvent;

import theme.Theme;
import theme.ThemeManager;

import app.data.ImageDataManager;

import app.util.ToastUtil;

import app.menu.MenuEntry;
import app.menu.PopupMenuHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class AlbumPrivacyActivity
        extends BasePreviewActivity {
    /**
     * Built by refreshController from onInitView; most handlers below use it without a null check,
     * so they expect onInitView to have run.
     */
    private GroupBasePage privacyController;
    private GroupEntity groupEntity;

    /**
     * Callback from the unlock confirmation; only a successful removal calls refreshData, which
     * leaves selection mode if it is active.
     */
    private void onLockResult(boolean success) {
        if (success) {
            refreshData();
        }
    }

    /**
     * Only the group entity is sent, with no data type. FLAG_ACTIVITY_CLEAR_TOP closes the
     * activities above an existing instance of this screen in the task instead of stacking a new
     * one over them.
     */
    private static void launchPrivacy(BaseActivity baseActivity, GroupEntity groupEntity) {
        Intent intent = new Intent(baseActivity, AlbumPrivacyActivity.class);
        intent.putExtra("group_entity", groupEntity).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        baseActivity.startActivity(intent);
    }

    public static void start(final BaseActivity baseActivity, final GroupEntity groupEntity) {
        // The intent is built and started only inside the callback handed to
        // AppLaunchHelper.runAfterUnlock.
        AppLaunchHelper.runAfterUnlock(baseActivity, () -> launchPrivacy(baseActivity, groupEntity));
    }

    private void setSelectAllState(boolean selected) {
        selectButton.setSelected(selected);
    }

    /**
     * Puts the title back to the zero-count text and clears select-all; animateBottomBar calls it
     * after every bar change.
     */
    private void resetSelection() {
        titleText.setText(getString(ResourceIds2.selectedCount, Integer.valueOf(0)));
        selectButton.setSelected(false);
    }

    @Override
    protected void onInitView(View view, Bundle savedInstanceState) {
        super.onInitView(view, savedInstanceState);
        // The entity is read here rather than in onInitData and is used without a null check, so
        // the "group_entity" extra must be present.
        groupEntity = getIntent().getParcelableExtra("group_entity");
        toolbar.setTitle(groupEntity.getBucketName());
        refreshController();
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.albumPrivacyLayout;
    }

    /**
     * The page follows album, data, lock and view-as changes through the bus handlers below.
     */
    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    @Override
    public boolean isPreviewEnabled() {
        return true;
    }

    @Override
    public void onImageEntitySelected(ImageEntity imageEntity) {
        if (privacyController != null) {
            mCurrentState = privacyController.scrollToImage(imageEntity);
        }
    }

    @Override
    protected void setSelected(boolean selected) {
        privacyController.setSelectAll(selected);
    }

    public void onSelectionChanged(int count) {
        // Select-all shows as checked only when the count equals the page's item count: 5 of 5
        // checks it, 4 of 5 clears it, and an empty album with a count of 0 also checks it.
        titleText.setText(getString(ResourceIds2.selectedCount, Integer.valueOf(count)));
        setSelectAllState(count == privacyController.getItems().size());
    }

    @Override
    protected List getSelectedEntities() {
        // Returns a copy, so adding to or removing from the returned list leaves the page's own
        // selection list unchanged.
        return new ArrayList(privacyController.getSelectedImages());
    }

    @Override
    protected void initContent() {
        // Favorite and edit are hidden on this bar. More, move, share and delete send their clicks
        // to this activity's onClick, which drops fast repeats before the base class handles them.
        topBar.findViewById(ResourceIds.bottomBarFavorite).setVisibility(View.GONE);
        topBar.findViewById(ResourceIds.bottomBarEdit).setVisibility(View.GONE);
        topBar.findViewById(ResourceIds.bottomBarMore).setOnClickListener(this);
        topBar.findViewById(ResourceIds.bottomBarMove).setOnClickListener(this);
        topBar.findViewById(ResourceIds.bottomBarShare).setOnClickListener(this);
        topBar.findViewById(ResourceIds.bottomBarDelete).setOnClickListener(this);
    }

    /**
     * Both directions first clear any running animation on topBar, and the selection title and
     * select-all are reset afterwards whichever way the bar moves; showAnimation and hideAnimation
     * come from the base class.
     */
    public void animateBottomBar(boolean showSelection) {
        View target;
        Animation anim;
        if (showSelection) {
            flipper.setDisplayedChild(1);
            topBar.clearAnimation();
            topBar.setVisibility(View.VISIBLE);
            target = topBar;
            anim = showAnimation;
        } else {
            flipper.setDisplayedChild(0);
            topBar.clearAnimation();
            target = topBar;
            anim = hideAnimation;
        }
        target.startAnimation(anim);
        resetSelection();
    }

    @Override
    protected void onExtraAction() {
        // Share receives all page items together with the selection helper.
        ShareActivity.start(this, privacyController.getItems(), privacyController.getSelectionHelper());
    }

    /**
     * Only leaves selection mode when it is active and does not call load; reloading is left to
     * the bus handlers.
     */
    @Override
    protected void refreshData() {
        if (privacyController.getSelectionHelper().isSelectMode()) {
            privacyController.exitSelection();
        }
    }

    /**
     * The album, data, date-view, privacy-sort and GroupDataChangeEvent handlers all reload the
     * current page in place with load. View-as changes instead need refreshController because they
     * switch the page class.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlbumChange(AlbumChangeEvent event) {
        privacyController.load();
    }

    /**
     * A cancelled lock and ExitAlbumEvent both finish this screen, whatever way it was opened.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelLock(CancelLockEvent event) {
        finish();
    }

    /**
     * Column changes clear the selection rather than reloading; the null check lets the event
     * arrive before any page exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onColumnsChange(ImageGridColumnsChangeEvent event) {
        if (privacyController != null) {
            privacyController.clearSelection();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataChangeEvent event) {
        privacyController.load();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDateViewChange(DateViewChangeEvent event) {
        privacyController.load();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExitAlbum(ExitAlbumEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLockPrivate(LockPrivateEvent event) {
        checkLockOnResume();
    }

    /**
     * Reloads the page when a PrivacySortChangeEvent arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrivacySortChange(PrivacySortChangeEvent event) {
        privacyController.load();
    }

    /**
     * Rebuilds the page, since view-as picks between GroupGridPage and GroupDecoratedGridPage. The
     * timeline dialog below posts this event itself, so this handler is what applies its change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrivacyViewAsChange(PrivacyViewAsChangeEvent event) {
        refreshController();
    }

    /**
     * Handles ids from both getAllItems and getSelectedItems; an id that matches none of the
     * branches is ignored.
     */
    @Override
    public void onMenuItemClick(MenuEntry menuEntry, View view) {
        if (menuEntry.getId() == ResourceIds2.menuAddPictures) {
            // The picker opens only when ImageDataManager reports gallery images to choose from;
            // otherwise a toast is shown.
            if (ImageDataManager.getInstance().getGalleryImages(true).size() != 0) {
                AddSelectPrivacyActivity.start(this, groupEntity.getBucketName());
            } else {
                ToastUtil.show(this, ResourceIds2.selectItemsFirst);
            }
        } else if (menuEntry.getId() == ResourceIds2.menuSelectAll) {
            if (privacyController.getItems().size() != 0) {
                privacyController.updateActionBar();
            } else {
                ToastUtil.show(this, ResourceIds2.selectItemsFirst);
            }
        } else if (menuEntry.getId() == ResourceIds2.menuTimelineMode) {
            new BooleanChoiceDialog(this, 1, new BooleanChoiceDialog.Listener() {
                @Override
                public void onChoiceChanged(boolean selected) {
                    // Store the new view mode and notify only when it actually changes
                    if (selected && SettingsPrefs.getInstance().getPrivacyViewAs() != DefaultValues.defaultSortType) {
                        SettingsPrefs.getInstance().setPrivacyViewAs(DefaultValues.defaultSortType);
                        EventBus.getDefault().post(new PrivacyViewAsChangeEvent());
                    }
                    if (!selected && SettingsPrefs.getInstance().getPrivacyViewAs() != DefaultValues.defaultPrivacyViewAs) {
                        SettingsPrefs.getInstance().setPrivacyViewAs(DefaultValues.defaultPrivacyViewAs);
                        EventBus.getDefault().post(new PrivacyViewAsChangeEvent());
                    }
                }

                @Override
                public boolean isChoiceSelected() {
                    // Checked means view-as equals defaultSortType, the value onChoiceChanged
                    // stores for true; false stores defaultPrivacyViewAs.
                    return SettingsPrefs.getInstance().getPrivacyViewAs() == DefaultValues.defaultSortType;
                }
            }).show();
        } else if (menuEntry.getId() == ResourceIds2.menuSort) {
            // The last argument is 1 for every page except GroupDecoratedGridPage, which gets 0;
            // with view-as at defaultPrivacyViewAs the page is a GroupGridPage, so 1 is passed.
            new SortDialog(this, groupEntity, !(privacyController instanceof GroupDecoratedGridPage) ? 1 : 0).show();
        } else if (menuEntry.getId() == ResourceIds2.menuSortMode) {
            new ColumnCountPickerDialog(this, 1).show();
        } else if (menuEntry.getId() == ResourceIds2.menuShare) {
            if (privacyController.getItems().size() != 0) {
                showPreviewInGroup(privacyController.getItems(), null);
            } else {
                ToastUtil.show(this, ResourceIds2.selectItemsFirst);
            }
        } else if (menuEntry.getId() == ResourceIds2.menuUnlock) {
            // Unlock applies to every item in the album, not only to a selection; an empty album
            // shows a toast instead.
            List<ImageEntity> items = privacyController.getItems();
            if (!items.isEmpty()) {
                ConfirmUtils.removeFromPrivacy(this, items, success -> onLockResult(success));
            } else {
                ToastUtil.show(this, ResourceIds2.unlockItemsFirst);
            }
        } else if (menuEntry.getId() == ResourceIds2.menuSecuritySetting) {
            AndroidUtil.start(this, SecuritySettingActivity.class);
        } else if (menuEntry.getId() == ResourceIds2.menuSettings) {
            SettingActivity.start(this);
        } else if (menuEntry.getId() == ResourceIds2.menuDetails) {
            // Reads index 0, so at least one image must be selected; getSelectedItems disables
            // this entry for larger selections or when hasVisibleImage is true.
            ConfirmUtils.showImageDetail(this, (ImageEntity) privacyController.getSelectedImages().get(0));
        } else if (menuEntry.getId() == ResourceIds2.menuRemove) {
            List<ImageEntity> deleteDatas = privacyController.getSelectedImages();
            if (ImageDataManager.getInstance().removeFromPrivacy(deleteDatas, "")) {
                // After a successful removal, the toast uses the plural text when the page reports
                // more than one selected image. Selection then ends and an AlbumChangeEvent is
                // posted, which onAlbumChange here also receives.
                ToastUtil.show(this, getString(privacyController.getSelectedImages().size() > 1
                                ? ResourceIds2.menuRemoveItemsConfirm
                                : ResourceIds2.menuRemoveItemConfirm,
                        privacyController.getSelectedImages().size()));
                privacyController.exitSelection();
                EventBus.getDefault().post(new AlbumChangeEvent());
            }
        } else if (menuEntry.getId() == ResourceIds2.menuMoveToPrivacy) {
            MoveToPrivacyAlbumActivity.start(this, privacyController.getSelectedImages());
        }
    }

    /**
     * Details is always listed but is disabled when more than one image is selected or
     * AlbumLoader.hasVisibleImage is true for the selection; two selected images, for example,
     * disable it.
     */
    @Override
    public List getSelectedItems() {
        List selectedImages = privacyController.getSelectedImages();
        List menuEntries = new ArrayList();
        MenuEntry details = MenuEntry.create(ResourceIds2.menuDetails);
        if (selectedImages.size() > 1 || AlbumLoader.hasVisibleImage(selectedImages)) {
            details.setEnabled(false);
        }
        menuEntries.add(details);
        menuEntries.add(MenuEntry.create(ResourceIds2.menuMoveToPrivacy));
        menuEntries.add(MenuEntry.create(ResourceIds2.menuRemove));
        return menuEntries;
    }

    /**
     * The old page is hidden before it is replaced. View-as equal to defaultPrivacyViewAs gives
     * GroupGridPage and any other value gives GroupDecoratedGridPage, shown inside the base
     * class's bottomBar.
     */
    public void refreshController() {
        if (privacyController != null) {
            privacyController.hide();
        }
        privacyController = SettingsPrefs.getInstance().getPrivacyViewAs() == DefaultValues.defaultPrivacyViewAs
                ? new GroupGridPage(this, groupEntity)
                : new GroupDecoratedGridPage(this, groupEntity);
        privacyController.show(bottomBar);
    }

    @Override
    public List getAllItems() {
        // A fixed list: every privacy album gets the same nine entries, whatever the page class.
        List menuEntries = new ArrayList();
        menuEntries.add(MenuEntry.create(ResourceIds2.menuAddPictures));
        menuEntries.add(MenuEntry.create(ResourceIds2.menuSelectAll));
        menuEntries.add(MenuEntry.ofIcon(ResourceIds2.menuTimelineMode));
        menuEntries.add(MenuEntry.ofIcon(ResourceIds2.menuSort));
        menuEntries.add(MenuEntry.ofIcon(ResourceIds2.menuSortMode));
        menuEntries.add(MenuEntry.create(ResourceIds2.menuShare));
        menuEntries.add(MenuEntry.create(ResourceIds2.menuUnlock));
        menuEntries.add(MenuEntry.create(ResourceIds2.menuSecuritySetting));
        menuEntries.add(MenuEntry.create(ResourceIds2.menuSettings));
        return menuEntries;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(GroupDataChangeEvent event) {
        privacyController.load();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only requests 6 and 8 with RESULT_OK release the page.
        if ((requestCode == 6 || requestCode == 8) && resultCode == RESULT_OK) {
            privacyController.exitSelection();
        }
    }

    /**
     * Back goes first to an open preview, then to the page, and only when both decline does the
     * base handling run.
     */
    @Override
    public void onBackPressed() {
        if (previewLayout != null && previewLayout.onBackPressed()) {
            return;
        }
        if (privacyController.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Clicks that ActivityUtil.isFastClick reports as too quick are dropped before the base click
     * handling.
     */
    @Override
    public void onClick(View view) {
        if (ActivityUtil.isFastClick()) {
            return;
        }
        super.onClick(view);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Cleared before inflating so repeated calls do not stack items; the camera and more icons
        // are then multiplied by the current theme's tint color.
        menu.clear();
        getMenuInflater().inflate(MenuIds.optionsMenu, menu);
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        Drawable icon = menu.findItem(ResourceIds.menuCamera).getIcon();
        icon.setColorFilter(new LightingColorFilter(theme.getTintColor(), 1));
        menu.findItem(ResourceIds.menuCamera).setIcon(icon);
        icon = menu.findItem(ResourceIds.menuMore).getIcon();
        icon.setColorFilter(new LightingColorFilter(theme.getTintColor(), 1));
        menu.findItem(ResourceIds.menuMore).setIcon(icon);
        return true;
    }

    /**
     * Hides the page, if one was built, before the base teardown.
     */
    @Override
    protected void onDestroy() {
        if (privacyController != null) {
            privacyController.hide();
        }
        super.onDestroy();
    }

    /**
     * The popup is created locally and not kept in a field, so nothing here can dismiss it later.
     * When the more-button view is missing nothing opens, and every item returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ResourceIds.menuCamera) {
            requestCameraPermission();
        } else if (item.getItemId() == ResourceIds.menuMore) {
            View actionView = toolbar.getToolbar().findViewById(ResourceIds.menuMore);
            if (actionView != null) {
                PopupMenuHelper popupMenu = new PopupMenuHelper(this, this);
                popupMenu.show(actionView);
            }
        }
        return true;
    }
}
