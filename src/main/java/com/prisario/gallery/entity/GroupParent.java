package com.prisario.gallery.entity;

/**
 * A node of the group tree: its own group id and the id of the group it sits in. A parent id of 0
 * means the node is at the top level. Callers that only touch the tree links (updating a parent,
 * moving a node) work on this type.
 */
public abstract class GroupParent {

    protected int groupId;
    protected int parentId;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }
}
