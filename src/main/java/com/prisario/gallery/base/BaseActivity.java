/*
 * Shared base for the gallery's screens. Before creation it fixes the day or night style, locale
 * and window flags; once the content view exists it pads the status bar, asks for storage access
 * and applies the theme. It also hosts the album, tag and group dialogs, which check a trimmed
 * name on the UI thread, hand GalleryDatabase or ConfirmUtils work to ThreadPool, and report back
 * on the UI thread through callbacks and GalleryChangedEvent. Camera requests use code 1999 and
 * storage requests code 2000, and both answers return through onPermissionResult. Dialogs
 * registered with addDialog or addProgressDialog are dismissed in onDestroy.
 */
package com.prisario.gallery.base;

import app.album.AlbumLoader;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.prisario.base.activity.BActivity;
import com.prisario.gallery.activity.AddPrivacyActivity;
import com.prisario.gallery.activity.LockActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.GroupParent;
import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.permission.SettingsDialog;

import callback.GroupCallback;

import app.base.BaseDialog;
import app.base.BaseFragment;

import app.config.ConfirmUtils;

import app.data.ImageDataManager;

import app.data.CacheManager;
import app.data.GalleryDatabase;

import app.dialog.FileNameCallback;
import app.dialog.GroupPickDialog;
import app.dialog.PickerConfigs;
import app.dialog.SuccessCallback;
import app.dialog.TextInputDialog;
import app.dialog.TagInputDialog;

import app.event.ConfigurationChangedEvent;
import app.event.DataChangeEvent;
import org.greenrobot.eventbus.EventBus;
import app.event.GalleryChangedEvent;

import java.util.ArrayList;
import java.util.List;

import locale.LocaleHelper;

import message.ToastMessage;

import permission.PermissionManager;
import permission.PermissionRequest;

import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.Styles;

import skin.ThemeColors;

import permission.PermissionUtil;

import theme.Theme;
import theme.ThemeListener;
import theme.ThemeManager;

import app.thread.ThreadPool;

import app.util.AppContextHolder;
import app.util.FileNameUtil;
import app.util.KeyboardUtil;
import app.util.ListUtil;
import app.util.StatusBarUtil;
import app.util.ToastUtil;
import app.util.WindowUtil;

import app.common.CommonDialog;

public abstract class BaseActivity extends BActivity implements PermissionManager.PermissionCallback, ThemeListener {
    /**
     * Copied from the app's target SDK in onBeforeCreate. Until the first screen is created it
     * stays 0, so getRequiredPermissions falls back to the pre-33 sets.
     */
    private static int targetSdkVersion;

    public static final String[] CAMERA_PERMISSIONS = new String[]{"android.permission.CAMERA"};
    private static final String[] LEGACY_STORAGE_PERMISSIONS = {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"};
    private static final String[] STORAGE_PERMISSIONS = {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.ACCESS_MEDIA_LOCATION"};
    private static final String[] MEDIA_PERMISSIONS = {
            "android.permission.READ_MEDIA_IMAGES",
            "android.permission.READ_MEDIA_VIDEO",
            "android.permission.ACCESS_MEDIA_LOCATION"};

    /**
     * Kept so onConfigurationChanged can dismiss an open chooser.
     */
    private GroupPickDialog groupChooseDialog;
    public int mCurrentState;
    public Context baseContext;
    /**
     * Created on first addProgressDialog call; dismissAllDialogs closes every entry.
     */
    private List openedProgressDialogs;
    /**
     * Created on first addDialog call; dismissAllDialogs closes every entry.
     */
    private List openedDialogs;
    /**
     * Set by setPendingMove and read by the next onResume, which clears it in every case.
     */
    private List pendingGroups;
    /**
     * The latest album-name dialog, from showAddPrivacyDialog or the chooser's new-group path;
     * dismissInputDialog closes it.
     */
    private TextInputDialog inputDialog;
    private ConfirmUtils.ConfirmCallback pendingCallback;
    /**
     * Overwritten by each chooseGroupWithCallback and moveToGroup call, so only the latest caller
     * is told when a move succeeds.
     */
    private ResultCallback pendingResultCallback;
    /**
     * Only stored here and read back by isStatusBarShown; setting it does not change the window.
     */
    private boolean showStatusBar = true;
    /** Whether the screen was built in the night style. */
    private boolean darkStyle;

    /**
     * Package-level access for GroupSelectListener, so a dialog it opens replaces inputDialog and
     * can be closed by dismissInputDialog.
     */
    static TextInputDialog getInputDialog(BaseActivity activity) {
        return activity.inputDialog;
    }

    static void setInputDialog(BaseActivity activity, TextInputDialog dialog) {
        activity.inputDialog = dialog;
    }

    public static String[] getRequiredPermissions() {
        // Both the device and the target must be at 33 for the media set. Example: device 33 with
        // target 33 gives MEDIA_PERMISSIONS; device 33 with target 30 gives STORAGE_PERMISSIONS;
        // device 29 gives LEGACY_STORAGE_PERMISSIONS.
        boolean isNewApi = Build.VERSION.SDK_INT >= 33 && targetSdkVersion >= 33;
        if (isNewApi) {
            return MEDIA_PERMISSIONS;
        }
        return Build.VERSION.SDK_INT >= 30 ? STORAGE_PERMISSIONS : LEGACY_STORAGE_PERMISSIONS;
    }

    public static boolean isFullScreenStatusBar() {
        return false;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean isCurrentActivityLocked() {
        // True only while AppContextHolder reports this instance as the current activity.
        return AppContextHolder.getInstance().getCurrentActivity() == this;
    }

    @Override
    protected boolean isSystemBarThemeEnabled() {
        return true;
    }

    /**
     * Read in onContentViewReady to add the theme listener and in onDestroy to remove it, so an
     * override must answer the same both times.
     */
    protected boolean needLoadBaseTheme() {
        return true;
    }

    /**
     * Read in onBeforeCreate to register and in onDestroy to unregister, so an override must
     * return the same value both times to keep them paired.
     */
    protected boolean needRegisterEventBus() {
        return false;
    }

    /**
     * Screens showing secrets (the lock screen) return true: their window is kept out of
     * screenshots and the recent-apps preview.
     */
    protected boolean isSecureScreen() {
        return false;
    }

    /**
     * Full-screen screens that draw behind the status bar return false, so the layout's status
     * bar view is not padded.
     */
    protected boolean needsStatusBarPadding() {
        return true;
    }

    public void checkLockOnResume() {
        // The lock screen opens only when both hold: this is the current activity and ConfirmUtils
        // reports the lock enabled.
        if (!isCurrentActivityLocked() || !ConfirmUtils.isLockEnabled()) return;
        LockActivity.startLockActivity(this);
    }

    /**
     * Deleting takes the silent path (no toasts). The callback is only called when the database step
     * succeeds.
     */
    public void deleteGroups(List list, ConfirmUtils.ConfirmCallback confirmCallback) {
        deleteGroupsAsync(list, false, confirmCallback);
    }

    public void chooseGroup(List list) {
        // No callback is passed, so a successful move notifies nobody.
        chooseGroupWithCallback(list, null);
    }


    /**
     * Moves the groups' images into the vault. Each image's name is overwritten first: default-type
     * entries get the localized default name. groups is removed from ImageDataManager only when the
     * move reports true.
     */
    public void hideGroups(final List groups, List images, ResultCallback resultCallback) {
        // The unchecked cast requires images to hold ImageEntity items; anything else throws
        // ClassCastException here.
        for (ImageEntity entity : (List<ImageEntity>) images) {
            // Default-type entries get the localized default group name; every other entry is set
            // back to its own name.
            String name = entity.getType() == GalleryDatabase.DEFAULT_TYPE ? getString(ResourceIds2.defaultGroupName) : entity.getName();
            entity.setName(name);
        }
        ConfirmUtils.moveToPrivate(this, images, null, ok -> onDeleteResult(groups, resultCallback, ok));
    }

    private static void onDeleteResult(final List list, final ResultCallback resultCallback, boolean result) {
        // A false result does nothing: no toast, no removal, and the callback is not called.
        if (result) {
            ImageDataManager.getInstance().removeImages(list);
            if (resultCallback != null)
                resultCallback.onResult();
        }
    }

    // Shows the group chooser.
    public void showGroupChooser(final List list, final ResultCallback resultCallback) {
        // Picking or creating a group is handled by GroupSelectListener, which ends in moveToGroup
        // with this list and resultCallback.
        groupChooseDialog = new GroupPickDialog(this, AlbumLoader.groupList, new GroupSelectListener(this, list, resultCallback));
        groupChooseDialog.show();
    }

    /**
     * Takes effect only if the next onResume finds the lock enabled.
     */
    public void setPendingMove(List list, ConfirmUtils.ConfirmCallback confirmCallback) {
        pendingGroups = list;
        pendingCallback = confirmCallback;
    }

    protected void requestStoragePermission() {
        // Checks run in order: all-files access on API 30 and up, then the runtime set, then the
        // subclass opt-out. Any one of them returns without a request.
        if (Build.VERSION.SDK_INT >= 30 && PermissionUtil.hasManageStoragePermission()) {
            return;
        }

        if (PermissionManager.hasPermissions(this, getRequiredPermissions())) {
            return;
        }

        if (!isPermissionRequestEnabled()) {
            return;
        }

        // Code 2000 lets onPermissionResult tell this request apart from the camera one.
        PermissionRequest request = new PermissionRequest.Builder(this, 2000, getRequiredPermissions())
                .setRationale(PickerConfigs.buildPickerOptions(this))
                .build();
        PermissionManager.requestPermissions(request);
    }

    protected boolean isPermissionRequestEnabled() {
        return true;
    }

    @Override
    public void onPermissionResult(int requestCode, List list) {
        // Camera answer: open the camera if it is granted now, else show the denial dialog. It
        // returns so the storage check below is skipped.
        if (requestCode == 1999) {
            if (PermissionManager.hasPermissions(this, CAMERA_PERMISSIONS)) {
                ConfirmUtils.openCamera(this);
            } else {
                onPermissionDenied(requestCode, list);
            }
            return;
        }
        // Any other code, or storage now granted, ends here; only a storage request still lacking
        // a permission reaches the denial dialog.
        if (requestCode != 2000 || PermissionManager.hasPermissions(this, getRequiredPermissions())) {
            return;
        }
        onPermissionDenied(requestCode, list);
    }

    public View getContentView() {
        return rootView;
    }

    public List getAllItems() {
        return null;
    }

    public List getDisplayItems() {
        return null;
    }

    public List getSelectedItems() {
        return null;
    }

    public void showAddTagDialog(final List list, boolean isNewTag, final ConfirmUtils.ConfirmCallback confirmCallback) {
        TagInputDialog dialog = new TagInputDialog(this, isNewTag, new FileNameCallback() {
            @Override
            public void onEditTextReady(EditText editText) {
                String title = "";
                // The title is prefilled only for a single item with a non-empty title; several
                // items or no title start with an empty field.
                if (list.size() == 1 && !TextUtils.isEmpty(((ImageEntity) list.get(0)).getTitle())) {
                    title = ((ImageEntity) list.get(0)).getTitle();
                }
                editText.setText(title);
                editText.setSelectAllOnFocus(true);
                editText.setHint(ResourceIds2.tagNameHint);
                KeyboardUtil.showKeyboard(editText, BaseActivity.this);
            }

            @Override
            public void onPathConfirmed(Dialog dialog, final String path) {
                dialog.dismiss();
                // The rename runs on the pool. DataChangeEvent.create(2) is posted only when at
                // least one row changed; a success or error toast follows either way.
                ThreadPool.getExecutor().execute(() -> {
                    int renamed = GalleryDatabase.getInstance().renameImages(list, path);
                    if (renamed > 0) {
                        EventBus.getDefault().post(DataChangeEvent.create(2));
                    }
                    ToastUtil.show(BaseActivity.this, renamed > 0 ? ToastMessage.SUCCESS : ToastMessage.ERROR);
                });
                // Reports true right after scheduling, before the background rename finishes and
                // whatever its outcome.
                if (confirmCallback != null)
                    confirmCallback.onResult(true);
            }
        });
        // A failure to show the dialog is ignored and nothing is reported.
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    public void onImageEntitySelected(ImageEntity entity) {
    }

    // After a new album name is entered, opens the page that adds private content.
    public void showAddPrivacyDialog() {
        // Kept in inputDialog so dismissInputDialog can close it.
        inputDialog = new TextInputDialog(this, 2, new FileNameCallback() {
            @Override
            public void onEditTextReady(EditText editText) {
                editText.setText(AlbumLoader.newUniqueAlbumNameIn(BaseActivity.this, AlbumLoader.groupList));
                editText.setSelectAllOnFocus(true);
                editText.setHint(ResourceIds2.newAlbumNameHint);
                KeyboardUtil.showKeyboard(editText, BaseActivity.this);
            }

            @Override
            public void onPathConfirmed(Dialog dialog, String path) {
                String name = path.trim();
                // If the name is empty after trimming, the hint is toasted and the dialog stays
                // open for another try.
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(BaseActivity.this, ResourceIds2.newAlbumNameHint);
                    return;
                }
                // A name already in AlbumLoader.groupList is refused with a toast, and the dialog
                // stays open.
                if (AlbumLoader.containsBucketName(name, AlbumLoader.groupList)) {
                    ToastUtil.show(BaseActivity.this, ResourceIds2.nameExists);
                } else {
                    dialog.dismiss();
                    // Only a trimmed, unused name reaches AddPrivacyActivity.
                    AddPrivacyActivity.start(BaseActivity.this, name);
                }
            }
        });
        try {
            inputDialog.show();
        } catch (Exception e) {
        }
    }

    // Shows the chooser when there are groups, otherwise handles the list at once.
    public void chooseGroupWithCallback(List list, final ResultCallback resultCallback) {
        // Set before branching, so the moveToGroup result on either path reaches this callback.
        pendingResultCallback = resultCallback;
        // With no groups loaded (null or empty), no chooser is shown and the list is moved at once
        // with a null name.
        if (AlbumLoader.groupList == null || AlbumLoader.groupList.isEmpty()) {
            moveToGroup(null, list, false, resultCallback);
        } else {
            showGroupChooser(list, resultCallback);
        }
    }

    public void showAddGroupDialog(final GroupEntity parent, final List list, final GroupCallback groupCallback) {
        BaseDialog dialog = new TextInputDialog(this, 4, new FileNameCallback() {
            @Override
            public void onEditTextReady(EditText editText) {
                // Unlike the album dialogs, the default name here comes from newUniqueAlbumName
                // without a list argument.
                editText.setText(AlbumLoader.newUniqueAlbumName(BaseActivity.this));
                editText.setSelectAllOnFocus(true);
                editText.setHint(ResourceIds2.groupNameRequired);
                KeyboardUtil.showKeyboard(editText, BaseActivity.this);
            }

            @Override
            public void onPathConfirmed(Dialog dialog, String path) {
                String trimmed = path.trim();
                if (TextUtils.isEmpty(trimmed)) {
                    ToastUtil.show(BaseActivity.this, ResourceIds2.groupNameRequired);
                    return;
                }
                // Uniqueness is checked with containsBucketInList here, not against
                // AlbumLoader.groupList.
                if (AlbumLoader.containsBucketInList(trimmed)) {
                    ToastUtil.show(BaseActivity.this, ResourceIds2.nameExists);
                    return;
                }

                GroupEntity entity = new GroupEntity(1);
                entity.setBucketName(trimmed);

                // The dialog stays open while the insert runs; it is dismissed on the UI thread
                // only if the insert succeeds.
                ThreadPool.getExecutor().execute(() -> insertGroupInBackground(entity, parent, list, dialog, groupCallback));
            }

            private void insertGroupInBackground(GroupEntity entity, GroupEntity parent, List images, Dialog dialog, GroupCallback groupCallback) {
                // A result of -1 is treated as failure. The id is stored on entity before that
                // check, so a failed entity holds -1.
                long groupId = GalleryDatabase.getInstance().insertGroup(entity, parent);
                entity.setGroupId((int) groupId);

                if (groupId != -1) {
                    if (AlbumLoader.recentBuckets != null) {
                        // The new group joins recentBuckets only when that list is loaded.
                        AlbumLoader.recentBuckets.add(entity);
                    }
                    // Images are moved into the new group only when there are some; a null or
                    // empty list just creates the group.
                    if (images != null && !images.isEmpty()) {
                        GalleryDatabase.getInstance().moveToGroup(images, entity);
                    }
                }

                // The outcome is handed back to the UI thread, where the dialog, callback and
                // event are handled.
                runOnUiThread(() -> onGroupInserted(groupId, dialog, groupCallback, entity));
            }

            private void onGroupInserted(long groupId, Dialog dialog, GroupCallback groupCallback, GroupEntity entity) {
                if (groupId != -1) {
                    dialog.dismiss();
                    if (groupCallback != null) {
                        groupCallback.onGroupResult(entity);
                    }
                    EventBus.getDefault().post(new GalleryChangedEvent());
                } else {
                    // On failure the dialog stays open behind the error toast, and groupCallback
                    // is not called.
                    ToastUtil.show(BaseActivity.this, ToastMessage.ERROR);
                }
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    public void moveToGroup(final String text, final List list, boolean isNewGroup, final ResultCallback resultCallback) {
        // Replaces any earlier pending callback; onEditedGroupNameResult calls it only after
        // ConfirmUtils reports success.
        pendingResultCallback = resultCallback;
        ConfirmUtils.moveToPrivate(this, list, text, ok -> onEditedGroupNameResult(isNewGroup, text, ok));
    }

    /**
     * The groups and their children are deleted off the main thread. The result is reported on the
     * UI thread. showToast turns on toasts for both success and failure.
     */
    public void deleteGroupsAsync(List list, boolean showToast, ConfirmUtils.ConfirmCallback confirmCallback) {
        ThreadPool.getExecutor().execute(() -> {
            // ids covers list plus the child groups AlbumLoader finds, and both are passed to
            // deleteGroups.
            List ids = AlbumLoader.getInstance().expandWithChildren(list);
            boolean deleted = GalleryDatabase.getInstance().deleteGroups(list, ids);
            // The empty check also guards list.get(0) below.
            if (deleted && !list.isEmpty()) {
                if (AlbumLoader.recentBuckets != null) {
                    // Deleted groups leave recentBuckets only when it is loaded; membership is
                    // decided by list.contains, so by GroupEntity equality.
                    ListUtil.removeIf(AlbumLoader.recentBuckets, group -> list.contains(group));
                }

                List groups = new ArrayList();
                // A fresh GroupEntity(1) carries only the parent id of the first group in list.
                // That single parent is passed to updateGroupParents, so the parents of other
                // entries are not passed here.
                GroupParent parent = new GroupEntity(1);
                parent.setGroupId(((GroupEntity) list.get(0)).getParentId());
                groups.add(parent);
                GalleryDatabase.getInstance().updateGroupParents(groups);
            }
            // Runs whether or not the delete succeeded; onGroupsDeleted decides what to show.
            runOnUiThread(() -> onGroupsDeleted(deleted, confirmCallback, showToast));
        });
    }

    private void onEditedGroupNameResult(boolean isNewGroup, String groupName, boolean result) {
        if (result) {
            // Only the new-group path creates a privacy album named groupName. A false result
            // skips both this and the callback, with no toast.
            if (isNewGroup) {
                ImageDataManager.getInstance().createPrivacyAlbum(groupName);
            }
            if (pendingResultCallback != null) {
                pendingResultCallback.onResult();
            }
        }
    }

    private void onGroupsDeleted(boolean success, ConfirmUtils.ConfirmCallback confirmCallback,
                                 boolean showToast) {
        // On success GalleryChangedEvent is posted even when showToast is false. Failure without
        // showToast is silent and the callback is not called.
        if (success) {
            if (confirmCallback != null) {
                confirmCallback.onResult(true);
            }
            if (showToast) {
                ToastUtil.show(this, ResourceIds2.moveSuccess);
            }
            EventBus.getDefault().post(new GalleryChangedEvent());
        } else if (showToast) {
            ToastUtil.show(this, ToastMessage.ERROR);
        }
    }

    public void requestCameraPermission() {
        // If the camera permission is already granted, the camera opens directly and no request is
        // made.
        String[] permissions = CAMERA_PERMISSIONS;
        if (PermissionManager.hasPermissions(this, permissions)) {
            ConfirmUtils.openCamera(this);
            return;
        }

        CommonDialog.Params options = PickerConfigs.buildPickerOptions(this);
        // The common picker options are reused, with only the message swapped for the camera
        // rationale.
        options.message = getString(ResourceIds2.cameraPermissionRationale);
        PermissionRequest request;
        // Code 1999 sends the answer to the camera branch of onPermissionResult, which opens the
        // camera once it is granted.
        request = new PermissionRequest.Builder(this, 1999, permissions)
                .setRationale(options)
                .build();
        PermissionManager.requestPermissions(request);
    }

    public void addDialog(BaseDialog dialog) {
        if (openedDialogs == null) {
            // Created on first use. Adding the same dialog twice stores it twice.
            openedDialogs = new ArrayList();
        }
        openedDialogs.add(dialog);
    }

    public void addProgressDialog(BaseFragment dialog) {
        if (openedProgressDialogs == null) {
            openedProgressDialogs = new ArrayList();
        }
        openedProgressDialogs.add(dialog);
    }

    public void updateGroupAsync(GroupEntity target, List groups, ConfirmUtils.ConfirmCallback confirmCallback) {
        ThreadPool.getExecutor().execute(() -> {
            // The update runs off the UI thread; its result returns to onGroupUpdated on the UI
            // thread.
            boolean updated = GalleryDatabase.getInstance().updateGroup(target, groups);
            runOnUiThread(() -> onGroupUpdated(updated, groups, confirmCallback));
        });
    }

    private void onGroupUpdated(boolean updated, List groups, ConfirmUtils.ConfirmCallback confirmCallback) {
        if (updated) {
            // Remove the dissolved groups from recent if they exist
            if (AlbumLoader.recentBuckets != null && groups != null) {
                ListUtil.removeIf(AlbumLoader.recentBuckets, group -> groups.contains(group));
            }
            if (confirmCallback != null) {
                confirmCallback.onResult(true);
            }
            EventBus.getDefault().post(new GalleryChangedEvent());
            return;
        }
        // On failure only an error toast is shown: recentBuckets, the callback and the event are
        // untouched.
        ToastUtil.show(this, ToastMessage.ERROR);
    }

    public void showRenameImageDialog(final ImageEntity entity, final ConfirmUtils.ConfirmCallback callback) {
        new TextInputDialog(this, new FileNameCallback() {
            @Override
            public void onEditTextReady(EditText editText) {
                // Prefills the file name without its extension, fully selected, so typing replaces
                // it.
                editText.setText(FileNameUtil.getNameWithoutExtension(entity.getPath()));
                editText.selectAll();
                editText.setHint(entity.isVideo() ? ResourceIds2.videoNameHint : ResourceIds2.imageNameHint);
                KeyboardUtil.showKeyboard(editText, BaseActivity.this);
            }

            @Override
            public void onPathConfirmed(Dialog dialog, String newName) {
                // Only blank input is refused here; the untrimmed newName is what goes to
                // ConfirmUtils.renameImage.
                if (TextUtils.isEmpty(newName.trim())) {
                    ToastUtil.show(BaseActivity.this, getString(ResourceIds2.imageNameRequired));
                    return;
                }

                // renameImage's return decides whether the dialog closes; on false it stays open.
                if (ConfirmUtils.renameImage(BaseActivity.this, entity, newName, callback)) {
                    dialog.dismiss();
                }
            }
        }).show();
    }

    public void showRenameGroupDialog(final GroupEntity info, final SuccessCallback callback) {
        TextInputDialog dialog = new TextInputDialog(this, new FileNameCallback() {
            @Override
            public void onEditTextReady(EditText editText) {
                // Both the hint and the empty-name toast depend on isAlbum.
                editText.setHint(info.isAlbum() ? ResourceIds2.albumNameRequired : ResourceIds2.groupNameRequired);
                editText.setText(info.getBucketName());
                editText.setSelectAllOnFocus(true);
                KeyboardUtil.showKeyboard(editText, BaseActivity.this);
            }

            @Override
            public void onPathConfirmed(Dialog dialog, String newName) {
                String nameTrim = newName.trim();
                boolean isAlbum = info.isAlbum();
                if (TextUtils.isEmpty(nameTrim)) {
                    ToastUtil.show(BaseActivity.this, isAlbum ? ResourceIds2.albumNameRequired : ResourceIds2.groupNameRequired);
                    return;
                }
                // Duplicate names are refused for groups only; album renames skip this check.
                if (!isAlbum && AlbumLoader.containsBucketInList(nameTrim)) {
                    ToastUtil.show(BaseActivity.this, ResourceIds2.nameExists);
                    return;
                }
                if (!isAlbum && AlbumLoader.containsBucketInList(nameTrim)) {
                    ToastUtil.show(BaseActivity.this, ResourceIds2.nameExists);
                    return;
                }
                // The rename runs on the pool, and the dialog stays open until it succeeds.
                ThreadPool.getExecutor().execute(() -> renameInBackground(isAlbum, info, nameTrim, callback, dialog));
            }

            private void renameInBackground(boolean isAlbum, GroupEntity info, String newName, SuccessCallback callback, Dialog dialog) {
                int dbResult;
                if (isAlbum) {
                    dbResult = GalleryDatabase.getInstance().renameAlbum(info, newName);
                } else {
                    dbResult = GalleryDatabase.getInstance().renameGroup(info, newName);
                }

                // If no row changed, it ends silently with the dialog still open. On success the
                // event is posted from the pool thread; only the callback and the dismissal move
                // to the UI thread.
                if (dbResult > 0) {
                    EventBus.getDefault().post(new GalleryChangedEvent());
                    runOnUiThread(() -> onRenamed(callback, newName, dialog));
                }
            }

            private static void onRenamed(SuccessCallback callback, String newName, Dialog dialog) {
                if (callback != null) {
                    // The callback receives the trimmed name.
                    callback.onSuccess(newName);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    @Override
    public void onThemeChanged(Theme theme) {
        // A screen built in the other palette's style is built again in the current one.
        if (theme.isDark() != darkStyle) {
            // Returns so applyTheme is not run on a screen that is being rebuilt.
            recreate();
            return;
        }
        // If the palette is unchanged, only the bar colors are refreshed and nothing is rebuilt.
        applyTheme(theme);
    }

    public void applyTheme(Theme currentTheme) {
        if (isSystemBarThemeEnabled()) {
            // Both colors are read from ThemeManager's current theme. The navigation bar gets its
            // light style only when that theme is not dark.
            StatusBarUtil.setStatusBarColor(this, ThemeManager.getInstance().getCurrentTheme().getStatusBarColor());
            ThemeColors theme = (ThemeColors) ThemeManager.getInstance().getCurrentTheme();
            setSystemBarColors(theme.getNavigationBarColor(), !theme.isDark());
        }
    }

    /**
     * The light navigation bar flag only exists from API 26. Other visibility flags are kept.
     */
    public void setSystemBarColors(int color, boolean lightNavigationBar) {
        // Below API 26 nothing changes here, not even the navigation bar color.
        if (Build.VERSION.SDK_INT >= 26) {
            getWindow().setNavigationBarColor(color);
            View decorView = getWindow().getDecorView();
            int systemUiVisibility = decorView.getSystemUiVisibility();
            // Example: true ORs SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR into the current flags; false
            // ANDs them with its complement, clearing only that bit.
            decorView.setSystemUiVisibility(lightNavigationBar ? (systemUiVisibility | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR) : (systemUiVisibility & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR));
        }
    }

    public void setShowStatusBar(boolean showStatusBar) {
        this.showStatusBar = showStatusBar;
    }


    public boolean isStatusBarShown() {
        return showStatusBar;
    }

    // Hides the status bar and the navigation bar.
    public void hideSystemBars() {
        View decorView = getWindow().getDecorView();
        // OR-ing keeps the existing flags. IMMERSIVE_STICKY lets a swipe reveal the bars briefly
        // before they hide again.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    // Shows the status bar and the navigation bar.
    public void showSystemBars() {
        View decorView = getWindow().getDecorView();
        // Clears exactly the three flags that hideSystemBars sets and leaves the rest.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                & ~View.SYSTEM_UI_FLAG_FULLSCREEN
                & ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }


    @Override
    protected void onBeforeCreate(Bundle savedInstanceState) {
        // Recorded first, so getRequiredPermissions sees the real target before any permission
        // request.
        targetSdkVersion = getApplicationInfo().targetSdkVersion;
        // darkStyle is fixed here, and the style is set before super.onBeforeCreate runs.
        // onThemeChanged later compares against darkStyle to decide whether to recreate.
        darkStyle = ThemeManager.getInstance().getCurrentTheme().isDark();
        setTheme(darkStyle ? Styles.gallery_night : Styles.gallery_day);
        LocaleHelper.onActivityCreate(this, savedInstanceState);
        AppContextHolder.getInstance().init(getApplication());
        WindowUtil.initWindow(this);
        if (isSecureScreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        // Paired with the unregister in onDestroy under the same check.
        if (needRegisterEventBus()) {
            EventBus.getDefault().register(this);
        }
        super.onBeforeCreate(savedInstanceState);
    }

    @Override
    protected void onContentViewReady() {
        super.onContentViewReady();
        // Screens that opt out through needsStatusBarPadding, and layouts without statusBarView,
        // are left unpadded.
        if (rootView != null && needsStatusBarPadding()) {
            View statusBarView = rootView.findViewById(ResourceIds.statusBarView);
            if (statusBarView != null) {
                StatusBarUtil.fitStatusBar(statusBarView);
            }
        }
        // The flag is set by the first screen to reach this point; later screens find it already
        // set.
        if (!AppContextHolder.getInstance().isInitialized()) {
            AppContextHolder.getInstance().setInitialized(true);
        }
        // Runs on every screen creation; it returns early once access is held.
        requestStoragePermission();
        if (needLoadBaseTheme()) {
            // Added only when needLoadBaseTheme is true; onDestroy removes it under the same
            // check.
            ThemeManager.getInstance().addListener(this);
        }
        // Applies the current theme once at start. It recreates only if the theme switched between
        // dark and light after onBeforeCreate recorded darkStyle.
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    protected void attachBaseContext(Context context) {
        // baseContext keeps the unwrapped context, while the activity itself runs on the
        // locale-wrapped one.
        baseContext = context;
        super.attachBaseContext(LocaleHelper.wrapContext(context));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Codes 2 and 3 complete the cache operation whatever the result, 4 completes it only on
        // RESULT_OK, and 1 cancels it. Other codes, and 4 without RESULT_OK, do nothing.
        if (requestCode == 3
                || requestCode == 2
                || (requestCode == 4 && resultCode == RESULT_OK)) {
            CacheManager.getInstance().onOperationCompleted();
        } else if (requestCode == 1) {
            CacheManager.getInstance().onOperationCancelled();
        }
    }

    public void dismissAllDialogs() {
        if (openedDialogs != null) {
            // The lists are not emptied here; entries leave only through removeDialog and
            // removeProgressDialog.
            for (BaseDialog dialog : (List<BaseDialog>) openedDialogs) {
                dialog.dismiss();
            }
        }
        if (openedProgressDialogs != null) {
            for (BaseFragment dialog : (List<BaseFragment>) openedProgressDialogs) {
                dialog.dismiss();
            }
        }
    }

    public void removeDialog(BaseDialog dialog) {
        if (openedDialogs != null) {
            openedDialogs.remove(dialog);
        }
    }

    public void removeProgressDialog(BaseFragment dialog) {
        if (openedProgressDialogs != null) {
            openedProgressDialogs.remove(dialog);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // The event is posted before the locale step and before super runs.
        EventBus.getDefault().post(ConfigurationChangedEvent.create(configuration));
        LocaleHelper.onConfigurationChanged(this, configuration);
        super.onConfigurationChanged(configuration);
        // An open group chooser is dismissed on any configuration change, and a failure to dismiss
        // is ignored.
        if (groupChooseDialog != null) {
            try {
                groupChooseDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Each removal below mirrors the check used at registration, and dialogs are dismissed
        // before super.onDestroy.
        LocaleHelper.onActivityDestroy(this);
        if (needRegisterEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        if (needLoadBaseTheme()) {
            ThemeManager.getInstance().removeListener(this);
        }
        dismissAllDialogs();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // this is passed to PermissionManager as the PermissionCallback.
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionDenied(int requestCode, List list) {
        CommonDialog.Params permissionOptions = PickerConfigs.buildPickerOptions(this);
        // Only the camera code gets its own message; storage denials keep the default picker text.
        if (requestCode == 1999) {
            permissionOptions.message = getString(ResourceIds2.cameraPermissionDenied);
        }
        // The request code is passed on to SettingsDialog.
        new SettingsDialog.Builder(this).setRationale(permissionOptions).setRequestCode(requestCode).build().show();
    }

    @Override
    protected void onResume() {
        LocaleHelper.onActivityResume(this);
        super.onResume();
        // A pending move resumes only when groups are waiting and the lock is enabled, and it
        // works on a copy of the list. Otherwise the pending callback is dropped.
        if (pendingGroups != null && !pendingGroups.isEmpty() && ConfirmUtils.isLockEnabled()) {
            ConfirmUtils.resumePendingMove(this, new ArrayList(pendingGroups), pendingCallback);
        } else {
            pendingCallback = null;
        }
        // Cleared in every case, so a pending move is tried at most once.
        pendingGroups = null;
    }

    protected void dismissInputDialog() {
        if (inputDialog != null) {
            try {
                // A failure to dismiss is ignored.
                inputDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Notice with no arguments. In this file it is called only after a successful move or hide.
     */
    public interface ResultCallback {
        void onResult();
    }
}
