package com.prisario.gallery.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One level of the group browser's navigation stack: the group shown and the scroll place saved
 * when the user went deeper. Saving a place marks it pending, so the next load of this level
 * restores it once. Two directories are equal when they show the same group, which lets the
 * screens ignore re-entering the level already shown.
 */
public class GroupDirectory implements Parcelable {

    private final GroupEntity group;
    private int scrollPosition;
    private int scrollOffset;
    private boolean scrollRestorePending;

    public GroupDirectory(GroupEntity group) {
        this.group = group;
    }

    protected GroupDirectory(Parcel in) {
        group = in.readParcelable(GroupEntity.class.getClassLoader());
        scrollPosition = in.readInt();
        scrollOffset = in.readInt();
        scrollRestorePending = in.readByte() != 0;
    }

    /** The group shown at this level (callers name it getGroup, getGroupEntity and getPath). */
    public GroupEntity getGroup() {
        return group;
    }

    public GroupEntity getGroupEntity() {
        return group;
    }

    public GroupEntity getPath() {
        return group;
    }

    public int getScrollPosition() {
        return scrollPosition;
    }

    /** Stores the adapter position of the first visible item and marks a restore as pending. */
    public void setScrollPosition(int scrollPosition) {
        this.scrollPosition = scrollPosition;
        this.scrollRestorePending = true;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    /** Stores the pixel offset of the first visible item and marks a restore as pending. */
    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
        this.scrollRestorePending = true;
    }

    public boolean isScrollRestorePending() {
        return scrollRestorePending;
    }

    public void clearScrollRestorePending() {
        scrollRestorePending = false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GroupDirectory)) {
            return false;
        }
        GroupEntity other = ((GroupDirectory) o).group;
        return group == null ? other == null : group.equals(other);
    }

    @Override
    public int hashCode() {
        return group == null ? 0 : group.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(group, flags);
        dest.writeInt(scrollPosition);
        dest.writeInt(scrollOffset);
        dest.writeByte((byte) (scrollRestorePending ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupDirectory> CREATOR = new Creator<GroupDirectory>() {
        @Override
        public GroupDirectory createFromParcel(Parcel in) {
            return new GroupDirectory(in);
        }

        @Override
        public GroupDirectory[] newArray(int size) {
            return new GroupDirectory[size];
        }
    };
}
