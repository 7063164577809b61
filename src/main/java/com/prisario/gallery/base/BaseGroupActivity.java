package com.prisario.gallery.base;

import com.prisario.gallery.entity.GroupDirectory;
import com.prisario.gallery.entity.GroupEntity;

import app.gallery.group.GroupRecyclerPage;

import java.util.ArrayList;

/**
 * Keeps the group being shown. items starts empty, never null.
 */
public abstract class BaseGroupActivity extends BasePreviewActivity {
    protected GroupEntity group;
    protected GroupDirectory directory;
    protected GroupRecyclerPage groupPage;
    protected ArrayList items = new ArrayList();
    protected int groupType;

    public GroupEntity getGroup() {
        return group;
    }

    public void setGroup(GroupEntity GroupEntity) {
        group = GroupEntity;
    }
}
