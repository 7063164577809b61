/*
 * Drives a gallery search screen. A search bar in the toolbar collects search keys. Each search
 * asks GalleryDatabase for matching images, grouped results, further results and suggestion keys,
 * then applies them on the UI thread through updateResults. Before any search, getExtraData and
 * onExtraResult fill two horizontal key rows and a flexbox of history chips. All results share one
 * grid whose span lookup gives titles, album cells and image cells different widths. Three
 * selection listeners on the result adapter swap the action bars and keep the count title current,
 * while event bus subscribers re-run the search or leave selection when data or column settings
 * change.
 */
package com.prisario.gallery.activity;

import app.album.AlbumLoader;
import app.album.GroupSelection;
import app.album.ImageSelection;
import app.album.LoadingHelper;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.flexbox.FlexboxLayout;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.SearchKeyEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.prisario.gallery.view.search.SearchView;

import app.event.ColumnsChangeEvent;
import app.event.ImageGridColumnsChangeEvent;
import app.event.DataChangeEvent;
import org.greenrobot.eventbus.EventBus;
import app.event.GalleryChangedEvent;
import app.event.GroupDataChangeEvent;
import app.event.KeyDataChangeEvent;
import app.event.SdLogoChangeEvent;
import app.event.SearchTextEvent;
import app.event.SearchInsertEvent;

import app.util.DensityUtils;
import app.util.ListUtil;
import app.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.config.ActivityUtil;
import app.config.ConfirmUtils;
import app.config.DefaultValues;

import app.res.DimenIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;

import app.adapter.AlbumGroupAdapter;
import app.adapter.KeyAdapter;
import app.adapter.SuggestAdapter;

import app.dialog.MessageDialog;

import app.menu.MenuEntry;
import app.menu.PreviewPopupMenu;
import app.thread.ThreadPool;
import app.data.GalleryDatabase;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own suggestion listener, search bar listener and LoadingHelper callback, so the
 * search bar, the suggestion row and the loading helper all call back into methods of this class.
 */
public class SearchActivity extends BasePreviewActivity implements SuggestAdapter.SuggestListener, SearchView.SearchViewListener, LoadingHelper.Callback {

    /**
     * Carries what getExtraData loads to onExtraResult: the first and second key lists from the
     * database and the saved history strings.
     */
    static class SearchState {
        List firstKeys;
        List secondKeys;
        List history;
    }

    private SearchView searchView;
    private View emptyView;
    private View resultContainer;
    private androidx.constraintlayout.widget.ConstraintLayout historyLayout;
    private Group firstKeyGroup;
    private Group secondKeyGroup;
    private Group historyGroup;
    private GalleryRecyclerView firstKeyRecyclerView;
    private GalleryRecyclerView secondKeyRecyclerView;
    private FlexboxLayout historyFlexbox;
    private GalleryRecyclerView suggestRecyclerView;
    private SlidingSelectLayout slidingSelectLayout;
    private GalleryRecyclerView resultRecyclerView;
    private KeyAdapter firstKeyAdapter;
    private KeyAdapter secondKeyAdapter;
    private SuggestAdapter suggestAdapter;
    private AlbumGroupAdapter resultAdapter;
    private LoadingHelper loadingHelper;
    private ViewGroup normalToolbar;
    private ViewGroup selectionToolbar;
    /**
     * Recomputed in onExtraResult as whether either key list is non-empty; the history list plays
     * no part. When false, onExtraResult shows the result area instead of the hint, and
     * onBackPressed leaves the screen at once.
     */
    private boolean hasSearchHistory = true;

    /**
     * Static accessors through which the anonymous selection listeners and HistoryClickListener
     * reach private fields of the enclosing activity.
     */
    private static SearchView getSearchView(SearchActivity searchActivity) {
        return searchActivity.searchView;
    }

    private static ViewGroup getSelectionToolbar(SearchActivity searchActivity) {
        return searchActivity.selectionToolbar;
    }

    private static AlbumGroupAdapter getResultAdapter(SearchActivity searchActivity) {
        return searchActivity.resultAdapter;
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activitySearch;
    }

    /**
     * Views must exist before initAdapters attaches adapters and listeners to them, and both must
     * exist before loadData fills the key rows and history.
     */
    @Override
    protected void onInitView(View view, Bundle savedInstanceState) {
        super.onInitView(view, savedInstanceState);
        initViews();
        initAdapters();
        loadData();
        if (savedInstanceState != null) {
            List searchKeyEntityList = savedInstanceState.getParcelableArrayList("search_key_list");
            if (searchKeyEntityList != null && !searchKeyEntityList.isEmpty()) {
                // Saved keys are set through a post so they reach the search bar after the rest of
                // this initialization pass has finished.
                searchView.post(() -> restoreSearchKeys(searchKeyEntityList));
            }
        }
    }

    @Override
    protected void initContent() {
        // The image bar offers delete, favorite, share and more, with copy and edit hidden; the
        // group bar offers hide, delete, rename and open, with more hidden. Every listener set
        // here is this activity, so all clicks end in onClick.
        normalToolbar = findViewById(ResourceIds.imageSelectBar);
        normalToolbar.findViewById(ResourceIds.imageActionDelete).setOnClickListener(this);
        normalToolbar.findViewById(ResourceIds.imageActionCopy).setVisibility(View.GONE);
        normalToolbar.findViewById(ResourceIds.imageActionEdit).setVisibility(View.GONE);
        normalToolbar.findViewById(ResourceIds.imageActionFavorite).setOnClickListener(this);
        normalToolbar.findViewById(ResourceIds.imageActionShare).setOnClickListener(this);
        normalToolbar.findViewById(ResourceIds.imageActionMore).setOnClickListener(this);
        selectionToolbar = findViewById(ResourceIds.groupSelectBar);
        selectionToolbar.findViewById(ResourceIds.groupActionHide).setOnClickListener(this);
        selectionToolbar.findViewById(ResourceIds.groupActionDelete).setOnClickListener(this);
        selectionToolbar.findViewById(ResourceIds.groupActionRename).setOnClickListener(this);
        selectionToolbar.findViewById(ResourceIds.groupActionOpen).setOnClickListener(this);
        selectionToolbar.findViewById(ResourceIds.groupActionOpen).setVisibility(View.VISIBLE);
        selectionToolbar.findViewById(ResourceIds.groupActionMore).setVisibility(View.GONE);
    }

    @Override
    public void onSuggestKeySelected(SearchKeyEntity str) {
        // The keyboard is hidden first. The key is added only if the list's contains does not find
        // it, so SearchKeyEntity equality decides what counts as a duplicate, and the typed text
        // is written to history before the key replaces it.
        ActivityUtil.hideSoftInput(this);
        if (!searchView.getSearchKeys().contains(str)) {
            saveSearchHistory(searchView.getSearchText());
            searchView.addSearchKey(str);
        }
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    @Override
    protected void setSelected(boolean selected) {
        // The select-all button marks or clears every result image through the adapter.
        resultAdapter.selectAll(selected);
    }

    @Override
    public View getBottomBar() {
        return findViewById(ResourceIds.slidingSelectLayout);
    }

    @Override
    protected void onExtraAction() {
        // Shares with the adapter's full image list and its current image selection.
        ShareActivity.start(this, resultAdapter.getImages(), resultAdapter.getImageSelection());
    }

    /**
     * Returns menu entries for the image selection, not the images themselves. Copy, move,
     * favorite or unfavorite, show or hide info, and details always appear; set cover appears
     * unless AlbumLoader.noneFlagged holds for the selection; rename appears only when exactly one
     * image is selected and hasVisibleImage is false for it.
     */
    @Override
    public List getSelectedItems() {
        List filtered = resultAdapter.getImageSelection().getSelectedItems();
        List entries = new ArrayList();
        entries.add(MenuEntry.create(StringIds.copyTo));
        entries.add(MenuEntry.create(StringIds.moveTo));
        if (!AlbumLoader.noneFlagged(filtered)) {
            entries.add(MenuEntry.create(StringIds.setCover));
        }
        // When isAllMarked holds for the selection the entry reads unfavorite, otherwise favorite;
        // onClick uses the same test for the favorite button.
        entries.add(MenuEntry.create(resultAdapter.getImageSelection().isAllMarked() ? StringIds.unfavorite : StringIds.favorite));
        if (filtered.size() == 1 && !AlbumLoader.hasVisibleImage(filtered)) {
            entries.add(MenuEntry.create(StringIds.rename));
        }
        entries.add(MenuEntry.create(AlbumLoader.hasEmptyDisplayValue(filtered) ? StringIds.showInfo : StringIds.hideInfo));
        entries.add(MenuEntry.create(StringIds.details));
        return entries;
    }

    @Override
    protected void refreshData() {
        // Each of the three selection modes is checked on its own, so every mode that is active is
        // left, not only the first one found.
        if (resultAdapter.getImageSelection().isSelectMode()) {
            resultAdapter.exitImageSelection();
        }
        if (resultAdapter.getGroupSelection().isSelectMode()) {
            resultAdapter.exitGroupSelection();
        }
        if (resultAdapter.getAlbumSelection().isSelectMode()) {
            resultAdapter.exitAlbumSelection();
        }
    }

    /**
     * Leaves every selection mode before the results change; before the result adapter exists
     * there is none to leave.
     */
    public void clearSelection() {
        // initAdapters calls this before resultAdapter is assigned, so the null check turns that
        // first call into a no-op.
        if (resultAdapter != null) {
            refreshData();
        }
    }

    /**
     * Entries of the image selection menu built in getSelectedItems; the others go to the base.
     */
    @Override
    public void onMenuItemClick(MenuEntry menuEntry, View anchorView) {
        // Works on the copy made by getSelectedEntities, so leaving selection mode later does not
        // empty the list while an action still uses it.
        List images = getSelectedEntities();
        int id = menuEntry.getId();
        if (id == StringIds.copyTo || id == StringIds.moveTo) {
            MoveToAlbumActivity.start(this, images, id == StringIds.copyTo);
        } else if (id == StringIds.favorite || id == StringIds.unfavorite) {
            // ConfirmUtils.setFavorite reports success as a boolean, and the selection is dropped
            // only when it succeeded.
            refreshIfSucceeded(ConfirmUtils.setFavorite(this, images, id == StringIds.favorite));
        } else if (id == StringIds.rename) {
            showRenameImageDialog((ImageEntity) images.get(0), re -> refreshIfSucceeded(re));
        } else if (id == StringIds.showInfo || id == StringIds.hideInfo) {
            showAddTagDialog(images, id == StringIds.showInfo, re -> refreshIfSucceeded(re));
        } else if (id == StringIds.setCover) {
            // The first selected picture becomes the cover of the folder album it lies in.
            ImageEntity image = (ImageEntity) images.get(0);
            // Only the album path is set: the parent directory of the first selected image.
            // Example: an image at /a/b/c.jpg makes /a/b the album whose cover is stored.
            GroupEntity album = new GroupEntity();
            album.setAlbumPath(new File(image.getPath()).getParent());
            GalleryDatabase.getInstance().setGroupCover(album, image.getPath());
            // This activity also subscribes to GalleryChangedEvent, so with search keys present
            // the same post re-runs the search.
            EventBus.getDefault().post(new GalleryChangedEvent());
            refreshData();
        } else if (id == StringIds.details) {
            DetailActivity.start(this, images);
        } else {
            super.onMenuItemClick(menuEntry, anchorView);
        }
    }

    @Override
    protected List getSelectedEntities() {
        // A new list is returned so that callers do not hold the selection's own list.
        return new ArrayList(resultAdapter.getImageSelection().getSelectedItems());
    }

    @Override
    protected Object getExtraData() {
        // The result is handed back to onExtraResult as a plain Object, so both methods must agree
        // that it is a SearchState.
        SearchState searchState = new SearchState();
        searchState.firstKeys = GalleryDatabase.getInstance().queryFirstKeys(this);
        searchState.secondKeys = GalleryDatabase.getInstance().querySecondKeys();
        searchState.history = AlbumLoader.loadSavedPaths();
        return searchState;
    }

    @Override
    protected void onExtraResult(Object o) {
        SearchState searchState = (SearchState) o;
        // Example: no first keys and three second keys give true; the first row is hidden and the
        // second is filled.
        hasSearchHistory = !searchState.firstKeys.isEmpty() || !searchState.secondKeys.isEmpty();
        if (searchState.firstKeys.isEmpty()) {
            firstKeyGroup.setVisibility(View.GONE);
        } else {
            firstKeyGroup.setVisibility(View.VISIBLE);
            firstKeyAdapter.setData(searchState.firstKeys);
        }
        if (searchState.secondKeys.isEmpty()) {
            secondKeyGroup.setVisibility(View.GONE);
        } else {
            secondKeyGroup.setVisibility(View.VISIBLE);
            secondKeyAdapter.setData(searchState.secondKeys);
        }
        if (searchState.history.isEmpty()) {
            historyGroup.setVisibility(View.GONE);
        } else {
            historyGroup.setVisibility(View.VISIBLE);
            showHistory(searchState.history);
        }
        // The hint shows only while keys exist and no search key is set. With no keys at all the
        // result area shows, and its empty view shows when there are no results.
        if (hasSearchHistory && searchView.getSearchKeys().isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            resultContainer.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            resultContainer.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        // The search bar is built in code rather than inflated, and placed in the toolbar as a
        // custom view.
        searchView = new SearchView(this);
        // The search bar fills the toolbar's width; height comes from the search bar dimension.
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(DimenIds.searchBarHeight));
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.setMarginEnd(DensityUtils.dp2px(this, 16.0f));
        toolbar.addCustomView(searchView, layoutParams);
        emptyView = findViewById(ResourceIds.searchHintLayout);
        resultContainer = findViewById(ResourceIds.searchResultLayout);
        historyLayout = findViewById(ResourceIds.historyLayout);
        firstKeyGroup = findViewById(ResourceIds.firstKeyGroup);
        secondKeyGroup = findViewById(ResourceIds.secondKeyGroup);
        historyGroup = findViewById(ResourceIds.historyGroup);
        findViewById(ResourceIds.historyClear).setOnClickListener(this);
        firstKeyRecyclerView = findViewById(ResourceIds.firstKeyList);
        secondKeyRecyclerView = findViewById(ResourceIds.secondKeyList);
        historyFlexbox = findViewById(ResourceIds.historyFlexbox);
        suggestRecyclerView = findViewById(ResourceIds.suggestList);
        slidingSelectLayout = findViewById(ResourceIds.slidingSelectLayout);
        resultRecyclerView = findViewById(ResourceIds.resultList);
        View header = findViewById(ResourceIds.resultEmpty);
        // The grid's empty view is prepared with a GroupEntity that carries the no-result text,
        // and it shows whenever the result list is empty.
        ActivityUtil.setupEmptyView(header, new GroupEntity(9, getString(StringIds.searchNoResult)));
        resultRecyclerView.setEmptyView(header);
        resultRecyclerView.addItemDecoration(new SpaceItemDecoration(2));
    }

    public void restoreSearchKeys(List<SearchKeyEntity> list) {
        searchView.setSearchKeys(list);
    }

    private void initAdapters() {
        // resultAdapter is still null here on first creation, so no selection is cleared yet.
        clearSelection();
        searchView.setSearchListener(this);
        firstKeyAdapter = new KeyAdapter(this);
        firstKeyAdapter.setHasStableIds(false);
        firstKeyRecyclerView.setHasFixedSize(false);
        firstKeyRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(this, 2.0f)));
        firstKeyRecyclerView.setAdapter(firstKeyAdapter);
        secondKeyAdapter = new KeyAdapter(this);
        secondKeyAdapter.setHasStableIds(false);
        secondKeyRecyclerView.setHasFixedSize(false);
        secondKeyRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(this, 2.0f)));
        secondKeyRecyclerView.setAdapter(secondKeyAdapter);
        suggestAdapter = new SuggestAdapter(this, this);
        suggestRecyclerView.setAdapter(suggestAdapter);
        // The result adapter works with the sliding-select layout so that selection can follow a
        // drag across the grid.
        resultAdapter = new AlbumGroupAdapter(this, new GroupEntity(9, null));
        resultAdapter.attachSlidingSelect(slidingSelectLayout, resultRecyclerView);
        resultRecyclerView.setAdapter(resultAdapter);
        // Image selection reports to resultSelectCallback, group selection to imageSelectCallback
        // and album selection to albumSelectCallback. The image listener is added, while the other
        // two are set as the single listener.
        resultAdapter.getImageSelection().addListener(resultSelectCallback);
        resultAdapter.getGroupSelection().setListener(imageSelectCallback);
        resultAdapter.getAlbumSelection().setListener(albumSelectCallback);
        // Layout managers come last because the span lookup reads resultAdapter, which must
        // already exist.
        initLayoutManagers();
    }

    private void initLayoutManagers() {
        // Key rows scroll sideways.
        LinearLayoutManager firstKeyLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        firstKeyRecyclerView.setLayoutManager(firstKeyLayoutManager);
        LinearLayoutManager secondKeyLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        secondKeyRecyclerView.setLayoutManager(secondKeyLayoutManager);
        suggestRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The span count is the product of the two default column counts so that both divide it
        // evenly. Example: image columns 4 and album columns 2 give 8 spans; a title takes 8, an
        // album or subgroup cell takes 4 (two per row) and an image takes 2 (four per row).
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, DefaultValues.defaultImageColumn * DefaultValues.defaultAlbumColumn);
        resultRecyclerView.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (SearchActivity.getResultAdapter(SearchActivity.this).isTitle(position)) {
                    return gridLayoutManager.getSpanCount();
                }
                if (SearchActivity.getResultAdapter(SearchActivity.this).isInSubGroupSection(position) || SearchActivity.getResultAdapter(SearchActivity.this).isInAlbumSection(position)) {
                    return gridLayoutManager.getSpanCount() / DefaultValues.defaultAlbumColumn;
                }
                return gridLayoutManager.getSpanCount() / DefaultValues.defaultImageColumn;
            }
        });
        // Runs after each rebuild of the grid; onColumnsChange and onConfigurationChanged also
        // lead here.
        resultAdapter.notifyCheckChanged();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The cast needs getSearchKeys to return an ArrayList, or a ClassCastException is thrown
        // while saving state.
        outState.putParcelableArrayList("search_key_list", (ArrayList) searchView.getSearchKeys());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void saveSearchHistory(String keyword) {
        // TextUtils.isEmpty covers both null and "", so blank input never enters history.
        if (!TextUtils.isEmpty(keyword)) {
            List<String> paths = AlbumLoader.loadSavedPaths();
            boolean select = true;
            // A new keyword makes the history group visible. A keyword already present is removed
            // and reinserted at the front, so each keyword is kept once and the newest comes
            // first. Example: [cat, dog] plus dog gives [dog, cat].
            if (!paths.contains(keyword)) {
                historyGroup.setVisibility(View.VISIBLE);
                // updatePreLayout applies the Group's visibility to its member views within
                // historyLayout.
                historyGroup.updatePreLayout(historyLayout);
            } else if (!paths.contains(keyword)) {
                select = false;
            } else {
                paths.remove(keyword);
            }
            if (select) {
                paths.add(0, keyword);
                // The reordered list is saved first and then redrawn, so the stored history
                // matches the chips on screen.
                AlbumLoader.saveJoinedPaths(paths);
                showHistory(paths);
            }
        }
    }

    @Override
    public void doSearch() {
        // Each query runs with the same key list, read once here, so all result lists match one
        // set of keys.
        List<SearchKeyEntity> keyList = searchView.getSearchKeys();
        List<ImageEntity> imageList = GalleryDatabase.getInstance().searchImages(keyList);
        List resultList = GalleryDatabase.getInstance().searchResults(keyList);
        AlbumLoader.sortResults(resultList);
        List moreResultList = GalleryDatabase.getInstance().searchMoreResults(keyList);
        // Suggestions are keys drawn from the matching images. Any whose text equals a chosen key
        // is removed. Example: keys [beach] with extracted [beach, sea] leave [sea].
        List<SearchKeyEntity> suggestKeyList = AlbumLoader.extractSearchKeys(imageList);
        // drop suggestions that are already search keys
        ListUtil.removeIf(suggestKeyList, entity -> containsKey(keyList, entity));
        // While the preview is open, found images that are not already among the adapter's images
        // are posted in a SearchInsertEvent.
        if (previewLayout != null && previewLayout.getVisibility() == View.VISIBLE) {
            postUnselectedImages(imageList);
        }
        // Views are changed only on the UI thread; updateResults also ends the loading state.
        runOnUiThread(() -> updateResults(imageList, resultList, moreResultList, suggestKeyList));
    }

    @Override
    public void onImageEntitySelected(ImageEntity imageEntity) {
        if (resultAdapter != null && resultRecyclerView != null) {
            // Keeps the grid in step with the preview: the image's position is stored in
            // mCurrentState, and a negative position (image not in the results) causes no scroll.
            mCurrentState = resultAdapter.getPosition(imageEntity);
            if (mCurrentState >= 0) {
                resultRecyclerView.scrollToPosition(mCurrentState);
            }
        }
    }

    @Override
    public void startSearch() {
        // One LoadingHelper is created on first use and reused, with this activity as its
        // Callback; updateResults calls finish to close each start.
        if (loadingHelper == null) {
            loadingHelper = new LoadingHelper(this);
        }
        loadingHelper.start();
    }

    @Override
    public void onSearchCleared() {
        // Only the first active mode in this order is left, image selection and then group
        // selection, before the results are cleared and the hint is shown again.
        if (resultAdapter.getImageSelection().isSelectMode()) {
            resultAdapter.exitImageSelection();
        } else if (resultAdapter.getGroupSelection().isSelectMode()) {
            resultAdapter.exitGroupSelection();
        }
        resultAdapter.clear();
        emptyView.setVisibility(View.VISIBLE);
        resultContainer.setVisibility(View.GONE);
    }

    public void updateResults(List list, List list2, List list3, List list4) {
        applyResults(list, list2, list3, list4);
        // finish runs after the new data is in place; loadingHelper is created by startSearch,
        // which must have run before this.
        loadingHelper.finish();
    }

    private void applyResults(List<ImageEntity> imageList, List resultList, List moreResultList, List<SearchKeyEntity> suggestKeyList) {
        emptyView.setVisibility(View.GONE);
        resultContainer.setVisibility(View.VISIBLE);
        // The suggestion row is hidden for a null or empty list, and its old data is left in the
        // adapter.
        if (suggestKeyList == null || suggestKeyList.isEmpty()) {
            suggestRecyclerView.setVisibility(View.GONE);
        } else {
            suggestRecyclerView.setVisibility(View.VISIBLE);
            suggestAdapter.setData(suggestKeyList);
        }
        resultAdapter.setData(imageList, resultList, moreResultList);
    }

    public void processListAsync(List list) {
        // Called on the ThreadPool from onClick. The images of the chosen groups are looked up,
        // the groups are hidden, and refreshSelection then posts refreshData back to the UI
        // thread.
        hideGroups(list, GalleryDatabase.getInstance().getImagesOf(list), () -> refreshSelection());
    }

    public void refreshSelection() {
        runOnUiThread(this::refreshData);
    }

    public void clearSearchHistory(View view) {
        // An empty list is saved and drawn, which removes every stored keyword and every chip, and
        // the history group is hidden.
        List emptyHistory = new ArrayList();
        AlbumLoader.saveJoinedPaths(emptyHistory);
        showHistory(emptyHistory);
        historyGroup.setVisibility(View.GONE);
    }

    public void showHistory(List<String> list) {
        // All chips are rebuilt from the list in order, one per string. Each chip's listener keeps
        // its own keyword, so a click searches that exact text.
        historyFlexbox.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            View inflate = getLayoutInflater().inflate(LayoutIds.itemSearchHistory, null);
            ((TextView) inflate.findViewById(ResourceIds.historyText)).setText(list.get(i));
            inflate.setOnClickListener(new HistoryClickListener(list.get(i)));
            historyFlexbox.addView(inflate);
        }
    }

    private void resetCounter() {
        // The title shows a count of zero and the select-all button is cleared whenever a
        // selection mode starts or ends.
        titleText.setText(getString(StringIds.selectedCount, 0));
        selectButton.setSelected(false);
    }

    public void confirmOperationAsync(List list) {
        // The database lookup runs on the calling thread; the confirmation dialog must open on the
        // UI thread, so it is posted there.
        List checkedList = GalleryDatabase.getInstance().getImagesOf(list);
        runOnUiThread(() -> confirmOperation(checkedList));
    }

    public void confirmOperation(List<ImageEntity> checkedList) {
        // After the user confirms, the selection is dropped only when the delete reports success.
        ConfirmUtils.confirmDelete(this, checkedList, re -> refreshIfSucceeded(re));
    }

    public void refreshIfSucceeded(boolean succeeded) {
        if (succeeded) {
            refreshData();
        }
    }

    public void onGroupEdited(String str) {
        // Called back after a rename dialog; leaving group selection also restores the normal bars
        // through imageSelectCallback.
        resultAdapter.exitGroupSelection();
    }

    /**
     * Compares by getText with equals, not by entity equality, so two keys with the same text
     * count as one whatever else differs.
     */
    private static boolean containsKey(List<SearchKeyEntity> list, SearchKeyEntity searchKeyEntity) {
        Iterator<SearchKeyEntity> it = list.iterator();
        while (it.hasNext()) {
            if (it.next().getText().equals(searchKeyEntity.getText())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Acts only while album selection is on. Rename is always disabled for albums. Open is enabled
     * for zero or one album and dimmed to 0.3 alpha above one; two selected albums, for example,
     * disable it.
     */
    private final GroupSelection.SelectionListener albumSelectCallback = new GroupSelection.SelectionListener() {
        @Override
        public void onCountChanged(int selectionCount) {
            if (SearchActivity.getResultAdapter(SearchActivity.this).getAlbumSelection().isSelectMode()) {
                titleText.setText(getString(StringIds.selectedCount, selectionCount));
                // Select-all is lit only when the count equals the adapter's album count.
                selectButton.setSelected(selectionCount == SearchActivity.getResultAdapter(SearchActivity.this).getAlbumCount());
                SearchActivity.getSelectionToolbar(SearchActivity.this).findViewById(ResourceIds.groupActionRename).setEnabled(false);
                SearchActivity.getSelectionToolbar(SearchActivity.this).findViewById(ResourceIds.groupActionRename).setAlpha(0.3f);
                if (selectionCount > 1) {
                    SearchActivity.getSelectionToolbar(SearchActivity.this).findViewById(ResourceIds.groupActionOpen).setEnabled(false);
                    SearchActivity.getSelectionToolbar(SearchActivity.this).findViewById(ResourceIds.groupActionOpen).setAlpha(0.3f);
                } else {
                    SearchActivity.getSelectionToolbar(SearchActivity.this).findViewById(ResourceIds.groupActionOpen).setEnabled(true);
                    SearchActivity.getSelectionToolbar(SearchActivity.this).findViewById(ResourceIds.groupActionOpen).setAlpha(1.0f);
                }
            }
        }

        @Override
        public void onSelectModeChanged(boolean selectMode) {
            SearchActivity.toggleSearchMode(SearchActivity.this, selectMode);
        }
    };

    /**
     * Listens to group selection. Select-all is lit when the count is above zero and equals the
     * group count. More than one group disables rename and open and returns early.
     */
    private final GroupSelection.SelectionListener imageSelectCallback = new GroupSelection.SelectionListener() {
        @Override
        public void onCountChanged(int i) {
            if (SearchActivity.getResultAdapter(SearchActivity.this).getGroupSelection().isSelectMode()) {
                titleText.setText(getString(StringIds.selectedCount, i));
                boolean allSelected = true;
                if (i <= 0 || i != SearchActivity.getResultAdapter(SearchActivity.this).getGroupCount()) {
                    allSelected = false;
                }
                selectButton.setSelected(allSelected);
                if (i > 1) {
                    SearchActivity.getSelectionToolbar(SearchActivity.this).findViewById(ResourceIds.groupActionRename).setEnabled(false);
                    SearchActivity.getSelectionToolbar(SearchActivity.this).findViewById(ResourceIds.groupActionRename).setAlpha(0.3f);
                    SearchActivity.getSelectionToolbar(SearchActivity.this).findViewById(ResourceIds.groupActionOpen).setEnabled(false);
                    SearchActivity.getSelectionToolbar(SearchActivity.this).findViewById(ResourceIds.groupActionOpen).setAlpha(0.3f);
                    return;
                }
                // Example: a count of 0 enables rename, since i != 1; one non-default group
                // enables it; one group for which isDefaultAlbum is true disables it. In every
                // case that reaches here, open is enabled.
                if (i != 1 || !AlbumLoader.isDefaultAlbum(SearchActivity.getResultAdapter(SearchActivity.this).getGroupSelection().getSelected().get(0))) {
                    SearchActivity.getSelectionToolbar(SearchActivity.this).findViewById(ResourceIds.groupActionRename).setEnabled(true);
                    SearchActivity.getSelectionToolbar(SearchActivity.this).findViewById(ResourceIds.groupActionRename).setAlpha(1.0f);
                } else {
                    SearchActivity.getSelectionToolbar(SearchActivity.this).findViewById(ResourceIds.groupActionRename).setEnabled(false);
                    SearchActivity.getSelectionToolbar(SearchActivity.this).findViewById(ResourceIds.groupActionRename).setAlpha(0.3f);
                }
                SearchActivity.getSelectionToolbar(SearchActivity.this).findViewById(ResourceIds.groupActionOpen).setEnabled(true);
                SearchActivity.getSelectionToolbar(SearchActivity.this).findViewById(ResourceIds.groupActionOpen).setAlpha(1.0f);
            }
        }

        @Override
        public void onSelectModeChanged(boolean selectMode) {
            SearchActivity.toggleSearchMode(SearchActivity.this, selectMode);
        }
    };

    /**
     * Listens to image selection. Select-all is lit when the count is above zero and equals the
     * adapter's image count, and the base field isSelectMode is set from isAllMarked.
     */
    private final ImageSelection.PreviewListener resultSelectCallback = new ImageSelection.PreviewListener() {
        @Override
        public void onSelectionChanged(int selectionCount) {
            titleText.setText(getString(StringIds.selectedCount, selectionCount));
            selectButton.setSelected(selectionCount > 0 && selectionCount == SearchActivity.getResultAdapter(SearchActivity.this).getImageCount());
            isSelectMode = SearchActivity.getResultAdapter(SearchActivity.this).getImageSelection().isAllMarked();
        }

        @Override
        public void onSelectModeChanged(boolean searchMode) {
            SearchActivity.toggleSearchMode(SearchActivity.this, searchMode);
        }

        @Override
        public void onSelectionCleared() {
            // Asks the adapter to redraw its check state once the image selection has been
            // cleared.
            SearchActivity.getResultAdapter(SearchActivity.this).notifyCheckChanged();
        }
    };

    /**
     * Static entry point that each selection listener uses to reach applySearchMode.
     */
    public static void toggleSearchMode(SearchActivity searchActivity, boolean selectMode) {
        searchActivity.applySearchMode(selectMode);
    }

    /**
     * The argument is true when a selection mode begins. Suggestions stop responding to clicks
     * while it lasts. Image selection shows the image bar and any other selection shows the group
     * bar, and topBar is animated in or out.
     */
    public void applySearchMode(boolean isSearchMode) {
        if (suggestAdapter != null) {
            suggestAdapter.setClickEnabled(!isSearchMode);
        }
        if (isSearchMode) {
            // Child 1 of flipper is shown while selecting, child 0 otherwise.
            flipper.setDisplayedChild(1);
            topBar.clearAnimation();
            if (resultAdapter.getImageSelection().isSelectMode()) {
                normalToolbar.setVisibility(View.VISIBLE);
                selectionToolbar.setVisibility(View.GONE);
            } else {
                selectionToolbar.setVisibility(View.VISIBLE);
                normalToolbar.setVisibility(View.GONE);
            }
            topBar.setVisibility(View.VISIBLE);
            topBar.startAnimation(showAnimation);
        } else {
            flipper.setDisplayedChild(0);
            topBar.clearAnimation();
            topBar.startAnimation(hideAnimation);
        }
        // The counter is reset on every switch, and the keyboard is hidden only on entering a
        // selection mode.
        resetCounter();
        if (isSearchMode) {
            ActivityUtil.hideSoftInput(this);
        }
    }

    public void postUnselectedImages(List<ImageEntity> list) {
        // Keeps the images in the list that the adapter's image list does not contain, judged by
        // ImageEntity equality, and posts them in a SearchInsertEvent.
        List unselected = new ArrayList();
        List selectedImages = resultAdapter.getImages();
        for (ImageEntity entity : list) {
            if (!selectedImages.contains(entity)) {
                unselected.add(entity);
            }
        }
        EventBus.getDefault().post(SearchInsertEvent.create(unselected));
    }

    /**
     * On a data change any selection is dropped first, and the search re-runs only if search keys
     * are set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataChangeEvent dataChangeEvent) {
        clearSelection();
        if (!searchView.getSearchKeys().isEmpty()) {
            startSearch();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onColumnsChange(ColumnsChangeEvent columnsChangeEvent) {
        // A column change rebuilds the layout managers so the span count and span sizes follow the
        // new values.
        initLayoutManagers();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveSearchText(SearchTextEvent searchTextEvent) {
        // searchView is checked for null before its text is saved, so an event that arrives before
        // initViews does nothing.
        if (searchView != null) {
            saveSearchHistory(searchView.getSearchText());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Layout managers are rebuilt after a configuration change so that the grid spans are
        // computed again.
        initLayoutManagers();
    }

    @Override
    public void onBackPressed() {
        // The preview gets the first chance to handle back. Then selection modes are left one per
        // press; the screen closes when no keys exist or the hint is already showing; otherwise
        // the search text and results are cleared, so the next press closes the screen.
        if (previewLayout == null || !previewLayout.onBackPressed()) {
            if (resultAdapter.getImageSelection().isSelectMode()) {
                resultAdapter.exitImageSelection();
            } else if (resultAdapter.getGroupSelection().isSelectMode()) {
                resultAdapter.exitGroupSelection();
            } else if (resultAdapter.getAlbumSelection().isSelectMode()) {
                resultAdapter.exitAlbumSelection();
            } else if (!hasSearchHistory || emptyView.getVisibility() == View.VISIBLE) {
                super.onBackPressed();
            } else {
                searchView.setSearchText("");
                resultAdapter.clear();
                emptyView.setVisibility(View.VISIBLE);
                resultContainer.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(KeyDataChangeEvent dataChangeEvent) {
        clearSelection();
        if (!searchView.getSearchKeys().isEmpty()) {
            startSearch();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSDLogoChange(SdLogoChangeEvent sdLogoChangeEvent) {
        if (resultAdapter != null) {
            resultAdapter.notifyCheckChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(GalleryChangedEvent galleryChangedEvent) {
        // With keys set the search re-runs and selection is left as it is; with no keys only the
        // selection is dropped. setCover posts this event and then calls refreshData itself.
        if (!searchView.getSearchKeys().isEmpty()) {
            startSearch();
        } else {
            clearSelection();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(GroupDataChangeEvent groupDataChangeEvent) {
        clearSelection();
        if (!searchView.getSearchKeys().isEmpty()) {
            startSearch();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onColumnsChange(ImageGridColumnsChangeEvent columnsChangeEvent) {
        // Image grid column changes rebuild the same layout managers as ColumnsChangeEvent.
        initLayoutManagers();
    }

    @Override
    public void onClick(View view) {
        // isFastClick drops rapid repeated taps; otherwise the base class handles the click first,
        // then the branches below.
        if (!ActivityUtil.isFastClick()) {
            super.onClick(view);
            int id = view.getId();
            if (id == ResourceIds.historyClear) {
                // History is cleared only after the user confirms in the dialog.
                new MessageDialog(this, getString(StringIds.clearHistory), getString(StringIds.clearHistoryMessage), id2 -> clearSearchHistory(id2)).show();
            } else if (view.getParent() == normalToolbar && getSelectedEntities().isEmpty()) {
                // The image selection bar acts on the checked images only.
                ToastUtil.show(this, StringIds.selectNothing);
            } else if (id == ResourceIds.imageActionDelete) {
                confirmOperation(getSelectedEntities());
            } else if (id == ResourceIds.imageActionFavorite) {
                onMenuItemClick(MenuEntry.create(resultAdapter.getImageSelection().isAllMarked() ? StringIds.unfavorite : StringIds.favorite), view);
            } else if (id == ResourceIds.imageActionShare) {
                onExtraAction();
            } else if (id == ResourceIds.imageActionMore) {
                new PreviewPopupMenu(this, this).show(view);
            } else if (id == ResourceIds.groupActionHide) {
                // Hide and delete look up images on the ThreadPool, and each posts its UI work
                // back to the UI thread.
                List imageEntities = resultAdapter.getSelectedGroups();
                if (!imageEntities.isEmpty()) {
                    ThreadPool.getExecutor().execute(() -> processListAsync(imageEntities));
                } else {
                    ToastUtil.show(this, StringIds.selectNothing);
                }
            } else if (id == ResourceIds.groupActionDelete) {
                List imageEntities = resultAdapter.getSelectedGroups();
                if (!imageEntities.isEmpty()) {
                    ThreadPool.getExecutor().execute(() -> confirmOperationAsync(imageEntities));
                } else {
                    ToastUtil.show(this, StringIds.selectNothing);
                }
            } else if (id == ResourceIds.groupActionRename) {
                // Rename reads the group selection itself, while hide, delete and open use
                // getSelectedGroups; only the first entry is renamed or opened.
                List albumEntities = resultAdapter.getGroupSelection().getSelected();
                if (!albumEntities.isEmpty()) {
                    showRenameGroupDialog((GroupEntity) albumEntities.get(0), re -> onGroupEdited(re));
                } else {
                    ToastUtil.show(this, StringIds.selectNothing);
                }
            } else if (id == ResourceIds.groupActionOpen) {
                List imageEntities = resultAdapter.getSelectedGroups();
                if (!imageEntities.isEmpty()) {
                    DetailAlbumActivity.start(this, (GroupEntity) imageEntities.get(0), true);
                } else {
                    ToastUtil.show(this, StringIds.selectNothing);
                }
            }
        }
    }

    /**
     * Turns a tapped history chip into a search key and moves its keyword to the front of the
     * saved history.
     */
    class HistoryClickListener implements View.OnClickListener {
        String keyword;

        HistoryClickListener(String str) {
            keyword = str;
        }

        @Override
        public void onClick(View view) {
            // The chip's text becomes a new SearchKeyEntity with 0 as its first argument, added
            // through the search bar.
            SearchActivity.getSearchView(SearchActivity.this).addSearchKey(new SearchKeyEntity(0, keyword));
            saveSearchHistory(keyword);
        }
    }
}
