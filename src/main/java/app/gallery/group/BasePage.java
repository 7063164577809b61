/*
 * Shared base for gallery pages that may offer selection, theming and album dialogs. By default a
 * page cannot select, has no items, footer or selection, and subclasses override these. While
 * attached it listens to ThemeManager and retints its select button. showNewGroupDialog builds a
 * group from a chosen folder path and hands it to AddSelectPictureActivity. showRenameDialog names
 * an album or group, runs the database write on ThreadPool and then posts GalleryChangedEvent.
 */
package app.gallery.group;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import app.album.AlbumLoader;
import app.config.DefaultValues;
import app.config.FileUtils;

import app.data.GalleryDatabase;

import com.prisario.gallery.activity.AddSelectPictureActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;

import org.greenrobot.eventbus.EventBus;
import app.event.GalleryChangedEvent;

import theme.Theme;
import theme.ThemeListener;
import theme.ThemeManager;

import app.util.ColorUtils;
import app.util.KeyboardUtil;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import app.thread.ThreadPool;

import skin.ThemeColors;

import app.base.BaseDialog;

import app.dialog.FileNameCallback;
import app.dialog.NewFileDialog;
import app.dialog.SuccessCallback;
import app.dialog.TextInputDialog;

import app.res.ResourceIds2;

import app.menu.PopupMenuHelper;

public abstract class BasePage extends AsyncPage implements View.OnClickListener, ThemeListener {

    // The selection bars, which the host shows in place of its toolbar and tab bar while the
    // page selects (getTitleBar, getBottomBar), and the title bar's title, back and select-all
    protected TextView selectionTitle;
    protected View backButton;
    protected ImageView selectButton;
    protected View bottomBar;
    protected View titleBar;
    // A group to scroll to once the next load has it (a new or just grouped album)
    protected GroupEntity groupEntity;
    // The media type shown: DefaultValues.ALBUM_TYPE_ALL, _PHOTO or _VIDEO
    protected int type;

    public BasePage(BaseActivity activity) {
        // Uses the global default view type as the media type.
        this(activity, DefaultValues.defaultViewType);
    }

    public BasePage(BaseActivity activity, int type) {
        super(activity);
        this.type = type;
    }

    @Override
    public void attachAndLoad(ViewGroup viewGroup) {
        super.attachAndLoad(viewGroup);
        ThemeManager.getInstance().addListener(this);
        // Applies the current theme right away, so the select button is tinted without waiting for
        // a theme change.
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    public void hide() {
        super.hide();
        ThemeManager.getInstance().removeListener(this);
    }

    public View getBottomBar() {
        return bottomBar;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Returns a fresh empty list on each call, so changes to it affect nothing.
     */
    public List getItems() {
        return new ArrayList();
    }

    public View getTitleBar() {
        return titleBar;
    }

    public boolean canSelect() {
        return false;
    }

    /**
     * Whether the page is in selection mode.
     */
    public boolean hasSelection() {
        return false;
    }

    /**
     * Leaves selection mode; pages that select override this.
     */
    public void exitSelection() {
    }

    /**
     * A view shown under the page's content; pages have none unless they override this.
     */
    public View getFooterView() {
        return null;
    }

    /**
     * Opens the page's overflow entries (getAllItems) on its view.
     */
    protected void showActionMenu() {
        new PopupMenuHelper(activity, this).show(view);
    }

    @Override
    public void onThemeChanged(Theme theme) {
        // The cast requires the current theme to be a ThemeColors, otherwise it throws
        // ClassCastException.
        ThemeColors colors = (ThemeColors) theme;
        // selectButton stays null on pages that never assign it, and then only the cast above
        // runs.
        if (selectButton != null) {
            ImageViewCompat.setImageTintList(selectButton, ColorUtils.createTintList(colors.getAccentColor(), colors.getIconColor()));
        }
    }

    public void release() {
    }

    public void showNewGroupDialog() {
        BaseDialog dialog2 = new NewFileDialog(activity, new FileNameCallback() {
            @Override
            public void onEditTextReady(EditText editText) {
                // Prefills a generated folder name that is selected on focus, so typing replaces
                // it.
                editText.setText(FileUtils.createNewFolderName(activity));
                editText.setSelectAllOnFocus(true);
                KeyboardUtil.showKeyboard(editText, activity);
            }

            @Override
            public void onPathConfirmed(Dialog dialog, String str) {
                GroupEntity groupEntity = new GroupEntity();
                groupEntity.setAlbumPath(str);
                // The bucket id is the hash of the lower-cased path, so paths that differ only in
                // letter case get the same id.
                groupEntity.setBucketId(str.toLowerCase().hashCode());
                groupEntity.setBucketName(FileUtils.getFileName(str));
                BasePage.this.groupEntity = groupEntity;
                AddSelectPictureActivity.start(activity, groupEntity, type);
                dialog.dismiss();
            }
        });
        // A failure while showing is printed and swallowed; the dialog simply does not appear.
        try {
            dialog2.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showRenameDialog(GroupEntity group, SuccessCallback callback) {
        BaseDialog dialog = new TextInputDialog(activity, new FileNameCallback() {
            @Override
            public void onEditTextReady(EditText editText) {
                // Group type 0 is treated as new throughout: it gets the new-name hint here and
                // the album rename path when saved.
                editText.setHint(group.getGroupType() == 0 ? ResourceIds2.newNameHint : ResourceIds2.renameHint);
                editText.setText(group.getBucketName());
                editText.setSelectAllOnFocus(true);
                KeyboardUtil.showKeyboard(editText, activity);
            }

            @Override
            public void onPathConfirmed(Dialog dialog, String name) {
                // Trimming first means a name made only of spaces counts as empty.
                String trimmedName = name.trim();
                boolean isNew = group.getGroupType() == 0;
                // Returning without dismiss keeps the dialog open for another try.
                if (TextUtils.isEmpty(trimmedName)) {
                    ToastUtil.show(activity, isNew ? ResourceIds2.newNameHint : ResourceIds2.renameHint);
                    return;
                }
                // Only existing groups are checked against AlbumLoader's names; a name for group
                // type 0 skips this check.
                if (!isNew && AlbumLoader.containsBucketInList(trimmedName)) {
                    ToastUtil.show(activity, ResourceIds2.nameExists);
                    return;
                }
                if (!isNew && AlbumLoader.containsBucketInList(trimmedName)) {
                    ToastUtil.show(activity, ResourceIds2.nameExists);
                    return;
                }
                boolean finalIsNew = isNew;
                // The database write runs on ThreadPool's executor, off the UI thread.
                ThreadPool.getExecutor().execute(() -> saveGroup(finalIsNew, group, trimmedName, callback, dialog));
            }

            private void saveGroup(boolean isNew, GroupEntity group, String name, SuccessCallback callback, Dialog dialog) {
                // Short-circuiting means only one of renameAlbum or renameGroup runs. A result of
                // 0 or less counts as failure and leaves the dialog open with no message.
                if ((isNew && GalleryDatabase.getInstance().renameAlbum(group, name) > 0)
                        || (!isNew && GalleryDatabase.getInstance().renameGroup(group, name) > 0)) {
                    // Posted from the worker thread; subscribers declared with ThreadMode.MAIN,
                    // such as the pages here, receive it on the main thread.
                    EventBus.getDefault().post(new GalleryChangedEvent());
                    // The callback and dismiss touch views, so they are sent back to the UI
                    // thread.
                    activity.runOnUiThread(() -> notifySuccess(callback, name, dialog));
                }
            }

            private void notifySuccess(SuccessCallback callback, String name, Dialog dialog) {
                if (callback != null) {
                    callback.onSuccess(name);
                }
                dialog.dismiss();
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
