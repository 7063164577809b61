/*
 * Abstract base for the gallery's image screens, which share a top bar, a bottom action bar and a
 * popup menu. onInitView finds the optional toolbar views, registers this activity as their click
 * listener, lets the subclass build its content, and then creates the show and hide animations.
 * loadData runs getExtraData on the shared thread pool and passes the result to onExtraResult.
 * Toolbar clicks and popup menu picks act on getSelectedEntities, and most of them call
 * refreshData once they succeed. getSelectedItems builds the menu entries, and onMenuItemClick
 * dispatches on those same ids. Subclasses must supply setSelected, initContent and refreshData.
 */
package com.prisario.gallery.base;

import app.album.AlbumLoader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.widget.ImageViewCompat;

import com.prisario.gallery.activity.DetailActivity;
import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.activity.SettingActivity;
import com.prisario.gallery.entity.ImageEntity;

import app.util.AnimationListenerAdapter;
import app.util.ColorUtils;
import app.util.ToastUtil;

import app.config.ConfirmUtils;

import app.data.CacheManager;

import java.util.ArrayList;
import java.util.List;

import app.menu.MenuEntry;
import app.menu.BasePopupMenu;
import app.menu.PreviewPopupMenu;

import app.res.AttrIds;
import app.res.DimenIds;
import app.res.ResourceIds;
import app.res.StringIds;

import app.thread.ThreadPool;

import theme.Theme;

/**
 * The activity is both the click listener and the popup menu listener, so the same instance is
 * handed to the buttons and to PreviewPopupMenu.
 */
public abstract class BaseImageActivity extends BaseGalleryActivity implements View.OnClickListener, BasePopupMenu.MenuClickListener {
    /**
     * Both animations are created at the end of onInitView and stay null until then.
     */
    protected Animation showAnimation;
    protected Animation hideAnimation;
    /**
     * Decides whether the menu offers restore or remove, and it is inverted into the flag passed
     * to setFavorite.
     */
    protected boolean isSelectMode;
    protected ImageView selectButton;
    protected ImageView leftButton;
    protected ViewGroup bottomBar;
    protected ViewGroup topBar;
    protected ViewFlipper flipper;
    protected TextView titleText;

    private void initShowAnimation() {
        showAnimation = AnimationUtils.loadAnimation(this, AttrIds.showAnim);
        // Bottom padding is restored only when the show animation ends and is cleared when the
        // hide animation starts, so the bar is padded only while it is fully shown.
        showAnimation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (getBottomBar() != null) {
                    getBottomBar().setPadding(0, 0, 0, (int) getResources().getDimension(DimenIds.bottomPadding));
                }
            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
    }

    private void initHideAnimation() {
        hideAnimation = AnimationUtils.loadAnimation(this, AttrIds.hideAnim);
        hideAnimation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (getBottomBar() != null) {
                    getBottomBar().setPadding(0, 0, 0, 0);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The top bar is set to GONE only after the hide animation finishes. Nothing in
                // the show listener makes it visible again.
                if (topBar != null) {
                    topBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Both animation listeners go through this getter rather than the field, so a subclass
     * override changes which view gets its padding adjusted.
     */
    public View getBottomBar() {
        return bottomBar;
    }

    @Override
    protected void onInitView(View view, Bundle savedInstanceState) {
        super.onInitView(view, savedInstanceState);
        flipper = findViewById(ResourceIds.flipper);
        leftButton = findViewById(ResourceIds.leftButton);
        // Each toolbar view is optional, so a layout without one of them still works because of
        // these null checks.
        if (leftButton != null) {
            leftButton.setOnClickListener(this);
        }
        selectButton = findViewById(ResourceIds.selectButton);
        if (selectButton != null) {
            selectButton.setOnClickListener(this);
        }
        titleText = findViewById(ResourceIds.titleText);
        bottomBar = findViewById(ResourceIds.bottomBar);
        topBar = findViewById(ResourceIds.topBar);
        // initContent runs before the animations exist, so a subclass must not use showAnimation
        // or hideAnimation inside it.
        initContent();
        initShowAnimation();
        initHideAnimation();
    }

    @Override
    protected void loadData(Object data) {
        // Any load request is sent to loadDataAsync on the shared executor. doInBackground and
        // onPostExecute then carry the hook results.
        super.loadDataAsync(ThreadPool.getExecutor(), data);
    }

    @Override
    protected Object doInBackground(Object data) {
        // The incoming data argument is ignored. By default this returns null, so onExtraResult
        // gets null unless getExtraData is overridden.
        return getExtraData();
    }

    @Override
    protected void onPostExecute(Object data, Object result) {
        onExtraResult(result);
    }

    protected abstract void setSelected(boolean selected);

    /**
     * With this default empty list, every action button other than left and select falls through
     * to the no-selection toast.
     */
    protected List getSelectedEntities() {
        return new ArrayList<>();
    }

    protected abstract void initContent();

    protected Object getExtraData() {
        return null;
    }

    protected void onExtraResult(Object result) {
    }

    protected void onExtraAction() {
    }

    protected abstract void refreshData();

    /**
     * Returning false drops the move and copy entries from the popup menu.
     */
    protected boolean showAlbumOptions() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 2 and 3 refresh data whatever the result code, and together with 1 they
        // clear the cache and return. For example, code 2 with RESULT_CANCELED still refreshes and
        // clears the cache.
        if (requestCode == 3 || requestCode == 2) {
            refreshData();
        }
        if (requestCode == 3 || requestCode == 2 || requestCode == 1) {
            CacheManager.getInstance().clearCache();
            return;
        }
        // Codes 6, 7 and 8 refresh only on RESULT_OK and never clear the cache. All other codes do
        // nothing here.
        switch (requestCode) {
            case 6:
            case 7:
            case 8:
                if (resultCode == Activity.RESULT_OK) {
                    refreshData();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onClick(View v) {
        List list = getSelectedEntities();
        int id = v.getId();
        if (id == ResourceIds.leftButton) {
            onBackPressed();
            return;
        } else if (id == ResourceIds.selectButton) {
            // The new value comes from the clicked view's current state. If setSelected does not
            // update that view's selected flag, every click passes the same value.
            setSelected(!v.isSelected());
            return;
        } else if (id == ResourceIds.groupButton) {
            if (!list.isEmpty()) {
                // Moving the selection into a group refreshes the data through the callback once
                // grouping reports a result.
                chooseGroupWithCallback(list, new BaseActivity.ResultCallback() {
                    @Override
                    public void onResult() {
                        refreshData();
                    }
                });
                return;
            }
        } else if (id == ResourceIds.renameButton) {
            if (!list.isEmpty()) {
                // Rename uses only the first selected entity, so the list must hold ImageEntity
                // objects. The data is refreshed only if the dialog is confirmed.
                showRenameImageDialog((ImageEntity) list.get(0), new ConfirmUtils.ConfirmCallback() {
                    @Override
                    public void onResult(boolean confirmed) {
                        if (confirmed) {
                            refreshData();
                        }
                    }
                });
                return;
            }
        } else if (id == ResourceIds.extraButton) {
            if (!list.isEmpty()) {
                onExtraAction();
                return;
            }
        } else if (id == ResourceIds.deleteButton) {
            if (!list.isEmpty()) {
                ConfirmUtils.confirmDelete(BaseImageActivity.this, list, new ConfirmUtils.ConfirmCallback() {
                    @Override
                    public void onResult(boolean confirmed) {
                        if (confirmed) {
                            refreshData();
                        }
                    }
                });
                return;
            }
        } else if (id == ResourceIds.moreButton) {
            if (!list.isEmpty()) {
                // The second argument registers this activity as the menu listener, so the entries
                // come from getSelectedItems and picks arrive in onMenuItemClick.
                new PreviewPopupMenu(this, this).show(v);
                return;
            }
        } else {
            // Ids that match no known button return silently without a toast.
            return;
        }
        // Reached only when a known action button was clicked while the selection was empty.
        ToastUtil.show(this, StringIds.noSelection);
    }

    /**
     * The ids compared here must match the entries built in getSelectedItems().
     */
    @Override
    public void onMenuItemClick(MenuEntry menuEntry, View anchorView) {
        List entities = getSelectedEntities();
        if (menuEntry.getId() == StringIds.setting) {
            SettingActivity.start(this);
        } else if (menuEntry.getId() == StringIds.move) {
            // Move and copy open the same screen. The boolean is true only for copy.
            MoveToAlbumActivity.start(this, entities, false);
        } else if (menuEntry.getId() == StringIds.copy) {
            MoveToAlbumActivity.start(this, entities, true);
        } else if (menuEntry.getId() == StringIds.delete) {
            // Unlike the toolbar delete, this call passes no callback, so refreshData is not
            // called here.
            ConfirmUtils.confirmDelete(this, entities);
        } else if (menuEntry.getId() == StringIds.remove || menuEntry.getId() == StringIds.restore) {
            // The third argument is the inverse of isSelectMode. The data is refreshed only when
            // setFavorite returns true.
            if (ConfirmUtils.setFavorite(this, entities, !isSelectMode)) {
                refreshData();
            }
        } else if (menuEntry.getId() == StringIds.imageInfo) {
            // This reads only the first entity. getSelectedItems() offers imageInfo only when
            // exactly one entity is selected.
            ConfirmUtils.showImageDetail(this, (ImageEntity) entities.get(0));
        } else if (menuEntry.getId() == StringIds.addTag || menuEntry.getId() == StringIds.editTag) {
            // The boolean is true for addTag and false for editTag. The callback refreshes whether
            // or not the dialog reports success.
            showAddTagDialog(entities, menuEntry.getId() == StringIds.addTag, success -> refreshFromCallback(success));
        } else if (menuEntry.getId() == StringIds.detail) {
            DetailActivity.start(this, entities);
        }
    }

    /**
     * The success flag is ignored, so data is refreshed after every tag dialog result.
     */
    private void refreshFromCallback(boolean success) {
        refreshData();
    }

    @Override
    public List getSelectedItems() {
        List selectedEntities = getSelectedEntities();
        ArrayList popupMenu = new ArrayList();
        if (showAlbumOptions()) {
            popupMenu.add(MenuEntry.create(StringIds.move));
            popupMenu.add(MenuEntry.create(StringIds.copy));
        }
        if (!AlbumLoader.noneFlagged(selectedEntities)) {
            popupMenu.add(MenuEntry.create(StringIds.delete));
        }
        // Exactly one of restore or remove is always present, chosen by isSelectMode.
        popupMenu.add(MenuEntry.create(isSelectMode ? StringIds.restore : StringIds.remove));
        if (selectedEntities.size() == 1 &&
                !AlbumLoader.hasVisibleImage(selectedEntities)) {
            popupMenu.add(MenuEntry.create(StringIds.imageInfo));
        }
        // Exactly one tag entry is always present: addTag when hasEmptyDisplayValue is true,
        // otherwise editTag.
        popupMenu.add(MenuEntry.create(
                AlbumLoader.hasEmptyDisplayValue(selectedEntities) ? StringIds.addTag : StringIds.editTag));
        popupMenu.add(MenuEntry.create(StringIds.detail));
        return popupMenu;
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // The select button's tint is rebuilt from the new theme's accent and text colours on each
        // theme change.
        if (selectButton != null) {
            ImageViewCompat.setImageTintList(selectButton,
                    ColorUtils.createTintList(theme.getAccentColor(), theme.getTextColor()));
        }
    }
}
