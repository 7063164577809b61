/*
 * Handles the name dialog opened from the group chooser's new-group action. It prefills a name not
 * yet in AlbumLoader.groupList. On confirm, a blank or taken name gets a toast and the dialog
 * stays open. An accepted trimmed name closes the dialog and goes to the activity's moveToGroup
 * with the chooser's list and callback, flagged as a new group.
 */
package com.prisario.gallery.base;

import app.album.AlbumLoader;

import android.app.Dialog;
import android.text.TextUtils;
import android.widget.EditText;

import app.dialog.FileNameCallback;

import app.res.ResourceIds2;

import app.util.KeyboardUtil;
import app.util.ToastUtil;

class AlbumNameInputListener implements FileNameCallback {
    final GroupSelectListener groupListener;

    AlbumNameInputListener(GroupSelectListener groupListener) {
        this.groupListener = groupListener;
    }

    @Override
    public void onEditTextReady(EditText editText) {
        editText.setText(AlbumLoader.newUniqueAlbumNameIn(groupListener.activity, AlbumLoader.groupList));
        editText.setSelectAllOnFocus(true);
        editText.setHint(ResourceIds2.newAlbumNameHint);
        KeyboardUtil.showKeyboard(editText, groupListener.activity);
    }

    @Override
    public void onPathConfirmed(Dialog dialog, String path) {
        String name = path.trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show(groupListener.activity, ResourceIds2.newAlbumNameHint);
            return;
        }
        // Duplicates are judged against the same groupList that supplied the default name.
        if (AlbumLoader.containsBucketName(name, AlbumLoader.groupList)) {
            ToastUtil.show(groupListener.activity, ResourceIds2.nameExists);
        } else {
            dialog.dismiss();
            // isNewGroup is true, so after confirmation the current entry is renamed to the trimmed
            // name entered.
            groupListener.activity.moveToGroup(name, groupListener.list, true, groupListener.callback);
        }
    }
}
