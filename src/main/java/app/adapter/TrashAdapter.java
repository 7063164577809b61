/*
 * Shows trashed images and videos in a RecyclerView, each row with a thumbnail, a days-left label,
 * a play icon for non-images and a menu icon for animated GIFs. Selection lives in an
 * ImageSelection the adapter creates: long presses and enterSelection turn select mode on,
 * check-area taps toggle one item, and SlidingSelectLayout callbacks set the visible rows of a
 * dragged range. bindViews must run before any scrolling or range selection, because it supplies
 * the RecyclerView those paths use. Selection changes reach rows through a "check" payload that
 * reruns only updateCheck.
 */
package app.adapter;

import app.album.ImageSelection;

import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.PhotoPreviewTrashActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import app.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import app.config.DefaultValues;
import app.config.FileUtils;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.ResourceIdsG;

public class TrashAdapter extends BaseSelectAdapter implements SlidingSelectLayout.OnRangeSelectListener {
    private final BaseGalleryActivity activity;
    private final ImageSelection selection;
    private final List items = new ArrayList();
    private SlidingSelectLayout selectionLayout;
    /**
     * Set only by bindViews; null until then.
     */
    private RecyclerView recyclerView;
    /**
     * Row where the current range drag began, set by onRangeStart.
     */
    private int anchorPosition;
    /**
     * Set by a long press that starts select mode and cleared by onRangeStart; while it is set,
     * onRangeSelect leaves the anchor row unchanged.
     */
    private boolean rangeSelecting;
    /**
     * Value applied by a range drag: the inverse of the anchor's check state when the drag
     * started.
     */
    private boolean rangeValue = false;

    class TrashViewHolder extends BaseViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ClickAnimImageView thumbView;
        ColorImageView checkBox;
        ImageView playIcon;
        ImageView menuIcon;
        TextView dateView;
        ImageEntity image;

        TrashViewHolder(View view) {
            super(view);
            this.thumbView = view.findViewById(ResourceIds.trash_thumb);
            this.checkBox = view.findViewById(ResourceIds.trash_check);
            this.checkBox.attachView(view.findViewById(ResourceIds.trash_check_bg));
            this.playIcon = view.findViewById(ResourceIds.trash_play_icon);
            this.menuIcon = view.findViewById(ResourceIds.trash_menu_icon);
            this.dateView = view.findViewById(ResourceIds.trash_days_text);
            view.findViewById(ResourceIds.trash_check_area).setOnClickListener(this);
            view.findViewById(ResourceIds.trash_check_area).setOnLongClickListener(this);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        private void scrollToPosition(int pos) {
            TrashAdapter.getRecyclerView(TrashAdapter.this).smoothScrollToPosition(pos);
        }

        private void showCheck(boolean checked) {
            this.checkBox.setVisibility(View.VISIBLE);
            this.checkBox.setSelected(checked);
        }

        /**
         * Writes the new state into the selection for the item at the holder's current adapter
         * position, then updateCheck redraws the check box from the selection.
         */
        void toggleSelect(boolean selected) {
            TrashAdapter.this.getSelection().setSelected((ImageEntity) TrashAdapter.this.getItems().get(getAdapterPosition()), selected);
            this.checkBox.setSelected(selected);
            updateCheck();
        }

        /**
         * The check box is shown and set from the selection only in select mode; otherwise it is
         * hidden.
         */
        void updateCheck() {
            if (TrashAdapter.this.getSelection().isSelectMode()) {
                showCheck(TrashAdapter.this.getSelection().isSelected(this.image));
            } else {
                this.checkBox.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            // Every tap plays the thumbnail animation first.
            this.thumbView.playAnimation();
            // In select mode only a tap on the check area toggles; a tap elsewhere opens the
            // preview with the selection attached. Outside select mode both open the plain preview
            // at this position.
            if (TrashAdapter.this.getSelection().isSelectMode() && view.getId() == ResourceIds.trash_check_area) {
                int position = getAdapterPosition();
                if (TrashAdapter.getRecyclerView(TrashAdapter.this) != null && position >= 0) {
                    TrashAdapter.getRecyclerView(TrashAdapter.this).smoothScrollToPosition(position);
                }
                // Inverts what the check box currently shows.
                boolean selected = !this.checkBox.isSelected();
                toggleSelect(selected);
            } else if (TrashAdapter.this.getSelection().isSelectMode()) {
                PhotoPreviewTrashActivity.startWithSelector(TrashAdapter.getActivity(TrashAdapter.this), TrashAdapter.this.getItems(), TrashAdapter.this.getSelection(), getAdapterPosition());
            } else {
                PhotoPreviewTrashActivity.startFromGroup(TrashAdapter.getActivity(TrashAdapter.this), TrashAdapter.this.getItems(), getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            this.thumbView.playAnimation();
            // Entering select mode by long press also sets rangeSelecting and selects this item,
            // then refreshes all rows and scrolls to the row 500 ms later.
            if (!TrashAdapter.this.getSelection().isSelectMode()) {
                TrashAdapter.this.getSelection().setSelectMode(true);
                TrashAdapter.setRangeSelecting(TrashAdapter.this, true);
                TrashAdapter.this.getSelection().setSelected((ImageEntity) TrashAdapter.this.getItems().get(getAdapterPosition()), true);
                TrashAdapter.this.refreshCheckState();
                int position = getAdapterPosition();
                if (TrashAdapter.getRecyclerView(TrashAdapter.this) != null && position >= 0) {
                    TrashAdapter.getRecyclerView(TrashAdapter.this).postDelayed(() -> scrollToPosition(position), 500L);
                }
            }
            return true;
        }
    }

    /**
     * Static accessors giving the inner holder class access to private fields.
     */
    static BaseGalleryActivity getActivity(TrashAdapter trashAdapter) {
        return trashAdapter.activity;
    }

    static List itemsOf(TrashAdapter trashAdapter) {
        return trashAdapter.items;
    }

    static ImageSelection selectionOf(TrashAdapter trashAdapter) {
        return trashAdapter.selection;
    }

    static RecyclerView getRecyclerView(TrashAdapter trashAdapter) {
        return trashAdapter.recyclerView;
    }

    static void setRangeSelecting(TrashAdapter trashAdapter, boolean rangeSelecting) {
        trashAdapter.rangeSelecting = rangeSelecting;
    }

    /**
     * Each adapter owns a new ImageSelection; the views are attached later through bindViews.
     */
    public TrashAdapter(BaseGalleryActivity baseGalleryActivity) {
        this.activity = baseGalleryActivity;
        this.selection = new ImageSelection();
    }

    private String formatDaysLeft(long deleteTime) {
        // Integer division truncates partial days.
        int daysElapsed = (int) ((System.currentTimeMillis() - deleteTime) / DateUtils.DAY_IN_MILLIS);
        // Example with a trash time of 30 days: 0 whole days elapsed gives |30 - 0 - 1| = 29, 29
        // elapsed gives 0, and 30 or more is clamped to 0.
        int daysLeft = daysElapsed >= DefaultValues.defaultTrashTime ? 0 : Math.abs(DefaultValues.defaultTrashTime - daysElapsed - 1);
        // A daysLeft below 2, so 0 or 1, picks the singular string.
        return this.activity.getString(daysLeft < 2 ? ResourceIds2.trash_day_left : ResourceIds2.trash_days_left, String.valueOf(daysLeft));
    }

    public List getItems() {
        return this.items;
    }

    public ImageSelection getSelection() {
        return this.selection;
    }

    public void refreshCheckState() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public void setItems(List list) {
        this.items.clear();
        this.items.addAll(list);
        // In select mode the selection is also handed the new list.
        if (this.selection.isSelectMode()) {
            this.selection.setItems(list);
        }
        notifyDataSetChanged();
    }

    public void enterSelection() {
        this.selection.setSelectMode(true);
        refreshCheckState();
    }

    public void exitSelection() {
        this.selection.setSelectMode(false);
        refreshCheckState();
    }

    /**
     * Only rows with an attached view are updated; other positions in the range are skipped.
     * Example with anchor 5, from 8 and to 3: rows 6 to 8 get the inverse of rangeValue and rows 3
     * to 5 get rangeValue, with row 5 skipped while rangeSelecting is set.
     */
    @Override
    public void onRangeSelect(int from, int to) {
        if (!this.selection.isSelectMode()) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
        if (layoutManager != null) {
            int start = Math.min(from, to);
            int end = Math.max(from, to);
            for (int i = start; i <= end; i++) {
                // Items past the anchor in the drag direction take the new value, the rest keep the anchor's old one
                boolean shouldSelect = (i < this.anchorPosition && from < to) || (i > this.anchorPosition && from > to) ? !this.rangeValue : this.rangeValue;
                if (!this.rangeSelecting || i != this.anchorPosition) {
                    View view = layoutManager.findViewByPosition(i);
                    if (view != null) {
                        RecyclerView.ViewHolder holder = this.recyclerView.getChildViewHolder(view);
                        if (holder instanceof TrashViewHolder) {
                            ((TrashViewHolder) holder).toggleSelect(shouldSelect);
                        }
                    }
                }
            }
        }
    }

    /**
     * Range end and range move events are ignored.
     */
    @Override
    public void onRangeEnd() {
    }

    /**
     * Clears rangeSelecting so the anchor itself can change, and takes rangeValue from the
     * anchor's check box when its view is attached; otherwise the previous rangeValue stays.
     */
    @Override
    public void onRangeStart(int position) {
        this.rangeSelecting = false;
        this.anchorPosition = position;
        View view;
        RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
        if (layoutManager != null && (view = layoutManager.findViewByPosition(position)) != null) {
            RecyclerView.ViewHolder holder = this.recyclerView.getChildViewHolder(view);
            if (holder instanceof TrashViewHolder) {
                this.rangeValue = !((TrashViewHolder) holder).checkBox.isSelected();
            }
        }
    }

    @Override
    public void onRangeMove(int position) {
    }

    @Override
    protected int getDataCount() {
        return this.items.size();
    }

    @Override
    public void onBindDataViewHolder(BaseViewHolder baseViewHolder, int position, List<Object> list) {
        // The cast holds because onCreateDataViewHolder only creates TrashViewHolder.
        TrashViewHolder trashViewHolder = (TrashViewHolder) baseViewHolder;
        // A full bind happens only without payloads; the check box is refreshed in both cases.
        if (list == null || list.isEmpty()) {
            ImageEntity trashEntity = (ImageEntity) this.items.get(position);
            ImageLoader.loadImage(this.activity, trashEntity, trashViewHolder.thumbView);
            trashViewHolder.dateView.setText(formatDaysLeft(trashEntity.getDeleteTime()));
            // A negative trash time hides the label but keeps its space in the layout.
            trashViewHolder.dateView.setVisibility(DefaultValues.defaultTrashTime < 0 ? View.INVISIBLE : View.VISIBLE);
            trashViewHolder.playIcon.setVisibility(trashEntity.isImage() ? View.GONE : View.VISIBLE);
            // Stored so updateCheck can look the entity up in the selection.
            trashViewHolder.image = trashEntity;
            trashViewHolder.menuIcon.setVisibility(!FileUtils.isAnimatedGif(trashEntity) ? View.GONE : View.VISIBLE);
        }
        trashViewHolder.updateCheck();
    }

    @Override
    public BaseViewHolder onCreateDataViewHolder(ViewGroup viewGroup, int viewType) {
        return new TrashViewHolder(this.activity.getLayoutInflater().inflate(ResourceIdsG.item_trash, viewGroup, false));
    }

    /**
     * When the recycler argument is null, the list is found by id inside the sliding layout, so a
     * layout must have been supplied in this call or an earlier one.
     */
    public void bindViews(SlidingSelectLayout slidingSelectLayout, RecyclerView recyclerView) {
        if (slidingSelectLayout != null) {
            this.selectionLayout = slidingSelectLayout;
            this.selectionLayout.setOnRangeSelectListener(this);
            this.selection.attachLayout(this.selectionLayout);
        }
        if (recyclerView == null) {
            this.recyclerView = this.selectionLayout.findViewById(ResourceIds.recycler_view);
        } else {
            this.recyclerView = recyclerView;
        }
    }

    /**
     * Turns select mode on if needed, then selects every item when the argument is true or clears
     * the selection when it is false, and refreshes the check boxes.
     */
    public void setSelectMode(boolean selectAll) {
        if (!this.selection.isSelectMode()) {
            this.selection.setSelectMode(true);
        }
        if (!selectAll) {
            this.selection.clearSelection();
        } else {
            this.selection.selectAll(this.items);
        }
        refreshCheckState();
    }
}
