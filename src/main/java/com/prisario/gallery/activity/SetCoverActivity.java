/*
 * Lets the user pick one image of a group as that group's cover. onInitView reads the group from
 * the intent extra written by start, builds the grid and hands run to the thread pool. run loads
 * the group's images from GalleryDatabase off the main thread and passes them back through
 * runOnUiThread to the adapter. setCover stores the chosen path, posts GalleryChangedEvent and
 * closes the screen.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import app.data.GalleryDatabase;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SectionDecoration;

import org.greenrobot.eventbus.EventBus;
import app.event.GalleryChangedEvent;

import java.util.List;

import app.thread.ThreadPool;

import app.config.DefaultValues;

import app.res.Layouts;
import app.res.Strings;
import app.res.ViewIds;

import app.adapter.ImageGridAdapter;

public class SetCoverActivity extends BaseActivity implements Runnable
{
	private ImageGridAdapter coverAdapter;
	private GalleryRecyclerView recyclerView;
	private GroupEntity groupEntity;
	
	private void scrollToCurrentCover()
	{
		// defaultCoverFromEnd picks the end of the list: with 40 images it scrolls to index 39,
		// otherwise to index 0.
		recyclerView.scrollToPosition(DefaultValues.defaultCoverFromEnd ? coverAdapter.getItemCount() - 1 : 0);
	}
	
	private void onImagesLoaded(List data)
	{
		updateImages(data);
		
	}
	
	private void updateImages(List data)
	{
		coverAdapter.setData(data);
		// Posted so the scroll runs after the grid has taken the new data.
		recyclerView.post(this::scrollToCurrentCover);
	}
	
	
	
	public static void start(BaseActivity activity, GroupEntity groupItem)
	{
		Intent intent = new Intent(activity, SetCoverActivity.class);
		intent.putExtra("group_entity", groupItem);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onInitView(View rootView, Bundle savedInstanceState)
	{
		// Must be the parcelable stored under the same key by start, because run reads groupEntity
		// later on the worker thread.
		groupEntity = getIntent().getParcelableExtra("group_entity");
		((CustomToolbarLayout) findViewById(ViewIds.toolbar_layout)).setTitle(this, Strings.set_cover);
		recyclerView = findViewById(ViewIds.recycler_view);
		GridLayoutManager gridLayoutManager = new GridLayoutManager(this, DefaultValues.defaultImageColumn);
		recyclerView.setLayoutManager(gridLayoutManager);
		coverAdapter = new ImageGridAdapter(this);
		recyclerView.setAdapter(coverAdapter);
		recyclerView.addItemDecoration(new SectionDecoration(this, coverAdapter));
		ThreadPool.getExecutor().execute(this);
	}
	
	@Override
	protected int getLayoutId()
	{
		return Layouts.activity_set_cover;
	}
	
	public void setCover(ImageEntity imageEntity)
	{
		// Writes the image path as the group's cover, then posts the event so other screens can
		// reload before this one closes.
		GalleryDatabase.getInstance().setGroupCover(groupEntity, imageEntity.getPath());
		EventBus.getDefault().post(new GalleryChangedEvent());
		finish();
	}
	
	@Override
	public void run()
	{
		// Runs on a pool thread. The list is handed to the UI thread because the adapter and
		// RecyclerView are updated there.
		final List images = GalleryDatabase.getInstance().getGroupImages(groupEntity);
		runOnUiThread(() -> onImagesLoaded(images));
	}
}
