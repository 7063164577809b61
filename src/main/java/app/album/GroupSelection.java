package app.album;

import com.prisario.gallery.entity.GroupEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Which albums or groups of a grid are picked, and whether the grid is in select mode. The page
 * that owns the grid listens for the count and for the mode.
 */
public class GroupSelection {

    public interface SelectionListener {
        void onCountChanged(int count);

        /**
         * Select mode was switched on (true) or off.
         */
        void onSelectModeChanged(boolean selectMode);
    }

    private final Set<GroupEntity> selected = new LinkedHashSet<>();
    private SelectionListener listener;
    private boolean selectMode;

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Leaving select mode also drops the picks.
     */
    public void setSelectMode(boolean selectMode) {
        if (this.selectMode == selectMode) {
            return;
        }
        this.selectMode = selectMode;
        if (!selectMode && !selected.isEmpty()) {
            selected.clear();
            notifyCount();
        }
        if (listener != null) {
            listener.onSelectModeChanged(selectMode);
        }
    }

    public boolean isSelected(GroupEntity group) {
        return group != null && selected.contains(group);
    }

    public void setSelected(GroupEntity group, boolean select) {
        if (group != null && (select ? selected.add(group) : selected.remove(group))) {
            notifyCount();
        }
    }

    /**
     * Adds every group of the list to the picks.
     */
    public void selectAll(Collection<GroupEntity> list) {
        if (list != null && selected.addAll(list)) {
            notifyCount();
        }
    }

    public void clearSelection() {
        if (!selected.isEmpty()) {
            selected.clear();
            notifyCount();
        }
    }

    /**
     * The groups now shown: picks that are no longer among them are dropped.
     */
    public void setItems(Collection<GroupEntity> list) {
        if (selected.retainAll(list == null ? new ArrayList<GroupEntity>() : new LinkedHashSet<>(list))) {
            notifyCount();
        }
    }

    /**
     * A copy of the picks in the order they were made.
     */
    public List<GroupEntity> getSelected() {
        return new ArrayList<>(selected);
    }

    private void notifyCount() {
        if (listener != null) {
            listener.onCountChanged(selected.size());
        }
    }
}
