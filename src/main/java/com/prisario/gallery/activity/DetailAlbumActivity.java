package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;

import app.data.GalleryDatabase;
import app.res.ScreenLayouts;
import app.res.StringIds;
import app.thread.ThreadPool;

import com.lb.library.AndroidUtil;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * The details of an album or a user group: its name, its folder (an album only), how many items it
 * holds and their total size. A group counts the items of every album inside it.
 */
public class DetailAlbumActivity extends BaseGalleryActivity {
    private GroupEntity group;
    private boolean countItems;

    /**
     * countItems true counts the items and adds up their size from the database (on the pool);
     * false shows the count the entity carries and leaves the size out.
     */
    public static void start(Activity activity, GroupEntity group, boolean countItems) {
        Intent intent = new Intent(activity, DetailAlbumActivity.class);
        intent.putExtra("group_entity", group);
        intent.putExtra("count_items", countItems);
        activity.startActivity(intent);
    }

    @Override
    protected boolean onInitData(Bundle bundle) {
        group = getIntent().getParcelableExtra("group_entity");
        countItems = getIntent().getBooleanExtra("count_items", true);
        if (group == null) {
            AndroidUtil.end(this);
            return true;
        }
        return super.onInitData(bundle);
    }

    @Override
    protected int getLayoutId() {
        return ScreenLayouts.activity_detail;
    }

    @Override
    protected void onInitView(View view, Bundle bundle) {
        super.onInitView(view, bundle);
        toolbar.setTitle(this, StringIds.details);
        DetailActivity.setRow(this, ScreenLayouts.detail_name, group.getBucketName());
        DetailActivity.setRow(this, ScreenLayouts.detail_path, group.isGroup() || TextUtils.isEmpty(group.getAlbumPath()) ? null : group.getAlbumPath());
        DetailActivity.setRow(this, ScreenLayouts.detail_count, getString(StringIds.itemCountFormat, group.getCount()));
        DetailActivity.setRow(this, ScreenLayouts.detail_size, null);
        DetailActivity.setRow(this, ScreenLayouts.detail_resolution, null);
        DetailActivity.setRow(this, ScreenLayouts.detail_date, null);
        DetailActivity.setRow(this, ScreenLayouts.detail_duration, null);
        if (countItems) {
            loadDataAsync(ThreadPool.getExecutor(), group);
        }
    }

    /**
     * Returns {count, total bytes} of the shown items of the album or group.
     */
    @Override
    protected Object doInBackground(Object data) {
        List<ImageEntity> images = GalleryDatabase.getInstance().getImagesOf(Collections.singletonList(data));
        long total = 0;
        for (ImageEntity image : images) {
            total += image.getSize() > 0 ? image.getSize() : new File(image.getPath()).length();
        }
        return new long[]{images.size(), total};
    }

    @Override
    protected void onPostExecute(Object data, Object result) {
        long[] countAndSize = (long[]) result;
        DetailActivity.setRow(this, ScreenLayouts.detail_count, getString(StringIds.itemCountFormat, (int) countAndSize[0]));
        DetailActivity.setRow(this, ScreenLayouts.detail_size, Formatter.formatFileSize(this, countAndSize[1]));
    }
}
