/*
 * Shows the most recent images from GalleryDatabase in a sectioned grid and lets the user select
 * them and copy, move, favorite, delete or share them. loadData runs at setup and again on every
 * data, date-view or group change event. getExtraData supplies the recent-image query, and
 * onExtraResult hands the resulting list to the adapter and stops the refresh spinner. The
 * adapter's selector reports selection changes back through the PreviewListener callbacks, which
 * update the title count, the select button and the selection bar. Actions come from three places:
 * toolbar items, popup menu entries identified by string id, and the selection bar buttons.
 */
package com.prisario.gallery.activity;

import app.album.AlbumLoader;
import app.album.AppLaunchHelper;
import app.album.ImageSelection;

import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import adapter.RecentImageAdapter;

import app.config.ActivityUtil;
import app.config.ConfirmUtils;
import app.config.DefaultValues;

import app.dialog.ColumnCountPickerDialog;
import app.dialog.ThemeModeDialog;

import app.res.LayoutIds;
import app.res.MenuIds;
import app.res.ResourceIds;
import app.res.StringIds;

import app.data.GalleryDatabase;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SectionDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import app.event.ImageGridColumnsChangeEvent;
import app.event.DataChangeEvent;
import app.event.DateViewChangeEvent;
import app.event.GroupDataChangeEvent;

import theme.Theme;
import theme.ThemeManager;

import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import app.menu.MenuEntry;
import app.menu.PopupMenuHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecentImageActivity extends BasePreviewActivity implements ImageSelection.PreviewListener {
    /**
     * Created once in setupAdapter; nearly every method below dereferences it, so it must exist
     * before any event or callback arrives.
     */
    private RecentImageAdapter adapter;
    /**
     * Kept as a field so the span lookup and column change events can read and change its span
     * count.
     */
    private GridLayoutManager layoutManager;
    private SlidingSelectLayout selectLayout;
    private AutoRefreshLayout refreshLayout;
    private GalleryRecyclerView recyclerView;
    private View emptyView;

    private static void launch(BaseActivity context) {
        context.startActivity(new Intent(context, RecentImageActivity.class));
    }

    public static void open(BaseActivity context) {
        // Callers go through open(). launch() is private and only runs if
        // AppLaunchHelper.runAfterUnlock invokes it.
        AppLaunchHelper.runAfterUnlock(context, () -> RecentImageActivity.launch(context));
    }

    /**
     * Creates a fresh layout manager each time, but creates the adapter and registers this
     * activity as selection listener only on the first call.
     */
    private void setupAdapter() {
        setupLayoutManager();
        if (adapter == null) {
            adapter = new RecentImageAdapter(this, null);
            adapter.attachSelectLayout(selectLayout, recyclerView);
            recyclerView.setAdapter(adapter);
            adapter.getSelector().addListener(this);
        }
        // Section headers are drawn from the adapter's data, then loadData fills it.
        recyclerView.addItemDecoration(new SectionDecoration(this, adapter));
        loadData();
    }

    @Override
    protected void onInitView(View rootView, Bundle savedInstanceState) {
        super.onInitView(rootView, savedInstanceState);
        toolbar.setTitle(getString(StringIds.recent));
        refreshLayout = findViewById(ResourceIds.auto_refresh_layout);
        // The refresh layout is bound to the grid so pull-to-refresh follows its scroll position.
        refreshLayout.setEnabled(true);

        selectLayout = findViewById(ResourceIds.sliding_select_layout);
        recyclerView = findViewById(ResourceIds.recycler_view);
        refreshLayout.bindRecyclerView(recyclerView);
        recyclerView.addItemDecoration(new SpaceItemDecoration(2));
        // The grid starts hidden; the empty view is attached only once data arrives in
        // onExtraResult.
        recyclerView.setVisibility(View.GONE);
        emptyView = findViewById(ResourceIds.empty_view);
        setupAdapter();
    }

    private void setupLayoutManager() {
        layoutManager = new GridLayoutManager(this, DefaultValues.defaultImageColumn);
        recyclerView.setLayoutManager(layoutManager);

        // Section headers take up the whole row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Worked example: with 4 columns a header position returns 4 and fills its row,
                // while each image returns 1 and takes one cell.
                return adapter.isHeader(position) ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_recent_image;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    /**
     * Only leaves selection mode. The delete confirmation also calls this after a successful
     * delete.
     */
    @Override
    protected void refreshData() {
        if (adapter.getSelector().isSelectMode()) {
            adapter.exitSelect();
        }
    }

    @Override
    protected void setSelected(boolean isSelected) {
        adapter.selectAll(isSelected);
    }

    private void setSelectButtonState(boolean selected) {
        selectButton.setSelected(selected);
    }

    @Override
    public void onSelectionChanged(int count) {
        titleText.setText(getString(StringIds.selected_count, count));
        // The select button shows as checked only when every image is selected, for example 10 of
        // 10 but not 9 of 10.
        setSelectButtonState(count == adapter.getTotalCount());
        // getSelectedItems reads this flag to choose between deselect_all and select_all.
        isSelectMode = adapter.getSelector().isAllSelected();
    }

    @Override
    public void onSelectionCleared() {
        adapter.notifyChanged();
    }

    @Override
    public void onSelectModeChanged(boolean isSelect) {
        // Pull-to-refresh is locked while selecting, so a reload cannot replace the list under an
        // active selection.
        refreshLayout.setRefreshLocked(isSelect);
        if (isSelect) {
            // Child 1 of the flipper is the selection header and child 0 is the normal one; the
            // bar is shown when entering selection and only animated out when leaving.
            flipper.setDisplayedChild(1);
            topBar.clearAnimation();
            topBar.setVisibility(View.VISIBLE);
            topBar.startAnimation(showAnimation);
        } else {
            flipper.setDisplayedChild(0);
            topBar.clearAnimation();
            topBar.startAnimation(hideAnimation);
        }
        // Runs in both directions, so each selection session starts at a count of 0 with the
        // button unchecked.
        resetSelection();
    }

    @Override
    protected void initContent() {
        // Rename and hide are removed from the selection bar; the four remaining buttons route to
        // onClick.
        topBar.findViewById(ResourceIds.bottom_menu_copy).setOnClickListener(this);
        topBar.findViewById(ResourceIds.bottom_menu_rename).setVisibility(View.GONE);
        topBar.findViewById(ResourceIds.bottom_menu_hide).setVisibility(View.GONE);
        topBar.findViewById(ResourceIds.bottom_menu_move).setOnClickListener(this);
        topBar.findViewById(ResourceIds.bottom_menu_collect).setOnClickListener(this);
        topBar.findViewById(ResourceIds.bottom_menu_delete).setOnClickListener(this);
    }

    @Override
    protected void onExtraAction() {
        // Shares the whole image list together with the selector, so ShareActivity can tell which
        // images are checked.
        List images = adapter.getImages();
        ShareActivity.start(this, images, adapter.getSelector());
    }

    @Override
    protected List getSelectedEntities() {
        // Returns a new list, so callers can keep or change it without touching the selector's own
        // list.
        return new ArrayList<>(adapter.getSelector().getSelectedItems());
    }

    @Override
    public List getAllItems() {
        // Entries of the normal popup menu, keyed by string id; onMenuItemClick dispatches on
        // those ids, and any id it does not handle, such as add_to_album, goes to the base class.
        List<MenuEntry> list = new ArrayList<>();
        list.add(MenuEntry.create(StringIds.select));
        list.add(MenuEntry.ofIcon(StringIds.view_mode));

        list.add(MenuEntry.ofIcon(StringIds.theme_mode));
        list.add(MenuEntry.create(StringIds.add_to_album));
        list.add(MenuEntry.create(StringIds.slideshow));
        list.add(MenuEntry.create(StringIds.settings));
        return list;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onColumnsChange(ImageGridColumnsChangeEvent event) {
        // Events can arrive before setup has created the layout manager; the new column count is
        // read back from DefaultValues rather than from the event.
        if (layoutManager != null) {
            layoutManager.setSpanCount(DefaultValues.defaultImageColumn);
            adapter.notifyChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataChangeEvent event) {
        loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDateViewChange(DateViewChangeEvent event) {
        loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(GroupDataChangeEvent event) {
        loadData();
    }

    private void resetSelection() {
        titleText.setText(getString(StringIds.selected_count, 0));
        selectButton.setSelected(false);
    }

    @Override
    protected Object getExtraData() {
        // Asks the database for at most DefaultValues.defaultRecentLimit recent images.
        return GalleryDatabase.getInstance().queryRecent(DefaultValues.defaultRecentLimit);
    }

    @Override
    protected void onExtraResult(Object result) {
        // The result is the list returned by getExtraData.
        List images = (List) result;
        adapter.setData(images);
        recyclerView.setEmptyView(emptyView);
        // Null check: results can arrive before the refresh layout has been looked up.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open preview first, then leaves selection mode, and only then falls
        // through to the default behavior.
        if (previewLayout != null && previewLayout.onBackPressed()) {
            return;
        }
        if (adapter.getSelector().isSelectMode()) {
            adapter.exitSelect();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Taps that follow too quickly are dropped before any action runs.
        if (ActivityUtil.isFastClick()) {
            return;
        }
        super.onClick(view);
        // The selection bar's own buttons act on the checked images.
        List images = getSelectedEntities();
        int id = view.getId();
        // Clicks on views outside the selection bar stop here after the base class has handled
        // them.
        if (view.getParent() != topBar) {
            return;
        } else if (images.isEmpty()) {
            ToastUtil.show(this, StringIds.no_photos);
        } else if (id == ResourceIds.bottom_menu_copy || id == ResourceIds.bottom_menu_move) {
            // Copy and move share one screen; the flag is true for copy.
            MoveToAlbumActivity.start(this, images, id == ResourceIds.bottom_menu_copy);
        } else if (id == ResourceIds.bottom_menu_collect) {
            // If every selected image is already marked, the images are unmarked; otherwise they
            // are all marked.
            ConfirmUtils.setFavorite(this, images, !adapter.getSelector().isAllMarked());
        } else if (id == ResourceIds.bottom_menu_delete) {
            // After a confirmed delete, selection mode is left; a canceled dialog changes nothing.
            ConfirmUtils.confirmDelete(this, images, ok -> { if (ok) refreshData(); });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(MenuIds.menu_recent_image, menu);
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        Drawable filterIcon = menu.findItem(ResourceIds.menu_select).getIcon();
        // Each icon's colors are multiplied by the theme's primary color; the icon is set again
        // with the tinted drawable.
        filterIcon.setColorFilter(new LightingColorFilter(theme.getPrimaryColor(), 1));
        menu.findItem(ResourceIds.menu_select).setIcon(filterIcon);
        Drawable moreIcon = menu.findItem(ResourceIds.menu_more).getIcon();
        moreIcon.setColorFilter(new LightingColorFilter(theme.getPrimaryColor(), 1));
        menu.findItem(ResourceIds.menu_more).setIcon(moreIcon);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ResourceIds.menu_select) {
            // The select action toggles selection mode, so a second tap leaves it.
            adapter.getSelector().setSelectMode(!adapter.getSelector().isSelectMode());
        } else if (item.getItemId() == ResourceIds.menu_more) {
            // The popup is anchored to the toolbar's more view, and is not shown if that view
            // cannot be found.
            View moreView = toolbar.getToolbar().findViewById(ResourceIds.menu_more);
            if (moreView != null) {
                new PopupMenuHelper(this, this).show(moreView);
            }
        }
        return true;
    }

    @Override
    public void onMenuItemClick(MenuEntry item, View clickedView) {
        if (item.getId() == StringIds.select) {
            // Selection mode is refused on an empty list, with a toast instead.
            if (adapter.getImages().size() == 0) {
                ToastUtil.show(this, StringIds.no_photos);
                return;
            } else {
                adapter.getSelector().setSelectMode(true);
                return;
            }
        }

        if (item.getId() == StringIds.view_mode) {
            new ColumnCountPickerDialog(this, 1).show();
        } else if (item.getId() == StringIds.theme_mode) {
            new ThemeModeDialog(this).show();
        } else if (item.getId() == StringIds.settings) {
            SettingActivity.start(this);
        } else if (item.getId() == StringIds.slideshow) {
            if (adapter.getImages().size() != 0) {
                // The slideshow previews all recent images, not only a selection.
                showPreviewInGroup(adapter.getImages(), null);
            } else {
                ToastUtil.show(this, StringIds.no_photos);
            }
        } else {
            super.onMenuItemClick(item, clickedView);
        }
    }

    @Override
    public List getSelectedItems() {
        // Builds the popup shown in selection mode from the current selection.
        List selected = adapter.getSelector().getSelectedItems();
        List<MenuEntry> popupMenuEntries = new ArrayList<>();
        popupMenuEntries.add(MenuEntry.create(StringIds.copy_to));

        popupMenuEntries.add(MenuEntry.create(StringIds.move_to));

        // add_to_album is offered only when AlbumLoader.noneFlagged is false for the selection.
        if (!AlbumLoader.noneFlagged(selected)) {
            popupMenuEntries.add(MenuEntry.create(StringIds.add_to_album));
        }

        popupMenuEntries.add(MenuEntry.create(isSelectMode ? StringIds.deselect_all : StringIds.select_all));
        // add_favorite is offered when AlbumLoader.hasEmptyDisplayValue is true for the selection;
        // otherwise remove_favorite is offered.
        if (AlbumLoader.hasEmptyDisplayValue(selected)) {
            popupMenuEntries.add(MenuEntry.create(StringIds.add_favorite));
        } else {
            popupMenuEntries.add(MenuEntry.create(StringIds.remove_favorite));
        }
        popupMenuEntries.add(MenuEntry.create(StringIds.details));
        return popupMenuEntries;
    }
}
