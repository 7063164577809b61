/*
 * Shows the groups from GalleryDatabase in an image grid with a section decoration and reloads on
 * EventBus events received between attachAndLoad and hide. loadInBackground fetches the groups and
 * onDataLoaded hands them to the adapter. firstLoad decides what follows: on the first load and
 * after slide mode, key data or group data changes, the grid scrolls to its end or start by
 * defaultSortDesc; otherwise only the empty view is attached.
 */
package app.gallery.group;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import app.adapter.ImageGridAdapter;
import app.config.DefaultValues;
import app.res.ResourceIds;
import app.res.ResourceIdsG;

import app.data.GalleryDatabase;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SectionDecoration;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import app.event.ImageGridColumnsChangeEvent;
import app.event.DataChangeEvent;
import org.greenrobot.eventbus.EventBus;
import app.event.GroupDataChangeEvent;
import app.event.KeyDataChangeEvent;
import app.event.SlideModeChangeEvent;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlbumListPage extends AsyncPage {

    private AutoRefreshLayout refreshLayout;
    private GalleryRecyclerView recyclerView;
    private ImageGridAdapter adapter;
    private GridLayoutManager layoutManager;
    private View emptyView;
    /**
     * Set to true again by three of the event handlers so their reloads scroll the way the first
     * load does.
     */
    private boolean firstLoad = true;

    public AlbumListPage(BaseActivity context) {
        super(context);
        initViews();
        setupRecycler();
    }

    /**
     * SectionDecoration takes the adapter, so it is added only after the adapter exists.
     */
    private void setupRecycler() {
        layoutManager = new GridLayoutManager(activity, DefaultValues.defaultImageColumn);
        recyclerView.setLayoutManager(layoutManager);
        if (adapter == null) {
            adapter = new ImageGridAdapter(activity);
            recyclerView.setAdapter(adapter);
        }
        recyclerView.addItemDecoration(new SectionDecoration(activity, adapter));
    }

    private void initViews() {
        view = activity.getLayoutInflater().inflate(ResourceIdsG.refresh_list_page, null);
        refreshLayout = view.findViewById(ResourceIds.refresh_layout);
        recyclerView = view.findViewById(ResourceIds.recycler_view);
        refreshLayout.bindRecyclerView(recyclerView);
        recyclerView.addItemDecoration(new SpaceItemDecoration(2));
        recyclerView.setVisibility(View.GONE);
        emptyView = view.findViewById(ResourceIds.empty_view);
    }

    private void scrollToInitialPosition() {
        // Posted from onDataLoaded so it runs after the new data is set; with 50 items and
        // defaultSortDesc it scrolls to position 49, otherwise to 0. Clearing firstLoad lets later
        // DataChangeEvent loads keep their position.
        recyclerView.scrollToPosition(DefaultValues.defaultSortDesc ? adapter.getItemCount() - 1 : 0);
        firstLoad = false;
        recyclerView.setEmptyView(emptyView);
    }

    @Override
    public void attachAndLoad(ViewGroup container) {
        super.attachAndLoad(container);
        // Registered after super.attachAndLoad and unregistered before super.hide. The two calls must
        // stay paired.
        EventBus.getDefault().register(this);
    }

    @Override
    public void hide() {
        EventBus.getDefault().unregister(this);
        super.hide();
    }

    @Override
    protected Object loadInBackground() {
        return GalleryDatabase.getInstance().getGroups();
    }

    @Override
    protected void onDataLoaded(Object data) {
        adapter.setData((List) data);
        if (firstLoad) {
            recyclerView.post(this::scrollToInitialPosition);
        } else {
            recyclerView.setEmptyView(emptyView);
        }
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onColumnsChange(ImageGridColumnsChangeEvent event) {
        if (layoutManager != null) {
            // Only the span count changes, and the value comes from defaultImageColumn rather than
            // the event.
            layoutManager.setSpanCount(DefaultValues.defaultImageColumn);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataChangeEvent event) {
        // Unlike the handlers below, this reload leaves firstLoad alone, so the grid does not
        // jump.
        load();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSlideModeChange(SlideModeChangeEvent event) {
        firstLoad = true;
        load();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(KeyDataChangeEvent event) {
        firstLoad = true;
        load();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(GroupDataChangeEvent event) {
        firstLoad = true;
        load();
    }
}
