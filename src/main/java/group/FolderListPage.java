/*
 * Shows the device's folders as a vertical list and keeps that list current while the page is
 * visible. The constructor inflates the page and attaches a FolderAdapter, which binds the rows
 * from the `folders` list. `loadInBackground` queries the albums, and `onDataLoaded` puts the
 * result into `folders` and refreshes the adapter. While the page is attached it is subscribed to
 * the EventBus, and any of the three data-change events calls `load()` to repeat that query. A tap
 * on a row looks up the folder by its adapter position and opens it.
 */
package group;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.GalleryDatabase;
import app.event.DataChangeEvent;
import app.event.GroupDataChangeEvent;
import app.event.KeyDataChangeEvent;
import app.gallery.group.AsyncPage;
import app.image.ImageLoader;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.ResourceIdsG;
import app.res.StringIds;

import com.prisario.gallery.activity.PickImageActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The folder tab of PickPhotoActivity: every folder holding pictures or videos, with its newest
 * item as cover and its count. A tap opens the folder in PickImageActivity (request 5), whose pick
 * PickPhotoActivity hands back to the app that asked.
 */
public class FolderListPage extends AsyncPage {
    /**
     * The only data the adapter reads, shared by binding, item count and clicks. It is replaced in
     * place, never swapped for a new list.
     */
    private final List<GroupEntity> folders = new ArrayList<>();
    private AutoRefreshLayout refreshLayout;
    private GalleryRecyclerView recyclerView;
    private View emptyView;
    private RecyclerView.Adapter adapter;

    public FolderListPage(BaseActivity activity) {
        super(activity);
        view = activity.getLayoutInflater().inflate(ResourceIdsG.refresh_list_page, null);
        refreshLayout = view.findViewById(ResourceIds.refresh_layout);
        recyclerView = view.findViewById(ResourceIds.recycler_view);
        emptyView = view.findViewById(ResourceIds.empty_view);
        refreshLayout.bindRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new FolderAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void attachAndLoad(ViewGroup container) {
        super.attachAndLoad(container);
        // Paired with the unregister in hide; the pager may show the page again while attached.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void hide() {
        // Unsubscribing before `super.hide()` stops change events from starting reloads of a page
        // that is no longer shown. `attachAndLoad` subscribes it again when it returns.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.hide();
    }

    @Override
    protected Object loadInBackground() {
        return GalleryDatabase.getInstance().queryAlbums(false);
    }

    @Override
    protected void onDataLoaded(Object data) {
        // Clearing and refilling the same list keeps the adapter's view of `folders` valid. The
        // cast relies on `loadInBackground` returning a list of GroupEntity.
        folders.clear();
        folders.addAll((List<GroupEntity>) data);
        adapter.notifyDataSetChanged();
        recyclerView.setEmptyView(emptyView);
        // Ends the refresh indicator for every completed load, whether a pull or an event started
        // it.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * All three event types lead to the same full reload, whatever changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataChangeEvent event) {
        load();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(KeyDataChangeEvent event) {
        load();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(GroupDataChangeEvent event) {
        load();
    }

    private class FolderAdapter extends RecyclerView.Adapter<FolderHolder> {
        @Override
        public FolderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FolderHolder(activity.getLayoutInflater().inflate(LayoutIds.albumItem, parent, false));
        }

        @Override
        public void onBindViewHolder(FolderHolder holder, int position) {
            GroupEntity folder = folders.get(position);
            holder.name.setText(folder.getBucketName());
            // The folder's item count fills the count format string, so a folder with 12 items
            // shows that number in the localized text.
            holder.count.setText(activity.getString(StringIds.itemCountFormat, folder.getCount()));
            ImageLoader.loadGroup(activity, folder, holder.cover);
        }

        @Override
        public int getItemCount() {
            return folders.size();
        }
    }

    private class FolderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView cover;
        final TextView name;
        final TextView count;

        FolderHolder(View view) {
            super(view);
            cover = view.findViewById(ResourceIds.albumImage);
            name = view.findViewById(ResourceIds.albumName);
            count = view.findViewById(ResourceIds.albumCount);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // After `notifyDataSetChanged` a row can be tapped before the next layout, and then
            // its position is `NO_POSITION` (-1). The check keeps `folders.get` from being called
            // with -1.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                PickImageActivity.start(activity, folders.get(position));
            }
        }
    }
}
