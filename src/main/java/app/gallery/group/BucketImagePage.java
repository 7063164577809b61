/*
 * Shows the images of one bucket as a drag-selectable grid, with a loading animation until the
 * data arrives. The constructor builds the views and wires the adapter before any data exists.
 * loadInBackground queries the database by the group's bucket id and the page's media type, and
 * onDataLoaded hands that list to the adapter. onDataLoaded then queues a scroll and the swap from
 * the animation to the grid. The item count and the item list are read back from the adapter.
 */
package app.gallery.group;

import app.album.ImageSelection;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import app.adapter.BucketImageAdapter;
import app.config.DefaultValues;
import app.data.GalleryDatabase;
import app.res.Ids;
import app.res.Layouts;
import app.util.DensityUtils;
import app.view.GridSpaceDecoration;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SectionDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;

import java.util.List;

public class BucketImagePage extends AsyncPage
{
	private GalleryRecyclerView recyclerView;
	private BucketImageAdapter adapter;
	/**
	 * The group whose bucket id selects which images are loaded.
	 */
	private final GroupEntity group;
	private GridLayoutManager layoutManager;
	private LottieAnimationView loadingView;
	private View emptyView;
	private final ImageSelection selectionManager;
	private SlidingSelectLayout selectLayout;
	/**
	 * Passed with the bucket id to the database query, so the same bucket can be shown for
	 * different media types.
	 */
	private final int mediaType;

	public BucketImagePage(BaseActivity activity, ImageSelection selectionManager, GroupEntity group, int mediaType)
	{
		super(activity);
		this.selectionManager = selectionManager;
		this.group = group;
		this.mediaType = mediaType;
		// initViews must run first, because setupRecycler uses the loading view, grid and select
		// layout that initViews looks up.
		initViews();
		setupRecycler();
	}

	private void setupRecycler()
	{
		// The animation keeps playing until showContent cancels it once data has loaded.
		loadingView.setVisibility(View.VISIBLE);
		loadingView.playAnimation();
		layoutManager = new GridLayoutManager(activity, DefaultValues.defaultImageColumn);
		recyclerView.setLayoutManager(layoutManager);
		// The adapter is built only once and bound to the sliding select layout, which then has
		// drag selection turned on.
		if (adapter == null)
		{
			adapter = new BucketImageAdapter(activity, recyclerView, selectionManager);
			adapter.attach(selectLayout, recyclerView);
			selectLayout.setSelectEnabled(true);
			recyclerView.setAdapter(adapter);
		}
		// Added after the two spacing decorations from initViews, so section drawing comes last in
		// the decoration order.
		recyclerView.addItemDecoration(new SectionDecoration(activity, adapter));
	}

	private void initViews()
	{
		view = activity.getLayoutInflater().inflate(Layouts.bucket_image_page, null);
		selectLayout = view.findViewById(Ids.sliding_select_layout);
		loadingView = view.findViewById(Ids.loading_view);
		recyclerView = view.findViewById(Ids.recycler_view);
		recyclerView.addItemDecoration(new SpaceItemDecoration(2));
		// The 16 dp gap is converted to pixels for the current screen density.
		recyclerView.addItemDecoration(new GridSpaceDecoration(DensityUtils.dp2px(activity, 16.0f)));
		// The grid stays hidden while loading and is shown by showContent.
		recyclerView.setVisibility(View.GONE);
		emptyView = view.findViewById(Ids.empty_view);
	}

	private void scrollToTop()
	{
		// With defaultScrollToEnd set it targets the last index (30 items gives 29), otherwise
		// position 0; with no items and the flag set the index is -1.
		recyclerView.scrollToPosition(DefaultValues.defaultScrollToEnd ? adapter.getItemCount() - 1 : 0);
	}

	private void showContent()
	{
		loadingView.cancelAnimation();
		loadingView.setVisibility(View.GONE);
		recyclerView.setVisibility(View.VISIBLE);
		// The empty view is handed to the grid only here, after the list has loaded.
		recyclerView.setEmptyView(emptyView);
	}

	public void refresh()
	{
		adapter.refresh();
	}

	@Override protected Object loadInBackground()
	{
		return GalleryDatabase.getInstance().queryBucketImages(group.getBucketId(), mediaType);
	}

	@Override protected void onDataLoaded(Object object)
	{
		// Unchecked cast that relies on loadInBackground returning a list of ImageEntity.
		List<ImageEntity> images = (List<ImageEntity>) object;
		adapter.setItems(images);
		// Both runnables go onto the grid's message queue in this order, so the scroll is queued
		// before the grid is revealed and both come after setItems.
		recyclerView.post(this::scrollToTop);
		recyclerView.post(this::showContent);
	}

	public int getItemCount()
	{
		return adapter.getCount();
	}

	public List<ImageEntity> getItems()
	{
		return adapter.getItems();
	}
}
