/*
 * Builds one scrolling grid from three lists: recent images, albums and sub-groups, each preceded
 * by a header row. setData copies the lists and hands them to three selection objects, then
 * rebuildItems trims each section to its preview size and records the header positions.
 * getDataCount, getItemViewType and each view holder's index helper all read those header
 * positions, so rebuildItems must run after any change to the lists or expand flags and before the
 * adapter is notified. A long press starts one section's select mode only when no section is
 * selecting; while one is active, rows of the other sections are dimmed and their taps ignored.
 * Drag-to-select over images comes through the SlidingSelectLayout callbacks, which share
 * touchPosition, selectTarget and longPressPending with the image holder's long press.
 */
package app.adapter;

import app.album.GroupSelection;
import app.album.ImageSelection;
import app.config.ActivityUtil;
import app.config.DefaultValues;
import app.config.FileUtils;
import app.config.StringUtils;
import app.config.TimeFormatter;
import org.greenrobot.eventbus.EventBus;
import app.event.SearchTextEvent;
import app.image.ImageLoader;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.util.FileNameUtil;
import app.scroll.ItemHeightProvider;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.activity.SearchActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements SelectionListener to receive drag-select callbacks and ItemHeightProvider to report a
 * row height for each view type.
 */
public class AlbumGroupAdapter extends BaseSelectAdapter implements SlidingSelectLayout.SelectionListener, ItemHeightProvider {
   /**
    * View-type codes returned by getItemViewType; the three headers share one layout but keep
    * separate codes so HeaderViewHolder knows which section's title, count and expand flag it
    * controls.
    */
   private static final int ITEM_RECENT_HEADER = 1;
   private static final int ITEM_IMAGE = 2;
   private static final int ITEM_ALBUM_HEADER = 3;
   private static final int ITEM_ALBUM = 4;
   private static final int ITEM_SUBGROUP_HEADER = 5;
   private static final int ITEM_SUBGROUP = 6;

   private final BaseGalleryActivity activity;
   /**
    * Each source list holds all data and its display list holds only the prefix rebuildItems chose
    * to show. Because a display list is always a prefix, an index inside a section maps to the
    * same index in the source list, which the holders' bind methods rely on.
    */
   private final List recentImages = new ArrayList<>();
   private final List displayRecent = new ArrayList<>();
   private final GroupEntity group;
   private final List groups = new ArrayList<>();
   private final List displayGroups = new ArrayList<>();
   private final List subGroups = new ArrayList<>();
   private final List displaySubGroups = new ArrayList<>();
   private SlidingSelectLayout selectLayout;
   private final ImageSelection imageSelection;
   private final GroupSelection albumSelector;
   private final GroupSelection subGroupSelector;
   private RecyclerView recyclerView;
   /**
    * Expand flags toggled by the header buttons; while a flag is false, rebuildItems caps that
    * section at its preview size.
    */
   private boolean showAllGroups;
   private boolean showAllSubGroups;
   private boolean showAllRecent;
   /**
    * Drag-select state: selectTarget is the check state to give the touched image, touchPosition
    * its adapter position, and longPressPending is set by onLongClick and cleared by onItemTouched
    * so onSelectRange leaves the long-pressed image alone.
    */
   private boolean selectTarget = false;
   private int touchPosition;
   private boolean longPressPending;
   /**
    * Adapter positions of the section headers, or -1 when the section shows nothing; the recent
    * header is only ever 0 or -1.
    */
   private int recentHeaderIndex = -1;
   private int albumHeaderIndex = -1;
   private int subGroupHeaderIndex = -1;

   
   /**
    * Each section gets its own selection object. Stable ids are requested, and getItemId supplies
    * the position as the id.
    */
   public AlbumGroupAdapter(BaseGalleryActivity activity, GroupEntity group) {
      this.activity = activity;
      this.group = group;
      imageSelection = new ImageSelection();
      albumSelector = new GroupSelection();
      subGroupSelector = new GroupSelection();
      setHasStableIds(true);
   }
   
   /**
    * Registers this adapter as the layout's drag-select listener and gives the layout to the image
    * selection. When no RecyclerView is passed, it is found by id inside the layout, so the layout
    * must then be non-null.
    */
   public void attachSlidingSelect(SlidingSelectLayout layout, RecyclerView recycler) {
      if (layout != null) {
         selectLayout = layout;
         selectLayout.setSelectionListener(this);
         imageSelection.attachLayout(selectLayout);
      }
      if (recycler == null) {
         recyclerView = selectLayout.findViewById(ResourceIds.recycler_view);
      } else {
         recyclerView = recycler;
      }
   }
   
   /**
    * Selects or clears every item of the one section in select mode, checking images, then albums,
    * then sub-groups. Selection covers the full source lists, including items hidden by the
    * preview cap. With no mode active, only the repaint runs.
    */
   public void selectAll(boolean selected) {
      if (imageSelection.isSelectMode()) {
         if (!selected) {
            imageSelection.clearSelection();
         } else {
            imageSelection.selectAll(recentImages);
         }
      } else if (albumSelector.isSelectMode()) {
         if (selected) {
            albumSelector.selectAll(groups);
         } else {
            albumSelector.clearSelection();
         }
      } else if (subGroupSelector.isSelectMode()) {
         if (selected) {
            subGroupSelector.selectAll(subGroups);
         } else {
            subGroupSelector.clearSelection();
         }
      }
      notifyCheckChanged();
   }
   
   /**
    * Only recent images are emptied; albums and sub-groups stay, and rebuildItems moves their
    * headers up, e.g. the album header becomes position 0.
    */
   public void clear() {
      recentImages.clear();
      rebuildItems();
      notifyDataSetChanged();
   }
   
   public GroupSelection getAlbumSelection() {
      return albumSelector;
   }

   public int getAlbumCount() {
      return groups.size();
   }

   public int getImageCount() {
      return recentImages.size();
   }

   /**
    * Returns the adapter's own list object, so changes made through it skip rebuildItems and leave
    * the header positions unchanged.
    */
   public List getImages() {
      return recentImages;
   }

   public int getGroupCount() {
      return subGroups.size();
   }

   /**
    * Returns the image's index in the displayed recent list plus one, which is its adapter
    * position because the recent header sits at 0 whenever images are shown. E.g. the third shown
    * image gives 3. Images outside the displayed prefix give -1.
    */
   public int getPosition(ImageEntity item) {
      int index = -1;
      for (ImageEntity entity : (List<ImageEntity>) displayRecent) {
         index++;
         if (entity.equals(item)) {
            index++;
            return index;
         }
      }
      return -1;
   }

   public GroupSelection getGroupSelection() {
      return subGroupSelector;
   }

   public ImageSelection getImageSelection() {
      return imageSelection;
   }

   /**
    * The sub-group selection is used when it is in select mode; otherwise the album selection's
    * items are returned, even when album mode is off.
    */
   public List getSelectedGroups() {
      GroupSelection selector = subGroupSelector.isSelectMode() ? subGroupSelector : albumSelector;
      return selector.getSelected();
   }
   
   /**
    * With sub-groups shown, a position is an album only when it lies strictly between the album
    * and sub-group headers; with no sub-groups, anything after the album header counts. E.g.
    * headers at 0, 13 and 18 make 15 an album and 18 not. With no album header the result is
    * false.
    */
   public boolean isInAlbumSection(int position) {
      if (subGroupHeaderIndex >= 0 || albumHeaderIndex < 0) {
         return subGroupHeaderIndex > 0 && albumHeaderIndex >= 0 && position > albumHeaderIndex && position < subGroupHeaderIndex;
      }
      return position > albumHeaderIndex;
   }
   
   /**
    * Sub-groups are the last section, so every position after their header belongs to it.
    */
   public boolean isInSubGroupSection(int position) {
      return subGroupHeaderIndex >= 0 && position > subGroupHeaderIndex;
   }
   
   public boolean isTitle(int position) {
      return position == recentHeaderIndex || position == albumHeaderIndex || position == subGroupHeaderIndex;
   }
   
   /**
    * Leaves image select mode and repaints every row, so rows in the other sections lose their
    * dimming too.
    */
   public void exitImageSelection() {
      imageSelection.setSelectMode(false);
      notifyCheckChanged();
   }
   
   public void exitAlbumSelection() {
      albumSelector.setSelectMode(false);
      notifyCheckChanged();
   }
   
   public void exitGroupSelection() {
      subGroupSelector.setSelectMode(false);
      notifyCheckChanged();
   }
   
   /**
    * Sends the check payload for every position. Image rows that receive a payload skip reloading
    * their thumbnail and only refresh selection; header, album and sub-group rows rebind fully.
    */
   public void notifyCheckChanged() {
      notifyItemRangeChanged(0, getItemCount(), "check");
   }
   
   /**
    * Copies the three lists into adapter-owned lists, so the adapter's positions change only
    * through setData or clear. The selection objects receive the caller's lists, not these copies.
    */
   public void setData(List recent, List groups, List subGroups) {
      this.recentImages.clear();
      this.recentImages.addAll(recent);
      this.groups.clear();
      this.groups.addAll(groups);
      this.subGroups.clear();
      this.subGroups.addAll(subGroups);
      imageSelection.setItems(recent);
      albumSelector.setItems(groups);
      subGroupSelector.setItems(subGroups);
      // Header positions must be recomputed before notifying, because getDataCount and
      // getItemViewType read them.
      rebuildItems();
      notifyDataSetChanged();
   }
   
   // Recomputes the visible part of each section and the positions of the section headers.
   private void rebuildItems() {
      // Every index is reset to -1 first, so a section that became empty leaves no stale header
      // position.
      displayRecent.clear();
      displayGroups.clear();
      displaySubGroups.clear();
      recentHeaderIndex = -1;
      albumHeaderIndex = -1;
      subGroupHeaderIndex = -1;
      // Recent images are capped at three grid rows unless showAllRecent is set. For example,
      // with 4 columns, 20 images show as 12, and 12 or fewer all show.
      int previewLimit = DefaultValues.defaultImageColumn * 3;
      if (showAllRecent || recentImages.size() <= previewLimit) {
         displayRecent.addAll(recentImages);
      } else {
         displayRecent.addAll(recentImages.subList(0, previewLimit));
      }
      // When the recent section shows anything it always leads, so its header is position 0.
      if (!displayRecent.isEmpty()) {
         recentHeaderIndex = 0;
      }
      // Albums, and sub-groups below, are each capped at one row of defaultAlbumColumn items.
      if (showAllGroups || groups.size() <= DefaultValues.defaultAlbumColumn) {
         displayGroups.addAll(groups);
      } else {
         displayGroups.addAll(groups.subList(0, DefaultValues.defaultAlbumColumn));
      }
      if (!displayGroups.isEmpty()) {
         // The album header follows the recent header and the shown images; e.g. 12 shown images
         // put it at 13, and with no recent section it is 0.
         albumHeaderIndex = recentHeaderIndex == 0
             ? 1 + displayRecent.size()
             : 0;
      }
      if (showAllSubGroups || subGroups.size() <= DefaultValues.defaultAlbumColumn) {
         displaySubGroups.addAll(subGroups);
      } else {
         displaySubGroups.addAll(subGroups.subList(0, DefaultValues.defaultAlbumColumn));
      }
      if (!displaySubGroups.isEmpty()) {
         // The sub-group header follows the last section before it: album header 13 with 4 albums
         // gives 18; no albums but 5 shown images gives 1 + 5 + 0 = 6; with neither section it is
         // 0.
         subGroupHeaderIndex = albumHeaderIndex >= 0
             ? 1 + displayGroups.size() + albumHeaderIndex
             : recentHeaderIndex >= 0 ? 1 + displayRecent.size() + recentHeaderIndex : 0;
      }
   }

   @Override
   protected int getDataCount() {
      int headers = 0;
      if (recentHeaderIndex == 0) {
         headers++;
      }
      if (albumHeaderIndex >= 0) {
         headers++;
      }
      if (subGroupHeaderIndex >= 0) {
         headers++;
      }
      return displayRecent.size() + displayGroups.size() + displaySubGroups.size() + headers;
   }

   @Override
   public long getItemId(int position) {
      return position;
   }

   @Override
   public int getItemViewType(int position) {
      if (position == recentHeaderIndex) {
         return ITEM_RECENT_HEADER;
      }
      if (position == albumHeaderIndex) {
         return ITEM_ALBUM_HEADER;
      }
      if (isInAlbumSection(position)) {
         return ITEM_ALBUM;
      }
      if (position == subGroupHeaderIndex) {
         return ITEM_SUBGROUP_HEADER;
      }
      if (isInSubGroupSection(position)) {
         return ITEM_SUBGROUP;
      }
      return ITEM_IMAGE;
   }

   @Override
   public void onBindDataViewHolder(BaseViewHolder holder, int position, List payloads) {
      if (holder instanceof HeaderViewHolder) {
         ((HeaderViewHolder) holder).bindHeader();
      } else if (holder instanceof ImageViewHolder) {
         ImageViewHolder imageHolder = (ImageViewHolder) holder;
         if (payloads == null || payloads.isEmpty()) {
            imageHolder.bind();
         }
         imageHolder.updateSelection();
      } else if (holder instanceof AlbumViewHolder) {
         ((AlbumViewHolder) holder).bind();
      } else if (holder instanceof SubGroupViewHolder) {
         ((SubGroupViewHolder) holder).bind();
      }
   }

   @Override
   public BaseViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
      if (viewType == ITEM_RECENT_HEADER || viewType == ITEM_ALBUM_HEADER || viewType == ITEM_SUBGROUP_HEADER) {
         return new HeaderViewHolder(activity.getLayoutInflater().inflate(LayoutIds.item_album_header, null), viewType);
      }
      if (viewType == ITEM_ALBUM) {
         return new AlbumViewHolder(activity.getLayoutInflater().inflate(LayoutIds.item_grid_album, parent, false));
      } else if (viewType == ITEM_SUBGROUP) {
         return new SubGroupViewHolder(activity.getLayoutInflater().inflate(LayoutIds.item_grid_album, null));
      }
      return new ImageViewHolder(activity.getLayoutInflater().inflate(LayoutIds.item_image_grid, parent, false));
   }

   @Override
   public void onSelectionStarted(int position) {}

   @Override
   public void onSelectionEnd() {}

   @Override
   public void onSelectRange(int fromPosition, int toPosition) {
      if (!imageSelection.isSelectMode()) {
         return;
      }
      RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
      if (layoutManager == null) {
         return;
      }
      // Ordering the range lets the loop run upward whatever the drag direction. E.g. a touch at 5
      // with selectTarget true and a range from 3 to 8 checks 5 through 8 and unchecks 3 and 4.
      int start = Math.min(fromPosition, toPosition);
      int end = Math.max(fromPosition, toPosition);
      for (int i = start; i <= end; i++) {
         // Items dragged past the touched one take the opposite state of the touched item.
         boolean target = (i < touchPosition && fromPosition < toPosition) || (i > touchPosition && fromPosition > toPosition) ? !selectTarget : selectTarget;
         // The long-pressed image was already selected by onLongClick, so it is left unchanged
         // while that press is still the active gesture.
         if (longPressPending && i == touchPosition) {
            continue;
         }
         // Positions with no laid-out view return null and are skipped, so off-screen images in
         // the range keep their state.
         View view = layoutManager.findViewByPosition(i);
         if (view != null) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
            if (holder instanceof ImageViewHolder) {
               ((ImageViewHolder) holder).setChecked(target);
            }
         }
      }
   }

   @Override
   public void onItemTouched(int position) {
      longPressPending = false;
      touchPosition = position;
      RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
      if (layoutManager != null) {
         View view = layoutManager.findViewByPosition(position);
         if (view != null) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
            if (holder instanceof ImageViewHolder) {
               selectTarget = !((ImageViewHolder) holder).checkView.isSelected();
            }
         }
      }
   }

   @Override
   public int getItemHeight(RecyclerView parent, int viewType) {
      // UNSPECIFIED specs let the inflated view report its natural size.
      int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
      int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
      if (viewType == ITEM_RECENT_HEADER || viewType == ITEM_ALBUM_HEADER || viewType == ITEM_SUBGROUP_HEADER) {
         View header = activity.getLayoutInflater().inflate(LayoutIds.item_album_header, null);
         header.measure(widthSpec, heightSpec);
         return header.getMeasuredHeight();
      }
      if (viewType == ITEM_ALBUM || viewType == ITEM_SUBGROUP) {
         View album = activity.getLayoutInflater().inflate(LayoutIds.item_grid_album, null);
         album.measure(widthSpec, heightSpec);
         return parent.getWidth() / DefaultValues.defaultAlbumColumn + album.getMeasuredHeight();
      }
      return parent.getWidth() / DefaultValues.defaultImageColumn;
   }

   /**
    * Serves all three headers; headerType selects which list it counts, which cap it compares and
    * which expand flag its button toggles.
    */
   private class HeaderViewHolder extends BaseViewHolder implements View.OnClickListener {
      int headerType;
      TextView titleView;
      TextView countView;
      TextView moreView;

      public HeaderViewHolder(View itemView, int viewType) {
         super(itemView);
         headerType = viewType;
         titleView = itemView.findViewById(ResourceIds.header_title);
         countView = itemView.findViewById(ResourceIds.header_count);
         // Any type other than the recent and sub-group headers gets the album title.
         int titleRes = viewType == ITEM_RECENT_HEADER ? StringIds.recent
             : viewType == ITEM_SUBGROUP_HEADER ? StringIds.subgroup
             : StringIds.album_groups;
         titleView.setText(titleRes);
         moreView = itemView.findViewById(ResourceIds.header_more);
         moreView.setOnClickListener(this);
      }

      /**
       * Counts show the full list sizes, not the displayed prefix, so a capped section still shows
       * its total.
       */
      public void bindHeader() {
         String countText;
         if (headerType == ITEM_RECENT_HEADER) {
            countText = activity.getString(StringIds.item_count, recentImages.size());
         } else if (headerType == ITEM_SUBGROUP_HEADER) {
            countText = activity.getString(StringIds.item_count, subGroups.size());
         } else {
            countText = activity.getString(StringIds.item_count, groups.size());
         }
         countView.setText(countText);
         // Uses the same caps as rebuildItems; a section that fits its cap gets a fully
         // transparent button, and its enabled state is not changed here.
         boolean hideMore = (headerType == ITEM_RECENT_HEADER && recentImages.size() <= DefaultValues.defaultImageColumn * 3)
             || (headerType == ITEM_ALBUM_HEADER && groups.size() <= DefaultValues.defaultAlbumColumn)
             || (headerType == ITEM_SUBGROUP_HEADER && subGroups.size() <= DefaultValues.defaultAlbumColumn);
         if (hideMore) {
            moreView.setAlpha(0.0F);
         } else {
            // When a different section is in select mode, the button is disabled and dimmed; in
            // every other case it is enabled and opaque.
            boolean otherSelectionActive = (headerType == ITEM_RECENT_HEADER && (albumSelector.isSelectMode() || subGroupSelector.isSelectMode()))
                || (headerType == ITEM_ALBUM_HEADER && (imageSelection.isSelectMode() || subGroupSelector.isSelectMode()))
                || (headerType == ITEM_SUBGROUP_HEADER && (albumSelector.isSelectMode() || imageSelection.isSelectMode()));
            if (otherSelectionActive) {
               moreView.setEnabled(false);
               moreView.setAlpha(0.2F);
            } else {
               moreView.setEnabled(true);
               moreView.setAlpha(1.0F);
            }
         }
      }

      @Override
      public void onClick(View v) {
         boolean expanded = !moreView.isSelected();
         moreView.setSelected(expanded);
         moreView.setText(expanded ? StringIds.collapse : StringIds.expand);
         if (headerType == ITEM_RECENT_HEADER) {
            showAllRecent = expanded;
         } else if (headerType == ITEM_SUBGROUP_HEADER) {
            showAllSubGroups = expanded;
         } else {
            showAllGroups = expanded;
         }
         rebuildItems();
         notifyDataSetChanged();
      }
   }

   /**
    * Shows one recent image; its source index is the adapter position minus the recent header.
    */
   private class ImageViewHolder extends BaseViewHolder implements View.OnClickListener, View.OnLongClickListener {
      ImageEntity image;
      ClickAnimImageView thumbView;
      ColorImageView checkView;
      LinearLayout durationContainer;
      TextView durationView;

      ImageViewHolder(View itemView) {
         super(itemView);
         thumbView = itemView.findViewById(ResourceIds.image_thumb);
         checkView = itemView.findViewById(ResourceIds.image_check);
         checkView.attachView(itemView.findViewById(ResourceIds.image_check_target));
         durationContainer = this.itemView.findViewById(ResourceIds.grid_duration_container);
         durationView = itemView.findViewById(ResourceIds.grid_duration);
         // Both the inner container and the row get the listeners, and onClick tells them apart by
         // view id.
         itemView.findViewById(ResourceIds.container_item).setOnClickListener(this);
         itemView.findViewById(ResourceIds.container_item).setOnLongClickListener(this);
         this.itemView.setOnClickListener(this);
         this.itemView.setOnLongClickListener(this);
      }

      /**
       * Loads the thumbnail, shows a formatted duration for media that has one, shows the duration
       * container only for animated GIFs, then refreshes selection. Positions past the source list
       * leave the holder as it was.
       */
      void bind() {
         int index = getImageIndex();
         if (index < recentImages.size()) {
            image = (ImageEntity) recentImages.get(index);
            ImageLoader.loadImage(activity, image, thumbView);
            if (!image.hasNoDuration()) {
               durationView.setText(TimeFormatter.formatDuration(image.getDuration()));
               durationView.setVisibility(View.VISIBLE);
            } else {
               durationView.setVisibility(View.GONE);
            }
            durationContainer.setVisibility(FileUtils.isAnimatedGif(image) ? View.VISIBLE : View.GONE);
            updateSelection();
         }
      }

      /**
       * Updates the selection object first, then the check view, then posts a check payload so
       * this row rebinds only its selection state.
       */
      void setChecked(boolean checked) {
         imageSelection.setSelected(image, checked);
         checkView.setSelected(checked);
         notifyItemChanged(getAdapterPosition(), "check");
         applyCheck(checked);
      }

      private void applyCheck(boolean checked) {
         checkView.setVisibility(View.VISIBLE);
         checkView.setSelected(checked);
      }

      /**
       * Images start right after header 0, so position 1 maps to index 0.
       */
      int getImageIndex() {
         return recentHeaderIndex >= 0 ? getAdapterPosition() - 1 : getAdapterPosition();
      }

      /**
       * Album or sub-group select mode dims the image and hides its check; in image select mode
       * the check shows imageSelection's state; otherwise it is hidden.
       */
      void updateSelection() {
         if (albumSelector.isSelectMode() || subGroupSelector.isSelectMode()) {
            ActivityUtil.setViewAlpha(itemView, 0.2F);
            checkView.setVisibility(View.GONE);
         } else {
            ActivityUtil.setViewAlpha(itemView, 1.0F);
            if (imageSelection.isSelectMode()) {
               applyCheck(imageSelection.isSelected(image));
            } else {
               checkView.setVisibility(View.GONE);
            }
         }
      }

      @Override
      public void onClick(View view) {
         if (albumSelector.isSelectMode() || subGroupSelector.isSelectMode()) {
            return;
         }
         thumbView.playAnimation();
         if (imageSelection.isSelectMode() && view.getId() == ResourceIds.container_item) {
            int position = getAdapterPosition();
            if (recyclerView != null && position >= 0) {
               recyclerView.smoothScrollToPosition(position);
            }
            setChecked(!checkView.isSelected());
         } else if (imageSelection.isSelectMode()) {
            ((BasePreviewActivity) activity).showPreviewWithListener(recentImages, getImageIndex(), imageSelection);
         } else {
            if (activity instanceof SearchActivity) {
               EventBus.getDefault().post(SearchTextEvent.create());
            }
            ((BasePreviewActivity) activity).showPreview(recentImages, getImageIndex(), group);
         }
      }

      @Override
      public boolean onLongClick(View view) {
         thumbView.playAnimation();
         if (albumSelector.isSelectMode() || imageSelection.isSelectMode() || subGroupSelector.isSelectMode()) {
            return true;
         }
         imageSelection.setSelectMode(true);
         longPressPending = true;
         imageSelection.setSelected(image, true);
         notifyCheckChanged();
         int position = getAdapterPosition();
         if (recyclerView != null && position >= 0) {
            recyclerView.postDelayed(() -> scrollToPosition(position), 500L);
         }
         return true;
      }

      private void scrollToPosition(int position) {
         recyclerView.smoothScrollToPosition(position);
      }
   }

   /**
    * Shows one album from the album section and handles album selection.
    */
   private class AlbumViewHolder extends BaseViewHolder implements View.OnClickListener, View.OnLongClickListener {
      GroupEntity group;
      ClickAnimImageView thumbView;
      ImageView iconView;
      ColorImageView checkView;
      TextView countView;
      TextView nameView;

      AlbumViewHolder(View itemView) {
         super(itemView);
         thumbView = itemView.findViewById(ResourceIds.grid_thumb);
         checkView = itemView.findViewById(ResourceIds.grid_check);
         checkView.attachView(itemView.findViewById(ResourceIds.grid_check_target));
         iconView = itemView.findViewById(ResourceIds.grid_icon);
         nameView = itemView.findViewById(ResourceIds.grid_name);
         countView = itemView.findViewById(ResourceIds.grid_count);
         this.itemView.setOnClickListener(this);
         this.itemView.setOnLongClickListener(this);
      }

      public void bind() {
         int index = getItemIndex();
         if (index < groups.size()) {
            group = (GroupEntity) groups.get(index);
            // The path tag on the thumbnail skips reloading when a recycled view already shows
            // this album.
            if (!group.getPath().equals(thumbView.getTag())) {
               ImageLoader.loadGroup(activity, group, thumbView);
               thumbView.setTag(group.getPath());
            }
            boolean isGif = DefaultValues.defaultShowGifIcon && FileUtils.isGifPath(group.getPath());
            iconView.setVisibility(isGif ? View.VISIBLE : View.GONE);
            // The SD label appears only when the setting is on and the album's path is on an SD
            // card.
            itemView.findViewById(ResourceIds.grid_sd_label).setVisibility(DefaultValues.showSdLabel && FileNameUtil.isOnSdCard(activity, group.getAlbumPath()) ? View.VISIBLE : View.GONE);
            countView.setText(StringUtils.formatThousands(group.getCount()));
            nameView.setText(group.getBucketName());
            updateSelection();
         }
      }

      /**
       * Albums follow the recent header, its shown images and their own header; e.g. 12 shown
       * images give offset 14, so position 14 is album 0. With no recent section the offset is 1.
       */
      int getItemIndex() {
         int offset = recentHeaderIndex >= 0
             ? displayRecent.size() + 2
             : 1;
         return getAdapterPosition() - offset;
      }

      void updateSelection() {
         // Image or sub-group select mode dims the album; in album select mode both the check and
         // the row's selected state follow albumSelector.
         if (imageSelection.isSelectMode() || subGroupSelector.isSelectMode()) {
            ActivityUtil.setViewAlpha(itemView, 0.2F);
            checkView.setVisibility(View.GONE);
         } else {
            ActivityUtil.setViewAlpha(itemView, 1.0F);
            if (albumSelector.isSelectMode()) {
               checkView.setVisibility(View.VISIBLE);
               checkView.setSelected(albumSelector.isSelected(group));
               itemView.setSelected(albumSelector.isSelected(group));
            } else {
               checkView.setVisibility(View.GONE);
            }
         }
      }

      @Override
      public void onClick(View view) {
         if (imageSelection.isSelectMode() || subGroupSelector.isSelectMode()) {
            return;
         }
         thumbView.playAnimation();
         if (!albumSelector.isSelectMode()) {
            if (activity instanceof SearchActivity) {
               EventBus.getDefault().post(SearchTextEvent.create());
            }
            AlbumImageActivity.start(activity, group);
         } else {
            int position = getAdapterPosition();
            if (recyclerView != null && position >= 0) {
               recyclerView.smoothScrollToPosition(position);
            }
            boolean selected = !checkView.isSelected();
            albumSelector.setSelected(group, selected);
            notifyCheckChanged();
         }
      }

      @Override
      public boolean onLongClick(View view) {
         thumbView.playAnimation();
         if (imageSelection.isSelectMode() || albumSelector.isSelectMode() || subGroupSelector.isSelectMode()) {
            return true;
         }
         albumSelector.setSelectMode(true);
         albumSelector.setSelected(group, true);
         notifyCheckChanged();
         int position = getAdapterPosition();
         if (recyclerView != null && position >= 0) {
            recyclerView.postDelayed(() -> scrollToPosition(position), 500L);
         }
         return true;
      }

      private void scrollToPosition(int position) {
         recyclerView.smoothScrollToPosition(position);
      }
   }

   /**
    * Shows one sub-group from the last section and handles sub-group selection.
    */
   private class SubGroupViewHolder extends BaseViewHolder implements View.OnClickListener, View.OnLongClickListener {
      GroupEntity group;
      ClickAnimImageView thumbView;
      ColorImageView checkView;
      TextView countView;
      TextView nameView;
      
      SubGroupViewHolder(View itemView) {
         super(itemView);
         thumbView = itemView.findViewById(ResourceIds.grid_thumb);
         checkView = itemView.findViewById(ResourceIds.grid_check);
         checkView.attachView(itemView.findViewById(ResourceIds.grid_check_target));
         nameView = itemView.findViewById(ResourceIds.grid_name);
         countView = itemView.findViewById(ResourceIds.grid_count);
         this.itemView.setOnClickListener(this);
         this.itemView.setOnLongClickListener(this);
      }
      
      public void bind() {
         int index = getItemIndex();
         if (index < subGroups.size()) {
            group = (GroupEntity) subGroups.get(index);
            // The tag joins path and orientation, so a change in orientation reloads the thumbnail
            // even when the path is the same.
            String tag = group.getPath() + "-" + group.getOrientation();
            if (!tag.equals(thumbView.getTag())) {
               ImageLoader.loadGroup(activity, group, thumbView);
               thumbView.setTag(tag);
            }
            countView.setText(activity.getString(StringIds.item_count, group.getCount()));
            nameView.setText(group.getBucketName());
            updateSelection();
         }
      }

      /**
       * Skips every earlier header and shown item plus its own header; e.g. 12 images and 4 albums
       * give offset 1 + 13 + 5 = 19, so position 19 is sub-group 0.
       */
      int getItemIndex() {
         int offset = 1;
         if (recentHeaderIndex >= 0) {
            offset += displayRecent.size() + 1;
         }
         if (albumHeaderIndex >= 0) {
            offset += displayGroups.size() + 1;
         }
         return getAdapterPosition() - offset;
      }

      /**
       * Besides the check and the row's selected state, sub-group select mode also turns the
       * check's colour on only for chosen items.
       */
      void updateSelection() {
         if (imageSelection.isSelectMode() || albumSelector.isSelectMode()) {
            ActivityUtil.setViewAlpha(itemView, 0.2F);
            checkView.setVisibility(View.GONE);
         } else {
            ActivityUtil.setViewAlpha(itemView, 1.0F);
            if (subGroupSelector.isSelectMode()) {
               checkView.setVisibility(View.VISIBLE);
               boolean chosen = subGroupSelector.isSelected(group);
               checkView.setSelected(chosen);
               checkView.setColorEnabled(chosen);
               itemView.setSelected(chosen);
            } else {
               checkView.setVisibility(View.GONE);
            }
         }
      }
      
      @Override
      public void onClick(View view) {
         if (imageSelection.isSelectMode() || albumSelector.isSelectMode()) {
            return;
         }
         thumbView.playAnimation();
         if (activity instanceof SearchActivity) {
            EventBus.getDefault().post(SearchTextEvent.create());
         }
         if (!subGroupSelector.isSelectMode()) {
            AlbumImageActivity.start(activity, group);
         } else {
            int position = getAdapterPosition();
            if (recyclerView != null && position >= 0) {
               recyclerView.smoothScrollToPosition(position);
            }
            boolean selected = !view.isSelected();
            subGroupSelector.setSelected(group, selected);
            notifyCheckChanged();
         }
      }
      
      @Override
      public boolean onLongClick(View view) {
         thumbView.playAnimation();
         if (imageSelection.isSelectMode() || albumSelector.isSelectMode() || subGroupSelector.isSelectMode()) {
            return true;
         }
         subGroupSelector.setSelectMode(true);
         subGroupSelector.setSelected(group, true);
         notifyCheckChanged();
         int position = getAdapterPosition();
         if (recyclerView != null && position >= 0) {
            recyclerView.postDelayed(() -> scrollToPosition(position), 500L);
         }
         return true;
      }

      private void scrollToPosition(int position) {
         recyclerView.smoothScrollToPosition(position);
      }
   }
}
