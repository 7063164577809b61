package com.prisario.gallery.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;

/**
 * One photo or video: a MediaStore row (id, path, display name, media type, bucket, dates, size,
 * dimensions, duration, orientation) plus the app's own state kept beside it: favourite, private
 * (moved to the vault; originalPath is where it came from), trash (originalPath and the time it
 * was deleted), the user's tag, a resolved address, and the subtitle chosen for a video with its
 * offset and track index.
 *
 * Two entities are equal when they name the same file path, so a copy loaded again matches the
 * one held in a list or a selection.
 */
public class ImageEntity implements Parcelable {

    /** The address AlbumLoader's search keys treat as "no address known". */
    private static final String UNKNOWN_ADDRESS = "unknow_address";

    private long id;
    private String path = "";
    private String name;
    private int mediaType;
    private int bucketId;
    private String bucketName;
    private long dateTaken;
    private long dateAdded;
    private long lastModify;
    private long size;
    private int width;
    private int height;
    private long duration;
    private int orientation;
    private boolean favorite;
    private boolean privateItem;
    private boolean trash;
    private String originalPath;
    private long deleteTime;
    private String tag;
    private String address;
    private String subtitlePath = "";
    private int subtitleOffset;
    private int subtitleIndex;

    public ImageEntity() {
    }

    protected ImageEntity(Parcel in) {
        id = in.readLong();
        path = in.readString();
        name = in.readString();
        mediaType = in.readInt();
        bucketId = in.readInt();
        bucketName = in.readString();
        dateTaken = in.readLong();
        dateAdded = in.readLong();
        lastModify = in.readLong();
        size = in.readLong();
        width = in.readInt();
        height = in.readInt();
        duration = in.readLong();
        orientation = in.readInt();
        favorite = in.readByte() != 0;
        privateItem = in.readByte() != 0;
        trash = in.readByte() != 0;
        originalPath = in.readString();
        deleteTime = in.readLong();
        tag = in.readString();
        address = in.readString();
        subtitlePath = in.readString();
        subtitleOffset = in.readInt();
        subtitleIndex = in.readInt();
    }

    /** The MediaStore row id; 0 for an entity built from a bare uri. */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /** True when the entity comes from the media index (it has a row id). */
    public boolean isInternal() {
        return id > 0;
    }

    /** True for a file known only by its path or uri, outside the media index. */
    public boolean isExternal() {
        return !isInternal();
    }

    public String getPath() {
        return path;
    }

    /** Same value as getPath (the subtitle finder's name for it). */
    public String getFilePath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** MediaStore media type: 1 image, 3 video. */
    public int getType() {
        return mediaType;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setType(int type) {
        this.mediaType = type;
    }

    public boolean isImage() {
        return mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
    }

    public boolean isVideo() {
        return mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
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

    public long getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public long getLastModify() {
        return lastModify;
    }

    public void setLastModify(long lastModify) {
        this.lastModify = lastModify;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /** True when there is no play length to show (images, or a video whose length is unknown). */
    public boolean hasNoDuration() {
        return duration <= 0;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /** True for an item moved to the vault; isPrivacy and isEncrypted are the same flag. */
    public boolean isPrivate() {
        return privateItem;
    }

    public boolean isPrivacy() {
        return privateItem;
    }

    public boolean isEncrypted() {
        return privateItem;
    }

    public void setPrivate(boolean privateItem) {
        this.privateItem = privateItem;
    }

    /** True for an item in the trash; isInTrash is the same flag. */
    public boolean isTrash() {
        return trash;
    }

    public boolean isInTrash() {
        return trash;
    }

    public void setTrash(boolean trash) {
        this.trash = trash;
    }

    /** Where a private or trashed item came from. */
    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    /** When the item went to the trash, in milliseconds. */
    public long getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(long deleteTime) {
        this.deleteTime = deleteTime;
    }

    /**
     * The user's tag. Callers read it as getTag, getLabel, getTitle and getDisplayValue; it is
     * one value.
     */
    public String getTag() {
        return tag;
    }

    public String getLabel() {
        return tag;
    }

    public String getTitle() {
        return tag;
    }

    public String getDisplayValue() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * The resolved address, used as a grouping key: never null, and "unknow_address" when none is
     * known, which the search-key builder skips.
     */
    public String getAddress() {
        return TextUtils.isEmpty(address) ? UNKNOWN_ADDRESS : address;
    }

    /** The resolved address for display, or "" when none is known. */
    public String getLocation() {
        return address == null ? "" : address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /** The subtitle file chosen for a video ("" when none); getSubtitle is the same value. */
    public String getSubtitlePath() {
        return subtitlePath;
    }

    public String getSubtitle() {
        return subtitlePath;
    }

    public void setSubtitlePath(String subtitlePath) {
        this.subtitlePath = subtitlePath == null ? "" : subtitlePath;
    }

    public void setSubtitle(String subtitle) {
        setSubtitlePath(subtitle);
    }

    /** Subtitle delay in milliseconds. */
    public int getSubtitleOffset() {
        return subtitleOffset;
    }

    public void setSubtitleOffset(int subtitleOffset) {
        this.subtitleOffset = subtitleOffset;
    }

    /** The track chosen inside the subtitle file. */
    public int getSubtitleIndex() {
        return subtitleIndex;
    }

    public void setSubtitleIndex(int subtitleIndex) {
        this.subtitleIndex = subtitleIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof ImageEntity && TextUtils.equals(path, ((ImageEntity) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(path);
        dest.writeString(name);
        dest.writeInt(mediaType);
        dest.writeInt(bucketId);
        dest.writeString(bucketName);
        dest.writeLong(dateTaken);
        dest.writeLong(dateAdded);
        dest.writeLong(lastModify);
        dest.writeLong(size);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(duration);
        dest.writeInt(orientation);
        dest.writeByte((byte) (favorite ? 1 : 0));
        dest.writeByte((byte) (privateItem ? 1 : 0));
        dest.writeByte((byte) (trash ? 1 : 0));
        dest.writeString(originalPath);
        dest.writeLong(deleteTime);
        dest.writeString(tag);
        dest.writeString(address);
        dest.writeString(subtitlePath);
        dest.writeInt(subtitleOffset);
        dest.writeInt(subtitleIndex);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageEntity> CREATOR = new Creator<ImageEntity>() {
        @Override
        public ImageEntity createFromParcel(Parcel in) {
            return new ImageEntity(in);
        }

        @Override
        public ImageEntity[] newArray(int size) {
            return new ImageEntity[size];
        }
    };
}
