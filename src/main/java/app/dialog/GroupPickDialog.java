/*
 * Dialog that lets the user pick one group from a list or ask to create a new one. The list shows
 * a fixed create entry at row 0 followed by one row per group, so every group lookup subtracts one
 * from the adapter position. Tapping a group toggles the shared selectedGroup field and refreshes
 * only the check marks. The confirm button then dismisses the dialog and hands that selection,
 * which may be null, to the listener. The list height is set once the adapter is attached, from
 * the row count and the orientation.
 */
package app.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.adapter.BaseSelectAdapter;
import app.config.DefaultValues;
import app.res.Ids;
import app.res.Layouts;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseDialog;
import app.image.ImageLoader;
import app.util.DensityUtils;
import app.util.ScreenUtil;

public class GroupPickDialog extends BaseDialog {

    /**
     * Copy of the caller's list, so later changes to the caller's list do not shift these rows.
     */
    private final List groups;
    private final GroupPickListener listener;

    private GalleryRecyclerView groupList;
    /**
     * Currently checked group, compared by reference; null means nothing is checked, and confirm
     * then passes null on.
     */
    private GroupEntity selectedGroup;

    public GroupPickDialog(BaseActivity baseActivity, List groups, GroupPickListener listener) {
        super(baseActivity);
        this.groups = new ArrayList(groups);
        this.listener = listener;
    }

    // Shows at most 2.5 rows in landscape and 4.5 rows in portrait
    private void updateHeight(boolean isLandscape) {
        // The row count includes the create entry: 2 groups in portrait give 3 rows, while 10
        // groups keep 4.5 so that a half row shows the list scrolls.
        float itemCount = isLandscape ? 2.5f : 4.5f;
        if (this.groups != null) {
            if (this.groups.size() + 1 < itemCount) {
                itemCount = this.groups.size() + 1;
            }
            // The cast requires the list's parent in the layout to be a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.groupList.getLayoutParams();

            // Each row is 80dp, so 4.5 rows give 360dp before the cap; the cap is the screen
            // height in landscape and the screen width in portrait.
            layoutParams.height = Math.min(DensityUtils.dp2px(context, 80 * itemCount), isLandscape ? ScreenUtil.getScreenHeight(context) : ScreenUtil.getScreenWidth(context));
            this.groupList.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(context).inflate(Layouts.dialog_dialog_group_pick, null);
        TextView cancelButton = view.findViewById(Ids.text_btn_left);
        TextView confirmButton = view.findViewById(Ids.text_btn_right);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses first, then reports the selection, which is null if no group was
                // checked.
                dismiss();
                listener.onGroupPicked(selectedGroup);
            }
        });
        // groupList must be assigned before updateHeight runs, since updateHeight reads its layout
        // params.
        this.groupList = view.findViewById(Ids.dialog_group_recyclerView);
        GroupAdapter groupAdapter = new GroupAdapter();
        this.groupList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        this.groupList.setFastScrollEnabled(false);
        this.groupList.setAdapter(groupAdapter);
        updateHeight(ScreenUtil.isLandscape(context));
        return view;
    }

    public interface GroupPickListener {
        void onCreateNewGroup();

        void onGroupPicked(GroupEntity group);
    }


    public class GroupAdapter extends BaseSelectAdapter {

        class CreateGroupHolder extends BaseSelectAdapter.BaseViewHolder implements View.OnClickListener {

            public CreateGroupHolder(View view) {
                super(view);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // The create entry bypasses the confirm button: it closes the dialog and calls
                // onCreateNewGroup at once.
                dismiss();
                listener.onCreateNewGroup();
            }
        }

        class GroupHolder extends BaseSelectAdapter.BaseViewHolder implements View.OnClickListener {
            ImageView thumbnail;
            ImageView checkView;
            TextView nameView;

            public GroupHolder(View view) {
                super(view);
                this.thumbnail = view.findViewById(Ids.group_item_thumbnail);
                this.nameView = view.findViewById(Ids.group_item_name);
                this.checkView = view.findViewById(Ids.group_item_checked);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // The first row is the "create group" entry
                GroupEntity groupEntity = (GroupEntity) groups.get(getAdapterPosition() - 1);
                // Tapping the checked group again clears the selection, and tapping another group
                // moves it, so at most one group is checked.
                if (groupEntity == selectedGroup) {
                    selectedGroup = null;
                } else {
                    selectedGroup = groupEntity;
                }
                // Rebinds every row with a payload, so onBindDataViewHolder only refreshes the check marks.
                notifyItemRangeChanged(0, getItemCount(), "check");
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is the create entry and 1 is a group row; onCreateDataViewHolder branches on
            // the same 0 value.
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getDataCount() {
            // Adds one row for the create entry; with no list there are no rows at all, not even
            // that entry.
            return groups != null ? (groups.size() + 1) : 0;
        }

        @Override
        public void onBindDataViewHolder(BaseSelectAdapter.BaseViewHolder baseViewHolder, int position, List list) {
            if (baseViewHolder instanceof GroupHolder) {
                GroupEntity groupEntity = (GroupEntity) groups.get(position - 1);
                GroupHolder groupHolder = (GroupHolder) baseViewHolder;
                // A full bind with no payloads sets the name, the optional thumbnail and the check
                // state; a payload bind, such as the "check" one sent on tap, only updates the
                // check state.
                if (list == null || list.isEmpty()) {
                    groupHolder.nameView.setText(groupEntity.getBucketName());
                    // Thumbnails load only when the global DefaultValues.loadThumbnail switch is
                    // on.
                    if (DefaultValues.loadThumbnail) {
                        ImageLoader.loadGroup(context, groupEntity, groupHolder.thumbnail);
                    }
                    groupHolder.checkView.setSelected(selectedGroup == groupEntity);
                } else {
                    groupHolder.checkView.setSelected(selectedGroup == groupEntity);
                }
            }
        }

        @Override
        public BaseSelectAdapter.BaseViewHolder onCreateDataViewHolder(ViewGroup viewGroup, int position) {
            if (position == 0) {
                return new CreateGroupHolder(LayoutInflater.from(context).inflate(Layouts.item_dialog_create_group, viewGroup, false));
            }
            return new GroupHolder(LayoutInflater.from(context).inflate(Layouts.item_dialog_group_pick, viewGroup, false));
        }

    }
}
