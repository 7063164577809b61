package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;
import com.prisario.gallery.view.recyclerview.SectionDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.ArrayList;
import java.util.List;

import app.album.ImageSelection;
import app.config.DateTitleResolver;
import app.config.TimeFormatter;
import app.image.ImageLoader;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;

/**
 * Base of the image grids: rows of image cells, optionally under section headers (given as
 * ImageGroupEntity sections, or made from a flat list, one per day taken). The check marks follow
 * an ImageSelection, redrawn whenever it changes (also from the preview). How a grid selects is
 * its mode: MODE_SELECT enters select mode on a long press and then toggles on a tap; MODE_PICK is
 * always selecting, the check toggles and the picture opens the preview; MODE_NONE only reports
 * taps. A long press followed by a drag in the SlidingSelectLayout sets every image it covers to
 * the opposite of the touched image's state.
 */
public abstract class SectionedImageAdapter extends BaseSelectAdapter implements SlidingSelectLayout.OnRangeSelectListener, SectionDecoration.SectionProvider {
    protected static final int MODE_NONE = 0;
    protected static final int MODE_SELECT = 1;
    protected static final int MODE_PICK = 2;
    protected static final int TYPE_HEADER = 0;
    protected static final int TYPE_IMAGE = 1;

    protected final BaseActivity activity;
    protected final GroupEntity group;
    protected final ImageSelection selection;
    /**
     * The images in row order.
     */
    protected final List<ImageEntity> images = new ArrayList<>();
    /**
     * Section headers and entries (images, or what a subclass adds) in display order.
     */
    protected final List<Object> rows = new ArrayList<>();
    protected RecyclerView recyclerView;
    private final boolean ownSelection;
    private final int mode;
    private int anchorPosition = RecyclerView.NO_POSITION;
    /**
     * Set by the long press that entered select mode, so the drag that follows leaves the
     * touched image selected.
     */
    private boolean rangeSelecting;
    private boolean rangeValue;

    /**
     * A header row: its title and the number of entries under it.
     */
    protected static class Section {
        final String title;
        int count;

        Section(String title) {
            this.title = title;
        }
    }

    /**
     * A null selection gives the grid its own; a shared one is left in the owner's hands (its
     * items are not replaced when this grid's data changes).
     */
    protected SectionedImageAdapter(BaseActivity activity, GroupEntity group, ImageSelection sharedSelection, int mode) {
        this.activity = activity;
        this.group = group;
        this.ownSelection = sharedSelection == null;
        this.selection = ownSelection ? new ImageSelection() : sharedSelection;
        this.mode = mode;
        if (mode == MODE_PICK) {
            selection.setSelectMode(true);
        }
        selection.addListener(new ImageSelection.PreviewListener() {
            @Override
            public void onSelectionChanged(int count) {
                refreshChecks();
            }

            @Override
            public void onSelectionCleared() {
                refreshChecks();
            }

            @Override
            public void onSelectModeChanged(boolean selectMode) {
                refreshChecks();
            }
        });
    }

    /**
     * Hooks the drag selection of the layout to this grid. Without a list view the layout's own
     * list is used.
     */
    protected void bindLayout(SlidingSelectLayout layout, RecyclerView list) {
        if (layout != null) {
            layout.setOnRangeSelectListener(this);
            selection.attachLayout(layout);
        }
        recyclerView = list;
        if (recyclerView == null && layout != null) {
            recyclerView = layout.findViewById(ResourceIds.recycler_view);
        }
    }

    /**
     * Shows a list of ImageGroupEntity sections, or of images: under one header per day taken
     * when byDay is set, else without headers.
     */
    protected void setContent(List list, boolean byDay) {
        rows.clear();
        images.clear();
        if (list != null && !list.isEmpty() && list.get(0) instanceof ImageGroupEntity) {
            for (Object entry : list) {
                ImageGroupEntity section = (ImageGroupEntity) entry;
                addSection(section.getTitle(), section.getImageList());
            }
        } else if (list != null) {
            DateTitleResolver resolver = new DateTitleResolver(activity);
            Section section = null;
            for (Object entry : list) {
                ImageEntity image = (ImageEntity) entry;
                if (byDay) {
                    String title = resolver.resolveGroupTitle(image.getDateTaken());
                    if (section == null || !title.equals(section.title)) {
                        section = new Section(title);
                        rows.add(section);
                    }
                    section.count++;
                }
                rows.add(image);
                images.add(image);
            }
        }
        dataChanged();
    }

    /**
     * Appends a header and its entries; images among them join the selectable images.
     */
    protected void addSection(String title, List entries) {
        if (entries == null || entries.isEmpty()) {
            return;
        }
        Section section = new Section(title);
        section.count = entries.size();
        rows.add(section);
        for (Object entry : entries) {
            rows.add(entry);
            if (entry instanceof ImageEntity) {
                images.add((ImageEntity) entry);
            }
        }
    }

    /**
     * After rows changed: an own selection drops picks that are gone, and every row is bound
     * again.
     */
    protected void dataChanged() {
        if (ownSelection) {
            selection.setItems(images);
        }
        notifyDataSetChanged();
    }

    /**
     * Redraws only the check marks.
     */
    protected void refreshChecks() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    /**
     * Selects every image of this grid (entering select mode), or deselects them; deselecting
     * keeps select mode.
     */
    protected void selectAllImages(boolean selectAll) {
        selection.setSelectMode(true);
        if (selectAll) {
            selection.selectAll(images);
        } else if (ownSelection) {
            selection.clearSelection();
        } else {
            selection.setItemsSelected(images, false);
        }
    }

    @Override
    public boolean isHeader(int position) {
        return position >= 0 && position < rows.size() && rows.get(position) instanceof Section;
    }

    /**
     * The row of an image, or -1.
     */
    public int indexOf(ImageEntity image) {
        return rows.indexOf(image);
    }

    public int getImageCount() {
        return images.size();
    }

    /**
     * A tap on an image outside select mode (or on the picture in a picker): the preview over
     * this grid's images, picking along when selecting.
     */
    protected void onImageClick(ImageEntity image, int imageIndex) {
        if (activity instanceof BasePreviewActivity) {
            if (selection.isSelectMode()) {
                ((BasePreviewActivity) activity).showPreviewWithListener(images, imageIndex, selection);
            } else {
                ((BasePreviewActivity) activity).showPreview(images, imageIndex, group);
            }
        }
    }

    @Override
    protected int getDataCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? TYPE_HEADER : TYPE_IMAGE;
    }

    @Override
    public BaseViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(activity.getLayoutInflater().inflate(LayoutIds.item_album_header, parent, false));
        }
        return new ImageHolder(activity.getLayoutInflater().inflate(LayoutIds.item_image_grid, parent, false));
    }

    @Override
    public void onBindDataViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).bind((Section) rows.get(position));
        } else if (holder instanceof ImageHolder) {
            ImageHolder imageHolder = (ImageHolder) holder;
            if (payloads == null || payloads.isEmpty()) {
                imageHolder.bind((ImageEntity) rows.get(position));
            }
            imageHolder.updateCheck();
        }
    }

    @Override
    public void onRangeStart(int position) {
        rangeSelecting = false;
        anchorPosition = position;
        Object row = position >= 0 && position < rows.size() ? rows.get(position) : null;
        rangeValue = !(row instanceof ImageEntity && selection.isSelected((ImageEntity) row));
    }

    @Override
    public void onRangeMove(int position) {
    }

    /**
     * Every image from the touched one to the one under the finger takes the new state; the
     * touched image keeps the state its long press gave it.
     */
    @Override
    public void onRangeSelect(int from, int to) {
        if (!selection.isSelectMode() || mode == MODE_NONE) {
            return;
        }
        List<ImageEntity> range = new ArrayList<>();
        for (int i = Math.max(0, Math.min(from, to)); i <= Math.max(from, to) && i < rows.size(); i++) {
            if (rows.get(i) instanceof ImageEntity && !(rangeSelecting && i == anchorPosition)) {
                range.add((ImageEntity) rows.get(i));
            }
        }
        selection.setItemsSelected(range, rangeValue);
    }

    @Override
    public void onRangeEnd() {
    }

    class HeaderHolder extends BaseViewHolder {
        final TextView titleView;
        final TextView countView;

        HeaderHolder(View view) {
            super(view);
            titleView = view.findViewById(ResourceIds.header_title);
            countView = view.findViewById(ResourceIds.header_count);
            view.findViewById(ResourceIds.header_more).setVisibility(View.GONE);
        }

        void bind(Section section) {
            titleView.setText(section.title);
            countView.setText(activity.getString(StringIds.item_count, section.count));
        }
    }

    class ImageHolder extends BaseViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final ClickAnimImageView thumbView;
        final ColorImageView checkView;
        final View durationContainer;
        final TextView durationView;
        ImageEntity image;

        ImageHolder(View view) {
            super(view);
            thumbView = view.findViewById(ResourceIds.image_thumb);
            checkView = view.findViewById(ResourceIds.image_check);
            View checkTarget = view.findViewById(ResourceIds.image_check_target);
            checkView.attachView(checkTarget);
            durationContainer = view.findViewById(ResourceIds.grid_duration_container);
            durationView = view.findViewById(ResourceIds.grid_duration);
            checkTarget.setOnClickListener(this);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        void bind(ImageEntity image) {
            this.image = image;
            ImageLoader.loadImage(activity, image, thumbView);
            if (image.isVideo()) {
                durationView.setText(TimeFormatter.formatDuration(image.getDuration()));
                durationContainer.setVisibility(View.VISIBLE);
            } else {
                durationContainer.setVisibility(View.GONE);
            }
        }

        void updateCheck() {
            if (selection.isSelectMode() && mode != MODE_NONE) {
                checkView.setVisibility(View.VISIBLE);
                checkView.setSelected(selection.isSelected(image));
            } else {
                checkView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            if (image == null || getAdapterPosition() < 0) {
                return;
            }
            thumbView.playAnimation();
            boolean toggle = selection.isSelectMode() && (mode == MODE_SELECT || (mode == MODE_PICK && view != itemView));
            if (toggle) {
                selection.setSelected(image, !selection.isSelected(image));
            } else {
                onImageClick(image, images.indexOf(image));
            }
        }

        /**
         * Outside select mode a long press enters it with this image picked; in select mode it
         * only starts what a drag may extend.
         */
        @Override
        public boolean onLongClick(View view) {
            if (mode == MODE_NONE || image == null) {
                return false;
            }
            thumbView.playAnimation();
            if (!selection.isSelectMode()) {
                selection.setSelectMode(true);
                rangeSelecting = true;
                selection.setSelected(image, true);
                int position = getAdapterPosition();
                if (recyclerView != null && position >= 0) {
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(position), 500L);
                }
            }
            return true;
        }
    }
}
