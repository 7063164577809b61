/*
 * Shows every image of one media type as a timeline grid with section headers, drag selection,
 * selection actions and a main menu. The constructor builds the bars and grid, then creates an
 * ImageGroupAdapter whose selection manager reports back to this page. The page subscribes to the
 * event bus in show and unsubscribes in hide, so change events reload it only while it is shown.
 * loadInBackground fetches all images of the page's type and onDataLoaded refills a reused list
 * that it passes to the adapter. Selection actions work like GroupPageBase's but clear the
 * selection through the adapter, and the main menu adds dialogs for columns, timeline and theme.
 */
package app.gallery.group;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import app.adapter.ImageGroupAdapter;
import app.album.AlbumLoader;
import app.album.ImageSelection;
import app.config.ActivityUtil;
import app.config.ConfirmUtils;
import app.config.DefaultValues;
import app.config.SettingsPrefs;
import app.data.GalleryDatabase;
import app.dialog.BooleanChoiceDialog;
import app.dialog.ColumnCountPickerDialog;
import app.dialog.ThemeModeDialog;
import app.event.ImageGridColumnsChangeEvent;
import app.event.DataChangeEvent;
import app.event.DateViewChangeEvent;
import org.greenrobot.eventbus.EventBus;
import app.event.GroupDataChangeEvent;
import app.event.KeyDataChangeEvent;
import app.menu.MenuEntry;
import app.menu.PreviewPopupMenu;
import app.res.Ids;
import app.res.Layouts;
import app.res.Strings;
import app.util.ToastUtil;

import com.prisario.gallery.activity.DetailActivity;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.activity.ShareActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SectionDecoration;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class ImageGroupPage extends BasePage implements ImageSelection.PreviewListener
{
	private SlidingSelectLayout selectLayout;
	private GalleryRecyclerView recyclerView;
	private GridLayoutManager layoutManager;
	private ImageGroupAdapter adapter;
	private View emptyView;
	/**
	 * Set in onSelectionChanged; chooses the favourite label and the flag passed to setFavorite.
	 */
	private boolean allFavorite;
	/**
	 * The same list instance is cleared and refilled on every load and passed to the adapter each
	 * time.
	 */
	private final List<ImageEntity> items = new ArrayList<>();
	private AutoRefreshLayout refreshLayout;

	public ImageGroupPage(BaseGalleryActivity activity, int mediaType)
	{
		super(activity, mediaType);
		// initViews must run first, because setupRecycler needs the grid and select layout it
		// finds.
		initViews();
		setupRecycler();
	}

	private void setupRecycler()
	{
		setupLayoutManager();
		if (adapter == null)
		{
			// Built once, with null as its second argument, and this page is added as a listener
			// to its selection manager.
			adapter = new ImageGroupAdapter(activity, null);
			adapter.attach(selectLayout, recyclerView);
			recyclerView.setAdapter(adapter);
			adapter.getSelectionManager().addListener(this);
		}
		// Section decoration is added after the spacing decoration from initViews.
		recyclerView.addItemDecoration(new SectionDecoration(activity, adapter));
	}

	private void initViews()
	{
		View topView = titleBar = activity.getLayoutInflater().inflate(Layouts.selection_top_bar, null);
		selectButton = topView.findViewById(Ids.select_all);
		selectionTitle = topView.findViewById(Ids.selection_title);
		backButton = topView.findViewById(Ids.selection_back);
		selectButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		view = activity.getLayoutInflater().inflate(Layouts.group_page, null);
		refreshLayout = view.findViewById(Ids.refresh_layout);
		selectLayout = view.findViewById(Ids.sliding_select_layout);
		recyclerView = view.findViewById(Ids.recycler_view);
		refreshLayout.bindRecyclerView(recyclerView);
		recyclerView.addItemDecoration(new SpaceItemDecoration(2));
		// The grid is hidden at first; the empty view is attached only once data has loaded.
		recyclerView.setVisibility(View.GONE);
		emptyView = view.findViewById(Ids.empty_view);

		View bottomView = bottomBar = activity.getLayoutInflater().inflate(Layouts.selection_bottom_bar, null);
		bottomView.findViewById(Ids.action_choose_group).setOnClickListener(this);
		bottomView.findViewById(Ids.action_optional_second).setVisibility(View.GONE);
		bottomView.findViewById(Ids.action_optional_first).setVisibility(View.GONE);
		bottomView.findViewById(Ids.action_share).setOnClickListener(this);
		bottomView.findViewById(Ids.action_confirm).setOnClickListener(this);
		bottomView.findViewById(Ids.action_more).setOnClickListener(this);
	}

	private void clearSelection()
	{
		// No-argument callback form of the adapter's clearSelection.
		adapter.clearSelection();
	}

	private void onDeleteConfirmed(boolean result)
	{
		// The selection is kept when the delete is cancelled.
		if (result) adapter.clearSelection();
	}

	private void onTagDone(boolean result)
	{
		// The selection is cleared whether or not the tag was saved.
		adapter.clearSelection();
	}

	private void handleActionClick(View v)
	{
		// The selection is copied into a new list, so the list handed on is separate from the
		// selection manager's own.
		List<ImageEntity> selected = new ArrayList<>(adapter.getSelectionManager().getSelectedItems());
		if (selected.isEmpty())
		{
			ToastUtil.show(activity, Strings.select_items_first);
			return;
		}
		int id = v.getId();
		if (id == Ids.action_choose_group)
		{
			// Once a group is chosen, the selection is cleared through the callback.
			activity.chooseGroupWithCallback(selected, this::clearSelection);
		}
		else if (id == Ids.action_share)
		{
			// Share takes every image of the timeline with the selection, not the copy above.
			ShareActivity.start(activity, adapter.getImages(), adapter.getSelectionManager());
		}
		else if (id == Ids.action_confirm)
		{
			// The selection clears only after a confirmed delete.
			ConfirmUtils.confirmDelete(activity, selected, this::onDeleteConfirmed);
		}
		else if (id == Ids.action_more)
		{
			// This popup is not stored, so hide does not dismiss it.
			new PreviewPopupMenu(activity, this).show(v);
		}
	}


	private void handleMenuItem(MenuEntry menuBean)
	{
		// Same copied selection as in handleActionClick, taken at the moment the menu item is
		// picked.
		List<ImageEntity> selectedItems = new ArrayList<>(adapter.getSelectionManager().getSelectedItems());
		if (menuBean.getId() == Strings.copy_to_album)
		{
			MoveToAlbumActivity.start(activity, selectedItems, true);
		}
		else if (menuBean.getId() == Strings.move_to_album)
		{
			MoveToAlbumActivity.start(activity, selectedItems, false);
		}
		else if (menuBean.getId() == Strings.menu_delete)
		{
			// No callback here, so the selection stays after this delete.
			ConfirmUtils.confirmDelete(activity, selectedItems);
		}
		else if (menuBean.getId() == Strings.privacy_revert || menuBean.getId() == Strings.privacy_apply)
		{
			// allFavorite true passes false and false passes true; the selection is cleared only
			// when setFavorite returns true.
			if (ConfirmUtils.setFavorite(activity, selectedItems, !allFavorite))
			{
				adapter.clearSelection();
			}
		}
		else if (menuBean.getId() == Strings.rename)
		{
			// Uses the first image; rename is offered only for a single selected image.
			ConfirmUtils.confirmRename(activity, selectedItems.get(0));
		}
		else if (menuBean.getId() == Strings.add_tag || menuBean.getId() == Strings.remove_tag)
		{
			// The boolean is true only for add_tag; onTagDone clears the selection afterwards.
			activity.showAddTagDialog(selectedItems, menuBean.getId() == Strings.add_tag, this::onTagDone);
		}
		else if (menuBean.getId() == Strings.details)
		{
			DetailActivity.start(activity, selectedItems);
		}
	}

	private void updateSelectIcon(boolean isSelectAll)
	{
		selectButton.setSelected(isSelectAll);
	}

	private void resetSelectionTitle()
	{
		selectionTitle.setText(activity.getString(Strings.selected_count, 0));
		selectButton.setSelected(false);
	}

	private void setupLayoutManager()
	{
		layoutManager = new GridLayoutManager(activity, DefaultValues.defaultImageColumn);
		recyclerView.setLayoutManager(layoutManager);
		// Section headers span the full row
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
		{
			@Override public int getSpanSize(int position)
			{
				// With 4 columns a header position returns 4 and fills the row, while an image
				// returns 1 and takes one cell.
				return adapter.isHeader(position) ? layoutManager.getSpanCount() : 1;
			}
		});
	}

	@Override public void onSelectionChanged(int totalCount)
	{
		selectionTitle.setText(activity.getString(Strings.selected_count, totalCount));
		// The select-all icon turns on only when every image is selected; the count is compared
		// with getImageCount, which may differ from the adapter's full row count.
		updateSelectIcon(totalCount == adapter.getImageCount());
		allFavorite = adapter.getSelectionManager().isAllMarked();
	}

	@Override public void onSelectionCleared()
	{
		// After a clear the adapter is notified so rows redraw without their selection marks.
		adapter.notifyChanged();
	}

	@Override public void show(ViewGroup parent)
	{
		super.show(parent);
		// Subscribes only while shown; hide unsubscribes, so show and hide must stay paired.
		EventBus.getDefault().register(this);
	}

	@Override public void onSelectModeChanged(boolean selectMode)
	{
		// Pull-to-refresh is locked during selection, and the page must be hosted by MainActivity,
		// or this cast throws.
		refreshLayout.setRefreshLocked(selectMode);
		((MainActivity) activity).setSelectionMode(selectMode);
		resetSelectionTitle();
	}

	@Override public void hide()
	{
		// Unsubscribes before the base hide runs.
		EventBus.getDefault().unregister(this);
		super.hide();
	}

	@Override public List<MenuEntry> getSelectedItems()
	{
		// The selection menu follows the same rules as GroupPageBase's, using this page's adapter
		// selection and allFavorite.
		List<ImageEntity> selected = adapter.getSelectionManager().getSelectedItems();
		List<MenuEntry> items = new ArrayList<>();
		items.add(MenuEntry.create(Strings.copy_to_album));
		items.add(MenuEntry.create(Strings.move_to_album));
		if (!AlbumLoader.noneFlagged(selected))
		{
			items.add(MenuEntry.create(Strings.menu_delete));
		}
		items.add(MenuEntry.create(allFavorite ? Strings.privacy_revert : Strings.privacy_apply));
		if (selected.size() == 1 && !AlbumLoader.hasVisibleImage(selected))
		{
			items.add(MenuEntry.create(Strings.rename));
		}
		items.add(MenuEntry.create(AlbumLoader.hasEmptyDisplayValue(selected) ? Strings.add_tag : Strings.remove_tag));
		items.add(MenuEntry.create(Strings.details));
		return items;
	}

	/**
	 * Fixed order of the main menu; timeline, column and theme entries are icon entries, and
	 * main_menu_optional is added only when showSdLabel is false.
	 */
	@Override public List<MenuEntry> getAllItems()
	{
		List<MenuEntry> items = new ArrayList<>();
		items.add(MenuEntry.create(Strings.main_menu_first));
		items.add(MenuEntry.create(Strings.main_menu_second));
		items.add(MenuEntry.create(Strings.preview));
		items.add(MenuEntry.ofIcon(Strings.timeline_option));
		items.add(MenuEntry.ofIcon(Strings.mode_select));
		items.add(MenuEntry.ofIcon(Strings.theme_mode));
		items.add(MenuEntry.create(Strings.menu_delete));
		items.add(MenuEntry.create(Strings.main_menu_after_delete));
		items.add(MenuEntry.create(Strings.preview_group));
		if (!DefaultValues.showSdLabel)
		{
			items.add(MenuEntry.create(Strings.main_menu_optional));
		}
		items.add(MenuEntry.create(Strings.main_menu_last));
		return items;
	}

	@Override protected Object loadInBackground()
	{
		// The type field from the base page decides which images are loaded.
		return GalleryDatabase.getInstance().getAllImages(type);
	}

	@Override protected void onDataLoaded(Object object)
	{
		// Cleared and refilled in place instead of replaced, so the adapter gets the same list
		// object each time.
		items.clear();
		items.addAll((List<ImageEntity>) object);
		adapter.setItems(items);
		// The empty view is attached only after the first result arrives.
		recyclerView.setEmptyView(emptyView);
		if (refreshLayout != null)
		{
			// Ends the pull-to-refresh spinner once the reload has finished.
			refreshLayout.setRefreshing(false);
		}
	}

	@Override public int scrollToImage(ImageEntity item)
	{
		// Returns 0 if the adapter or grid is missing; otherwise returns indexOf's result,
		// scrolling only when it is 0 or more, so an image not found returns a negative index
		// without scrolling.
		int position = 0;
		if (adapter != null && recyclerView != null)
		{
			position = adapter.indexOf(item);
			if (position >= 0)
			{
				recyclerView.scrollToPosition(position);
			}
		}
		return position;
	}

	@Override public boolean onBackPressed()
	{
		if (adapter.getSelectionManager().isSelectMode())
		{
			// Back in select mode clears the selection and consumes the press; otherwise it
			// returns false.
			adapter.clearSelection();
			return true;
		}
		return false;
	}

	@Override public void onClick(View v)
	{
		if (ActivityUtil.isFastClick())
			return;
		int id = v.getId();
		if (id == Ids.selection_back)
		{
			// The back button clears the selection only in select mode and does nothing otherwise.
			if (adapter.getSelectionManager().isSelectMode())
			{
				adapter.clearSelection();
			}
		}
		else if (id == Ids.select_all)
		{
			// A selected button clears all, an unselected one selects all.
			adapter.setSelectAll(!v.isSelected());
		}
		else
		{
			handleActionClick(v);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN) public void onColumnsChange(ImageGridColumnsChangeEvent event)
	{
		if (layoutManager != null)
		{
			layoutManager.setSpanCount(DefaultValues.defaultImageColumn);
			// After the span changes, the adapter is notified so rows are bound again with the new
			// column count.
			adapter.notifyChanged();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN) public void onDataChange(DataChangeEvent event)
	{
		load();
	}

	@Subscribe(threadMode = ThreadMode.MAIN) public void onDataChange(KeyDataChangeEvent event)
	{
		load();
	}

	@Subscribe(threadMode = ThreadMode.MAIN) public void onDataChange(GroupDataChangeEvent event)
	{
		load();
	}

	@Subscribe(threadMode = ThreadMode.MAIN) public void onDateViewChange(DateViewChangeEvent event)
	{
		// Switching the date view also triggers a full reload.
		load();
	}

	@Override public void onMenuItemClick(MenuEntry menuBean, View anchorView)
	{
		if (menuBean.getId() == Strings.preview)
		{
			// Preview needs images; otherwise the toast below is shown.
			if (adapter.getImages().size() != 0)
			{
				adapter.showPreview();
				return;
			}
		}
		else if (menuBean.getId() == Strings.preview_group)
		{
			List<ImageEntity> images = adapter.getImages();
			if (images.size() != 0)
			{
				((BasePreviewActivity) activity).showPreviewInGroup(images, null);
				return;
			}
		}
		else if (menuBean.getId() == Strings.mode_select)
		{
			// Opens the column dialog and returns without the toast.
			new ColumnCountPickerDialog(activity, 1).show();
			return;
		}
		else if (menuBean.getId() == Strings.timeline_option)
		{
			new BooleanChoiceDialog(activity, 2, new BooleanChoiceDialog.Listener()
			{
				@Override
				public boolean isChoiceSelected()
				{
					// The private type reads and writes the video timeline setting, and any other
					// type the photo timeline setting.
					return type == DefaultValues.defaultPrivateType ? SettingsPrefs.getInstance().isVideoTimeline()
							: SettingsPrefs.getInstance().isPhotoTimeline();
				}

				@Override
				public void onChoiceChanged(boolean isSelected)
				{
					if (type == DefaultValues.defaultPrivateType)
					{
						// The matching main page is then updated: the second page for the private
						// type, the first page otherwise.
						SettingsPrefs.getInstance().setVideoTimeline(isSelected);
						((MainActivity) activity).updateSecondPage();
					}
					else
					{
						SettingsPrefs.getInstance().setPhotoTimeline(isSelected);
						((MainActivity) activity).updateFirstPage();
					}
				}
			}).show();
			return;
		}
		else if (menuBean.getId() == Strings.theme_mode)
		{
			// Opens the theme dialog and returns without the toast.
			new ThemeModeDialog(activity).show();
			return;
		}
		else
		{
			handleMenuItem(menuBean);
			return;
		}
		ToastUtil.show(activity, Strings.no_items);
	}

	@Override public boolean hasSelection()
	{
		// Null checks let this be called before the adapter or its selection manager exists; it
		// then returns false.
		return adapter != null && adapter.getSelectionManager() != null && adapter.getSelectionManager().isSelectMode();
	}
}
