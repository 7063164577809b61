package com.prisario.gallery.activity;

import android.app.Activity;

import com.prisario.gallery.entity.ImageEntity;

import java.util.Collections;
import java.util.List;

/**
 * The details of the image shown in a preview (the detail button or a swipe up on the pager).
 */
public class DetailPreviewActivity extends DetailActivity {

    public static void start(Activity activity, ImageEntity entity) {
        startSingle(activity, DetailPreviewActivity.class, entity);
    }

    @Override
    protected List<ImageEntity> readImages() {
        ImageEntity entity = getIntent().getParcelableExtra("image_entity");
        return entity == null ? null : Collections.singletonList(entity);
    }
}
