/*
 * Previews a list of images handed over through ParamStore, optionally with an ImageSelection for
 * marking the shown image. Both static starters store the list and the selector under
 * "preview_data" and "picture_selector", and pass the chosen image as a parcelable extra.
 * initPreviewData reads these back, finds the start page with indexOf and sets up the pager. With
 * a selector, the top bar stays visible with a select icon and the menu hidden. Without one, the
 * menu offers restore and delete forever for the shown image. Events 8 and 10 remove the current
 * page and end the activity once the list is empty.
 */
package com.prisario.gallery.activity;

import app.album.ImageSelection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import app.adapter.PreviewPagerAdapter;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.AndroidUtil;

import app.event.DataChangeEvent;

import app.config.FileUtils;
import app.util.StatusBarUtil;
import app.util.WindowUtil;

import java.util.ArrayList;
import java.util.List;

import app.menu.MenuEntry;
import app.menu.BasePopupMenu;
import app.menu.PopupMenuHelper;

import app.config.ActivityUtil;
import app.config.ConfirmUtils;
import app.config.ParamStore;
import app.config.SettingsPrefs;
import app.config.TimeFormatter;

import app.util.ImmersiveUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhotoPreviewTrashActivity extends BaseGalleryActivity implements BasePopupMenu.MenuClickListener {

    private int position;
    /**
     * Replaced in initPreviewData by the list taken from ParamStore. startFromGroup stores a new
     * ArrayList, whereas startWithSelector stores the caller's list as it was given, and removals
     * in onDataChange apply to whichever list was stored.
     */
    private ArrayList entities = new ArrayList<>();
    private ViewGroup topBar;
    private ViewPager2 viewPager;
    private PreviewPagerAdapter adapter;
    private ImageSelection selector;
    private ImageView selectIcon;
    private ImageView menuIcon;
    private View countView;
    private TextView nameView;
    private TextView dateView;
    private TextView timeView;
    private TextView sizeView;

    private void updateInfo() {
        if (entities.size() == 0 || position <= -1) {
            return;
        }
        ImageEntity image = currentEntity();
        nameView.setText(FileUtils.getFileName(image.getPath()));
        dateView.setText(image.getDateTaken() != 0 ? TimeFormatter.formatDate(image.getDateTaken()) : "");
        timeView.setText(image.getDateTaken() != 0 ? TimeFormatter.formatTime(image.getDateTaken()) : "");
        // The select icon mirrors the selector's state only in selector mode.
        if (selector != null) {
            selectIcon.setSelected(selector.isSelected(image));
        }
    }

    /**
     * The file-name setting decides whether the name or the count view is shown; exactly one of
     * the two is visible.
     */
    private void updateSelectionLabel() {
        if (SettingsPrefs.getInstance().isShowFileName()) {
            nameView.setVisibility(View.VISIBLE);
            countView.setVisibility(View.GONE);
        } else {
            nameView.setVisibility(View.GONE);
            countView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * In selector mode this does nothing, so the top bar with the select icon stays on screen.
     */
    private void hideBars() {
        if (selector == null) {
            topBar.setVisibility(View.GONE);
            hideSystemBars();
        }
    }

    private void initPreviewData() {
        // A missing list ends the activity before the selector, the adapter or the pager are set
        // up.
        entities = (ArrayList) ParamStore.get("preview_data", false);
        if (entities == null) {
            AndroidUtil.end(this);
            return;
        }

        selector = (ImageSelection) ParamStore.get("picture_selector", false);
        ImageEntity selectedImage = getIntent().getParcelableExtra("preview_position");

        // Relies on ImageEntity equality with the parceled copy. If no entry matches, position is
        // -1 and updateInfo returns early until a page is selected.
        position = entities.indexOf(selectedImage);
        adapter = new PreviewPagerAdapter(this, entities);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position, false);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int pos) {
                position = pos;
                updateInfo();
            }
        });

        if (selector != null) {
            topBar.setVisibility(View.VISIBLE);
            selectIcon.setVisibility(View.VISIBLE);
            menuIcon.setVisibility(View.GONE);
        } else {
            showBars();
        }
        updateInfo();
    }

    /**
     * Stores a copy of the list and clears any earlier selector. The entry at position must be
     * Parcelable for the extra.
     */
    public static void startFromGroup(final BaseGalleryActivity activity, List list, int position) {
        Intent intent = new Intent(activity, PhotoPreviewTrashActivity.class);
        ParamStore.put("preview_data", new ArrayList<>(list));
        ParamStore.put("picture_selector", null);
        intent.putExtra("preview_position", (Parcelable) list.get(position));
        activity.startActivity(intent);
    }

    /**
     * Stores the caller's list and the selector unchanged, so selection changes made here go to
     * that selector.
     */
    public static void startWithSelector(Context context, List list, ImageSelection selector, int position) {
        Intent intent = new Intent(context, PhotoPreviewTrashActivity.class);
        ParamStore.put("preview_data", list);
        ParamStore.put("picture_selector", selector);
        intent.putExtra("preview_position", (Parcelable) list.get(position));
        context.startActivity(intent);
    }

    /**
     * Same clamp as in the intent preview: with 3 entries and pager item 5, position becomes 2.
     */
    private ImageEntity currentEntity() {
        // Clamp the pager position to the bounds of the list.
        position = viewPager.getCurrentItem();
        if (position < 0) {
            position = 0;
        } else if (position >= entities.size()) {
            position = entities.size() - 1;
        }
        int pos = position;
        if (position < 0 || position >= entities.size()) {
            pos = 0;
        }
        return (ImageEntity) entities.get(pos);
    }

    private void showBars() {
        if (selector == null) {
            topBar.setVisibility(View.VISIBLE);
            showSystemBars();
        }
    }

    @Override
    protected boolean needsStatusBarPadding() {
        return false;
    }

    @Override
    protected void onInitView(View view, Bundle savedInstanceState) {
        super.onInitView(view, savedInstanceState);
        WindowUtil.setFullScreen(this);
        StatusBarUtil.setStatusBarColor(this, false, getResources().getColor(ColorIds.previewBackground));
        ImmersiveUtil.setImmersive(this, true);
        setSystemBarColors(getResources().getColor(ColorIds.previewBackground), false);

        // The bottom bar is hidden below, along with rotate, detail and the empty view.
        topBar = findViewById(ResourceIds.topBarId);
        findViewById(ResourceIds.backId).setOnClickListener(this::onStartClick);
        findViewById(ResourceIds.rotateId).setVisibility(View.GONE);
        findViewById(ResourceIds.emptyId).setVisibility(View.GONE);
        findViewById(ResourceIds.detailId).setVisibility(View.GONE);
        menuIcon = findViewById(ResourceIds.menuIconId);
        menuIcon.setOnClickListener(this::onStartClick);
        menuIcon.setVisibility(View.VISIBLE);
        selectIcon = findViewById(ResourceIds.selectIconId);
        selectIcon.setOnClickListener(this::onStartClick);
        countView = findViewById(ResourceIds.countId);
        nameView = findViewById(ResourceIds.nameId);
        dateView = findViewById(ResourceIds.dateId);
        timeView = findViewById(ResourceIds.timeId);
        sizeView = findViewById(ResourceIds.infoId);
        // The label choice is made once, before the data is loaded.
        updateSelectionLabel();
        viewPager = findViewById(ResourceIds.viewPagerId);
        findViewById(ResourceIds.bottomBarId).setVisibility(View.GONE);

        // Runs after every view is looked up, because it sets up the pager and the bars.
        initPreviewData();
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.previewLayout;
    }

    protected boolean supportsBlur() {
        return false;
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    /**
     * Bars are hidden only while the window has focus; in selector mode neither branch changes
     * anything.
     */
    public void toggleBars() {
        if (topBar.getVisibility() == View.VISIBLE) {
            if (hasWindowFocus()) {
                hideBars();
            }
        } else {
            showBars();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataChangeEvent event) {
        if (event.type == 8 || event.type == 10) {
            // The entry is removed by the pager's current item, not by the position field.
            entities.remove(viewPager.getCurrentItem());
            if (entities.isEmpty()) {
                AndroidUtil.end(this);
                return;
            }

            // With position unchanged, the pager stays on the slot the removed entry left, which
            // now holds its successor.
            if (position > 0) {
                viewPager.setCurrentItem(position, false);
            }
            adapter.notifyDataSetChanged();
            updateInfo();
        }
    }

    @Override
    public void onMenuItemClick(MenuEntry item, View anchor) {
        // Both actions receive a one-item list holding the shown entry.
        List items = new ArrayList<>(1);
        items.add(currentEntity());
        if (item.getId() == StringIds.menuRestore) {
            ConfirmUtils.restore(this, items, null);
        } else if (item.getId() == StringIds.menuDeleteForever) {
            ConfirmUtils.confirmDelete(this, items, null);
        }
    }

    @Override
    public List getAllItems() {
        List items = new ArrayList<>();
        MenuEntry restore = MenuEntry.create(StringIds.menuRestore);
        MenuEntry deleteForever = MenuEntry.create(StringIds.menuDeleteForever);
        items.add(restore);
        items.add(deleteForever);
        return items;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touch-dispatch exceptions are swallowed silently and the event is reported as not
        // consumed.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    public void onStartClick(View v) {
        if (ActivityUtil.isFastClick()) return;
        if (v.getId() == ResourceIds.backId) {
            finish();
        } else if (v.getId() == ResourceIds.selectIconId) {
            // The new selected state is the inverse of the icon's current state. For example, a
            // selected icon calls setSelected(image, false) and then turns unselected.
            if (selector != null) {
                selector.setSelected(currentEntity(), !selectIcon.isSelected());
            }
            // The icon is flipped even without a selector, so it toggles on its own in that case.
            selectIcon.setSelected(!selectIcon.isSelected());
        } else if (v.getId() == ResourceIds.menuIconId) {
            PopupMenuHelper popupMenu = new PopupMenuHelper(this, this);
            popupMenu.show(v);
        }
    }
}
