/*
 * Shows one album's images on a screen that can open a preview, inside a swappable page object
 * that draws the content and supplies the title bar and bottom bar views that switchView installs.
 * The static starters put the group entity and data type into the intent, but only after
 * AppLaunchHelper.runAfterUnlock. onInitData reads them back, or rebuilds them from an
 * external-entry path, and onInitView then binds the views, sets the title and builds the first
 * page; it finishes instead when no group entity was found. refreshController replaces the page
 * when the timeline setting changes or a new external intent arrives. Overflow entries come from
 * getAllItems and are handled in onMenuItemClick, and unmatched ids fall through to the current
 * page.
 */
package com.prisario.gallery.activity;

import app.album.AlbumLoader;
import app.album.AppLaunchHelper;
import app.config.AlbumLockUtil;
import app.config.ConfirmUtils;
import app.config.DefaultValues;
import app.config.SettingsPrefs;
import app.dialog.BooleanChoiceDialog;
import app.dialog.ColumnCountPickerDialog;
import app.dialog.ThemeModeDialog;
import app.dialog.ViewOptionsDialog;
import app.gallery.group.GroupImagePage;
import app.gallery.group.GroupPageBase;
import app.gallery.group.GroupFolderPage;
import app.res.AttrIds;
import app.res.DimenIds;
import app.res.LayoutIds;
import app.res.MenuIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;

import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.AndroidUtil;

import app.event.ExitAlbumEvent;

import theme.Theme;
import theme.ThemeManager;

import app.util.AppContextHolder;
import app.util.AnimationListenerAdapter;
import app.util.ToastUtil;

import app.menu.MenuEntry;
import app.menu.BasePopupMenu;
import app.menu.PopupMenuHelper;

import entry.ExternalEntryHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class AlbumImageActivity
        extends BasePreviewActivity {
    /**
     * Last popup opened from the more button, kept so refreshController can dismiss it when the
     * page type changes; it stays null until that button has been pressed once.
     */
    private BasePopupMenu popupMenu;

    /**
     * Puts the group under "group_entity" and the data type under "data_type", the same keys
     * onInitData reads back; it is only reached through the unlock callback in startWithDataType.
     */
    private static void launchWithType(BaseActivity baseActivity, GroupEntity groupEntity, int dataType) {
        Intent intent = new Intent(baseActivity, AlbumImageActivity.class);
        intent.putExtra("group_entity", groupEntity);
        intent.putExtra("data_type", dataType);
        baseActivity.startActivity(intent);
    }

    public static void start(BaseActivity baseActivity, GroupEntity groupEntity) {
        startWithDataType(baseActivity, groupEntity, DefaultValues.defaultDataType);
    }

    public static void startWithDataType(final BaseActivity baseActivity,
                                         final GroupEntity groupEntity,
                                         final int dataType) {
        // The intent is built and started only inside the callback handed to
        // AppLaunchHelper.runAfterUnlock, which is why the parameters are final for the lambda.
        AppLaunchHelper.runAfterUnlock(baseActivity, () -> launchWithType(baseActivity, groupEntity, dataType));
    }

    /**
     * switchView shows child 1 after filling albumContainer with the page's title bar, and child 0
     * otherwise; refreshController also resets it to child 0.
     */
    private ViewFlipper flipper2;
    private ViewGroup albumContainer;
    private ViewGroup bottomContainer;
    /**
     * Hosts the page; its bottom padding equals the bottom bar height while that bar is shown and
     * is 0 otherwise, set from the animation listeners and refreshController.
     */
    private ViewGroup contentContainer;
    private GroupPageBase albumController;
    private GroupEntity groupEntity;
    private int dataType;
    /**
     * True when the current intent came through ExternalEntryHelper; while set, exitIfNotExternal
     * and onExitAlbum leave the activity open, and onNewIntent clears it for any other intent.
     */
    private boolean externalEntry;

    /**
     * Loaded in initAlbum, so both stay null until onInitView has bound the views; switchView
     * starts one of them on every call.
     */
    private Animation slideInAnimation;
    private Animation slideOutAnimation;

    /**
     * With true, the page's current title bar and bottom bar replace whatever the two containers
     * held, the flipper moves to child 1 and the bar slides in; with false the flipper returns to
     * child 0 and the bar slides out. Padding and the final GONE state are left to the animation
     * listeners.
     */
    public void switchView(boolean showAlbum) {
        ViewGroup target;
        Animation anim;
        if (showAlbum) {
            View albumView = albumController.getTitleBar();
            albumContainer.removeAllViews();
            albumContainer.addView(albumView);
            flipper2.setDisplayedChild(1);
            View bottomView = albumController.getBottomBar();
            bottomContainer.removeAllViews();
            bottomContainer.addView(bottomView);
            // Cancels a slide that is still running; the bar is then made visible because a
            // finished slide-out leaves it GONE.
            bottomContainer.clearAnimation();
            bottomContainer.setVisibility(View.VISIBLE);
            target = bottomContainer;
            anim = slideInAnimation;
        } else {
            flipper2.setDisplayedChild(0);
            // The bar is not hidden here; it keeps drawing while it slides out and becomes GONE in
            // slideOutAnimation's end listener.
            bottomContainer.clearAnimation();
            target = bottomContainer;
            anim = slideOutAnimation;
        }
        target.startAnimation(anim);
    }

    public void exitIfNotExternal() {
        if (!externalEntry) {
            finish();
        }
    }

    /**
     * Padding is applied only when the slide-in ends, so the bar overlaps the content while it
     * moves. getDimension returns pixels as a float and the cast truncates, e.g. 147.75 px becomes
     * a padding of 147.
     */
    private void initShowAnimation() {
        slideInAnimation = AnimationUtils.loadAnimation(this, AttrIds.slideInBottom);
        slideInAnimation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                contentContainer.setPadding(0, 0, 0, (int) getResources().getDimension(DimenIds.bottomBarHeight));
            }
        });
    }

    /**
     * Reverse timing of the show animation: padding drops to 0 as soon as the slide-out starts,
     * while the bar is set GONE only after it ends, so it stays visible during the slide.
     */
    private void initHideAnimation() {
        slideOutAnimation = AnimationUtils.loadAnimation(this, AttrIds.slideOutBottom);
        slideOutAnimation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                contentContainer.setPadding(0, 0, 0, 0);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The title is resolved before refreshController builds the page, and the animations are
     * loaded last, after which switchView can run.
     */
    private void initAlbum() {
        toolbar.setTitle(this, "");
        // Album ids not in the chain below keep the bucket name, e.g. id 5 shows the videos title
        // while a user album shows its own name.
        String string = groupEntity.getBucketName();
        // Built-in albums show a localized title instead of the bucket name
        if (groupEntity.getAlbumId() == 14) {
            string = getString(ResourceIds2.titleFavorites);
        } else if (groupEntity.getAlbumId() == 3) {
            string = getString(ResourceIds2.titleDownloads);
        } else if (groupEntity.getAlbumId() == 1) {
            string = getString(ResourceIds2.titleCamera);
        } else if (groupEntity.getAlbumId() == 7) {
            string = getString(ResourceIds2.titleScreenshots);
        } else if (groupEntity.getAlbumId() == 2) {
            string = getString(ResourceIds2.titleCollages);
        } else if (groupEntity.getAlbumId() == 4) {
            string = getString(ResourceIds2.titlePictures);
        } else if (groupEntity.getAlbumId() == 5) {
            string = getString(ResourceIds2.titleVideos);
        }
        toolbar.setTitle(string);
        refreshController();
        initShowAnimation();
        initHideAnimation();
    }

    /**
     * Result of the rename dialog: the in-memory entity and the toolbar change, but the page is
     * not rebuilt.
     */
    private void renameAlbum(String newName) {
        groupEntity.setBucketName(newName);
        toolbar.setTitle(newName);
    }

    /**
     * Completion callback of the move started from the menu; it only calls release on the current
     * page and creates no new page.
     */
    private void reloadData() {
        albumController.release();
    }

    /**
     * Posted from onNewIntent, so it runs after pending toolbar work and replaces the " "
     * placeholder set there with the new bucket name.
     */
    private void updateTitle() {
        toolbar.setTitle(groupEntity.getBucketName());
    }

    /**
     * When no group entity arrived, the activity finishes before any view field, page or animation
     * is set, so none of them exist in that case.
     */
    @Override
    protected void onInitView(View view, Bundle savedInstanceState) {
        super.onInitView(view, savedInstanceState);
        if (groupEntity == null) {
            finish();
            return;
        }
        flipper2 = findViewById(ResourceIds.viewFlipper);
        albumContainer = flipper2.findViewById(ResourceIds.albumContainer);
        bottomContainer = findViewById(ResourceIds.bottomContainer);
        contentContainer = findViewById(ResourceIds.contentContainer);
        initAlbum();
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.albumImageLayout;
    }

    /**
     * The old page is hidden before it is replaced. The class chosen depends on the timeline
     * setting, e.g. true gives GroupFolderPage.
     */
    public void refreshController() {
        if (albumController != null) {
            albumController.hide();
        }
        albumController = SettingsPrefs.getInstance().isAlbumImageTimeline()
                ? new GroupFolderPage(this, dataType, groupEntity)
                : new GroupImagePage(this, dataType, groupEntity);
        albumController.show(contentContainer);
        // An open popup is dismissed because its entries depend on the page type (see
        // getAllItems).
        if (popupMenu != null) {
            popupMenu.onDismiss();
        }
        // The flipper is null when onInitView has not bound the views. Otherwise the bottom bar is
        // reset straight to hidden with zero padding, skipping the slide animations, so a new page
        // starts without its bar.
        if (flipper2 != null) {
            flipper2.setDisplayedChild(0);
            contentContainer.setPadding(0, 0, 0, 0);
            bottomContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Normal launches read the entity and data type from the extras; an external entry replaces
     * both with the entity parsed from the "extra_data" path. A parsed entity with an empty bucket
     * name shows a toast, finishes and returns true without calling super.
     */
    @Override
    protected boolean onInitData(Bundle bundle) {
        groupEntity = getIntent().getParcelableExtra("group_entity");
        dataType = getIntent().getIntExtra("data_type", DefaultValues.defaultDataType);
        if (ExternalEntryHelper.isExternalEntry(getIntent())) {
            String path = getIntent().getStringExtra("extra_data");
            groupEntity = ExternalEntryHelper.parseGroupEntity(path);
            dataType = groupEntity.getDataType();
            if (previewLayout != null) {
                previewLayout.onBackPressed();
            }
            if (TextUtils.isEmpty(groupEntity.getBucketName())) {
                ToastUtil.show(this, ResourceIds2.albumNameEmpty);
                finish();
                return true;
            }
            // Set only after the name check passes, so a rejected external path leaves
            // externalEntry false.
            externalEntry = true;
        }
        return super.onInitData(bundle);
    }

    @Override
    public boolean isPreviewEnabled() {
        return true;
    }

    /**
     * The page scrolls to the image and its return value becomes the base class's mCurrentState;
     * nothing happens before a page exists.
     */
    @Override
    public void onImageEntitySelected(ImageEntity imageEntity) {
        if (albumController != null) {
            mCurrentState = albumController.scrollToImage(imageEntity);
        }
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    /**
     * False when the entity is missing or its album id is 17; every other album offers the
     * options.
     */
    @Override
    protected boolean showAlbumOptions() {
        return groupEntity != null && groupEntity.getAlbumId() != 17;
    }

    /**
     * Bus handler for ExitAlbumEvent. Like exitIfNotExternal, it does nothing after an external entry.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExitAlbum(ExitAlbumEvent event) {
        if (!externalEntry) {
            finish();
        }
    }

    /**
     * Each id added in getAllItems except menuSelectAll is handled here; menuSelectAll and any
     * other id fall through to the current page's onMenuItemClick.
     */
    @Override
    public void onMenuItemClick(MenuEntry menuEntry, View view) {
        if (menuEntry.getId() == ResourceIds2.menuAddPictures) {
            AddSelectPictureActivity.start(this, groupEntity, dataType);
        } else if (menuEntry.getId() == ResourceIds2.menuSortMode) {
            new ColumnCountPickerDialog(this, 1).show();
        } else if (menuEntry.getId() == ResourceIds2.menuTimelineMode) {
            new BooleanChoiceDialog(this, 0, new BooleanChoiceDialog.Listener() {
                @Override
                public void onChoiceChanged(boolean selected) {
                    // The setting is written before refreshController because refreshController
                    // reads it to choose the page class.
                    SettingsPrefs.getInstance().setAlbumImageTimeline(selected);
                    refreshController();
                }

                @Override
                public boolean isChoiceSelected() {
                    return SettingsPrefs.getInstance().isAlbumImageTimeline();
                }
            }).show();
        } else if (menuEntry.getId() == ResourceIds2.menuSort) {
            new ViewOptionsDialog(this, groupEntity).show();
        } else if (menuEntry.getId() == ResourceIds2.menuThemeMode) {
            new ThemeModeDialog(this).show();
        } else if (menuEntry.getId() == ResourceIds2.menuRename) {
            showRenameGroupDialog(groupEntity, newName -> renameAlbum(newName));
        } else if (menuEntry.getId() == ResourceIds2.menuMove) {
            // Uses the page's getImages list. An empty list shows a toast instead of hiding the
            // status bar and opening the move flow, and reloadData runs when the move completes.
            List moveItems = albumController.getImages();
            if (moveItems.size() != 0) {
                setShowStatusBar(false);
                moveToGroup(groupEntity.getBucketName(), moveItems, true, () -> reloadData());
            } else {
                ToastUtil.show(this, ResourceIds2.selectItemsFirst);
            }
        } else if (menuEntry.getId() == ResourceIds2.menuDeleteAlbum) {
            // A copy of the page's images goes to the delete confirmation; only a confirmed delete
            // closes the activity, and then not for an external entry.
            ConfirmUtils.confirmDelete(this, new ArrayList(albumController.getImages()), ok -> { if (ok) exitIfNotExternal(); });
        } else if (menuEntry.getId() == ResourceIds2.menuShare) {
            ShareActivity.start(this, albumController.getImages(), null);
        } else if (menuEntry.getId() == ResourceIds2.menuSettings) {
            SettingActivity.start(this);
        } else {
            albumController.onMenuItemClick(menuEntry, view);
        }
    }

    @Override
    public List getSelectedItems() {
        return albumController.getSelectedItems();
    }

    /**
     * A new list is built on each call, so it follows the current page class and lock state. Add
     * pictures needs a non-system, unlocked album and rename needs a non-system album; sort
     * appears only with GroupImagePage and theme mode only with GroupFolderPage. For example, a
     * locked user album in timeline mode yields select all, timeline, sort mode, theme mode,
     * rename, move, delete, share and settings.
     */
    @Override
    public List getAllItems() {
        List menuEntries = new ArrayList();
        if (!AlbumLoader.isSystemAlbumPath(groupEntity)
                && !AlbumLockUtil.isAlbumLocked(this, groupEntity.getAlbumPath(), false)) {
            menuEntries.add(MenuEntry.create(ResourceIds2.menuAddPictures));
        }
        menuEntries.add(MenuEntry.create(ResourceIds2.menuSelectAll));
        menuEntries.add(MenuEntry.ofIcon(ResourceIds2.menuTimelineMode));
        if (albumController != null && albumController instanceof GroupImagePage) {
            menuEntries.add(MenuEntry.ofIcon(ResourceIds2.menuSort));
        }
        menuEntries.add(MenuEntry.ofIcon(ResourceIds2.menuSortMode));
        if (albumController != null && albumController instanceof GroupFolderPage) {
            menuEntries.add(MenuEntry.ofIcon(ResourceIds2.menuThemeMode));
        }
        if (!AlbumLoader.isSystemAlbumPath(groupEntity)) {
            menuEntries.add(MenuEntry.create(ResourceIds2.menuRename));
        }
        menuEntries.add(MenuEntry.create(ResourceIds2.menuMove));
        menuEntries.add(MenuEntry.create(ResourceIds2.menuDeleteAlbum));
        menuEntries.add(MenuEntry.create(ResourceIds2.menuShare));
        menuEntries.add(MenuEntry.create(ResourceIds2.menuSettings));
        return menuEntries;
    }

    /**
     * Requests 2 and 3 go to the page whatever their result. Requests 6, 7 and 8 go only with
     * RESULT_OK. All other requests are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Trace: request 7 with RESULT_CANCELED returns at the first check, while request 2 with
        // RESULT_CANCELED goes straight to the null check and reaches the page's onBackPressed.
        if (requestCode != 3 && requestCode != 2) {
            if (resultCode != RESULT_OK || !(requestCode == 6 || requestCode == 7 || requestCode == 8)) {
                return;
            }
            if (albumController == null) {
                return;
            }
        } else if (albumController == null) {
            return;
        }
        albumController.onBackPressed();
    }

    /**
     * Back goes first to an open preview, then to the page, and only when both decline does the
     * activity end.
     */
    @Override
    public void onBackPressed() {
        if (previewLayout != null && previewLayout.onBackPressed()) {
            return;
        }
        if (albumController != null && albumController.onBackPressed()) {
            return;
        }
        // Reopen the launcher screen when this is the last activity left
        if (AppContextHolder.getActivityStack().count() <= 1) {
            // Any exception while starting the launcher intent is printed and ignored, so
            // AndroidUtil.end still runs.
            try {
                startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AndroidUtil.end(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps repeated calls from stacking duplicate items; the camera and more
        // icons are then multiplied by the current theme's tint color.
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

    @Override
    protected void onDestroy() {
        if (albumController != null) {
            albumController.hide();
        }
        super.onDestroy();
    }

    /**
     * An external intent swaps the album in place: the entity and data type come from the path,
     * the page is rebuilt and the title is posted. Any other intent keeps the current album and
     * only clears externalEntry, so exit requests finish the activity again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (ExternalEntryHelper.isExternalEntry(intent)) {
            String path = intent.getStringExtra("extra_data");
            if (previewLayout != null) {
                previewLayout.onBackPressed();
            }
            if (toolbar != null) {
                toolbar.setTitle(" ");
            }
            groupEntity = ExternalEntryHelper.parseGroupEntity(path);
            dataType = groupEntity.getDataType();
            // groupEntity has already been replaced by this point, and the activity finishes
            // without rebuilding the page.
            if (TextUtils.isEmpty(groupEntity.getBucketName())) {
                ToastUtil.show(this, ResourceIds2.albumNameEmpty);
                finish();
                return;
            }
            toolbar.post(() -> updateTitle());
            externalEntry = true;
            refreshController();
            return;
        }
        externalEntry = false;
    }

    /**
     * The popup is anchored to the toolbar's more-button view and stored in popupMenu; when that
     * view is missing nothing opens. Every item returns true, including ids not handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ResourceIds.menuCamera) {
            requestCameraPermission();
        } else if (item.getItemId() == ResourceIds.menuMore) {
            View menuView = toolbar.getToolbar().findViewById(ResourceIds.menuMore);
            if (menuView != null) {
                PopupMenuHelper popupMenuHelper = new PopupMenuHelper(this, this);
                popupMenu = popupMenuHelper;
                popupMenuHelper.show(menuView);
            }
        }
        return true;
    }
}
