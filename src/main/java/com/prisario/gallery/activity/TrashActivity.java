/*
 * Fills the trash grid off the main thread and keeps the toolbar and bottom bar in step with the
 * selection. onInitView builds the adapter and starts the first load; doInBackground reads the
 * trash items on a ThreadPool executor, and onPostExecute hands them to the adapter. Any
 * DataChangeEvent runs the same load again. The selection calls this screen back through its
 * listener methods, each of which redraws the title.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.prisario.gallery.R;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import app.adapter.TrashAdapter;
import app.album.ImageSelection;
import app.config.ActivityUtil;
import app.config.ConfirmUtils;
import app.config.DefaultValues;
import app.data.ImageDataManager;
import app.event.DataChangeEvent;
import app.thread.ThreadPool;
import app.util.ToastUtil;

/**
 * The trash: the deleted items in a grid (TrashAdapter), with the days each one has left. A tap
 * opens PhotoPreviewTrashActivity on it; a long press starts selecting, and the bar that then
 * shows restores or deletes the selected items for good. The main screen's overflow opens it.
 */
public class TrashActivity extends BaseGalleryActivity implements ImageSelection.PreviewListener {
    /**
     * Holds both the items and the selection; updateTitle reads it, so it must exist before the
     * first updateTitle call.
     */
    private TrashAdapter adapter;
    private View bottomBar;
    private TextView selectAllView;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, TrashActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_trash;
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    @Override
    protected void onInitView(View view, Bundle bundle) {
        super.onInitView(view, bundle);
        // These views, like the adapter, must be found before updateTitle at the end of this
        // method, which dereferences them.
        bottomBar = findViewById(R.id.trash_bottom_bar);
        selectAllView = findViewById(R.id.trash_select_all);
        selectAllView.setOnClickListener(this::onBarClick);
        findViewById(R.id.trash_restore).setOnClickListener(this::onBarClick);
        findViewById(R.id.trash_delete).setOnClickListener(this::onBarClick);
        GalleryRecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, DefaultValues.defaultImageColumn));
        adapter = new TrashAdapter(this);
        adapter.bindViews((SlidingSelectLayout) findViewById(R.id.sliding_select_layout), recyclerView);
        // Registering here lets selection changes reach onSelectionChanged, onSelectionCleared and
        // onSelectModeChanged.
        adapter.getSelection().addListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(findViewById(R.id.trash_empty));
        updateTitle();
        // No input is needed, so null is passed; the result comes back through onPostExecute.
        loadDataAsync(ThreadPool.getExecutor(), null);
    }

    @Override
    protected Object doInBackground(Object data) {
        // Runs on the executor, so it must not touch views.
        return ImageDataManager.getInstance().getTrashItems();
    }

    @Override
    protected void onPostExecute(Object data, Object result) {
        // The unchecked cast relies on getTrashItems returning a List. The title is redrawn so the
        // select-all label matches the new list.
        adapter.setItems((List) result);
        updateTitle();
    }

    /**
     * Items restored or deleted here, in the trash preview or elsewhere: the list is read again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataChangeEvent event) {
        // Every event reloads the whole list rather than patching it.
        loadDataAsync(ThreadPool.getExecutor(), null);
    }

    /**
     * Picks made in the trash preview show here when the screen comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            // The guard skips the refresh when onInitView has not created the adapter.
            adapter.refreshCheckState();
        }
    }

    private void onBarClick(View view) {
        // Repeated quick taps are dropped, so one tap cannot open two confirm dialogs.
        if (ActivityUtil.isFastClick()) {
            return;
        }
        if (view.getId() == R.id.trash_select_all) {
            // Passes true while some item is unselected and false once all items are.
            adapter.setSelectMode(!adapter.getSelection().isAllSelected(adapter.getItems()));
            return;
        }
        List selected = adapter.getSelection().getSelectedItems();
        // With nothing picked, a toast is shown and no dialog opens.
        if (selected.isEmpty()) {
            ToastUtil.show(this, R.string.noSelection);
        } else if (view.getId() == R.id.trash_restore) {
            ConfirmUtils.restore(this, selected, this::onActionDone);
        } else {
            ConfirmUtils.confirmDelete(this, selected, this::onActionDone);
        }
    }

    private void onActionDone(boolean result) {
        // The selection ends only on success; on false it stays, so the same items can be tried
        // again.
        if (result) {
            adapter.exitSelection();
        }
    }

    private void updateTitle() {
        ImageSelection selection = adapter.getSelection();
        toolbar.setTitle(this, selection.isSelectMode()
                ? getString(R.string.selected_count, selection.getSelectedItems().size()) : getString(R.string.trash));
        // An empty list always shows select_all, whatever isAllSelected returns.
        selectAllView.setText(!adapter.getItems().isEmpty() && selection.isAllSelected(adapter.getItems())
                ? R.string.deselect_all : R.string.select_all);
    }

    @Override
    public void onSelectionChanged(int count) {
        updateTitle();
    }

    @Override
    public void onSelectionCleared() {
        // Cleared picks must also uncheck the visible cells, not only change the count.
        adapter.refreshCheckState();
        updateTitle();
    }

    @Override
    public void onSelectModeChanged(boolean selectMode) {
        // The restore/delete bar exists only in select mode.
        bottomBar.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        updateTitle();
    }

    /**
     * Back ends the selection first.
     */
    @Override
    public void onBackPressed() {
        if (adapter.getSelection().isSelectMode()) {
            adapter.exitSelection();
            return;
        }
        super.onBackPressed();
    }
}
