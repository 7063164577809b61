/*
 * Lets the user pick images on a photo tab and an album tab that share one ImageSelection, both
 * limited to the group and data type given in the launching intent, and then opens a move dialog
 * for the picks. onInitView finds the toolbar views and the pager before setupViewPager reads the
 * intent and builds the pages. Selection changes flow back into onSelectionChanged, which sets the
 * title, shows or hides the toolbar buttons and recomputes the select-all state for the visible
 * tab. Switching tabs replays the same method.
 */
package com.prisario.gallery.activity;

import app.album.ImageSelection;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.viewpager.widget.ViewPager;

import app.adapter.ImagePagerAdapter;
import app.config.ConfirmUtils;
import app.config.DefaultValues;
import app.res.Ids;
import app.res.Layouts;
import app.res.Strings;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.viewpager.MyViewPager;
import com.prisario.gallery.view.viewpager.PagerSlidingTabStrip;

import theme.Theme;

import app.util.ColorUtils;
import app.util.ToastUtil;

import app.gallery.group.AlbumPickerPage;
import app.gallery.group.BucketImagePage;
import app.gallery.group.AsyncPage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import skin.ThemeColors;

public class AddSelectPictureActivity extends BasePreviewActivity implements ImageSelection.SelectionListener {

    private PagerSlidingTabStrip tabStrip;
    private ImageView selectAllButton;
    private ImageView confirmButton;
    private TextView titleView;
    private MyViewPager viewPager;
    private List tabPages;
    private BucketImagePage imageTab;
    private AlbumPickerPage albumTab;
    private ImageSelection selection;
    /**
     * Read from the "group_entity" extra and passed to both pages and to the move dialog. Its
     * bucket name is the idle title, which onSelectionChanged and animateBottomBar read without a
     * null check, so a launch needs a non-null group.
     */
    private GroupEntity groupEntity;

    private void setupViewPager() {
        groupEntity = getIntent().getParcelableExtra("group_entity");
        // With a null group the title is left as the layout set it.
        if (groupEntity != null) {
            titleView.setText(getString(Strings.albumTitle, groupEntity.getBucketName()));
        }
        // A missing "data_type" extra falls back to DefaultValues.defaultDataType.
        int dataType = getIntent().getIntExtra("data_type", DefaultValues.defaultDataType);
        selection = new ImageSelection();
        selection.setSelectMode(true);
        selection.addListener(this);
        imageTab = new BucketImagePage(this, selection, groupEntity, dataType);
        albumTab = new AlbumPickerPage(this, selection, groupEntity, dataType);
        // Photos at index 0, albums at index 1; the getCurrentItem() == 1 checks below depend on
        // this order.
        tabPages = new ArrayList(2);
        tabPages.add(imageTab);
        tabPages.add(albumTab);
        List titles = new ArrayList(2);
        titles.add(getString(Strings.tabPhotos));
        titles.add(getString(Strings.tabAlbums));
        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(tabPages, titles);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                if (selection != null && selection.getSelectedItems() != null) {
                    onSelectionChanged(selection.getSelectedItems().size());
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * groupEntity goes in as a Parcelable extra and is read back with getParcelableExtra in
     * setupViewPager.
     */
    public static void start(BaseActivity activity, GroupEntity groupEntity, int dataType) {
        Intent intent = new Intent(activity, AddSelectPictureActivity.class);
        intent.putExtra("group_entity", groupEntity);
        intent.putExtra("data_type", dataType);
        activity.startActivity(intent);
    }

    private void setSelectedState(boolean selected) {
        selectAllButton.setSelected(selected);
    }

    @Override
    protected void onInitView(View view, Bundle savedInstanceState) {
        super.onInitView(view, savedInstanceState);

        View customView = getLayoutInflater().inflate(Layouts.selectToolbar, null);
        selectAllButton = customView.findViewById(Ids.selectAll);
        selectAllButton.setOnClickListener(this);
        confirmButton = customView.findViewById(Ids.confirm);
        confirmButton.setOnClickListener(this);
        titleView = customView.findViewById(Ids.title);
        Toolbar.LayoutParams toolbarLayoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        toolbarLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        toolbar.addCustomView(customView, toolbarLayoutParams);
        tabStrip = findViewById(Ids.tabStrip);
        viewPager = findViewById(Ids.viewPager);
        viewPager.setScrollable(false);
        setupViewPager();
    }

    @Override
    protected int getLayoutId() {
        return Layouts.tabbedPicker;
    }


    @Override
    public void onSelectionChanged(int selectedCount) {
        // Zero picks restore the group-name title and hide both buttons; any positive count shows
        // the count and the buttons.
        if (selectedCount == 0) {
            titleView.setText(getString(Strings.albumTitle, groupEntity.getBucketName()));
            selectAllButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
        } else {
            titleView.setText(getString(Strings.selectedCount, selectedCount));
            selectAllButton.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.VISIBLE);
        }
        // Page 1 is the album tab
        if (albumTab.isMoveMode() && viewPager.getCurrentItem() == 1) {
            // In album move mode the button is judged against the album tab's selected list: with
            // 2 entries there and 4 selected overall, it is lit only if both entries are in the
            // shared selection.
            setSelectedState(selectedCount >= albumTab.getSelectedCount() && selection.isAllSelected(albumTab.getSelectedList()));
            // The photo page is redrawn so its marks match picks made on the album tab.
            imageTab.refresh();
        } else {
            if (viewPager.getCurrentItem() == 1) {
                // An album tab with no items yet leaves the button unlit instead of throwing.
                setSelectedState(albumTab.getItems() != null && selectedCount >= albumTab.getItems().size() && selection.isAllSelected(albumTab.getItems()));
            } else {
                setSelectedState(selectedCount >= imageTab.getItemCount() && selection.isAllSelected(imageTab.getItems()));
                // A change seen on the photo tab drops any move-mode selection held by the album
                // tab.
                if (albumTab.isMoveMode()) {
                    albumTab.clearSelection();
                }
            }
        }
    }

    @Override
    public void onSelectionRefresh() {
        imageTab.refresh();
        albumTab.clearSelection();
    }

    @Override
    public void animateBottomBar(boolean show) {
        // Ignores show; it only restores the group-name title and unlights select-all.
        titleView.setText(getString(Strings.albumTitle, groupEntity.getBucketName()));
        selectAllButton.setSelected(false);
    }

    public void updateEntity(GroupEntity groupEntity) {
        // Only the album tab gets the new group; the groupEntity field and the photo tab keep the
        // one from the intent.
        albumTab.setGroup(groupEntity);
    }


    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // The theme must be a ThemeColors instance or this cast throws ClassCastException.
        ThemeColors colors = (ThemeColors) theme;
        ImageViewCompat.setImageTintList(selectAllButton, ColorUtils.createTintList(colors.getTintPressed(), colors.getTintNormal()));
    }

    @Override
    public void onBackPressed() {
        // Back goes to the preview layout first, then to the album tab when it is visible, and
        // only then to the default handling.
        if (previewLayout != null && previewLayout.onBackPressed()) {
            return;
        }
        if (viewPager.getCurrentItem() == 1 && albumTab != null && albumTab.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == Ids.selectAll) {
            if (albumTab.isMoveMode() && viewPager.getCurrentItem() == 1) {
                // Move mode toggles just the album tab's selected list in the shared selection,
                // then clears that tab's own list.
                selection.setItemsSelected(albumTab.getSelectedList(), !selection.isAllSelected(albumTab.getSelectedList()));
                albumTab.clearSelection();
            } else {
                // The deselect branches call clearSelection on the whole shared selection, not
                // just on the visible tab's items.
                if (viewPager.getCurrentItem() == 1 && selection.isAllSelected(albumTab.getItems())) {
                    selection.clearSelection();
                } else {
                    if (viewPager.getCurrentItem() == 1 && !selection.isAllSelected(albumTab.getItems())) {
                        selection.selectAll(albumTab.getItems());
                    } else if (selection.isAllSelected(imageTab.getItems())) {
                        selection.clearSelection();
                    } else {
                        selection.selectAll(imageTab.getItems());
                    }
                }
                // The photo page is redrawn after each select-all change made outside move mode.
                imageTab.refresh();
            }
        } else if (v.getId() == Ids.confirm) {
            if (selection.getSelectedItems().isEmpty()) {
                ToastUtil.show(this, getString(Strings.noSelection));
            } else {
                // The selected items and the intent's group go to the move dialog; this method
                // does not finish the activity.
                ConfirmUtils.showMoveDialog(this, selection.getSelectedItems(), groupEntity);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // tabPages is null if views were never set up; every page is cast to AsyncPage.
        if (tabPages != null) {
            // Each page is hidden before super.onDestroy runs.
            Iterator iterator = tabPages.iterator();
            while (iterator.hasNext()) {
                ((AsyncPage) iterator.next()).hide();
            }
        }
        super.onDestroy();
    }
}
