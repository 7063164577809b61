package app.adapter;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.activity.GroupListActivity;
import com.prisario.gallery.activity.GroupOperationActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;

import java.util.List;

import app.album.AlbumLoader;
import app.album.GroupSelection;
import app.config.DefaultValues;

/**
 * The child groups and albums of one group as a grid (GroupListActivity, GroupOperationActivity);
 * the grid form of GroupListAdapter, with its modes: 0 plain, 1 picking a target (empty groups
 * are faded, groups open even while selecting), 2 albums faded and inert. Groups listed through
 * updateGroups (those being moved) are faded too.
 */
public class GroupRecyclerAdapter extends GroupAdapter {
    private final int mode;
    private List<GroupEntity> movingGroups;

    public GroupRecyclerAdapter(BaseActivity activity, ItemTouchHelper touchHelper, GalleryRecyclerView recyclerView, GroupSelection selection, int mode) {
        super(activity, selection, activity instanceof GroupListActivity ? ((GroupListActivity) activity).getDataType() : DefaultValues.defaultListType);
        this.mode = mode;
        attachDragHelper(recyclerView, touchHelper);
    }

    public void setGroups(List<GroupEntity> list) {
        setData(list);
    }

    /**
     * The groups being moved, which cannot take themselves; only faded from the next bind.
     */
    public void updateGroups(List<GroupEntity> list) {
        this.movingGroups = list;
    }

    /**
     * Pinned entries and positions without an entry are not picked up.
     */
    public boolean isSelectable(int position) {
        return position >= 0 && position < groups.size() && !groups.get(position).isPin();
    }

    @Override
    public boolean isDisabledAt(int position) {
        return !isSelectable(position);
    }

    /**
     * Nothing is picked in mode 2 (choosing where a selection goes), as in GroupListAdapter.
     */
    @Override
    protected boolean canCheck(GroupEntity group) {
        return mode != 2 && !isDimmed(group);
    }

    @Override
    protected boolean isDimmed(GroupEntity group) {
        return (mode == 2 && group.isAlbum()) || (mode == 1 && group.isGroup() && group.getCount() == 0) || (group.isGroup() && AlbumLoader.containsGroupId(movingGroups, group));
    }

    @Override
    protected boolean opensWhileSelecting(GroupEntity group) {
        return mode == 1 && group.isGroup();
    }

    /**
     * Groups open inside the hosting screen.
     */
    @Override
    protected void open(GroupEntity group) {
        if (group.isGroup() && activity instanceof GroupListActivity) {
            ((GroupListActivity) activity).enterGroup(group);
        } else if (group.isGroup() && activity instanceof GroupOperationActivity) {
            ((GroupOperationActivity) activity).enterGroup(group);
        } else if (group.isAlbum()) {
            AlbumImageActivity.start(activity, group);
        }
    }
}
