/*
 * Drives a RecyclerView that mixes album rows and group rows built from GroupEntity items:
 * getItemViewType returns 5 for entries whose isGroup() is true and 1 otherwise, and
 * onCreateDataViewHolder inflates the matching layout. Each holder binds one entity and recomputes
 * its pin marks, check box and menu handle in updateState. refreshCheckState reaches updateState
 * through a "check" payload instead of a full rebind. Taps and long presses read and write the
 * shared GroupSelection, and the int mode given to the constructor changes what rows show and
 * accept. Pressing a row's menu icon starts an ItemTouchHelper drag, and onItemMove reorders the
 * list and saves the order to GalleryDatabase.
 */
package app.adapter;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.activity.GroupListActivity;
import com.prisario.gallery.activity.GroupOperationActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.GroupCoverView;
import com.prisario.gallery.view.recyclerview.DragViewHolder;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.ItemMoveCallback;

import app.util.ToastUtil;
import app.util.FileNameUtil;

import app.album.AlbumLoader;
import app.album.GroupSelection;
import app.config.DefaultValues;
import app.config.SettingsPrefs;
import app.config.StringUtils;
import app.res.DrawableIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.ResourceIdsG;

import app.data.GalleryDatabase;
import org.greenrobot.eventbus.EventBus;
import app.event.GalleryChangedEvent;
import app.image.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.scroll.ItemHeightProvider;

public class GroupListAdapter extends BaseSelectAdapter implements ItemMoveCallback, ItemHeightProvider {
    /**
     * Hosting screen; used to inflate rows, show toasts and start screens. Its type also decides
     * where a tapped group is opened and which list type onItemMove saves.
     */
    private final BaseActivity activity;
    /**
     * Backing list owned by the adapter: setItems copies into it and onItemMove reorders it in
     * place, so adapter positions index this list.
     */
    private final List items = new ArrayList();
    private final ItemTouchHelper touchHelper;
    private final GalleryRecyclerView recyclerView;
    private final GroupSelection selection;
    /**
     * Final, so it is fixed for the adapter's lifetime. The code tests 0 (menu handle shown in
     * select mode), 1 (empty groups dimmed, groups open even in select mode, group check boxes
     * faded) and 2 (album rows faded, taps only toast, long presses ignored).
     */
    private final int mode;
    /**
     * Set by setGroups and read only by GroupViewHolder.isDimmed; a group row whose group appears
     * in it is dimmed. The reference is stored, not copied.
     */
    private List groups;

    /**
     * Row for a plain album: shows its cover, name and item count, and acts as the drag source
     * when its menu icon is pressed.
     */
    private class AlbumViewHolder extends BaseViewHolder implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, DragViewHolder {
        GroupEntity album;
        AppCompatImageView coverImage;
        ImageView menuIcon;
        ImageView pinIcon;
        ColorImageView pinBadge;
        ColorImageView checkBox;
        TextView nameView;
        TextView countView;
        ImageView videoIcon;

        AlbumViewHolder(View view) {
            super(view);
            this.coverImage = view.findViewById(ResourceIds.album_cover);
            this.pinIcon = view.findViewById(ResourceIds.pin_icon);
            this.pinBadge = view.findViewById(ResourceIds.pin_badge);
            this.videoIcon = view.findViewById(ResourceIds.video_icon);
            this.checkBox = view.findViewById(ResourceIds.check_box);
            this.checkBox.attachView(view.findViewById(ResourceIds.check_box_bg));
            this.nameView = view.findViewById(ResourceIds.name_text);
            this.countView = view.findViewById(ResourceIds.count_text);
            this.menuIcon = view.findViewById(ResourceIds.menu_icon);
            // The menu icon is the drag handle through onTouch below, while the whole row takes
            // clicks and long presses.
            this.menuIcon.setOnTouchListener(this);
            this.itemView.setOnClickListener(this);
            this.itemView.setOnLongClickListener(this);
        }

        /**
         * Target of the 500 ms delayed post in onLongClick.
         */
        private void scrollToPosition(int pos) {
            GroupListAdapter.getRecyclerView(GroupListAdapter.this).smoothScrollToPosition(pos);
        }

        /**
         * Posts a GalleryChangedEvent on the default EventBus when this DragViewHolder callback
         * fires; onItemClear does nothing.
         */
        @Override
        public void onItemSelected() {
            EventBus.getDefault().post(new GalleryChangedEvent());
        }

        @Override
        public void onItemClear() {
        }

        public void bind(GroupEntity bucketEntity) {
            // Stored first because updateState reads this.album for the pin and selection state.
            this.album = bucketEntity;
            this.coverImage.setBackgroundResource(DrawableIds.album_cover_background);
            this.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.loadGroup(GroupListAdapter.getActivity(GroupListAdapter.this), bucketEntity, this.coverImage);
            updateState();
            this.nameView.setText(bucketEntity.getBucketName());
            this.countView.setText(StringUtils.formatThousands(bucketEntity.getCount()));
        }

        /**
         * Redraws only the state-dependent parts (menu handle, pin marks, video icon, check box)
         * without reloading the cover, so it serves both a full bind and the "check" payload
         * refresh.
         */
        void updateState() {
            // The handle appears only in select mode with mode 0. Pinned albums get it disabled at
            // 0.3 alpha, and because a disabled View does not deliver to its OnTouchListener, they
            // cannot start a drag from it.
            this.menuIcon.setVisibility(GroupListAdapter.getSelection(GroupListAdapter.this).isSelectMode() && GroupListAdapter.getMode(GroupListAdapter.this) == 0 ? View.VISIBLE : View.GONE);
            this.menuIcon.setEnabled(!this.album.isPin());
            this.menuIcon.setAlpha(this.album.isPin() ? 0.3f : 1.0f);
            // In mode 2 every album row is drawn at 0.4 alpha, matching the toast that onClick
            // shows for it.
            if (GroupListAdapter.getMode(GroupListAdapter.this) == 2) {
                this.itemView.setAlpha(0.4f);
            }
            this.pinIcon.setVisibility(this.album.isPin() ? View.VISIBLE : View.GONE);
            this.pinBadge.setVisibility(this.album.isPin() ? View.VISIBLE : View.GONE);
            // The video icon shows only when the default setting allows it, the album is not a
            // system album and its path passes FileNameUtil.isVideoPath; any one of these failing
            // hides it.
            this.videoIcon.setVisibility((!DefaultValues.defaultShowVideoIcon || AlbumLoader.isSystemAlbumPath(this.album) || !FileNameUtil.isVideoPath(this.album.getPath())) ? View.GONE : View.VISIBLE);
            if (GroupListAdapter.getSelection(GroupListAdapter.this).isSelectMode()) {
                this.checkBox.setVisibility(View.VISIBLE);
                this.checkBox.setSelected(GroupListAdapter.getSelection(GroupListAdapter.this).isSelected(this.album));
            } else {
                this.checkBox.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            // Mode 2 rows only show the unavailable toast; outside select mode a tap opens the
            // album.
            if (GroupListAdapter.getMode(GroupListAdapter.this) == 2) {
                ToastUtil.show(GroupListAdapter.this.activity, ResourceIds2.toast_item_unavailable);
            } else if (!GroupListAdapter.getSelection(GroupListAdapter.this).isSelectMode()) {
                AlbumImageActivity.start(GroupListAdapter.this.activity, this.album);
            } else {
                // In select mode the tap scrolls the row into view and flips its selection.
                int position = getAdapterPosition();
                if (GroupListAdapter.this.recyclerView != null && position >= 0) {
                    GroupListAdapter.this.recyclerView.smoothScrollToPosition(position);
                }
                // The new state is the inverse of what the check box currently shows.
                boolean selected = !this.checkBox.isSelected();
                GroupListAdapter.getSelection(GroupListAdapter.this).setSelected(this.album, selected);
                // Rebinds every row with the "check" payload so all check boxes, not just this
                // one, reflect the selection.
                GroupListAdapter.this.refreshCheckState();
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Returning true consumes the long press, so no click follows it; in mode 2 nothing
            // else happens.
            if (GroupListAdapter.getMode(GroupListAdapter.this) == 2) {
                return true;
            }
            // A long press only starts select mode and selects this album; once select mode is on,
            // further long presses do nothing.
            if (!GroupListAdapter.getSelection(GroupListAdapter.this).isSelectMode()) {
                GroupListAdapter.getSelection(GroupListAdapter.this).setSelectMode(true);
                GroupListAdapter.getSelection(GroupListAdapter.this).setSelected(this.album, true);
                GroupListAdapter.this.refreshCheckState();
                // The position is captured now and used 500 ms later, so the scroll goes to the
                // slot the row held at the press.
                int position = getAdapterPosition();
                if (position >= 0) {
                    GroupListAdapter.getRecyclerView(GroupListAdapter.this).postDelayed(() -> scrollToPosition(position), 500L);
                }
            }
            return true;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Only ACTION_DOWN is handled; other actions return false so the icon's normal
            // handling continues.
            if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            // Start dragging from the handle unless the fast-scroll thumb or an animation is active
            if (!GroupListAdapter.getRecyclerView(GroupListAdapter.this).isThumbPress() && !GroupListAdapter.getRecyclerView(GroupListAdapter.this).getItemAnimator().isRunning()) {
                GroupListAdapter.this.touchHelper.startDrag(this);
            }
            // ACTION_DOWN is consumed whether or not a drag started.
            return true;
        }
    }

    /**
     * Row for a group of albums, drawn by GroupCoverView from the group's cover albums. It adds a
     * dimmed state that blocks selection and opening.
     */
    private class GroupViewHolder extends BaseViewHolder implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, DragViewHolder {
        ImageView menuIcon;
        ColorImageView checkBox;
        GroupEntity group;
        /**
         * Cached by bind from isDimmed(); updateState and the click handlers read this copy, so a
         * "check" payload refresh keeps the value from the last full bind.
         */
        boolean dimmed;
        GroupCoverView coverView;
        ImageView pinIcon;
        ColorImageView pinBadge;
        TextView nameView;

        GroupViewHolder(View view) {
            super(view);
            this.coverView = view.findViewById(ResourceIds.group_cover);
            this.pinIcon = view.findViewById(ResourceIds.pin_icon);
            this.pinBadge = view.findViewById(ResourceIds.pin_badge);
            this.checkBox = view.findViewById(ResourceIds.check_box);
            this.checkBox.attachView(view.findViewById(ResourceIds.check_box_bg));
            this.nameView = view.findViewById(ResourceIds.name_text);
            this.menuIcon = view.findViewById(ResourceIds.menu_icon);
            this.menuIcon.setOnTouchListener(this);
            this.itemView.setOnClickListener(this);
            this.itemView.setOnLongClickListener(this);
        }

        private void scrollToPosition(int pos) {
            GroupListAdapter.getRecyclerView(GroupListAdapter.this).smoothScrollToPosition(pos);
        }

        /**
         * True when mode is 1 and the group is empty, or when AlbumLoader.containsGroupId finds
         * this group in the list from setGroups. For example, in mode 0 an empty group that is not
         * in that list stays undimmed.
         */
        boolean isDimmed() {
            return (GroupListAdapter.getMode(GroupListAdapter.this) == 1 && this.group.getCount() == 0) || AlbumLoader.containsGroupId(GroupListAdapter.getGroups(GroupListAdapter.this), this.group);
        }

        @Override
        public void onItemSelected() {
            EventBus.getDefault().post(new GalleryChangedEvent());
        }

        @Override
        public void onItemClear() {
        }

        public void bind(GroupEntity bucketEntity) {
            this.group = bucketEntity;
            // Computed before updateState, which uses it for the row alpha.
            this.dimmed = isDimmed();
            this.coverView.setCovers(GroupListAdapter.getActivity(GroupListAdapter.this), bucketEntity.getCoverAlbumList());
            updateState();
            this.nameView.setText(bucketEntity.getBucketName());
        }

        void updateState() {
            this.menuIcon.setVisibility(GroupListAdapter.getSelection(GroupListAdapter.this).isSelectMode() && GroupListAdapter.getMode(GroupListAdapter.this) == 0 ? View.VISIBLE : View.GONE);
            this.menuIcon.setEnabled(!this.group.isPin());
            this.menuIcon.setAlpha(this.group.isPin() ? 0.3f : 1.0f);
            // Alpha is set both ways here because dimming differs from group to group and holders
            // are reused.
            if (this.dimmed) {
                this.itemView.setAlpha(0.4f);
            } else {
                this.itemView.setAlpha(1.0f);
            }
            // Mode 1 fades the check box of every group row.
            boolean fadeCheckBox = GroupListAdapter.getMode(GroupListAdapter.this) == 1;
            if (fadeCheckBox) {
                this.checkBox.setAlpha(0.4f);
            }
            this.pinIcon.setVisibility(this.group.isPin() ? View.VISIBLE : View.GONE);
            this.pinBadge.setVisibility(this.group.isPin() ? View.VISIBLE : View.GONE);
            if (!GroupListAdapter.getSelection(GroupListAdapter.this).isSelectMode()) {
                this.checkBox.setVisibility(View.GONE);
            } else {
                this.checkBox.setVisibility(View.VISIBLE);
                boolean checked = GroupListAdapter.getSelection(GroupListAdapter.this).isSelected(this.group);
                this.checkBox.setSelected(checked);
            }
        }

        @Override
        public void onClick(View view) {
            // Dimmed groups only show a toast: the group-unavailable text in mode 1, the
            // item-unavailable text otherwise.
            if (this.dimmed) {
                ToastUtil.show(GroupListAdapter.this.activity, GroupListAdapter.getMode(GroupListAdapter.this) == 1 ? ResourceIds2.toast_group_unavailable : ResourceIds2.toast_item_unavailable);
                return;
            }
            // Outside select mode, or in mode 1 even during selection, a tap opens the group
            // through whichever of the two activity types hosts the adapter; any other host makes
            // the tap do nothing.
            if (!GroupListAdapter.getSelection(GroupListAdapter.this).isSelectMode() || GroupListAdapter.getMode(GroupListAdapter.this) == 1) {
                if (GroupListAdapter.getActivity(GroupListAdapter.this) instanceof GroupListActivity) {
                    ((GroupListActivity) GroupListAdapter.getActivity(GroupListAdapter.this)).enterGroup(this.group);
                } else if (GroupListAdapter.getActivity(GroupListAdapter.this) instanceof GroupOperationActivity) {
                    ((GroupOperationActivity) GroupListAdapter.getActivity(GroupListAdapter.this)).enterGroup(this.group);
                }
            } else {
                // Otherwise the tap toggles selection the same way album rows do.
                int position = getAdapterPosition();
                if (GroupListAdapter.getRecyclerView(GroupListAdapter.this) != null && position >= 0) {
                    GroupListAdapter.getRecyclerView(GroupListAdapter.this).smoothScrollToPosition(position);
                }
                boolean selected = !this.checkBox.isSelected();
                GroupListAdapter.getSelection(GroupListAdapter.this).setSelected(this.group, selected);
                GroupListAdapter.this.refreshCheckState();
            }
        }

        @Override
        public boolean onLongClick(View mView) {
            // Dimmed rows and mode 2 consume the long press without entering select mode.
            if (this.dimmed || GroupListAdapter.getMode(GroupListAdapter.this) == 2) {
                return true;
            }
            if (!GroupListAdapter.getSelection(GroupListAdapter.this).isSelectMode()) {
                GroupListAdapter.getSelection(GroupListAdapter.this).setSelectMode(true);
                GroupListAdapter.getSelection(GroupListAdapter.this).setSelected(this.group, true);
                GroupListAdapter.this.refreshCheckState();
                int position = getAdapterPosition();
                if (position >= 0) {
                    GroupListAdapter.getRecyclerView(GroupListAdapter.this).postDelayed(() -> scrollToPosition(position), 500L);
                }
            }
            return true;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            // Start dragging from the handle unless the fast-scroll thumb or an animation is active
            if (!GroupListAdapter.getRecyclerView(GroupListAdapter.this).isThumbPress() && !GroupListAdapter.getRecyclerView(GroupListAdapter.this).getItemAnimator().isRunning()) {
                GroupListAdapter.this.touchHelper.startDrag(this);
            }
            return true;
        }
    }

    /**
     * Accepts 0 through getItemCount() - 1; onItemMove ignores any move with an end outside that
     * range.
     */
    private boolean isValidPosition(int pos) {
        return pos < getItemCount() && pos > -1;
    }

    /**
     * These static accessors let the inner holder classes read the adapter's private fields.
     */
    static BaseActivity getActivity(GroupListAdapter albumListAdapter) {
        return albumListAdapter.activity;
    }

    static GroupSelection getSelection(GroupListAdapter albumListAdapter) {
        return albumListAdapter.selection;
    }

    static List getGroups(GroupListAdapter albumListAdapter) {
        return albumListAdapter.groups;
    }

    static ItemTouchHelper getTouchHelper(GroupListAdapter albumListAdapter) {
        return albumListAdapter.touchHelper;
    }

    static int getMode(GroupListAdapter albumListAdapter) {
        return albumListAdapter.mode;
    }

    static GalleryRecyclerView getRecyclerView(GroupListAdapter albumListAdapter) {
        return albumListAdapter.recyclerView;
    }

    public GroupListAdapter(BaseActivity baseActivity, ItemTouchHelper touchHelper, GalleryRecyclerView galleryRecyclerView, GroupSelection groupSelection, int mode) {
        this.activity = baseActivity;
        this.touchHelper = touchHelper;
        this.recyclerView = galleryRecyclerView;
        this.selection = groupSelection;
        this.mode = mode;
    }

    /**
     * Sends the "check" payload for every position, which onBindDataViewHolder turns into an
     * updateState call instead of a full bind.
     */
    public void refreshCheckState() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    /**
     * Copies the given elements into the owned list and rebinds everything.
     */
    public void setItems(List list) {
        this.items.clear();
        this.items.addAll(list);
        notifyDataSetChanged();
    }

    public void setGroups(List list) {
        this.groups = list;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (!isValidPosition(fromPosition) || !isValidPosition(toPosition)) {
            return;
        }
        // Moves one item by swapping it with each neighbour in turn. Example: from 1 to 3 swaps
        // (1,2) then (2,3), so the item lands at 3 and the two after it shift up by one; from 3 to
        // 1 swaps (3,2) then (2,1).
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(this.items, i, i + 1);
            }
        } else if (fromPosition > toPosition) {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(this.items, i, i - 1);
            }
        }
        // The list type comes from GroupListActivity.getDataType() when that is the host, else
        // DefaultValues.defaultListType.
        int groupListType = DefaultValues.defaultListType;
        if (this.activity instanceof GroupListActivity) {
            groupListType = ((GroupListActivity) this.activity).getDataType();
        }
        // The order is saved even when from equals to and nothing was swapped. The matching sort
        // setting is then set to 4: the all-album setting for the default type, the new-album
        // setting for any other.
        GalleryDatabase.getInstance().saveGroupSort(this.items, groupListType);
        if (groupListType == DefaultValues.defaultListType) {
            SettingsPrefs.getInstance().setAllAlbumSortType(4);
        } else {
            SettingsPrefs.getInstance().setNewAlbumSortType(4);
        }
    }

    /**
     * Each call inflates a fresh album row, measures it with UNSPECIFIED specs and adds
     * the first visible child's top and bottom decorations. The view type is not used, so every row
     * is treated as album height.
     */
    @Override
    public int getItemHeight(RecyclerView recyclerView, int viewType) {
        int decorationHeight = 0;
        View inflate = this.activity.getLayoutInflater().inflate(ResourceIdsG.item_album, null);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Decoration comes from the first attached child, so it stays zero while the list has no
        // children.
        if (recyclerView.getChildCount() > 0) {
            View decorView = recyclerView.getChildAt(0);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (!(decorView == null || layoutManager == null)) {
                decorationHeight = layoutManager.getTopDecorationHeight(decorView) + layoutManager.getBottomDecorationHeight(decorView);
            }
        }
        // UNSPECIFIED specs give the layout's natural height, not one limited by the list's width.
        inflate.measure(widthSpec, heightSpec);
        return inflate.getMeasuredHeight() + decorationHeight;
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so after a drag an id refers to a slot rather than to
        // the same entity.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Groups get view type 5 and everything else 1; onCreateDataViewHolder relies on the same
        // numbers.
        return ((GroupEntity) this.items.get(position)).isGroup() ? 5 : 1;
    }

    @Override
    public int getDataCount() {
        return this.items.size();
    }

    @Override
    public void onBindDataViewHolder(BaseViewHolder baseViewHolder, int position, List<Object> list) {
        // A null or empty payload list means a full bind; any payload, such as "check", only
        // reruns updateState.
        if (baseViewHolder instanceof AlbumViewHolder) {
            AlbumViewHolder albumViewHolder = (AlbumViewHolder) baseViewHolder;
            if (list == null || list.isEmpty()) {
                albumViewHolder.bind((GroupEntity) this.items.get(position));
            } else {
                albumViewHolder.updateState();
            }
        }
        if (baseViewHolder instanceof GroupViewHolder) {
            GroupViewHolder groupViewHolder = (GroupViewHolder) baseViewHolder;
            if (list == null || list.isEmpty()) {
                groupViewHolder.bind((GroupEntity) this.items.get(position));
            } else {
                groupViewHolder.updateState();
            }
        }
    }

    @Override
    public BaseViewHolder onCreateDataViewHolder(ViewGroup viewGroup, int viewType) {
        // Any type other than 5 gets an album row.
        return viewType == 5 ? new GroupViewHolder(this.activity.getLayoutInflater().inflate(ResourceIdsG.item_group, viewGroup, false)) : new AlbumViewHolder(this.activity.getLayoutInflater().inflate(ResourceIdsG.item_album, viewGroup, false));
    }

    /**
     * Pinned entries cannot be selected; a negative position returns false before the list is
     * read.
     */
    public boolean canSelect(int position) {
        return position >= 0 && !((GroupEntity) this.items.get(position)).isPin();
    }

    /**
     * Returns the live backing list, not a copy, so callers see the drag order.
     */
    public List getItems() {
        return this.items;
    }
}
