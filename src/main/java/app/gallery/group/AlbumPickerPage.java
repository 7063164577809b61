/*
 * Shows the albums of one media type as targets to pick from, leaving out two special album ids
 * and the current album. loadInBackground builds that album list and its images off the UI thread,
 * and onDataLoaded gives them to the picker adapter and replaces the loading animation with the
 * list. setGroup loads one group's images on the thread pool and puts the same recycler view into
 * move mode, with a second adapter, a grid with full-width headers and other spacing.
 * onBackPressed undoes that swap. The constructor must bind views before initAdapters, because the
 * adapters attach to the views found there.
 */
package app.gallery.group;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.adapter.MoveAdapter;
import app.adapter.PickerAdapter;
import app.album.AlbumLoader;
import app.album.ImageSelection;
import app.config.DefaultValues;
import app.res.ResourceIds;
import app.res.ResourceIdsG;

import app.data.GalleryDatabase;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SectionDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;

import app.util.DensityUtils;
import app.util.ListUtil;

import java.util.List;

import app.thread.ThreadPool;

import app.decoration.PaddingItemDecoration;

public class AlbumPickerPage extends AsyncPage {

    private GalleryRecyclerView recyclerView;
    private SlidingSelectLayout slidingLayout;

    private MoveAdapter moveAdapter;
    private PickerAdapter pickerAdapter;
    private LottieAnimationView loadingView;

    private View emptyView;
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager moveLayoutManager;
    private SpaceItemDecoration gridDecoration;
    private SpaceItemDecoration moveDecoration;
    private SectionDecoration selectionDecoration;

    /**
     * Written by setGroup on the UI thread and read by loadRunnable on a pool thread.
     */
    private GroupEntity group = null;
    private final ImageSelection pickerListener;
    /**
     * Its album path is the one removed from the list in loadInBackground.
     */
    private GroupEntity currentGroup;
    private final int mediaType;
    private final boolean useLinearLayout;
    /**
     * True from showMoveList until onBackPressed; isMoveMode reports it.
     */
    private boolean inMoveMode;

    public AlbumPickerPage(BaseActivity activity, ImageSelection pickerListener, GroupEntity currentGroup, int mediaType) {
        this(activity, pickerListener, currentGroup, mediaType, false);
    }

    /**
     * Queries the database on the pool thread, then goes back to the UI thread because
     * showMoveList changes views.
     */
    private final Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            List items = GalleryDatabase.getInstance().getGroupImages(AlbumPickerPage.this.group,
                    mediaType);
            activity.runOnUiThread(() -> onListLoaded(items));
        }

        private void onListLoaded(List items) {
            showMoveList(items);
        }
    };

    private void initAdapters() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.playAnimation();
        pickerAdapter = new PickerAdapter(this.activity, mediaType);

        // Grid spacing is 4 dp converted to pixels, while move mode uses the raw value 2; only one
        // of the two is attached at a time.
        gridLayoutManager = new GridLayoutManager(activity, DefaultValues.defaultAlbumColumn);
        linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        gridDecoration = new SpaceItemDecoration(DensityUtils.dp2px(activity, 4.0f));
        moveDecoration = new SpaceItemDecoration(2);

        // The vertical list manager is used only when useLinearLayout is set.
        recyclerView.setLayoutManager(useLinearLayout ? linearLayoutManager : gridLayoutManager);
        // The page starts in picker mode; showMoveList switches this flag on.
        recyclerView.setMoveMode(false);
        recyclerView.setAdapter(pickerAdapter);
        recyclerView.addItemDecoration(gridDecoration);

        moveAdapter = new MoveAdapter(activity, recyclerView, pickerListener);
        // Hooks the sliding select gestures to the move adapter; they stay wired in both modes.
        moveAdapter.attachTo(slidingLayout, recyclerView);
        slidingLayout.setSelectEnabled(true);

        selectionDecoration = new SectionDecoration(activity, moveAdapter);
        moveLayoutManager = new GridLayoutManager(activity, DefaultValues.defaultImageColumn);

        // headers span the whole row
        moveLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A header takes every column. With 4 image columns, a header gets span 4 and each
                // image gets span 1, so four images share a row.
                return moveAdapter.isHeader(position) ? moveLayoutManager.getSpanCount() : 1;
            }
        });
    }

    private void bindViews() {
        // Inflated with no parent; the caller adds the view later.
        view = activity.getLayoutInflater().inflate(ResourceIdsG.album_picker_content, null);
        slidingLayout = view.findViewById(ResourceIds.sliding_select_layout);

        loadingView = view.findViewById(ResourceIds.loading_view);
        recyclerView = view.findViewById(ResourceIds.recycler_view);
        // These two decorations are added once and stay in both modes, while gridDecoration and
        // moveDecoration are swapped.
        recyclerView.addItemDecoration(new SpaceItemDecoration(2));
        recyclerView.addItemDecoration(new PaddingItemDecoration(DensityUtils.dp2px(activity, 16.0f)));

        // Kept hidden until onDataLoaded has data to show.
        recyclerView.setVisibility(View.GONE);
        emptyView = view.findViewById(ResourceIds.empty_view);
    }

    // albums with these ids are never offered as targets
    private static boolean isSpecialAlbum(GroupEntity entity) {
        return entity.getAlbumId() == 3 || entity.getAlbumId() == 2;
    }

    private void scrollToStart() {

        // With defaultReverse set, the list opens at its last item: with 50 items it scrolls to
        // position 49.
        int position = DefaultValues.defaultReverse ? moveAdapter.getItemCount() - 1 : 0;
        recyclerView.scrollToPosition(position);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void showMoveList(List items) {

        inMoveMode = true;
        recyclerView.setMoveMode(true);
        // Hidden while the adapter and layout change, and shown again by scrollToStart, so the
        // list first appears at its start position.
        recyclerView.setVisibility(View.GONE);
        moveAdapter.setData(items);
        recyclerView.removeItemDecoration(gridDecoration);
        recyclerView.addItemDecoration(moveDecoration);
        recyclerView.addItemDecoration(selectionDecoration);
        recyclerView.setLayoutManager(moveLayoutManager);
        recyclerView.setAdapter(moveAdapter);
        // Posted so the scroll runs after the new layout manager and adapter have been laid out.
        recyclerView.post(this::scrollToStart);
        pickerListener.notifyChanged();
    }

    public int getSelectedCount() {
        return moveAdapter.getSelectedCount();
    }

    public List getSelectedList() {
        return moveAdapter.getSelectedItems();
    }

    public boolean isMoveMode() {
        return inMoveMode;
    }

    public void clearSelection() {
        moveAdapter.clearSelection();
    }

    /**
     * Every call queues another load; the last one to finish sets the move list.
     */
    public void setGroup(GroupEntity group) {
        this.group = group;
        ThreadPool.getExecutor().execute(loadRunnable);
    }

    @Override
    protected Object loadInBackground() {
        AlbumData data = new AlbumData();
        List<GroupEntity> albums = AlbumLoader.loadGroupsForType(activity, mediaType);
        // Special albums are never offered as targets.
        ListUtil.removeIf(albums, item -> isSpecialAlbum(item));

        // leave out the current album
        int match = -1;
        for (int i = 0; i < albums.size(); i++) {
            if (albums.get(i).getAlbumPath().equals(currentGroup.getAlbumPath())) {
                match = i;
                break;
            }
        }
        if (match != -1) {
            albums.remove(match);
        }

        data.albums = albums;
        // Loads the images of the albums that remain after filtering.
        data.items = GalleryDatabase.getInstance().getImagesOf(albums, mediaType);
        return data;
    }

    @Override
    public boolean onBackPressed() {
        // Returns true when the back press was used to leave move mode, and false so the caller
        // can handle it otherwise.
        if (inMoveMode) {
            inMoveMode = false;
            recyclerView.setMoveMode(false);
            // Reverses each step of showMoveList, so the picker gets back its own decoration,
            // layout manager and adapter.
            recyclerView.removeItemDecoration(selectionDecoration);
            recyclerView.removeItemDecoration(moveDecoration);
            recyclerView.addItemDecoration(gridDecoration);
            recyclerView.setLayoutManager(useLinearLayout ? linearLayoutManager : gridLayoutManager);
            recyclerView.setAdapter(pickerAdapter);
            pickerListener.notifyChanged();
            return true;
        }
        return false;
    }

    @Override
    protected void onDataLoaded(Object data) {
        AlbumData albumData = (AlbumData) data;
        pickerAdapter.setData(albumData.albums, albumData.items);
        loadingView.cancelAnimation();
        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // The empty view is attached only after the data arrives, so it reflects the loaded list.
        recyclerView.setEmptyView(emptyView);
    }

    public List getItems() {
        return pickerAdapter.getItems();
    }

    /**
     * bindViews runs first because initAdapters uses the recycler view, sliding layout and loading
     * view it finds.
     */
    public AlbumPickerPage(BaseActivity activity, ImageSelection pickerListener, GroupEntity currentGroup, int mediaType, boolean useLinearLayout) {
        super(activity);
        this.pickerListener = pickerListener;
        this.currentGroup = currentGroup;
        this.mediaType = mediaType;
        this.useLinearLayout = useLinearLayout;
        bindViews();
        initAdapters();
    }

    /**
     * Carries the results from loadInBackground on the worker thread to onDataLoaded.
     */
    static class AlbumData {
        List<GroupEntity> albums;
        List items;
    }
}
