/*
 * Shows the images of the GroupEntity passed in the intent in a grid, and is started for a result
 * with request code 5. Every load runs run() on the thread pool, which queries GalleryDatabase and
 * posts the list to applyImages on the UI thread. On the first load after start, or after a
 * GroupDataChangeEvent, the grid scrolls to its start or end position. Any DataChangeEvent reloads
 * the grid without scrolling, and a column event updates the span count.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import app.adapter.ImageGridAdapter;
import app.res.LayoutIds;
import app.res.ResourceIds;

import app.data.GalleryDatabase;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SectionDecoration;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import app.event.DataChangeEvent;
import app.event.GroupDataChangeEvent;
import app.event.ImageColumnsChangeEvent;

import java.util.List;

import app.config.ActivityUtil;
import app.config.DefaultValues;

import app.thread.ThreadPool;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PickImageActivity extends BaseActivity implements Runnable {

    private AutoRefreshLayout refreshLayout;
    private GalleryRecyclerView recyclerView;
    private ImageGridAdapter adapter;
    private GridLayoutManager layoutManager;
    private GroupEntity group;
    private boolean firstLoad = true;
    private View emptyView;

    /**
     * Scrolls to the last item when DefaultValues.defaultScrollToEnd is set, otherwise to the
     * first; with 30 items and that flag set it goes to position 29. Clearing firstLoad keeps the
     * scroll on later reloads.
     */
    private void scrollToInitialPosition() {
        recyclerView.scrollToPosition(DefaultValues.defaultScrollToEnd ? adapter.getItemCount() - 1 : 0);
        firstLoad = false;
        recyclerView.setEmptyView(emptyView);
    }

    private void onImagesLoaded(List list) {
        applyImages(list);
    }

    private void applyImages(List list) {
        // An empty result for album id 0 or 6 closes the screen. An empty result for any other
        // album shows the empty view.
        if (list.size() == 0 && (group.getAlbumId() == 0 || group.getAlbumId() == 6)) {
            finish();
        } else {
            adapter.setData(list);
            if (firstLoad) {
                // The scroll is posted so that it runs after the adapter has taken in the new
                // data.
                recyclerView.post(() -> scrollToInitialPosition());
            } else {
                recyclerView.setEmptyView(emptyView);
            }
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    public static void start(BaseActivity activity, GroupEntity group) {
        Intent intent = new Intent(activity, PickImageActivity.class);
        intent.putExtra("group_entity", group);
        // Started for a result with request code 5.
        activity.startActivityForResult(intent, 5);
    }

    @Override
    protected void onInitView(View view, Bundle savedInstanceState) {
        group = getIntent().getParcelableExtra("group_entity");
        ((CustomToolbarLayout) findViewById(ResourceIds.toolbarId)).setTitle(this, group.getBucketName());
        refreshLayout = rootView.findViewById(ResourceIds.refreshId);
        recyclerView = findViewById(ResourceIds.recyclerId);
        refreshLayout.bindRecyclerView(recyclerView);
        recyclerView.addItemDecoration(new SpaceItemDecoration(2));
        recyclerView.setVisibility(View.GONE);

        emptyView = findViewById(ResourceIds.pickEmptyId);
        ActivityUtil.setupEmptyView(emptyView, new GroupEntity());
        // The column count comes from DefaultValues and is reapplied by onColumnsChange.
        layoutManager = new GridLayoutManager(this, DefaultValues.defaultImageColumn);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is created only once, and the section decoration below reads from it.
        if (adapter == null) {
            adapter = new ImageGridAdapter(this);
            recyclerView.setAdapter(adapter);
        }
        recyclerView.addItemDecoration(new SectionDecoration(this, adapter));
        ThreadPool.getExecutor().execute(this);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.pickLayout;
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onColumnsChange(ImageColumnsChangeEvent event) {
        if (layoutManager != null) {
            layoutManager.setSpanCount(DefaultValues.defaultImageColumn);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataChangeEvent event) {
        // Any data change reloads the whole group; firstLoad stays false, so the scroll is kept.
        ThreadPool.getExecutor().execute(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(GroupDataChangeEvent event) {
        // Resetting firstLoad makes the next load scroll again, as on first open.
        firstLoad = true;
        ThreadPool.getExecutor().execute(this);
    }

    @Override
    public void run() {
        // Runs on the worker thread; the result is handed to the UI thread for the adapter.
        List list = GalleryDatabase.getInstance().getGroupImages(this.group);
        runOnUiThread(() -> onImagesLoaded(list));
    }
}
