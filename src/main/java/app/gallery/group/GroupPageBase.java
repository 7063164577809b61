/*
 * Holds the shared behaviour of a page that lists one group's images and has a select mode with
 * top and bottom action bars. The constructor inflates the title bar, the pull-to-refresh grid and
 * the bottom bar, then lets the subclass build its adapter. Clicks pass through onClick to back,
 * select-all or the bottom actions. The "more" button opens a popup whose picks arrive in
 * onMenuItemClick, which runs previews itself and passes other ids to handleMenuItem. Subclasses
 * supply the selected images, the full image list, select-all, adapter refresh and the selection
 * manager. allFavorite is written in onSelectionChanged and read when the menu is built and when
 * favourite is applied.
 */
package app.gallery.group;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import app.album.AlbumLoader;
import app.album.ImageSelection;
import app.config.ActivityUtil;
import app.config.ConfirmUtils;
import app.config.DefaultValues;
import app.event.ImageGridColumnsChangeEvent;
import app.event.DataChangeEvent;
import app.event.GroupDataChangeEvent;
import app.event.KeyDataChangeEvent;
import app.menu.MenuEntry;
import app.menu.BasePopupMenu;
import app.menu.PreviewPopupMenu;
import app.res.Ids;
import app.res.Layouts;
import app.res.ResourceIds2;
import app.res.Strings;
import app.util.ToastUtil;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.activity.DetailActivity;
import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.activity.ShareActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class GroupPageBase extends BasePage implements ImageSelection.PreviewListener
{
	protected GroupEntity group;
	protected GalleryRecyclerView recyclerView;
	protected SlidingSelectLayout selectLayout;
	protected GridLayoutManager layoutManager;
	/**
	 * Holds the last popup opened by the "more" button so hide can dismiss it; null until the
	 * first one is opened.
	 */
	protected BasePopupMenu popupMenu;
	/**
	 * Written by onSelectionChanged from the selection manager; it picks the favourite menu label
	 * and the flag passed to setFavorite.
	 */
	protected boolean allFavorite;
	protected View emptyView;
	protected AutoRefreshLayout refreshLayout;

	public GroupPageBase(BaseGalleryActivity activity, int mediaType, GroupEntity group)
	{
		super(activity, mediaType);
		this.group = group;
		initViews();
		// initAdapter runs after initViews so the grid, select layout and layout manager already
		// exist. It is called from this constructor, so a subclass's own field initializers have
		// not run yet when its initAdapter executes.
		initAdapter();
	}

	protected abstract void initAdapter();

	private void initViews()
	{
		// The same inflated view is kept both in the inherited titleBar field and in a local for
		// the lookups below.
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
		// Binds pull-to-refresh to the grid; onSelectModeChanged locks it during selection.
		refreshLayout.bindRecyclerView(recyclerView);
		recyclerView.addItemDecoration(new SpaceItemDecoration(2));
		recyclerView.setVisibility(View.GONE);
		// The starting column count comes from defaultImageColumn; onColumnsChange applies later
		// changes to this same manager.
		layoutManager = new GridLayoutManager(activity, DefaultValues.defaultImageColumn);
		recyclerView.setLayoutManager(layoutManager);
		emptyView = view.findViewById(Ids.empty_view);
		// The empty view is set up with this page's group.
		ActivityUtil.setupEmptyView(emptyView, group);

		View bottomView = bottomBar = activity.getLayoutInflater().inflate(Layouts.selection_bottom_bar, null);
		bottomView.findViewById(Ids.action_choose_group).setOnClickListener(this);
		// The two optional actions are hidden; the other four buttons route through onClick to
		// handleActionClick.
		bottomView.findViewById(Ids.action_optional_second).setVisibility(View.GONE);
		bottomView.findViewById(Ids.action_optional_first).setVisibility(View.GONE);
		bottomView.findViewById(Ids.action_share).setOnClickListener(this);
		bottomView.findViewById(Ids.action_confirm).setOnClickListener(this);
		bottomView.findViewById(Ids.action_more).setOnClickListener(this);
	}

	@Override public void onSelectModeChanged(boolean selectMode)
	{
		// The page must be hosted by AlbumImageActivity, or this cast throws.
		refreshLayout.setRefreshLocked(selectMode);
		((AlbumImageActivity) activity).switchView(selectMode);
		// Entering or leaving select mode (pull-to-refresh is locked meanwhile) resets the title to
		// zero selected and clears the select-all icon.
		resetSelectionTitle();
	}

	@Override public void hide()
	{
		if (popupMenu != null)
		{
			// The open popup is dismissed before the page is hidden.
			popupMenu.onDismiss();
		}
		super.hide();
	}

	/**
	 * Builds the selection menu. Delete needs at least one flagged item. Rename needs exactly one
	 * item that fails hasVisibleImage. The favourite label follows allFavorite.
	 */
	@Override public List<MenuEntry> getSelectedItems()
	{
		List<ImageEntity> selectedItems = getSelectedImages();
		List<MenuEntry> menus = new ArrayList<>();
		menus.add(MenuEntry.create(Strings.copy_to_album));
		menus.add(MenuEntry.create(Strings.move_to_album));

		// The delete entry depends only on AlbumLoader.noneFlagged over the selected images.
		if (!AlbumLoader.noneFlagged(selectedItems))
		{
			menus.add(MenuEntry.create(Strings.menu_delete));
		}
		menus.add(MenuEntry.create(allFavorite ? Strings.privacy_revert : Strings.privacy_apply));

		if (selectedItems.size() == 1 && !AlbumLoader.hasVisibleImage(selectedItems))
		{
			menus.add(MenuEntry.create(Strings.rename));
		}
		// Shows add_tag when hasEmptyDisplayValue is true for the selection, otherwise remove_tag.
		menus.add(MenuEntry.create(AlbumLoader.hasEmptyDisplayValue(selectedItems) ? Strings.add_tag : Strings.remove_tag));
		menus.add(MenuEntry.create(Strings.details));
		return menus;
	}

	@Override public boolean onBackPressed()
	{
		// Returns true when select mode is left, so the caller does not run its own back handling;
		// outside select mode it returns false.
		if (getSelectionManager().isSelectMode())
		{
			exitSelectionAndNothing();
			return true;
		}
		return false;
	}

	@Override public void onClick(View v)
	{
		// Repeated taps caught by the fast-click check are dropped before any action runs.
		if (ActivityUtil.isFastClick())
		{
			return;
		}
		int id = v.getId();
		if (id == Ids.selection_back)
		{
			onBackPressed();
		}
		else if (id == Ids.select_all)
		{
			// The button's selected state means everything is selected, so a tap on a selected
			// button clears all and a tap on an unselected one selects all.
			setSelectAll(!v.isSelected());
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
			// The event's fields are not read; the new count is taken from defaultImageColumn.
			layoutManager.setSpanCount(DefaultValues.defaultImageColumn);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN) public void onDataChange(DataChangeEvent event)
	{
		// Each of the three change events triggers a full reload through load().
		load();
	}

	@Override public void onMenuItemClick(MenuEntry menuBean, View anchorView)
	{
		if (menuBean.getId() == Strings.preview)
		{
			// Preview and group preview fall through to the "no items" toast when the page has no
			// images; every other id goes to handleMenuItem and returns.
			if (getPreviewItems().size() != 0)
			{
				previewSelected();
				return;
			}
		}
		else if (menuBean.getId() == Strings.preview_group)
		{
			if (getPreviewItems().size() != 0)
			{
				((BasePreviewActivity) activity).showPreviewInGroup(getPreviewItems(), group);
				return;
			}
		}
		else
		{
			handleMenuItem(menuBean);
			return;
		}
		ToastUtil.show(activity, Strings.no_items);
	}

	@Subscribe(threadMode = ThreadMode.MAIN) public void onDataChange(KeyDataChangeEvent event)
	{
		load();
	}

	@Subscribe(threadMode = ThreadMode.MAIN) public void onDataChange(GroupDataChangeEvent event)
	{
		load();
	}

	private void exitSelectionAndNothing()
	{
		// No-argument callback form of exitSelection, used both by back handling and after
		// choosing a group.
		exitSelection();
	}

	private void onConfirmResult(boolean confirmed)
	{
		// A cancelled delete keeps the selection.
		if (confirmed) exitSelection();
	}

	private void onTagDone(boolean saved)
	{
		// The selection is dropped whether or not the tag was saved.
		exitSelection();
	}

	protected abstract List<ImageEntity> getSelectedImages();

	protected abstract void setSelectAll(boolean selectAll);

	/**
	 * Previews the page's images from the first, bound to the selection so picks made in the
	 * preview show on the page.
	 */
	protected void previewSelected()
	{
		((BasePreviewActivity) activity).showPreviewWithListener(getPreviewItems(), 0, getSelectionManager());
	}

	/**
	 * The images a preview or share of this page runs over: every image on it.
	 */
	protected List<ImageEntity> getPreviewItems()
	{
		// Returns getImages, the subclass's full list, not only the selected images.
		return getImages();
	}

	public abstract List<ImageEntity> getImages();

	private void handleActionClick(View v)
	{
		List<ImageEntity> selectedItems = getSelectedImages();
		// Every bottom action, share included, needs at least one selected image, or only the
		// toast is shown.
		if (selectedItems.isEmpty())
		{
			ToastUtil.show(activity, Strings.select_items_first);
			return;
		}

		int id = v.getId();
		if (id == Ids.action_choose_group)
		{
			// The status bar flag is true unless every image is selected, for example 3 of 10
			// gives true and 10 of 10 gives false.
			activity.setShowStatusBar(selectedItems.size() != getImages().size());
			activity.chooseGroupWithCallback(selectedItems, this::exitSelectionAndNothing);
		}
		else if (id == Ids.action_share)
		{
			// Share receives all preview items along with the selection manager, not just the
			// selected list.
			ShareActivity.start(activity, getPreviewItems(), getSelectionManager());
		}
		else if (id == Ids.action_confirm)
		{
			// The selection ends only if the delete is confirmed, through onConfirmResult.
			ConfirmUtils.confirmDelete(activity, selectedItems, this::onConfirmResult);
		}
		else if (id == Ids.action_more)
		{
			(popupMenu = new PreviewPopupMenu(activity, this)).show(v);
		}
	}


	private void handleMenuItem(MenuEntry menuBean)
	{
		// Each menu id maps to one action on the images selected at the moment of the click.
		List<ImageEntity> selectedItems = getSelectedImages();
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
			// This delete path passes no callback, so the selection is left as is.
			ConfirmUtils.confirmDelete(activity, selectedItems);
		}
		else if (menuBean.getId() == Strings.privacy_revert || menuBean.getId() == Strings.privacy_apply)
		{
			// The revert label (allFavorite true) passes false here, and the apply label passes
			// true.
			if (ConfirmUtils.setFavorite(activity, selectedItems, !allFavorite))
			{
				// The selection ends only when setFavorite returns true.
				exitSelection();
			}
		}
		else if (menuBean.getId() == Strings.rename)
		{
			// Uses the first selected image; getSelectedItems offers rename only when exactly one
			// image is selected.
			ConfirmUtils.confirmRename(activity, selectedItems.get(0));
		}
		else if (menuBean.getId() == Strings.add_tag || menuBean.getId() == Strings.remove_tag)
		{
			// The boolean is true for add_tag and false for remove_tag; onTagDone then ends the
			// selection.
			activity.showAddTagDialog(selectedItems, menuBean.getId() == Strings.add_tag, this::onTagDone);
		}
		else if (menuBean.getId() == Strings.details)
		{
			DetailActivity.start(activity, selectedItems);
		}
		else if (menuBean.getId() == ResourceIds2.menuSelectAll)
		{
			// Same as a tap on an unselected select-all button.
			setSelectAll(true);
		}
	}

	private void updateSelectIcon(boolean isSelectAll)
	{
		selectButton.setSelected(isSelectAll);
	}

	protected void resetSelectionTitle()
	{
		selectionTitle.setText(activity.getString(Strings.selected_count, 0));
		selectButton.setSelected(false);
	}

	static class SelectionLists
	{
		List<ImageEntity> images;
		List<ImageEntity> items;
		List<GroupEntity> groups;
	}

	@Override public void onSelectionChanged(int totalCount)
	{
		selectionTitle.setText(activity.getString(Strings.selected_count, totalCount));
		// The select-all icon turns on only when the count equals the number of preview items, for
		// example 12 of 12.
		updateSelectIcon(totalCount == getPreviewItems().size());
		// Cached for the favourite menu label and its argument.
		allFavorite = getSelectionManager().isAllMarked();
	}

	@Override public void onSelectionCleared()
	{
		// When the selection is cleared, the subclass refreshes its adapter.
		refreshAdapter();
	}

	protected abstract void refreshAdapter();

	protected abstract ImageSelection getSelectionManager();
}
