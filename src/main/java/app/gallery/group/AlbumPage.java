/*
 * Shows albums in a grid that reloads itself when album data changes. The constructor inflates the
 * layout and wires the refresh layout, empty view, grid manager and adapter, so the view exists
 * before the page is attached. AlbumLoader.loadDefaultAlbums supplies the list. onDataLoaded puts
 * it into the adapter and then stops any refresh spinner. Each DataChangeEvent or
 * GroupDataChangeEvent received while registered starts a fresh load of the whole list.
 */
package app.gallery.group;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import app.adapter.AlbumAdapter;
import app.album.AlbumLoader;
import app.config.DefaultValues;
import app.res.ResourceIds;
import app.res.ResourceIdsG;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import app.event.DataChangeEvent;
import org.greenrobot.eventbus.EventBus;
import app.event.GroupDataChangeEvent;

import app.util.DensityUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Grid of albums. Views are built in the constructor, so the page is ready before attachAndLoad.
 */
public class AlbumPage extends AsyncPage {

    private GalleryRecyclerView recyclerView;
    private AlbumAdapter adapter;
    private AutoRefreshLayout refreshLayout;

    public AlbumPage(BaseActivity activity) {
        super(activity);
        // Must come before setupRecyclerView, which uses the recyclerView field assigned in
        // findViews and would fail on a null view otherwise.
        findViews();
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        recyclerView.setHasFixedSize(false);
        // The 2dp padding goes on all four sides of the grid, converted to pixels for the current
        // screen density.
        int padding = DensityUtils.dp2px(activity, 2.0F);
        recyclerView.setPadding(padding, padding, padding, padding);
        recyclerView.addItemDecoration(new SpaceItemDecoration(4));

        // The column count is read once here, so a later change to
        // DefaultValues.defaultAlbumColumn does not reach this page's existing grid.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, DefaultValues.defaultAlbumColumn);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new AlbumAdapter(activity);
        adapter.setHasStableIds(false);
        recyclerView.setAdapter(adapter);
    }

    private void findViews() {
        // Inflated with no parent, so the root's layout_ attributes are not applied until the view
        // is placed in a container.
        view = activity.getLayoutInflater().inflate(ResourceIdsG.albumPageLayout, null);
        refreshLayout = view.findViewById(ResourceIds.refreshLayout);
        recyclerView = view.findViewById(ResourceIds.recyclerView);
        refreshLayout.bindRecyclerView(recyclerView);
        View emptyView = view.findViewById(ResourceIds.emptyView);
        recyclerView.setEmptyView(emptyView);
    }

    @Override
    public void attachAndLoad(ViewGroup viewGroup) {
        // Registered before the base attachAndLoad runs. Events reach this page until hide unregisters
        // it.
        EventBus.getDefault().register(this);
        super.attachAndLoad(viewGroup);
    }

    @Override
    public void hide() {
        EventBus.getDefault().unregister(this);
        super.hide();
    }

    @Override
    protected Object loadInBackground() {
        // onDataLoaded casts what this returns to List, so the loader's result must be a List.
        return AlbumLoader.loadDefaultAlbums(activity);
    }

    @Override
    protected void onDataLoaded(Object result) {
        adapter.setItems((List) result);
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataChangeEvent event) {
        // Reloads the whole album list rather than patching the adapter in place; the group event
        // below does the same.
        load();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(GroupDataChangeEvent event) {
        load();
    }
}
