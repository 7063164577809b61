package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.activity.GroupListActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;
import com.prisario.gallery.view.recyclerview.ItemMoveCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.album.GroupSelection;
import app.config.ActivityUtil;
import app.config.DefaultValues;
import app.config.SettingsPrefs;
import app.config.StringUtils;
import app.data.GalleryDatabase;
import app.image.ImageLoader;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.util.FileNameUtil;

/**
 * A grid of albums and groups of one album type (all, photos or videos). A tap opens the album or
 * group; a long press starts selecting. While selecting, a tap toggles the check and a long press
 * picks the item up to drag it to a new place, which is saved as the manual order of the type.
 * The virtual albums (all photos, videos, favourites) and pinned ones keep their place, and the
 * virtual ones cannot be checked.
 */
public class GroupAdapter extends BaseSelectAdapter implements ItemMoveCallback {
    protected final BaseActivity activity;
    protected final GroupSelection selection;
    protected final List<GroupEntity> groups = new ArrayList<>();
    protected final int type;
    protected RecyclerView recyclerView;
    private ItemTouchHelper touchHelper;

    public GroupAdapter(BaseActivity activity, GroupSelection selection, int type) {
        this.activity = activity;
        this.selection = selection;
        this.type = type;
    }

    public void attachDragHelper(RecyclerView list, ItemTouchHelper helper) {
        this.recyclerView = list;
        this.touchHelper = helper;
    }

    public void setData(List<GroupEntity> list) {
        groups.clear();
        if (list != null) {
            groups.addAll(list);
        }
        selection.setItems(groups);
        notifyDataSetChanged();
    }

    public List<GroupEntity> getGroups() {
        return groups;
    }

    /**
     * All photos (14), videos (3) and favourites (2) are views over other albums.
     */
    public boolean isSpecialAlbumId(int albumId) {
        return albumId == 14 || albumId == 3 || albumId == 2;
    }

    /**
     * Whether the item at the position keeps its place (out of range, pinned or virtual).
     */
    public boolean isDisabledAt(int position) {
        return position < 0 || position >= groups.size() || groups.get(position).isPin() || isSpecialAlbumId(groups.get(position).getAlbumId());
    }

    /**
     * The number of items that can be checked.
     */
    public int getSelectableCount() {
        int count = 0;
        for (GroupEntity group : groups) {
            if (canCheck(group)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Redraws only the check marks.
     */
    public void notifySelectionChanged() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    protected boolean canCheck(GroupEntity group) {
        return !isSpecialAlbumId(group.getAlbumId());
    }

    /**
     * Shown faded and not answering taps.
     */
    protected boolean isDimmed(GroupEntity group) {
        return false;
    }

    protected boolean opensWhileSelecting(GroupEntity group) {
        return false;
    }

    protected void open(GroupEntity group) {
        if (group.isGroup()) {
            GroupListActivity.start(activity, group, type);
        } else {
            AlbumImageActivity.start(activity, group);
        }
    }

    /**
     * The manual order is saved for this grid's album type.
     */
    protected void saveOrder() {
        GalleryDatabase.getInstance().saveGroupSort(groups, type);
        if (type == DefaultValues.defaultListType) {
            SettingsPrefs.getInstance().setAllAlbumSortType(4);
        } else {
            SettingsPrefs.getInstance().setNewAlbumSortType(4);
        }
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (isDisabledAt(fromPosition) || isDisabledAt(toPosition)) {
            return;
        }
        Collections.swap(groups, fromPosition, toPosition);
        saveOrder();
    }

    @Override
    protected int getDataCount() {
        return groups.size();
    }

    @Override
    public BaseViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        return new GroupHolder(activity.getLayoutInflater().inflate(LayoutIds.item_grid_album, parent, false));
    }

    @Override
    public void onBindDataViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        GroupHolder groupHolder = (GroupHolder) holder;
        if (payloads == null || payloads.isEmpty()) {
            groupHolder.bind(groups.get(position));
        }
        groupHolder.updateCheck();
    }

    class GroupHolder extends BaseViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final ClickAnimImageView thumbView;
        final ImageView iconView;
        final ColorImageView checkView;
        final TextView nameView;
        final TextView countView;
        final View sdLabel;
        GroupEntity group;

        GroupHolder(View view) {
            super(view);
            thumbView = view.findViewById(ResourceIds.grid_thumb);
            iconView = view.findViewById(ResourceIds.grid_icon);
            checkView = view.findViewById(ResourceIds.grid_check);
            checkView.attachView(view.findViewById(ResourceIds.grid_check_target));
            nameView = view.findViewById(ResourceIds.grid_name);
            countView = view.findViewById(ResourceIds.grid_count);
            sdLabel = view.findViewById(ResourceIds.grid_sd_label);
            iconView.setImageResource(android.R.drawable.ic_media_play);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        void bind(GroupEntity group) {
            this.group = group;
            ImageLoader.loadGroup(activity, group, thumbView);
            nameView.setText(group.getBucketName());
            countView.setText(StringUtils.formatThousands(group.getCount()));
            // A video cover is marked when the setting asks for it.
            iconView.setVisibility(DefaultValues.defaultShowVideoIcon && group.isAlbum() && FileNameUtil.isVideoPath(group.getPath()) ? View.VISIBLE : View.GONE);
            // An album on the SD card carries its label while the setting shows it.
            sdLabel.setVisibility(DefaultValues.showSdLabel && group.isAlbum() && FileNameUtil.isOnSdCard(activity, group.getAlbumPath()) ? View.VISIBLE : View.GONE);
        }

        void updateCheck() {
            boolean checkable = selection.isSelectMode() && canCheck(group);
            ActivityUtil.setViewAlpha(itemView, isDimmed(group) || (selection.isSelectMode() && !canCheck(group)) ? 0.4f : 1f);
            checkView.setVisibility(checkable ? View.VISIBLE : View.GONE);
            checkView.setSelected(checkable && selection.isSelected(group));
        }

        @Override
        public void onClick(View view) {
            if (group == null || isDimmed(group)) {
                return;
            }
            thumbView.playAnimation();
            if (!selection.isSelectMode() || opensWhileSelecting(group)) {
                open(group);
            } else if (canCheck(group)) {
                selection.setSelected(group, !selection.isSelected(group));
                notifySelectionChanged();
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (group == null || isDimmed(group)) {
                return true;
            }
            if (!selection.isSelectMode() && canCheck(group)) {
                selection.setSelectMode(true);
                selection.setSelected(group, true);
                notifySelectionChanged();
            } else if (touchHelper != null && !isDisabledAt(getAdapterPosition())) {
                touchHelper.startDrag(this);
            }
            return true;
        }
    }
}
