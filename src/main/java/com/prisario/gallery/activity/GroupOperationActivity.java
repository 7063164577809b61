/*
 * Runs a group picker in one of two modes chosen by the "operation_type" extra. Mode 1 opens on
 * one group, and its add button moves the page's selected items into that group. Mode 2 gets a
 * list of groups through ParamStore and is started for a result. The user walks into a target
 * group, and the move button moves the list into it. groupList is a stack of visited directories
 * whose top is currentGroup: enterGroup pushes, and goBackGroup and back presses pop. Database
 * moves run on the thread pool and finish the screen on the UI thread.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.data.GalleryDatabase;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGroupActivity;
import com.prisario.gallery.entity.GroupDirectory;
import com.prisario.gallery.entity.GroupEntity;

import org.greenrobot.eventbus.EventBus;
import app.event.GalleryChangedEvent;

import app.util.ToastUtil;

import app.gallery.group.GridGroupPage;
import app.gallery.group.ListGroupPage;

import java.util.ArrayList;
import java.util.List;

import app.config.DefaultValues;
import app.config.ParamStore;
import app.config.SettingsPrefs;

import app.thread.ThreadPool;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.res.StyleIds;

import theme.Theme;
import theme.ThemeManager;

import message.ToastMessage;
import app.image.ImageLoader;

public class GroupOperationActivity extends BaseGroupActivity {
    private ImageView addButton;
    private GroupEntity groupEntity;
    private List<GroupEntity> selectedList;
    private TextView selectHint;
    private TextView moveButton;
    private Toolbar toolbar;
    private TextView titleText;
    private int operationType;

    /**
     * Mode 1 entry: the group is passed as a parcelable extra and no result is expected.
     */
    public static void startForGroup(BaseActivity activity, GroupEntity groupEntity, int dataType) {
        Intent intent = new Intent(activity, GroupOperationActivity.class);
        intent.putExtra("group_entity", groupEntity);
        intent.putExtra("data_type", dataType);
        intent.putExtra("operation_type", 1);
        activity.startActivity(intent);
    }

    /**
     * Mode 2 entry: the list goes through ParamStore under the "operation_type" key rather than
     * the intent, and the caller gets RESULT_OK under request code 8 after a successful move or
     * confirm.
     */
    public static void startForSelection(BaseActivity activity, List<GroupEntity> groupList) {
        Intent intent = new Intent(activity, GroupOperationActivity.class);
        intent.putExtra("operation_type", 2);
        ParamStore.put("operation_type", groupList);
        activity.startActivityForResult(intent, 8);
    }

    private void refreshTitle() {
        if (operationType == 1) {
            titleText.setText(getString(StringIds.group_operation_title, groupEntity.getBucketName()));
        } else if (operationType == 2) {
            // The new-group hint shows only while the stack holds fewer than five directories, for
            // example root plus three levels (4 entries) shows it and a fifth level hides it.
            this.selectHint.setVisibility(this.groupList.size() < 5 ? View.VISIBLE : View.GONE);
            // The first selected entry's parent stands for the whole selection, and an empty or
            // missing list gives 0.
            int parentId = selectedList != null && selectedList.size() > 0 ? selectedList.get(0).getParentId() : 0;
            // When the open directory is already the selection's parent, moving is disabled and
            // dimmed to 0.4 alpha, since nothing would change.
            if (this.currentGroup.getGroupEntity().getGroupId() == parentId) {
                this.titleText.setText(StringIds.already_in_group);
                this.moveButton.setEnabled(false);
                this.moveButton.setAlpha(0.4f);
            } else {
                this.titleText.setText(getString(StringIds.move_to_group, this.currentGroup.getGroupEntity().getBucketName()));
                this.moveButton.setEnabled(true);
                this.moveButton.setAlpha(1.0f);
            }
        }
    }

    private void bindSelectionHeader() {
        if (operationType == 2) {
            findViewById(ResourceIds.selection_header_layout).setVisibility(View.VISIBLE);
            findViewById(ResourceIds.selection_header_confirm).setOnClickListener(this);
            // Without a selection there is nothing to move, so the screen closes before any header
            // is filled.
            if (this.selectedList == null || this.selectedList.isEmpty()) {
                finish();
                return;
            }
            ImageView coverImageView = findViewById(ResourceIds.selection_cover);
            GroupEntity firstAlbum = null;
            // The cover is the first selected entry that is itself an album; otherwise it is the
            // first of that entry's cover albums with a non-empty path. Both loops stop at the
            // first hit.
            for (GroupEntity group : selectedList) {
                if (group.isAlbum()) {
                    firstAlbum = group;
                    break;
                }
                for (GroupEntity album : group.getCoverAlbumList()) {
                    if (!TextUtils.isEmpty(album.getPath())) {
                        firstAlbum = album;
                        break;
                    }
                }
                if (firstAlbum != null) {
                    break;
                }
            }
            // An album match with an empty path still falls back to the default cover here.
            if (firstAlbum != null && !TextUtils.isEmpty(firstAlbum.getPath())) {
                ImageLoader.loadGroup(this, firstAlbum, coverImageView);
            } else {
                coverImageView.setImageResource(DrawableIds.default_group_cover);
            }
            TextView titleView = findViewById(ResourceIds.selection_title);
            int groupCount = selectedList.size();
            // The plural string is used only for more than one group, for example 3 gives the
            // plural form with 3 and 1 gives the single form.
            titleView.setText(getString(groupCount > 1 ? StringIds.selected_groups_plural : StringIds.selected_groups_single, groupCount));
        }
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    /**
     * Runs on a worker thread from onClick, so finish is posted back to the UI thread. The event
     * tells other screens the gallery changed.
     */
    private void moveDisplayedToGroup() {
        List list = page.getSelectedItems();
        int count = GalleryDatabase.getInstance().moveToGroup(list, groupEntity);
        if (count > 0) {
            EventBus.getDefault().post(new GalleryChangedEvent());
            ToastUtil.show(this, ToastMessage.SUCCESS);
            runOnUiThread(this::finish);
        } else {
            ToastUtil.show(this, ToastMessage.ERROR);
        }
    }

    /**
     * Called only on the UI thread after a successful mode 2 move, so the caller sees RESULT_OK.
     */
    private void finishWithResultOk() {
        setResult(RESULT_OK);
        GroupOperationActivity.this.finish();
    }


    /**
     * Moves the whole mode 2 selection into the directory currently open, not into the page's
     * selected items.
     */
    private void moveSelectedToCurrentGroup() {
        int count = GalleryDatabase.getInstance().moveToGroup(selectedList, currentGroup.getGroupEntity());
        if (count > 0) {
            ToastUtil.show(this, ToastMessage.SUCCESS);
            EventBus.getDefault().post(new GalleryChangedEvent());
            runOnUiThread(() -> finishWithResultOk());
        } else {
            ToastUtil.show(this, ToastMessage.ERROR);
        }
    }

    @Override
    protected void onInitView(View contentView, Bundle savedInstanceState) {
        super.onInitView(contentView, savedInstanceState);
        groupEntity = getIntent().getParcelableExtra("group_entity");
        dataType = getIntent().getIntExtra("data_type", DefaultValues.defaultDataType);
        // Mode 2 is assumed when the extra is missing.
        operationType = getIntent().getIntExtra("operation_type", 2);
        selectedList = (List<GroupEntity>) ParamStore.get("operation_type", false);
        // A fresh start clears the stack and seeds it with a single root directory, while a
        // restart takes both the stack and currentGroup from onSaveInstanceState.
        if (savedInstanceState == null) {
            GroupEntity group = new GroupEntity(1);
            group.setBucketName(getString(StringIds.root_group_name));
            currentGroup = new GroupDirectory(group);
            groupList.clear();
            groupList.add(currentGroup);
        } else {
            currentGroup = savedInstanceState.getParcelable("save_data_current_group");
            groupList = savedInstanceState.getParcelableArrayList("save_data_group_list");
        }

        if ((this.toolbar = rootView.findViewById(ResourceIds.toolbar)) != null
                && isToolbarEnabled()) {
            this.toolbar.setNavigationIcon(DrawableIds.ic_toolbar_back);
            this.toolbar.setNavigationOnClickListener(v -> this.onNavigationClick(v));
            Theme theme = ThemeManager.getInstance().getCurrentTheme();
            int textColor = theme.getTextColor();
            this.toolbar.setTitleTextColor(textColor);
            Drawable navigationIcon = this.toolbar.getNavigationIcon();
            if (navigationIcon != null) {
                // Multiplying by the text color tints the back and overflow icons to match the
                // theme's title color, and each tinted drawable is set back on the toolbar.
                navigationIcon.setColorFilter(new LightingColorFilter(textColor, 1));
                this.toolbar.setNavigationIcon(navigationIcon);
            }
            Drawable overflowIcon = this.toolbar.getOverflowIcon();
            if (overflowIcon != null) {
                overflowIcon.setColorFilter(new LightingColorFilter(textColor, 1));
                this.toolbar.setOverflowIcon(overflowIcon);
            }
            if (theme.isDark()) {
                this.toolbar.setPopupTheme(StyleIds.popup_theme_dark);
            } else {
                this.toolbar.setPopupTheme(StyleIds.popup_theme_light);
            }
        }

        View centerView = getLayoutInflater().inflate(LayoutIds.layout_group_operation_toolbar, null);
        // The inflated center view fills the toolbar.
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        toolbar.addView(centerView, params);
        titleText = centerView.findViewById(ResourceIds.toolbar_title);
        addButton = centerView.findViewById(ResourceIds.toolbar_add);
        addButton.setOnClickListener(this);
        selectHint = centerView.findViewById(ResourceIds.toolbar_new_group);
        selectHint.setOnClickListener(this);
        (moveButton = findViewById(ResourceIds.move_button)).setOnClickListener(this);
        // Order matters: the header may finish the screen on an empty selection, refreshTitle
        // needs currentGroup, moveButton and titleText already bound, and the page is built last
        // from currentGroup.
        bindSelectionHeader();
        refreshTitle();
        createAdapter();
    }

    public void enterGroup(GroupEntity group) {
        GroupDirectory newGroup = new GroupDirectory(group);
        // Re-entering the open directory is ignored, so the stack never gets the same directory
        // twice in a row. The old page's scroll position is saved before switching.
        if (!this.currentGroup.equals(newGroup)) {
            this.page.saveScrollPosition();
            this.currentGroup = newGroup;
            this.groupList.add(newGroup);
            this.page.setDirectory(this.currentGroup);
            if (operationType == 2) {
                refreshTitle();
            } else {
                // In mode 1 the title follows the page's selection count instead.
                updateCount(page.getSelectedItems().size());
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_group_operation;
    }

    /**
     * Needs at least two entries: it drops the top and shows the one below. onBackPressed only
     * calls it when the stack holds more than one.
     */
    public void goBackGroup() {
        groupList.remove(groupList.size() - 1);
        currentGroup = groupList.get(groupList.size() - 1);
        page.setDirectory(currentGroup);
        if (operationType == 2) {
            refreshTitle();
        } else {
            updateCount(page.getSelectedItems().size());
        }
    }

    public void createAdapter() {
        // Hides the previous page so switching between list and grid never leaves two pages shown.
        if (page != null) {
            page.hide();
        }
        // The view-as-list setting picks the page type, and the page receives the mode and data
        // type.
        page = SettingsPrefs.getInstance().isViewAsList() ? new ListGroupPage(this, currentGroup, operationType, dataType) : new GridGroupPage(this, currentGroup, operationType, dataType);
        // Mode 1 shows only the one group it was opened for, and mode 2 shows the selection being
        // moved.
        if (operationType == 1) {
            List<GroupEntity> list = new ArrayList<>();
            list.add(groupEntity);
            page.setItems(list);
        } else if (operationType == 2) {
            page.setItems(selectedList);
        }
        page.show(container);
    }

    public void updateCount(int selectedCount) {
        // With nothing selected the title reverts to the group name and the add button hides. With
        // 3 selected it reads the selected count with 3 and shows the button.
        if (selectedCount == 0) {
            titleText.setText(getString(StringIds.group_operation_title, groupEntity.getBucketName()));
            addButton.setVisibility(View.GONE);
        } else {
            titleText.setText(getString(StringIds.selected_count, selectedCount));
            addButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The flag is ignored, and the title always resets to the group name.
     */
    public void showDefaultTitle(boolean fromPage) {
        titleText.setText(getString(StringIds.group_operation_title, groupEntity.getBucketName()));
    }

    @Override
    public void onBackPressed() {
        // Back walks up the directory stack first, and leaves the screen only from the root.
        if (groupList.isEmpty() || groupList.size() <= 1) {
            super.onBackPressed();
        } else {
            goBackGroup();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == ResourceIds.toolbar_add) {
            // The move hits the database, so it runs on the thread pool rather than the UI thread.
            ThreadPool.getExecutor().execute(() -> moveDisplayedToGroup());
        } else if (view.getId() == ResourceIds.toolbar_new_group) {
            // A new group is created under the directory currently open.
            showAddGroupDialog(currentGroup.getGroupEntity(), null, this::onGroupAdded);
        } else if (view.getId() == ResourceIds.selection_header_confirm) {
            // Confirm returns RESULT_OK without moving anything.
            setResult(RESULT_OK);
            finish();
        } else if (view.getId() == ResourceIds.move_button && selectedList != null) {
            ThreadPool.getExecutor().execute(() -> moveSelectedToCurrentGroup());
        }
    }

    @Override
    protected void onDestroy() {
        refreshData();
        if (page != null) {
            page.hide();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The stack and current directory survive recreation and are read back in onInitView.
        outState.putParcelableArrayList("save_data_group_list", groupList);
        outState.putParcelable("save_data_current_group", this.currentGroup);
        super.onSaveInstanceState(outState);
    }
}
