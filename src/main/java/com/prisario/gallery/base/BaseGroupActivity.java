package com.prisario.gallery.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.gallery.R;
import com.prisario.gallery.entity.GroupDirectory;
import com.prisario.gallery.entity.GroupEntity;

import app.gallery.group.GroupRecyclerPage;

import java.util.ArrayList;

/**
 * Keeps the group being shown. groupStack starts empty, never null.
 * Base of the group browsers (GroupListActivity, GroupOperationActivity): the page showing the
 * children of currentGroup in container, the levels entered (groupStack; GroupOperationActivity
 * keeps them in groupList), and group, the entry the page scrolls to on its next load.
 */
public abstract class BaseGroupActivity extends BasePreviewActivity {
    protected GroupEntity group;
    protected GroupDirectory currentGroup;
    protected GroupRecyclerPage page;
    protected ArrayList<GroupDirectory> groupStack = new ArrayList<>();
    protected int dataType;
    protected ArrayList<GroupDirectory> groupList = new ArrayList<>();
    protected ViewGroup container;

    public GroupEntity getGroup() {
        return group;
    }

    public void setGroup(GroupEntity entity) {
        group = entity;
    }

    /**
     * The page's parent is bound first: subclasses show their page at the end of their own
     * onInitView.
     */
    @Override
    protected void onInitView(View view, Bundle savedInstanceState) {
        container = view.findViewById(R.id.container);
        super.onInitView(view, savedInstanceState);
    }

    /**
     * A group was just added: the page scrolls to it when it reloads.
     */
    protected void onGroupAdded(GroupEntity group) {
        setGroup(group);
    }
}
