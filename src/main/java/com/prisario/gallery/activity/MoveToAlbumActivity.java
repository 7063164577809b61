/*
 * Lets the user pick a destination album for a list of selected images and then hands the move or
 * copy to ConfirmUtils. start() puts the list in ParamStore and the copy flag in the Intent, and
 * onInitData reads both back before the views are built. onInitView builds a toolbar search box
 * and an album list with a "create album" header row, then runs this activity's run() on the
 * thread pool. run() loads the albums, filters them and posts them back to the UI thread, where
 * they fill the adapter. Picking an album, or naming a new one, calls ConfirmUtils with this
 * activity as the callback, and onResult closes the screen.
 */
package com.prisario.gallery.activity;

import app.album.AlbumLoader;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BaseSelectAdapter;
import app.config.AlbumLockUtil;
import app.config.ConfirmUtils;
import app.config.DefaultValues;
import app.config.FileUtils;
import app.config.ParamStore;
import app.dialog.FileNameCallback;
import app.dialog.NewFileDialog;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.MenuIds;
import app.res.ResourceIds;
import app.res.StringIds;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.SearchKeyEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.search.SpannableEditText;
import com.lb.library.AndroidUtil;

import app.data.GalleryDatabase;

import theme.Theme;
import theme.ThemeManager;

import app.util.FileNameUtil;
import app.util.KeyboardUtil;
import app.util.ListUtil;
import app.util.ToastUtil;

import app.image.ImageLoader;

import app.thread.ThreadPool;

import skin.ThemeColors;

import permission.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

public class MoveToAlbumActivity extends BaseGalleryActivity implements Runnable, ConfirmUtils.ConfirmCallback {
    /**
     * Full, unfiltered album list. It is filled only on the UI thread by updateGroups, and the
     * search filter always reads from it, so clearing the search restores every album.
     */
    private final List groups = new ArrayList();
    /**
     * Passed to every lock check. It stays false until updateGroups sets it from
     * AlbumLoader.noneFlagged over the selection, so lock state shown before loading uses false.
     */
    private boolean inSameFolder;
    /**
     * Read from the "is_copy" extra in onInitData and chooses between copyToAlbum and moveToAlbum
     * for both existing and newly created albums.
     */
    private boolean isCopy;
    private AlbumAdapter albumAdapter;
    private SpannableEditText searchEditText;
    /**
     * Replaced in onInitData by the list start() stored in ParamStore; if that lookup yields null
     * the activity ends without building anything on it.
     */
    private List selectedImages = new ArrayList();
    /**
     * Any editor action, such as the keyboard's search key, only hides the keyboard and is
     * reported as handled; filtering already happens as the text changes.
     */
    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            KeyboardUtil.hideKeyboard(MoveToAlbumActivity.this.searchEditText, MoveToAlbumActivity.this);
            return true;
        }
    };
    /**
     * Child 0 shows the plain title and child 1 shows the search box; the menu handlers use
     * getDisplayedChild() to know which mode is on.
     */
    private ViewFlipper viewFlipper;
    private final TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // A group is kept if its bucket name contains any one of the search keys, ignoring
            // case. For example, the name "Camera Roll" with keys "xyz" and "cam" is kept because
            // "cam" matches.
            if (charSequence.length() > 0) {
                List arrayList = new ArrayList();
                List searchKeys = MoveToAlbumActivity.this.searchEditText.getSearchKeys();
                for (GroupEntity groupEntity : (List<GroupEntity>) MoveToAlbumActivity.this.groups) {
                    for (SearchKeyEntity keyword : (List<SearchKeyEntity>) searchKeys) {
                        if (groupEntity.getBucketName().toLowerCase().contains(keyword.getKeyword().toLowerCase())) {
                            arrayList.add(groupEntity);
                            // Stops after the first matching key so a group matched by several
                            // keys is added only once.
                            break;
                        }
                    }
                }
                MoveToAlbumActivity.this.albumAdapter.setGroups(arrayList);
                return;
            }
            // Empty text shows the whole list again, which is what happens when leaving search
            // mode clears the box.
            MoveToAlbumActivity.this.albumAdapter.setGroups(MoveToAlbumActivity.this.groups);
        }

        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * Draws one row per album below a single header row. It keeps its own copy of the list so that
     * filtering never changes the activity's full list.
     */
    class AlbumAdapter extends BaseSelectAdapter {
        final List groups = new ArrayList();

        @Override
        public void onBindDataViewHolder(BaseViewHolder baseViewHolder, int i, List list) {
            if (baseViewHolder instanceof AlbumViewHolder) {
                AlbumViewHolder albumViewHolder = (AlbumViewHolder) baseViewHolder;
                GroupEntity groupEntity = (GroupEntity) this.groups.get(i);
                // Locked albums are shown dimmed
                View view = albumViewHolder.itemView;
                float f = 0.3f;
                // Locked albums get alpha 0.3 and all others 1.0. The value must be set on every
                // bind because recycled rows keep the alpha from their previous album.
                if (!AlbumLockUtil.isAlbumLocked(MoveToAlbumActivity.this, groupEntity.getAlbumPath(), MoveToAlbumActivity.this.inSameFolder)) {
                    f = 1.0f;
                }
                view.setAlpha(f);
                // The pin icon and the colour icon are both shown only for pinned albums.
                albumViewHolder.pinIcon.setVisibility(groupEntity.isPin() ? View.VISIBLE : View.GONE);
                albumViewHolder.colorIcon.setVisibility(groupEntity.isPin() ? View.VISIBLE : View.GONE);
                albumViewHolder.nameText.setText(groupEntity.getBucketName());
                ImageLoader.loadGroup(MoveToAlbumActivity.this, groupEntity, albumViewHolder.albumImage);
                // The hidden marker needs three things: the global showHiddenIcon setting, an
                // album that is not a system album path, and a path that FileNameUtil treats as
                // hidden.
                boolean showHidden = DefaultValues.showHiddenIcon && !AlbumLoader.isSystemAlbumPath(groupEntity) && FileNameUtil.isHiddenPath(groupEntity.getPath());
                albumViewHolder.hiddenIcon.setVisibility(showHidden ? View.VISIBLE : View.GONE);
                albumViewHolder.countText.setText(getString(StringIds.itemCountFormat, groupEntity.getCount()));
            }
        }

        @Override
        public BaseViewHolder onCreateDataViewHolder(ViewGroup viewGroup, int i) {
            return new AlbumViewHolder(MoveToAlbumActivity.this.getLayoutInflater().inflate(LayoutIds.albumItem, viewGroup, false));
        }

        /**
         * Copies the given list instead of keeping a reference to it, then redraws everything,
         * since setHasStableIds(false) gives no finer change tracking.
         */
        public void setGroups(List list) {
            this.groups.clear();
            this.groups.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        protected int getDataCount() {
            return this.groups.size();
        }

        class AlbumViewHolder extends BaseViewHolder implements View.OnClickListener {
            ImageView albumImage;
            public TextView countText;
            ImageView hiddenIcon;
            ColorImageView colorIcon;
            ImageView pinIcon;
            public TextView nameText;

            AlbumViewHolder(View view) {
                super(view);
                this.albumImage = view.findViewById(ResourceIds.albumImage);
                this.pinIcon = view.findViewById(ResourceIds.albumPin);
                this.colorIcon = view.findViewById(ResourceIds.albumPinColor);
                this.hiddenIcon = view.findViewById(ResourceIds.albumHidden);
                this.nameText = view.findViewById(ResourceIds.albumName);
                this.countText = view.findViewById(ResourceIds.albumCount);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // The header view takes adapter position 0
                GroupEntity groupEntity = (GroupEntity) AlbumAdapter.this.groups.get(getAdapterPosition() - 1);
                // A locked album does not start a transfer. On API 30 and above it asks for
                // storage manager access with request code 2003, and onActivityResult refreshes
                // the rows once that access is granted. Below API 30 the click does nothing.
                if (AlbumLockUtil.isAlbumLocked(MoveToAlbumActivity.this, groupEntity.getAlbumPath(), MoveToAlbumActivity.this.inSameFolder)) {
                    if (Build.VERSION.SDK_INT >= 30) {
                        PermissionUtil.requestStorageManager(MoveToAlbumActivity.this, 2003);
                    }
                } else if (MoveToAlbumActivity.this.isCopy) {
                    ConfirmUtils.copyToAlbum(MoveToAlbumActivity.this, MoveToAlbumActivity.this.selectedImages, groupEntity, MoveToAlbumActivity.this);
                } else {
                    ConfirmUtils.moveToAlbum(MoveToAlbumActivity.this, MoveToAlbumActivity.this.selectedImages, groupEntity, MoveToAlbumActivity.this);
                }
            }
        }
    }

    /**
     * Returns the media type shared by every selected image, or 0 when the selection is null,
     * empty or mixed. For example, types {2, 2, 2} give 2, while {1, 2} give 0.
     */
    private int getSelectedMediaType() {
        if (this.selectedImages != null && this.selectedImages.size() == 1) {
            return ((ImageEntity) this.selectedImages.get(0)).getMediaType();
        }
        if (this.selectedImages == null || this.selectedImages.isEmpty()) {
            return 0;
        }
        // With two or more images, the first image's type is the reference, and any image that
        // differs stops the loop and returns 0.
        int mediaType = ((ImageEntity) this.selectedImages.get(0)).getMediaType();
        for (ImageEntity image : (List<ImageEntity>) this.selectedImages) {
            if (mediaType != image.getMediaType()) {
                return 0;
            }
        }
        return mediaType;
    }

    /**
     * Opens a name dialog pre-filled with a generated folder name. Once a name is confirmed, the
     * transfer goes to a new GroupEntity instead of a listed one.
     */
    private void showCreateAlbumDialog() {
        NewFileDialog createAlbumDialog = new NewFileDialog(this, new FileNameCallback() {
            @Override
            public void onEditTextReady(EditText editText) {
                editText.setText(FileUtils.createNewFolderName(MoveToAlbumActivity.this));
                editText.setSelectAllOnFocus(true);
                KeyboardUtil.showKeyboard(editText, MoveToAlbumActivity.this);
            }

            @Override
            public void onPathConfirmed(Dialog dialog, String fileName) {
                dialog.dismiss();
                // A name that AlbumLoader already knows as an album path is rejected with a toast.
                // The dialog is already dismissed by then, so the user has to open it again.
                if (AlbumLoader.hasAlbumPath(fileName)) {
                    ToastUtil.show(MoveToAlbumActivity.this, StringIds.albumExists);
                    return;
                }
                dialog.dismiss();
                // Only the album path and a display name taken from the path's last part are set;
                // the rest of the entity keeps its defaults for ConfirmUtils to use.
                GroupEntity groupEntity = new GroupEntity();
                groupEntity.setAlbumPath(fileName);
                groupEntity.setBucketName(FileUtils.getFileName(fileName));
                if (MoveToAlbumActivity.this.isCopy) {
                    ConfirmUtils.copyToAlbum(MoveToAlbumActivity.this, MoveToAlbumActivity.this.selectedImages, groupEntity, MoveToAlbumActivity.this);
                } else {
                    ConfirmUtils.moveToAlbum(MoveToAlbumActivity.this, MoveToAlbumActivity.this.selectedImages, groupEntity, MoveToAlbumActivity.this);
                }
            }
        });
        // Any exception thrown while showing the dialog is printed and ignored, so the activity
        // stays on the album list.
        try {
            createAlbumDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onCreateAlbumClick(View view)
    {
    this.showCreateAlbumDialog();
    }

    /**
     * Compares the given value with the group's bucket id. run() uses it to drop one album from
     * the list.
     */
    private static boolean isSameBucket(int i, GroupEntity groupEntity) {
        return i == groupEntity.getBucketId();
    }

    /**
     * Called on the UI thread after loading. It runs FileUtils.deleteSubdirectories() before the
     * list is shown.
     */
    private void onGroupsLoaded(List list) {
        FileUtils.deleteSubdirectories();
        updateGroups(list);
    }

    private void updateGroups(List list) {
        this.groups.clear();
        this.groups.addAll(list);
        // inSameFolder is worked out here, after the selection is known and before the adapter
        // rebinds, so the first full bind already uses it for the lock checks.
        this.inSameFolder = AlbumLoader.noneFlagged(this.selectedImages);
        this.albumAdapter.setGroups(list);
    }

    /**
     * The list travels through ParamStore instead of the Intent, under the key that onInitData
     * reads. Request code 8 is used so the caller can recognise the RESULT_OK that onResult sends.
     */
    public static void start(BaseActivity baseActivity, List list, boolean isCopy) {
        Intent intent = new Intent(baseActivity, MoveToAlbumActivity.class);
        intent.putExtra("is_copy", isCopy);
        ParamStore.put("move_or_copy_list", list);
        baseActivity.startActivityForResult(intent, 8);
    }

    @Override
    protected void onInitView(View view, Bundle bundle) {
        super.onInitView(view, bundle);
        toolbar.setTitle(this, "");
        View inflate = getLayoutInflater().inflate(LayoutIds.toolbarSearch, null);
        // The search layout fills the toolbar.
        androidx.appcompat.widget.Toolbar.LayoutParams layoutParams = new androidx.appcompat.widget.Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        toolbar.getToolbar().addView(inflate, layoutParams);
        this.viewFlipper = inflate.findViewById(ResourceIds.searchFlipper);
        TextView textView = inflate.findViewById(ResourceIds.toolbarTitle);
        textView.setText(getString(this.isCopy ? StringIds.copyTo : StringIds.moveTo));
        this.searchEditText = inflate.findViewById(ResourceIds.searchEdit);
        this.searchEditText.setOnEditorActionListener(this.editorActionListener);
        this.searchEditText.addTextChangedListener(this.textWatcher);
        ThemeColors themeColors = (ThemeColors) ThemeManager.getInstance().getCurrentTheme();
        this.searchEditText.setHintTextColor(themeColors.isDark() ? -3355444 : -855638017);
        this.searchEditText.setTextColor(themeColors.getTextColor());
        this.searchEditText.setHint(StringIds.search);
        // The list is vertical and starts with the header row, so adapter position 0 is the header
        // and album rows start at position 1.
        RecyclerView recyclerView = findViewById(ResourceIds.albumList);
        this.albumAdapter = new AlbumAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        View inflate2 = getLayoutInflater().inflate(LayoutIds.createAlbumHeader, recyclerView, false);
        // The header row opens the new-album dialog.
        inflate2.setOnClickListener(view2 -> onCreateAlbumClick(view2));
        this.albumAdapter.setHasStableIds(false);
        this.albumAdapter.addHeaderView(inflate2);
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(this.albumAdapter);
        // Loading runs run() off the UI thread; the adapter is created above so that
        // onGroupsLoaded always finds it.
        ThreadPool.getExecutor().execute(this);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activityMoveToAlbum;
    }

    @Override
    protected boolean onInitData(Bundle bundle) {
        // Runs before onInitView, so isCopy is already set when the toolbar title chooses between
        // "copy to" and "move to".
        this.isCopy = getIntent().getBooleanExtra("is_copy", false);
        this.selectedImages = (List) ParamStore.get("move_or_copy_list", true);
        if (this.selectedImages != null) {
            return super.onInitData(bundle);
        }
        // Without a selection there is nothing to transfer. The activity ends itself and returns
        // true instead of running the base setup.
        ToastUtil.show(this, StringIds.noSelection);
        AndroidUtil.end(this);
        return true;
    }

    @Override
    public void onResult(boolean result) {
        // RESULT_OK is returned whatever the argument is.
        setResult(RESULT_OK);
        // Closes the picker so the caller started through start() gets the result right after
        // ConfirmUtils reports back.
        finish();
    }

    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Rows are redrawn only when this is the storage request from a locked-album click and
        // access is now granted, so locked albums update their dimming.
        if (i == 2003 && Build.VERSION.SDK_INT >= 30 && PermissionUtil.hasManageStoragePermission() && this.albumAdapter != null) {
            this.albumAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == ResourceIds.menuSearch && this.viewFlipper != null) {
            // Leaving search mode clears the text first, and through the text watcher that puts
            // the full list back before the title shows again.
            if (this.viewFlipper.getDisplayedChild() == 1) {
                this.searchEditText.setText("");
                this.viewFlipper.setDisplayedChild(0);
                KeyboardUtil.hideKeyboard(this.searchEditText, this);
            } else {
                this.viewFlipper.setDisplayedChild(1);
                this.searchEditText.requestFocus();
                KeyboardUtil.showKeyboard(this.searchEditText, this);
            }
            // Rebuilds the menu so onPrepareOptionsMenu can swap the search icon for the close
            // icon, or back again. The method returns true for every item, even ones it ignores.
            invalidateOptionsMenu();
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and inflated again each time, so the icon always matches the current
        // flipper child.
        menu.clear();
        Theme currentTheme = ThemeManager.getInstance().getCurrentTheme();
        getMenuInflater().inflate(MenuIds.moveToAlbumMenu, menu);
        int child = this.viewFlipper == null ? 0 : this.viewFlipper.getDisplayedChild();
        // The close icon is used only while the search box is shown; if that drawable cannot be
        // loaded, the menu item's own icon is used instead.
        Drawable drawable = child != 0 ? ResourcesCompat.getDrawable(getResources(), DrawableIds.searchClose, null) : null;
        if (child == 0 || drawable == null) {
            drawable = menu.findItem(ResourceIds.menuSearch).getIcon();
        }
        // The chosen icon is tinted with the current theme's text color so it stays readable on
        // light and dark themes.
        drawable.setColorFilter(new LightingColorFilter(currentTheme.getTextColor(), 1));
        menu.findItem(ResourceIds.menuSearch).setIcon(drawable);
        return true;
    }

    @Override
    public void run() {
        // This runs on a worker thread, so it only loads and filters and does not touch views or
        // the groups field.
        List loadAllGroups = AlbumLoader.loadAllGroups(this);
        int selectedMediaType = getSelectedMediaType();
        // When the selection shares one media type, the album whose bucket id equals that value is
        // removed from the list. If the value is pictureScreenshotsBucketId, the screenshots
        // bucket id is removed instead.
        if (selectedMediaType != 0) {
            int bucketId = selectedMediaType == GalleryDatabase.pictureScreenshotsBucketId ? GalleryDatabase.screenshotsBucketId : selectedMediaType;
            ListUtil.removeIf(loadAllGroups, groupEntity -> isSameBucket(bucketId, (GroupEntity) groupEntity));
        }
        // The loaded list goes back to the UI thread because updateGroups changes the adapter and
        // the shared groups list.
        runOnUiThread(() -> onGroupsLoaded(loadAllGroups));
    }
}
