/*
 * Shows every gallery image in a sectioned grid so the user can pick some and add them to the
 * privacy album named in the intent. setupRecycler wires the grid, the adapter and its selection
 * listener, then runs this activity on the thread pool. run groups the images and hands them to
 * showList on the main thread. On confirm the picks go to ImageDataManager; on success the
 * activity opens AlbumPrivacyActivity for that album, posts AlbumPrivacyChangedEvent and finishes.
 */
package com.prisario.gallery.activity;

import app.album.AlbumLoader;
import app.album.ImageSelection;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import adapter.PrivacyAlbumAdapter;
import app.config.DefaultValues;
import app.res.Ids;
import app.res.Layouts;
import app.res.Strings;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePrivacyActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SectionDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;

import app.event.AlbumPrivacyChangedEvent;
import app.event.CancelLockEvent;
import org.greenrobot.eventbus.EventBus;
import app.event.LockPrivateEvent;

import theme.Theme;

import app.data.ImageDataManager;

import app.util.ToastUtil;
import app.util.ColorUtils;

import java.util.List;

import app.thread.ThreadPool;

import skin.ThemeColors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddSelectPrivacyActivity extends BasePrivacyActivity implements ImageSelection.SelectionListener, Runnable {

    private SlidingSelectLayout selectLayout;
    private GalleryRecyclerView recyclerView;
    private ImageView selectAllButton;
    private ImageView confirmButton;
    private TextView titleView;
    private PrivacyAlbumAdapter adapter;
    private View emptyView;
    private String albumName;
    /**
     * Read from the "key_new" extra; start never sets it, so a launch through start leaves it
     * false and skips createPrivacyAlbum.
     */
    private boolean isNewAlbum;

    private GridLayoutManager layoutManager;

    private void setupRecycler() {
        albumName = getIntent().getStringExtra("key_album");
        isNewAlbum = getIntent().getBooleanExtra("key_new", false);
        layoutManager = new GridLayoutManager(this, DefaultValues.defaultImageColumn);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(2));
        // The adapter is built once, bound to the sliding-select layout and the grid, and its
        // selection reports back to this activity.
        if (adapter == null) {
            adapter = new PrivacyAlbumAdapter(this, null);
            adapter.bind(selectLayout, recyclerView);
            recyclerView.setAdapter(adapter);
            adapter.getSelection().addListener(this);
        }
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Headers fill a whole row and images take one cell: with a span count of 4, a
                // header at position 0 returns 4 and each image after it returns 1.
                return adapter.isHeader(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.addItemDecoration(new SectionDecoration(this, adapter));
        // Loading starts last, once the adapter and decorations exist, because run delivers its
        // result into the adapter.
        ThreadPool.getExecutor().execute(this);
    }


    private void showListLater(List groups) {
        showList(groups);
    }

    private void showList(List groups) {
        // The empty view is attached only when data first arrives, then the groups are set and the
        // adapter refreshed.
        recyclerView.setEmptyView(emptyView);

        adapter.setData(groups);
        adapter.refresh();
    }

    public static void start(BaseActivity activity, String albumName) {
        Intent intent = new Intent(activity, AddSelectPrivacyActivity.class);
        intent.putExtra("key_album", albumName);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitView(View view, Bundle savedInstanceState) {
        super.onInitView(view, savedInstanceState);

        View customView = getLayoutInflater().inflate(Layouts.selectToolbar, null);
        selectAllButton = customView.findViewById(Ids.selectAll);
        selectAllButton.setOnClickListener(this);
        confirmButton = customView.findViewById(Ids.confirm);
        confirmButton.setOnClickListener(this);
        titleView = customView.findViewById(Ids.title);
        Toolbar.LayoutParams toolbarLayoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        toolbarLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        toolbar.addCustomView(customView, toolbarLayoutParams);
        selectLayout = findViewById(Ids.slidingSelectLayout);
        recyclerView = findViewById(Ids.recyclerView);
        emptyView = findViewById(Ids.emptyView);
        setupRecycler();
    }

    @Override
    protected int getLayoutId() {
        return Layouts.privacyPicker;
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    @Override
    public void onImageEntitySelected(ImageEntity imageEntity) {
        if (adapter != null && recyclerView != null) {
            // Maps the image to its adapter position, which counts header rows, and scrolls there.
            // A negative index means the image is not in the list, so nothing scrolls, though
            // currentPosition still keeps that value.
            currentPosition = adapter.indexOf(imageEntity);
            if (currentPosition >= 0) {
                recyclerView.scrollToPosition(currentPosition);
            }
        }
    }

    @Override
    public void onSelectionChanged(int selectedCount) {
        if (selectedCount == 0) {
            titleView.setText(getString(Strings.albumTitle, albumName));
            selectAllButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
        } else {
            titleView.setText(getString(Strings.selectedCount, selectedCount));
            selectAllButton.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.VISIBLE);
        }
        // Select-all is lit only when the count equals adapter.getImageCount() exactly, for
        // example 12 of 12.
        selectAllButton.setSelected(selectedCount == adapter.getImageCount());
    }

    @Override
    public void onSelectionRefresh() {
        adapter.refreshSelection();
    }

    @Override
    public void animateBottomBar(boolean show) {
        // Ignores show; it only restores the album-name title and unlights select-all.
        titleView.setText(getString(Strings.albumTitle, albumName));
        selectAllButton.setSelected(false);
    }

    @Override
    public void refreshData() {
        // Delegates to adapter.reloadItems; onDestroy also calls this.
        adapter.reloadItems();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelLock(CancelLockEvent eventEntity) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLockPrivate(LockPrivateEvent eventEntity) {
        checkLockOnResume();
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        ThemeColors colors = (ThemeColors) theme;
        ImageViewCompat.setImageTintList(selectAllButton, ColorUtils.createTintList(colors.getTintPressed(), colors.getTintNormal()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The preview layout gets back first; otherwise the default handling closes the screen.
        if (previewLayout != null && previewLayout.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == Ids.selectAll) {
            // Passes the opposite of the button's state: a lit button deselects all, an unlit one
            // selects all.
            adapter.selectAll(!v.isSelected());
        } else if (v.getId() == Ids.confirm) {
            if (adapter.getSelection().getSelectedItems().isEmpty()) {
                ToastUtil.show(this, getString(Strings.noSelection));
            } else {
                // The boolean result of addToPrivacyAlbum decides the outcome; on false only the
                // failure toast shows and the activity stays open.
                if (ImageDataManager.getInstance().addToPrivacyAlbum(adapter.getSelection().getSelectedItems(), albumName)) {
                    // Three picks use addedMultiple formatted with 3; exactly one uses addedSingle
                    // formatted with 1.
                    ToastUtil.show(this, getString(adapter.getSelection().getSelectedItems().size() > 1 ? Strings.addedMultiple : Strings.addedSingle, adapter.getSelection().getSelectedItems().size()));
                    if (isNewAlbum) {
                        // The album is created after the images are added, and only when
                        // isNewAlbum is set.
                        ImageDataManager.getInstance().createPrivacyAlbum(albumName);
                    }
                    GroupEntity groupEntity = new GroupEntity();
                    groupEntity.setBucketName(albumName);
                    // The album screen is started before the event is posted and this activity
                    // finishes, so the user lands in the album just filled.
                    AlbumPrivacyActivity.start(this, groupEntity);
                    EventBus.getDefault().post(new AlbumPrivacyChangedEvent());
                    finish();
                } else {
                    ToastUtil.show(this, Strings.addFailed);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Adapter items are reloaded before super.onDestroy runs.
        refreshData();
        super.onDestroy();
    }

    // Loads the image groups off the UI thread, then shows them on it.
    @Override
    public void run() {
        // The adapter is touched only inside runOnUiThread, since RecyclerView adapters must be
        // changed on the main thread.
        List groups = AlbumLoader.groupImages(ImageDataManager.getInstance().getGalleryImages(true));
        runOnUiThread(() -> showListLater(groups));
    }
}
