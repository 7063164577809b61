/*
 * Abstract base for pages that show one group's content inside an AlbumPrivacyActivity, building
 * the shared refresh list layout and leaving adapter, items and selection to subclasses. Selection
 * count and select-mode changes go to the activity, which must be an AlbumPrivacyActivity or the
 * casts fail, and a cleared selection calls refreshContent. The constructor calls initAdapter, so
 * a subclass's initAdapter runs before that subclass's own field initializers.
 */
package app.gallery.group;

import android.view.View;

import app.album.ImageSelection;
import app.config.ActivityUtil;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.ResourceIdsG;

import com.prisario.gallery.activity.AlbumPrivacyActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import java.util.List;

import app.decoration.GroupDividerDecoration;

public abstract class GroupBasePage extends BasePage implements ImageSelection.PreviewListener {
    protected AutoRefreshLayout refreshLayout;
    protected SlidingSelectLayout selectLayout;
    protected GalleryRecyclerView recyclerView;
    /**
     * Final and set before initViews and initAdapter run, so initAdapter can read it.
     */
    protected final GroupEntity group;
    protected View emptyView;

    public GroupBasePage(BaseActivity activity, GroupEntity group) {
        super(activity);
        this.group = group;
        initViews();
        initAdapter();
    }

    private void initViews() {
        view = activity.getLayoutInflater().inflate(ResourceIdsG.refresh_list_page, null);
        refreshLayout = view.findViewById(ResourceIds.refresh_layout);
        selectLayout = view.findViewById(ResourceIds.sliding_select_layout);
        recyclerView = view.findViewById(ResourceIds.recycler_view);
        refreshLayout.bindRecyclerView(recyclerView);
        recyclerView.addItemDecoration(new SpaceItemDecoration(2));
        recyclerView.addItemDecoration(new GroupDividerDecoration());
        recyclerView.setVisibility(View.GONE);
        emptyView = view.findViewById(ResourceIds.empty_view);
        // The empty view is set up with a new GroupEntity built from 12 and the empty_group_name
        // string.
        ActivityUtil.setupEmptyView(emptyView, new GroupEntity(12, activity.getString(ResourceIds2.empty_group_name)));
    }

    @Override
    public void onSelectionChanged(int count) {
        ((AlbumPrivacyActivity) activity).onSelectionChanged(count);
    }

    @Override
    public void onSelectionCleared() {
        refreshContent();
    }

    @Override
    public void onSelectModeChanged(boolean enabled) {
        refreshLayout.setRefreshLocked(enabled);
        ((AlbumPrivacyActivity) activity).animateBottomBar(enabled);
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed in select mode and ends it; getSelectionHelper must not return null
        // here.
        if (getSelectionHelper().isSelectMode()) {
            exitSelection();
            return true;
        }
        return false;
    }

    public abstract List getItems();

    public abstract ImageSelection getSelectionHelper();

    public abstract List getSelectedImages();

    /**
     * Called from the constructor after initViews, so recyclerView and refreshLayout exist but
     * subclass fields are not yet initialized.
     */
    protected abstract void initAdapter();

    public abstract void refreshContent();

    public abstract void clearSelection();

    public abstract void updateActionBar();

    public abstract void setSelectAll(boolean selectAll);
}
