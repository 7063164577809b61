/*
 * Lets the user pick images on two tabs, a photo page and an album page, and then either send them
 * to a group chosen in a dialog or move them into the album named by the launching intent. Both
 * pages share one ImageSelection. onInitView finds the toolbar views and the pager before it calls
 * setupViewPager, because setupViewPager writes the title and attaches the adapter to those views.
 * Every selection change comes back through onSelectionChanged, which sets the title, shows or
 * hides the select-all and confirm buttons, and recomputes the select-all state for the tab on
 * screen. CancelLockEvent and LockPrivateEvent arrive on the main thread; needRegisterEventBus
 * returns true for them.
 */
package com.prisario.gallery.activity;

import app.album.ImageSelection;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.viewpager.widget.ViewPager;

import app.adapter.ImagePagerAdapter;
import app.config.DefaultValues;
import app.res.Ids;
import app.res.Layouts;
import app.res.Strings;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePrivacyActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.viewpager.MyViewPager;
import com.prisario.gallery.view.viewpager.PagerSlidingTabStrip;

import app.event.CancelLockEvent;
import app.event.LockPrivateEvent;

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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddPrivacyActivity extends BasePrivacyActivity implements ImageSelection.SelectionListener {

    private PagerSlidingTabStrip tabStrip;
    private ImageView selectAllButton;
    private ImageView confirmButton;
    private TextView titleView;
    private MyViewPager viewPager;
    /**
     * Holds the two pages in tab order, photos at index 0 and albums at index 1; every
     * getCurrentItem() == 1 check in this class relies on that order.
     */
    private List tabPages;
    private BucketImagePage imageTab;
    private AlbumPickerPage albumTab;
    private ImageSelection selection;
    /**
     * Null or empty means there is no target album: the idle title shows a count of zero, and
     * confirm goes through chooseGroupWithCallback instead of moveToGroup.
     */
    private String albumName;

    private void setupViewPager() {
        albumName = getIntent().getStringExtra("key_album");
        if (TextUtils.isEmpty(albumName)) {
            titleView.setText(getString(Strings.selectedCount, 0));
        } else {
            titleView.setText(getString(Strings.albumTitle, albumName));
        }

        // One selection object is handed to both pages, so an image picked on either tab counts
        // toward the same total and the same confirm action.
        selection = new ImageSelection();
        selection.setSelectMode(true);
        selection.addListener(this);
        GroupEntity allGroup = new GroupEntity();
        imageTab = new BucketImagePage(this, selection, allGroup, DefaultValues.defaultDataType);
        albumTab = new AlbumPickerPage(this, selection, allGroup, DefaultValues.defaultDataType);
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
            public void onPageSelected(int position) {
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
     * Closes the activity 100 ms after the chooseGroupWithCallback callback runs, posted through
     * the toolbar's message queue rather than called at once.
     */
    private void finishAfterMove() {
        toolbar.postDelayed(this::finish, 100);
    }

    /**
     * Same delayed finish, used as the callback for moveToGroup into the named album.
     */
    private void finishAfterCopy() {
        toolbar.postDelayed(this::finish, 100);
    }

    /**
     * Sends albumName under "key_album"; null or an empty string makes the screen work without a
     * fixed target album.
     */
    public static void start(BaseActivity activity, String albumName) {
        Intent intent = new Intent(activity, AddPrivacyActivity.class);
        intent.putExtra("key_album", albumName);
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
        // The custom view fills the toolbar in both directions and is centred vertically.
        Toolbar.LayoutParams toolbarLayoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        toolbarLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        toolbar.addCustomView(customView, toolbarLayoutParams);
        tabStrip = findViewById(Ids.tabStrip);
        viewPager = findViewById(Ids.viewPager);
        viewPager.setScrollable(false);
        // Must come after every findViewById above, since it sets titleView text and connects
        // viewPager and tabStrip.
        setupViewPager();
    }

    @Override
    protected int getLayoutId() {
        return Layouts.tabbedPicker;
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    @Override
    public void onSelectionChanged(int selectedCount) {
        // At zero the title falls back to its idle text and both action buttons are hidden; any
        // positive count shows the count and the buttons.
        if (selectedCount == 0) {
            if (TextUtils.isEmpty(albumName)) {
                titleView.setText(getString(Strings.selectedCount, selectedCount));
            } else {
                titleView.setText(getString(Strings.albumTitle, albumName));
            }
            selectAllButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
        } else {
            titleView.setText(getString(Strings.selectedCount, selectedCount));
            selectAllButton.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.VISIBLE);
        }
        // Page 1 is the album tab
        if (albumTab.isMoveMode() && viewPager.getCurrentItem() == 1) {
            // In album move mode the button is judged against the album tab's own selected list.
            // For example, with 3 entries in that list and 5 images selected overall, it is lit
            // only if all 3 are in the shared selection; the count comparison is a cheap test
            // before isAllSelected.
            setSelectedState(selectedCount >= albumTab.getSelectedCount() && selection.isAllSelected(albumTab.getSelectedList()));
            // The photo page is redrawn so its marks reflect picks made from the album tab.
            imageTab.refresh();
        } else {
            if (viewPager.getCurrentItem() == 1) {
                // The null check covers an album tab with no items yet; the button then stays
                // unlit.
                setSelectedState(albumTab.getItems() != null && selectedCount >= albumTab.getItems().size() && selection.isAllSelected(albumTab.getItems()));
            } else {
                setSelectedState(selectedCount >= imageTab.getItemCount() && selection.isAllSelected(imageTab.getItems()));
                // A change reported while the photo tab is showing drops any move-mode selection
                // held by the album tab.
                if (albumTab.isMoveMode()) {
                    albumTab.clearSelection();
                }
            }
        }
    }

    @Override
    public void onSelectionRefresh() {
        // A full refresh redraws the photo page and drops the album tab's own selection.
        imageTab.refresh();
        albumTab.clearSelection();
    }

    @Override
    public void animateBottomBar(boolean show) {
        // The show argument is ignored; this only restores the idle title and unlights select-all.
        if (TextUtils.isEmpty(albumName)) {
            titleView.setText(getString(Strings.selectedCount, 0));
        } else {
            titleView.setText(getString(Strings.albumTitle, albumName));
        }
        selectAllButton.setSelected(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelLock(CancelLockEvent eventEntity) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLockPrivate(LockPrivateEvent eventEntity) {
        checkLockOnResume();
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // The theme must be a ThemeColors instance, otherwise this cast throws ClassCastException.
        ThemeColors colors = (ThemeColors) theme;
        confirmButton.setColorFilter(colors.getIconColor());
        ImageViewCompat.setImageTintList(selectAllButton, ColorUtils.createTintList(colors.getTintPressed(), colors.getTintNormal()));
    }

    public void updateEntity(GroupEntity groupEntity) {
        albumTab.setGroup(groupEntity);
    }

    @Override
    public void onBackPressed() {
        // Back goes first to the preview layout, then to the album tab if it is on screen, and the
        // activity closes only if neither consumes it.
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
                // In move mode the toggle acts only on the album tab's selected list: if all of
                // them are already selected they are deselected, otherwise selected. The album
                // tab's own list is then cleared.
                selection.setItemsSelected(albumTab.getSelectedList(), !selection.isAllSelected(albumTab.getSelectedList()));
                albumTab.clearSelection();
            } else {
                // Outside move mode the toggle works on the current tab's items, but the deselect
                // branches call clearSelection on the shared selection rather than deselecting
                // only this tab's items.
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
                // The photo page is redrawn after every select-all change made outside move mode,
                // whichever tab is showing.
                imageTab.refresh();
            }
        } else if (v.getId() == Ids.confirm) {
            // Confirm with nothing selected only shows a toast and keeps the activity open.
            if (selection.getSelectedItems().isEmpty()) {
                ToastUtil.show(this, getString(Strings.noSelection));
            } else if (TextUtils.isEmpty(albumName)) {
                chooseGroupWithCallback(selection.getSelectedItems(), this::finishAfterMove);
            } else {
                moveToGroup(albumName, selection.getSelectedItems(), true, this::finishAfterCopy);
            }

        }
    }

    @Override
    protected void onDestroy() {
        // tabPages is null if views were never set up. The cast assumes every page is an
        // AsyncPage.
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
