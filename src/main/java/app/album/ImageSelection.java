package app.album;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Which images of a list are picked, and whether the list is in select mode. One object is shared
 * by a grid and the preview opened over it (and by the two tabs of a picker), so a pick made in
 * either place shows in both. Listeners hear the count after every change, the mode when it flips,
 * and a redraw request when the whole selection was cleared or changed from outside the grid.
 */
public class ImageSelection {

    /**
     * Listener of the picker screens.
     */
    public interface SelectionListener {
        void onSelectionChanged(int count);

        /**
         * The selection was cleared or changed from outside: the lists redraw their check marks.
         */
        void onSelectionRefresh();

        /**
         * Select mode was switched on (true) or off.
         */
        void animateBottomBar(boolean show);
    }

    /**
     * Listener of the pages and grids; the same three events as SelectionListener.
     */
    public interface PreviewListener {
        void onSelectionChanged(int count);

        void onSelectionCleared();

        /**
         * Select mode was switched on (true) or off.
         */
        void onSelectModeChanged(boolean selectMode);
    }

    private final List<ImageEntity> items = new ArrayList<>();
    private final Set<ImageEntity> selected = new LinkedHashSet<>();
    private final List<SelectionListener> selectionListeners = new ArrayList<>();
    private final List<PreviewListener> previewListeners = new ArrayList<>();
    private SlidingSelectLayout layout;
    private boolean selectMode;

    public void addListener(SelectionListener listener) {
        if (listener != null && !selectionListeners.contains(listener)) {
            selectionListeners.add(listener);
        }
    }

    public void addListener(PreviewListener listener) {
        if (listener != null && !previewListeners.contains(listener)) {
            previewListeners.add(listener);
        }
    }

    /**
     * Drag selection in the layout is on only while this selection is in select mode.
     */
    public void attachLayout(SlidingSelectLayout layout) {
        this.layout = layout;
        if (layout != null) {
            layout.setSelectEnabled(selectMode);
        }
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Leaving select mode also drops the picks, so the next selection starts empty.
     */
    public void setSelectMode(boolean selectMode) {
        if (this.selectMode == selectMode) {
            return;
        }
        this.selectMode = selectMode;
        if (layout != null) {
            layout.setSelectEnabled(selectMode);
        }
        if (!selectMode && !selected.isEmpty()) {
            selected.clear();
            notifyCount();
        }
        for (SelectionListener listener : new ArrayList<>(selectionListeners)) {
            listener.animateBottomBar(selectMode);
        }
        for (PreviewListener listener : new ArrayList<>(previewListeners)) {
            listener.onSelectModeChanged(selectMode);
        }
    }

    /**
     * The images the selection is about. Picks that are no longer among them are dropped.
     */
    public void setItems(List<ImageEntity> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        if (selected.retainAll(new LinkedHashSet<>(items))) {
            notifyCount();
        }
    }

    public List<ImageEntity> getItems() {
        return items;
    }

    public boolean isSelected(ImageEntity image) {
        return image != null && selected.contains(image);
    }

    public void setSelected(ImageEntity image, boolean select) {
        if (image != null && (select ? selected.add(image) : selected.remove(image))) {
            notifyCount();
        }
    }

    /**
     * Selects or deselects every image of the list in one change.
     */
    public void setItemsSelected(Collection<ImageEntity> list, boolean select) {
        if (list != null && (select ? selected.addAll(list) : selected.removeAll(list))) {
            notifyCount();
        }
    }

    /**
     * Adds every image of the list to the picks; picks from other lists are kept.
     */
    public void selectAll(Collection<ImageEntity> list) {
        setItemsSelected(list, true);
    }

    /**
     * Makes the picks exactly the images of the list.
     */
    public void setSelectedItems(Collection<ImageEntity> list) {
        selected.clear();
        if (list != null) {
            selected.addAll(list);
        }
        notifyChanged();
    }

    public void clearSelection() {
        selected.clear();
        notifyChanged();
    }

    /**
     * A copy of the picks in the order they were made.
     */
    public List<ImageEntity> getSelectedItems() {
        return new ArrayList<>(selected);
    }

    /**
     * Whether every image of the selection's items is picked (and there is one).
     */
    public boolean isAllSelected() {
        return !items.isEmpty() && selected.containsAll(items);
    }

    /**
     * Whether every image of the list is picked; an empty list counts as picked.
     */
    public boolean isAllSelected(Collection<ImageEntity> list) {
        return list == null || selected.containsAll(list);
    }

    /**
     * Whether every picked image is a favourite (and one is picked): the favourite action then
     * takes them out of the favourites instead of adding them.
     */
    public boolean isAllMarked() {
        for (ImageEntity image : selected) {
            if (!image.isFavorite()) {
                return false;
            }
        }
        return !selected.isEmpty();
    }

    /**
     * Tells the listeners the count and asks the lists to redraw, after the selection was changed
     * where they could not see it.
     */
    public void notifyChanged() {
        notifyCount();
        for (SelectionListener listener : new ArrayList<>(selectionListeners)) {
            listener.onSelectionRefresh();
        }
        for (PreviewListener listener : new ArrayList<>(previewListeners)) {
            listener.onSelectionCleared();
        }
    }

    private void notifyCount() {
        int count = selected.size();
        for (SelectionListener listener : new ArrayList<>(selectionListeners)) {
            listener.onSelectionChanged(count);
        }
        for (PreviewListener listener : new ArrayList<>(previewListeners)) {
            listener.onSelectionChanged(count);
        }
    }
}
