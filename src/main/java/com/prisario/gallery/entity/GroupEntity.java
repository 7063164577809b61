package com.prisario.gallery.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * An entry of the album lists: either an album (type 0: a media folder or one of the preset
 * albums) or a user group (type 1) that holds albums and other groups through groupId/parentId.
 *
 * albumId tells the preset kind (0 a plain folder; 1 camera, 2 favourites, 3 videos, 4 collage,
 * 5 download, 7 screenshots, 14 all photos ... as AlbumLoader uses them), albumType 2 marks a
 * preset album and 1 a folder album once sorted, dataType the media shown (DefaultValues
 * ALBUM_TYPE_*). path is the cover image shown, coverPath a cover the user picked. The sort
 * fields hold the album's place in the manual orders (all, photo, video, default) and its own
 * image order (imageSortType above 0 overrides the global one). A positive pinTime pins it.
 *
 * Albums are equal by album path, groups by group id, so a fresh copy from the database matches
 * the one in a list or set.
 */
public class GroupEntity extends GroupParent implements Parcelable {

    private static final int TYPE_ALBUM = 0;
    private static final int TYPE_GROUP = 1;

    private int type = TYPE_ALBUM;
    private int albumId;
    private int albumType;
    private int dataType;
    private int bucketId;
    private String bucketName = "";
    private String albumPath = "";
    private String path = "";
    private String coverPath;
    private int orientation;
    private int count;
    private long dateTaken;
    private long lastModify;
    private int sort;
    private int photoAlbumSort;
    private int videoAlbumSort;
    private int defaultSort;
    private long pinTime;
    private int imageSortType;
    private boolean imageSortDesc;
    private List<GroupEntity> coverAlbumList = new ArrayList<>();

    public GroupEntity() {
    }

    /** An entry of the given type: 0 album, 1 group. */
    public GroupEntity(int type) {
        this.type = type;
    }

    /** A preset album with its kind and shown name. */
    public GroupEntity(int albumId, String bucketName) {
        this.albumId = albumId;
        this.bucketName = bucketName;
    }

    /** A preset album with its kind, shown name and folder path (or a fixed key such as "Videos"). */
    public GroupEntity(int albumId, String bucketName, String albumPath) {
        this(albumId, bucketName);
        this.albumPath = albumPath;
    }

    protected GroupEntity(Parcel in) {
        groupId = in.readInt();
        parentId = in.readInt();
        type = in.readInt();
        albumId = in.readInt();
        albumType = in.readInt();
        dataType = in.readInt();
        bucketId = in.readInt();
        bucketName = in.readString();
        albumPath = in.readString();
        path = in.readString();
        coverPath = in.readString();
        orientation = in.readInt();
        count = in.readInt();
        dateTaken = in.readLong();
        lastModify = in.readLong();
        sort = in.readInt();
        photoAlbumSort = in.readInt();
        videoAlbumSort = in.readInt();
        defaultSort = in.readInt();
        pinTime = in.readLong();
        imageSortType = in.readInt();
        imageSortDesc = in.readByte() != 0;
        coverAlbumList = in.createTypedArrayList(CREATOR);
    }

    /** 0 for an album, 1 for a group. */
    public int getGroupType() {
        return type;
    }

    public boolean isAlbum() {
        return type == TYPE_ALBUM;
    }

    public boolean isGroup() {
        return type == TYPE_GROUP;
    }

    public int getAlbumId() {
        return albumId;
    }

    public int getAlbumType() {
        return albumType;
    }

    public void setAlbumType(int albumType) {
        this.albumType = albumType;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getBucketId() {
        return bucketId;
    }

    public void setBucketId(int bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getAlbumPath() {
        return albumPath;
    }

    public void setAlbumPath(String albumPath) {
        this.albumPath = albumPath;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public long getLastModify() {
        return lastModify;
    }

    public void setLastModify(long lastModify) {
        this.lastModify = lastModify;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getPhotoAlbumSort() {
        return photoAlbumSort;
    }

    public void setPhotoAlbumSort(int photoAlbumSort) {
        this.photoAlbumSort = photoAlbumSort;
    }

    public int getVideoAlbumSort() {
        return videoAlbumSort;
    }

    public void setVideoAlbumSort(int videoAlbumSort) {
        this.videoAlbumSort = videoAlbumSort;
    }

    public int getDefaultSort() {
        return defaultSort;
    }

    public void setDefaultSort(int defaultSort) {
        this.defaultSort = defaultSort;
    }

    public long getPinTime() {
        return pinTime;
    }

    public void setPinTime(long pinTime) {
        this.pinTime = pinTime;
    }

    public boolean isPin() {
        return pinTime > 0;
    }

    public int getImageSortType() {
        return imageSortType;
    }

    public void setImageSortType(int imageSortType) {
        this.imageSortType = imageSortType;
    }

    public boolean isImageSortDesc() {
        return imageSortDesc;
    }

    public void setImageSortDesc(boolean imageSortDesc) {
        this.imageSortDesc = imageSortDesc;
    }

    /** Up to four albums whose covers stand for a group; AlbumLoader fills it. */
    public List<GroupEntity> getCoverAlbumList() {
        return coverAlbumList;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GroupEntity)) {
            return false;
        }
        GroupEntity other = (GroupEntity) o;
        if (type != other.type) {
            return false;
        }
        return type == TYPE_GROUP ? groupId == other.groupId : TextUtils.equals(albumPath, other.albumPath);
    }

    @Override
    public int hashCode() {
        return type == TYPE_GROUP ? 31 + groupId : (albumPath == null ? 0 : albumPath.hashCode());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(groupId);
        dest.writeInt(parentId);
        dest.writeInt(type);
        dest.writeInt(albumId);
        dest.writeInt(albumType);
        dest.writeInt(dataType);
        dest.writeInt(bucketId);
        dest.writeString(bucketName);
        dest.writeString(albumPath);
        dest.writeString(path);
        dest.writeString(coverPath);
        dest.writeInt(orientation);
        dest.writeInt(count);
        dest.writeLong(dateTaken);
        dest.writeLong(lastModify);
        dest.writeInt(sort);
        dest.writeInt(photoAlbumSort);
        dest.writeInt(videoAlbumSort);
        dest.writeInt(defaultSort);
        dest.writeLong(pinTime);
        dest.writeInt(imageSortType);
        dest.writeByte((byte) (imageSortDesc ? 1 : 0));
        dest.writeTypedList(coverAlbumList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupEntity> CREATOR = new Creator<GroupEntity>() {
        @Override
        public GroupEntity createFromParcel(Parcel in) {
            return new GroupEntity(in);
        }

        @Override
        public GroupEntity[] newArray(int size) {
            return new GroupEntity[size];
        }
    };
}
