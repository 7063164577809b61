package com.prisario.gallery.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled run of images, as AlbumLoader builds them for sections (by date, bucket or address).
 * The list starts empty and callers append to it.
 */
public class ImageGroupEntity {

    private String title;
    private final List<ImageEntity> imageList = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<ImageEntity> getImageList() {
        return imageList;
    }
}
