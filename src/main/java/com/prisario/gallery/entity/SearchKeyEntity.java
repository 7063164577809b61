package com.prisario.gallery.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One search key: its kind and its text. Kinds as AlbumLoader and SearchActivity create them:
 * 0 typed or history text, 1 date title, 2 address, 3 videos, 4 images, 5 GIFs. The keyword is
 * the same value as the text (AlbumLoader sets both from one title); callers read it under both
 * names. Parcelable so the key list survives in the saved instance state.
 */
public class SearchKeyEntity implements Parcelable {

    private final int type;
    private String text;

    public SearchKeyEntity(int type, String text) {
        this.type = type;
        this.text = text;
    }

    protected SearchKeyEntity(Parcel in) {
        type = in.readInt();
        text = in.readString();
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getKeyword() {
        return text;
    }

    public void setKeyword(String keyword) {
        this.text = keyword;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SearchKeyEntity> CREATOR = new Creator<SearchKeyEntity>() {
        @Override
        public SearchKeyEntity createFromParcel(Parcel in) {
            return new SearchKeyEntity(in);
        }

        @Override
        public SearchKeyEntity[] newArray(int size) {
            return new SearchKeyEntity[size];
        }
    };
}
