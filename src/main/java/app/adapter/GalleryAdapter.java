/*
 * Shows the vault's groups and its loose images in one list, built by setData into the inherited
 * rows list as sections. Rows that hold a GroupEntity get their own view type and GroupHolder;
 * every other row falls through to SectionedImageAdapter. The groups list mirrors the group rows
 * in order, and groupSelection is fed that list, so setData must run before positions are checked
 * or bound. Dragging needs setItemTouchHelper first; until then a long press in select mode does
 * nothing more.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.AlbumPrivacyActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;
import com.prisario.gallery.view.recyclerview.ItemMoveCallback;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.album.GroupSelection;
import app.album.ImageSelection;
import app.config.StringUtils;
import app.image.ImageLoader;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.res.Strings;

/**
 * The vault: its groups under one header, then the images kept outside any group under another.
 * Groups and images are selected together (the page counts both): select mode covers both
 * selections, and a long press on either enters it. While selecting, a long press on a group
 * picks it up to be dragged to another place among the groups.
 */
public class GalleryAdapter extends SectionedImageAdapter implements ItemMoveCallback {
    /**
     * Returned for rows holding a GroupEntity; every other row keeps the superclass's view type.
     */
    private static final int TYPE_GROUP = 2;

    /**
     * A selection of groups only, separate from the image selection; it gets the groups list in
     * setData and follows the image side's select mode through the listener below.
     */
    private final GroupSelection groupSelection = new GroupSelection();
    /**
     * Holds the same GroupEntity objects as the group rows; onItemMove swaps both lists so their
     * order stays the same.
     */
    private final List<GroupEntity> groups = new ArrayList<>();
    /**
     * Null until setItemTouchHelper is called.
     */
    private ItemTouchHelper touchHelper;

    public GalleryAdapter(BaseActivity activity) {
        super(activity, null, null, MODE_SELECT);
        // Entering or leaving select mode on the image side (a long press on an image, the
        // preview) takes the group side along.
        selection.addListener(new ImageSelection.PreviewListener() {
            @Override
            public void onSelectionChanged(int count) {
            }

            @Override
            public void onSelectionCleared() {
            }

            @Override
            public void onSelectModeChanged(boolean selectMode) {
                // Only select mode is mirrored; counts and clears on the image side leave the
                // group selection as it is.
                groupSelection.setSelectMode(selectMode);
            }
        });
    }

    public void setSlidingSelectLayout(SlidingSelectLayout layout) {
        bindLayout(layout, null);
    }

    public void setItemTouchHelper(RecyclerView list, ItemTouchHelper helper) {
        this.recyclerView = list;
        this.touchHelper = helper;
    }

    public GroupSelection getGroupSelection() {
        return groupSelection;
    }

    public ImageSelection getImageSelection() {
        return selection;
    }

    /**
     * The images come as one list under a photos header, or as ImageGroupEntity sections.
     */
    public void setData(List<GroupEntity> groupList, List imageList) {
        // All three lists are emptied first, so each call replaces the earlier data rather than
        // adding to it.
        rows.clear();
        images.clear();
        groups.clear();
        if (groupList != null) {
            groups.addAll(groupList);
        }
        // The albums section is always added first, so group rows come before every image row.
        addSection(activity.getString(StringIds.albums), groups);
        // Only the first element is checked: if it is an ImageGroupEntity, every element is cast
        // as one. A null or empty list, or plain images, goes in as a single photos section.
        if (imageList != null && !imageList.isEmpty() && imageList.get(0) instanceof ImageGroupEntity) {
            for (Object section : imageList) {
                addSection(((ImageGroupEntity) section).getTitle(), ((ImageGroupEntity) section).getImageList());
            }
        } else {
            addSection(activity.getString(Strings.tabPhotos), imageList);
        }
        // The selection gets the same list object, not a copy.
        groupSelection.setItems(groups);
        dataChanged();
    }

    public List<GroupEntity> getGroups() {
        return groups;
    }

    /**
     * The images kept outside any group.
     */
    public List<ImageEntity> getImages() {
        return images;
    }

    public boolean isGroupItem(int position) {
        // Positions index rows directly, and any position out of range gives false, so callers may
        // pass any value.
        return position >= 0 && position < rows.size() && rows.get(position) instanceof GroupEntity;
    }

    public void startSelection() {
        selection.setSelectMode(true);
        groupSelection.setSelectMode(true);
        refreshChecks();
    }

    public void exitSelection() {
        selection.setSelectMode(false);
        groupSelection.setSelectMode(false);
        refreshChecks();
    }

    /**
     * Selects every group and image, or none (staying in select mode).
     */
    public void setSelectAll(boolean selectAll) {
        // Group select mode is forced on here because clearing still stays in select mode.
        selectAllImages(selectAll);
        groupSelection.setSelectMode(true);
        if (selectAll) {
            groupSelection.selectAll(groups);
        } else {
            groupSelection.clearSelection();
        }
        refreshChecks();
    }

    /**
     * The selection changed elsewhere: the check marks are drawn again.
     */
    public void onSelectionCleared() {
        refreshChecks();
    }

    public void notifyColumnsChanged() {
        notifyDataSetChanged();
    }

    /**
     * Groups move among the groups only.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Both ends must be group rows; a drag over an image row or a header is ignored.
        if (!isGroupItem(fromPosition) || !isGroupItem(toPosition)) {
            return;
        }
        Collections.swap(rows, fromPosition, toPosition);
        // After the rows swap, rows[to] is the dragged group. Example: groups [A,B,C]; A moved
        // onto C swaps rows, indexOf(A)=0 and indexOf(C)=2, giving groups [C,B,A]. No order is
        // saved here.
        Collections.swap(groups, groups.indexOf(rows.get(toPosition)), groups.indexOf(rows.get(fromPosition)));
    }

    @Override
    public int getItemViewType(int position) {
        return isGroupItem(position) ? TYPE_GROUP : super.getItemViewType(position);
    }

    @Override
    public BaseViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_GROUP) {
            return new GroupHolder(activity.getLayoutInflater().inflate(LayoutIds.item_grid_album, parent, false));
        }
        return super.onCreateDataViewHolder(parent, viewType);
    }

    @Override
    public void onBindDataViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        if (holder instanceof GroupHolder) {
            GroupHolder groupHolder = (GroupHolder) holder;
            // A payload such as "check" skips the full bind, and the check mark is refreshed
            // either way.
            if (payloads == null || payloads.isEmpty()) {
                groupHolder.bind((GroupEntity) rows.get(position));
            }
            groupHolder.updateCheck();
        } else {
            super.onBindDataViewHolder(holder, position, payloads);
        }
    }

    class GroupHolder extends BaseViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final ClickAnimImageView thumbView;
        final ColorImageView checkView;
        final TextView nameView;
        final TextView countView;
        GroupEntity group;

        GroupHolder(View view) {
            super(view);
            thumbView = view.findViewById(ResourceIds.grid_thumb);
            checkView = view.findViewById(ResourceIds.grid_check);
            checkView.attachView(view.findViewById(ResourceIds.grid_check_target));
            nameView = view.findViewById(ResourceIds.grid_name);
            countView = view.findViewById(ResourceIds.grid_count);
            view.findViewById(ResourceIds.grid_icon).setVisibility(View.GONE);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        void bind(GroupEntity group) {
            this.group = group;
            ImageLoader.loadGroup(activity, group, thumbView);
            nameView.setText(group.getBucketName());
            countView.setText(StringUtils.formatThousands(group.getCount()));
        }

        void updateCheck() {
            // Outside select mode the check mark is hidden whatever the selection holds.
            if (groupSelection.isSelectMode()) {
                checkView.setVisibility(View.VISIBLE);
                checkView.setSelected(groupSelection.isSelected(group));
            } else {
                checkView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            // group is null until the holder is first bound.
            if (group == null) {
                return;
            }
            thumbView.playAnimation();
            if (groupSelection.isSelectMode()) {
                // Tapping toggles the group's check; refreshChecks then redraws the marks.
                groupSelection.setSelected(group, !groupSelection.isSelected(group));
                refreshChecks();
            } else {
                // Outside select mode a tap opens the group's own page.
                AlbumPrivacyActivity.start(activity, group);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (group == null) {
                return false;
            }
            // The first long press enters select mode on both sides and checks this group; once
            // selecting, a long press starts a drag instead. Returning true consumes the press.
            if (!groupSelection.isSelectMode()) {
                startSelection();
                groupSelection.setSelected(group, true);
                refreshChecks();
            } else if (touchHelper != null) {
                touchHelper.startDrag(this);
            }
            return true;
        }
    }
}
