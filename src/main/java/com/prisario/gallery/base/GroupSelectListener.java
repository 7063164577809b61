/*
 * Receives the group chooser's choice for the activity's pending list. Creating a new group opens
 * an album-name dialog handled by AlbumNameInputListener; picking an entry moves the list with
 * moveToGroup.
 */
package com.prisario.gallery.base;

import com.prisario.gallery.entity.GroupEntity;

import java.util.List;

import app.dialog.GroupPickDialog;
import app.dialog.TextInputDialog;

class GroupSelectListener implements GroupPickDialog.GroupPickListener {
    final BaseActivity activity;
    final List list;
    final BaseActivity.ResultCallback callback;

    GroupSelectListener(BaseActivity activity, List list, BaseActivity.ResultCallback callback) {
        this.activity = activity;
        this.list = list;
        this.callback = callback;
    }

    @Override
    public void onCreateNewGroup() {
        BaseActivity.setInputDialog(activity, new TextInputDialog(activity, 2, new AlbumNameInputListener(this)));
        try {
            BaseActivity.getInputDialog(activity).show();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onGroupPicked(GroupEntity entity) {
        // A null entry or album id 100 sends a null name; any other entry sends its bucket name.
        String name = (entity == null || entity.getAlbumId() == 100) ? null : entity.getBucketName();
        activity.moveToGroup(name, list, false, callback);
    }
}
