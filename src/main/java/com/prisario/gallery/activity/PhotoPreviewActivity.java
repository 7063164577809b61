/*
 * Shows a list of photos and videos full screen in a swipeable pager, with top and bottom bars of
 * actions, a slideshow mode, a picker mode and a private-album mode. start puts the list and an
 * optional selection into ParamStore, and initData reads them back, builds the pager adapter and
 * picks the starting page. currentIndex and entityList are the shared state: currentEntity()
 * re-syncs the index from the pager, and each EventBus handler edits the list, repositions the
 * pager and refreshes the bottom bar. A main-thread handler starts the slideshow after an idle
 * delay, and touches and focus changes re-arm that delay.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import app.adapter.PreviewPagerAdapter;
import app.album.AlbumLoader;
import app.album.ImageSelection;
import app.config.ActivityUtil;
import app.config.ConfirmUtils;
import app.config.DefaultValues;
import app.config.FileUtils;
import app.config.ParamStore;
import app.config.SettingsPrefs;
import app.config.TimeFormatter;
import app.res.LayoutResourceIds;
import app.res.ResourceIds;
import app.res.StringResourceIds;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.dragview.SlideUpLayout;
import com.lb.library.AndroidUtil;

import app.event.CancelLockEvent;
import app.event.DataChangeEvent;
import app.event.EmptyAlbumEvent;
import org.greenrobot.eventbus.EventBus;
import app.event.ImageDeleteEvent;
import app.event.ImageInsertEvent;
import app.event.ImageRotateEvent;
import app.event.LockPrivateEvent;
import app.event.PrivacyChangeEvent;
import app.event.SearchInsertEvent;

import app.data.ImageDataManager;

import app.util.StatusBarUtil;
import app.util.ToastUtil;
import app.util.WindowUtil;

import app.event.SubtitleDownloadEvent;

import app.menu.BasePopupMenu;
import app.menu.MenuEntry;
import app.menu.PreviewPopupMenu;

import recent.RecentImageRecorder;

import slide.SlideController;

import feedback.HapticFeedbackHelper;

import permission.PermissionUtil;

import player.VideoPlayer;

import video.VideoPlayerManager;

import app.event.VideoSubtitleChangeEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own popup-menu listener: getSelectedItems builds the entries for the shown item
 * and onMenuItemClick acts on the one picked.
 */
public class PhotoPreviewActivity extends BaseGalleryActivity implements BasePopupMenu.MenuClickListener {
    private View detailButton;
    private View pickButton;
    private View favoriteButton;
    private View rotateButton;
    private ViewGroup topBar;
    private ViewGroup bottomBar;
    private TextView dateTextView;
    private TextView timeTextView;
    private TextView infoTextView;
    private ViewPager2 viewPager;
    private PreviewPagerAdapter previewAdapter;
    /**
     * Holds ImageEntity elements. initData replaces it with the list from ParamStore and passes it
     * to the adapter. Every handler that adds or removes items calls notifyDataSetChanged
     * afterwards so the pager matches.
     */
    private ArrayList entityList = new ArrayList<>();
    /**
     * Position of the shown item. onPageSelected, currentEntity() and the event handlers update
     * it, and it can lag the pager until currentEntity() reads the pager again.
     */
    private int currentIndex;
    private GroupEntity groupEntity;
    /**
     * Read from the "updata_video" extra. When true, onDataInsert accepts every insert whatever
     * its bucket.
     */
    private boolean updateVideo;
    /**
     * Non-null means picker mode. In that mode the select button is shown, rotate, favorite and
     * detail are hidden, showBars leaves the bottom bar hidden and scheduleAutoHide does nothing.
     */
    private ImageSelection pictureSelector;
    private boolean isSlide;
    /**
     * Set in initData when the first item is private. It chooses the detail activity, lets the
     * lock events act and blocks bucket-based inserts.
     */
    private boolean isPrivacy;
    private SlideController slideController;
    /**
     * Only hideRunnable and exitSlideMode set this, and both set it to true. Once it is true,
     * hideRunnable no longer starts the slideshow.
     */
    private boolean barsHidden;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Upper bound for the auto-hide delay. keepScreenAwake replaces the initial 15 with the system
     * screen-off timeout, which is in milliseconds, but only when auto-slide is on or the
     * slideshow was requested at launch.
     */
    private int screenTimeout = 15;
    private boolean autoPlayVideo;

    /**
     * Posted by scheduleAutoHide after the idle delay. It starts the slideshow and marks the bars
     * hidden, so it acts at most once while barsHidden stays true.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (!barsHidden) {
                enterSlideMode();
                barsHidden = true;
            }
        }
    };

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    /**
     * Returns early on an empty list because currentEntity() would hand back a blank entity.
     * Otherwise the read also re-syncs currentIndex with the pager. Rotate is shown only for
     * images that are not SVG.
     */
    private void refreshBottomBar() {
        if (entityList.size() == 0) {
            return;
        }
        ImageEntity imageEntity = currentEntity();
        rotateButton.setVisibility(imageEntity.isImage() && !FileUtils.isSvgImage(imageEntity) ? View.VISIBLE : View.GONE);
        // The button is selected when the item is not a favorite, the inverse of the flag.
        favoriteButton.setSelected(!imageEntity.isFavorite());
        String dateText = "", timeText = "";
        // A dateTaken of 0 leaves both texts blank rather than formatting that value as a date.
        if (imageEntity.getDateTaken() != 0) {
            dateText = TimeFormatter.formatDate(imageEntity.getDateTaken());
            timeText = TimeFormatter.formatTime(imageEntity.getDateTaken());
        }
        dateTextView.setText(dateText);
        timeTextView.setText(timeText);
        // The select button reflects the selection only in picker mode, because pictureSelector is
        // null otherwise.
        if (pictureSelector != null) {
            pickButton.setSelected(pictureSelector.isSelected(imageEntity));
        }
        // Edit is offered only for non-image (video), non-private items; crop for images.
        bottomBar.findViewById(ResourceIds.preview_edit)
                .setVisibility(!imageEntity.isImage() && !imageEntity.isPrivacy() ? View.VISIBLE : View.GONE);
        // Crop is hidden for videos and SVG images, so only raster images offer it.
        bottomBar.findViewById(ResourceIds.preview_crop)
                .setVisibility(!imageEntity.isImage() || FileUtils.isSvgImage(imageEntity) ? View.GONE : View.VISIBLE);
    }

    /**
     * Looks up and wires every view first, then calls initData last. initData uses viewPager, the
     * bars, the buttons and slideController, so it must run after they are assigned.
     */
    @Override
    protected void onInitView(View contentView, Bundle savedInstanceState) {
        super.onInitView(contentView, savedInstanceState);
        WindowUtil.setFullScreen(this);
        StatusBarUtil.setLightStatusBar(this, false);
        findViewById(ResourceIds.preview_back).setOnClickListener(this::onStartClick);
        rotateButton = findViewById(ResourceIds.preview_rotate);
        rotateButton.setOnClickListener(this::onStartClick);
        favoriteButton = findViewById(ResourceIds.preview_favorite);
        favoriteButton.setOnClickListener(this::onStartClick);
        detailButton = findViewById(ResourceIds.preview_detail);
        detailButton.setOnClickListener(this::onStartClick);
        pickButton = findViewById(ResourceIds.preview_select);
        pickButton.setOnClickListener(this::onStartClick);
        dateTextView = findViewById(ResourceIds.preview_date);
        timeTextView = findViewById(ResourceIds.preview_time);
        infoTextView = findViewById(ResourceIds.preview_info);
        // The slideshow calls selectEntity with the item it reaches, which moves the pager there
        // and shows the bars again.
        slideController = new SlideController(this, findViewById(ResourceIds.preview_slide_layout), this::selectEntity);
        viewPager = findViewById(ResourceIds.preview_pager);
        SlideUpLayout slideUpView = findViewById(ResourceIds.preview_slide_up_layout);
        // Dragging the pager dismisses the preview or opens details, and the detail screen depends
        // on privacy mode just like the detail button.
        slideUpView.setSlideUpListener(new SlideUpLayout.SlideUpListener() {

            @Override
            public void onDismiss() {
                finish();
            }

            @Override
            public void onShowDetail() {
                if (isPrivacy) {
                    DetailPrivacyActivity.start(PhotoPreviewActivity.this, currentEntity());
                } else {
                    DetailPreviewActivity.start(PhotoPreviewActivity.this, currentEntity());
                }
            }
        });
        // The background and pager are bound for the drag gesture, and both bars are added as fade
        // views so they fade as the pager is dragged.
        slideUpView.bindViewPager(findViewById(ResourceIds.preview_background), viewPager);
        topBar = findViewById(ResourceIds.preview_top_bar);
        bottomBar = findViewById(ResourceIds.preview_bottom_bar);
        slideUpView.addFadeView(topBar);
        slideUpView.addFadeView(bottomBar);
        bottomBar.findViewById(ResourceIds.preview_share).setOnClickListener(this::onStartClick);
        bottomBar.findViewById(ResourceIds.preview_move_privacy).setOnClickListener(this::onStartClick);
        bottomBar.findViewById(ResourceIds.preview_remove_privacy).setOnClickListener(this::onStartClick);
        bottomBar.findViewById(ResourceIds.preview_crop).setOnClickListener(this::onStartClick);
        bottomBar.findViewById(ResourceIds.preview_edit).setOnClickListener(this::onStartClick);
        bottomBar.findViewById(ResourceIds.preview_delete).setOnClickListener(this::onStartClick);
        bottomBar.findViewById(ResourceIds.preview_more).setOnClickListener(this::onStartClick);
        initData();
    }

    @Override
    protected int getLayoutId() {
        return LayoutResourceIds.activity_photo_preview;
    }

    /**
     * Opens the preview on the item at position. A copy of the list and, in picker mode, the
     * selection that the select button toggles (null otherwise) go through ParamStore. group is
     * the album the list comes from (null for none), slide starts the slideshow at once, and
     * updateVideo lets every insert into the list (an edited or new video).
     */
    public static void start(Activity activity, List list, int position, GroupEntity group,
                             ImageSelection selector, boolean slide, boolean updateVideo) {
        Intent intent = new Intent(activity, PhotoPreviewActivity.class);
        ParamStore.put("preview_data", new ArrayList<>(list));
        ParamStore.put("picture_selector", selector);
        intent.putExtra("group_entity", group);
        intent.putExtra("is_slide", slide);
        intent.putExtra("updata_video", updateVideo);
        // The start item goes as a Parcelable extra, and initData locates it with indexOf, so the
        // starting page depends on ImageEntity equality. list.get(position) throws if position is
        // outside the list.
        intent.putExtra("preview_position", (Parcelable) list.get(position));
        activity.startActivity(intent);
    }

    /**
     * Only a private preview re-checks the lock, through the inherited checkLockOnResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLockPrivate(LockPrivateEvent event) {
        if (isPrivacy) {
            checkLockOnResume();
        }
    }

    /**
     * Cancelling the lock closes a private preview and leaves other previews open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelLock(CancelLockEvent event) {
        if (isPrivacy) {
            finish();
        }
    }

    /**
     * The item moved into or out of privacy is taken to be the pager's current page and is
     * removed. An empty list ends the activity. The pager is repositioned only when currentIndex
     * is above 0, and setCurrentItem runs before notifyDataSetChanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrivacyChange(PrivacyChangeEvent event) {
        if (!entityList.isEmpty()) {
            entityList.remove(viewPager.getCurrentItem());
        }
        if (entityList.size() == 0) {
            AndroidUtil.end(PhotoPreviewActivity.this);
            return;
        }
        if (currentIndex > 0) {
            viewPager.setCurrentItem(currentIndex, false);
        }
        previewAdapter.notifyDataSetChanged();
        refreshBottomBar();
    }


    /**
     * With no album every insert counts as the same bucket. An empty list never matches. Otherwise
     * only the first image is checked: its bucket id must equal the parent hash of the album path.
     */
    private boolean isSameBucket(List images) {
        if (groupEntity == null) {
            return true;
        }
        if (images.size() > 0) {
            ImageEntity entity = (ImageEntity) images.get(0);
            if (FileUtils.getParentHash(groupEntity.getPath())
                    != entity.getBucketId()) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * The type codes pick what to do. Type 3 only redraws the pages. Types 8, 10, 7 and 6 always
     * run the removal block, type 4 runs it when an album is set, and type 1 runs it when the
     * album id is 2. Type 5 with no album inserts the event's entity. For example, with
     * currentIndex 2 in a list of 5, the entity goes in at 2, currentIndex becomes 3, and the
     * pager keeps showing the item that was at 2.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataChangeEvent event) {
        int eventType = event.type;
        if (eventType == 3) {
            previewAdapter.notifyDataSetChanged();
        }
        if (eventType == 8
                || eventType == 10
                || eventType == 7
                || eventType == 6
                || (eventType == 4 && groupEntity != null)
                || (eventType == 1
                && groupEntity != null
                && groupEntity.getAlbumId() == 2)) {
            // Because && binds tighter than ||, the removal is skipped only for type 4 in albums
            // 2, 14, 6 or 3. Those cases still run the empty check and the refresh below.
            if (eventType != 4 || groupEntity.getAlbumId() != 2 && groupEntity.getAlbumId() != 14 && groupEntity.getAlbumId() != 6 && groupEntity.getAlbumId() != 3) {
                if (entityList.size() <= 0) {
                    return;
                }
                // Guards remove() against a stale index so it never throws
                // IndexOutOfBoundsException.
                if (currentIndex < 0 || currentIndex >= entityList.size()) {
                    return;
                }
                entityList.remove(currentIndex);
            }
            if (entityList.size() == 0) {
                // The empty-album notice goes out only for albums that are not preset, and the
                // preview closes in every case.
                if (groupEntity != null && !AlbumLoader.isPresetAlbum(groupEntity)) {
                    EventBus.getDefault().post(new EmptyAlbumEvent());
                }
                AndroidUtil.end(PhotoPreviewActivity.this);
                return;
            }
            if (currentIndex > 0) {
                viewPager.setCurrentItem(currentIndex, false);
            }
            previewAdapter.notifyDataSetChanged();
            refreshBottomBar();
        }
        ImageEntity entity = event.getEntity();
        if (eventType == 5 && groupEntity == null) {
            if (entity != null) {
                if (currentIndex < 0) {
                    currentIndex = 0;
                }
                // The index is clamped to the range 0 to size, since add() accepts size itself to
                // append.
                if (currentIndex > entityList.size()) {
                    currentIndex = entityList.size();
                }
                entityList.add(currentIndex, entity);
                currentIndex = currentIndex + 1;
                previewAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(currentIndex, false);
            }
        }
    }

    /**
     * Finds the item the video player is showing in this list by equality. It copies the
     * downloaded subtitle only when both subtitle paths match ignoring case, so a stale result for
     * another file is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubtitleDownloadResult(SubtitleDownloadEvent event) {
        ImageEntity entity = VideoPlayerManager.getInstance().getCurrentEntity();
        int index = entityList.indexOf(entity);
        if (index > -1 && ((ImageEntity) entityList.get(index)).getSubtitlePath().equalsIgnoreCase(entity.getSubtitlePath())) {
            ((ImageEntity) entityList.get(index)).setSubtitle(entity.getSubtitle());
        }
    }

    /**
     * Uses the same match as onSubtitleDownloadResult, so the list entry keeps the subtitle the
     * player now uses.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoSubtitleChange(VideoSubtitleChangeEvent event) {
        ImageEntity entity = VideoPlayerManager.getInstance().getCurrentEntity();
        int index = entityList.indexOf(entity);
        if (index > -1 && ((ImageEntity) entityList.get(index)).getSubtitlePath().equalsIgnoreCase(entity.getSubtitlePath())) {
            ((ImageEntity) entityList.get(index)).setSubtitle(entity.getSubtitle());
        }
    }

    /**
     * Prepends the search results and moves currentIndex by their count so the same item stays
     * shown. For example, viewing index 4 with 3 results added gives index 7.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchInsert(SearchInsertEvent event) {
        if (!event.getImages().isEmpty() && entityList != null) {
            entityList.addAll(0, event.getImages());
            currentIndex += event.getImages().size();
            previewAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(currentIndex, false);
        }
    }

    /**
     * isInsert holds when the first new image's bucket equals the album's bucket id. The images
     * are accepted when they match by path and the preview is not private, or when updateVideo is
     * set, or when isInsert holds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataInsert(ImageInsertEvent event) {
        boolean isInsert = groupEntity != null
                && !event.getImages().isEmpty()
                && event.getImages().get(0).getBucketId() == groupEntity.getBucketId();
        if ((isSameBucket(event.getImages()) && !isPrivacy) || updateVideo || isInsert) {
            if (entityList == null) {
                return;
            }
            // The shown entity is captured before prepending and found again after, so the view
            // does not jump. If it is not found, currentIndex keeps its old value.
            ImageEntity entity = currentEntity();
            entityList.addAll(0, event.getImages());
            int position = entityList.indexOf(entity);
            if (position >= 0) {
                currentIndex = position;
            }
            previewAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(currentIndex, false);
        }
    }

    /**
     * Removes the deleted items by equality and ends the activity if none are left. If the shown
     * item survived, its new position becomes currentIndex. If it was deleted, indexOf gives -1
     * and the old index stays, so the pager stays at a position that now holds the next remaining
     * item.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataDelete(ImageDeleteEvent event) {
        List itemArray = event.getImages();
        if (entityList == null) {
            return;
        }
        ImageEntity entity = currentEntity();
        entityList.removeAll(itemArray);
        if (entityList.size() == 0) {
            AndroidUtil.end(PhotoPreviewActivity.this);
            return;
        }
        int position = entityList.indexOf(entity);
        if (position >= 0) {
            currentIndex = position;
        }
        if (currentIndex > 0) {
            viewPager.setCurrentItem(currentIndex, false);
        }
        previewAdapter.notifyDataSetChanged();
        refreshBottomBar();
    }

    /**
     * Rotates the shown item by the angle carried in the event, through the same ConfirmUtils call
     * as the rotate button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRotateImage(ImageRotateEvent event) {
        ConfirmUtils.rotate(currentEntity(), event.angle);
    }

    /**
     * Called by the slideshow. If the entity is not in the list, indexOf gives -1 and that value
     * is passed to the pager as is.
     */
    private void selectEntity(ImageEntity entity) {
        currentIndex = entityList.indexOf(entity);
        viewPager.setCurrentItem(currentIndex, false);
        showBars();
    }

    /**
     * The success flag is ignored, and the bottom bar is refreshed either way, for example to show
     * a new name.
     */
    private void onRefreshCallback(boolean success) {
        refreshBottomBar();
    }

    /**
     * An empty or null list yields a fresh blank entity rather than null. Otherwise currentIndex
     * is re-read from the pager and clamped into range. For example, pager item 5 in a list of 3
     * gives index 2.
     */
    private ImageEntity currentEntity() {
        if (entityList == null || entityList.isEmpty()) {
            return new ImageEntity();
        }
        currentIndex = viewPager.getCurrentItem();
        if (currentIndex < 0) {
            currentIndex = 0;
        } else if (currentIndex >= entityList.size()) {
            currentIndex = entityList.size() - 1;
        }
        return (ImageEntity) entityList.get(currentIndex);
    }

    private void initData() {
        // The list comes from ParamStore under the key written by start. A missing or empty list
        // ends the activity before any view is bound to data.
        entityList = (ArrayList) ParamStore.get("preview_data", false);
        if (entityList == null || entityList.isEmpty()) {
            AndroidUtil.end(PhotoPreviewActivity.this);
            return;
        }
        autoPlayVideo = SettingsPrefs.getInstance().isAutoPlayVideo();
        pictureSelector = (ImageSelection) ParamStore.get("picture_selector", false);
        groupEntity = getIntent().getParcelableExtra("group_entity");
        isSlide = getIntent().getBooleanExtra("is_slide", false);
        updateVideo = getIntent().getBooleanExtra("updata_video", false);
        ImageEntity selected = getIntent().getParcelableExtra("preview_position");
        // An entity not found in the list (-1 from indexOf) starts at the first item.
        if (selected != null) {
            currentIndex = Math.max(0, entityList.indexOf(selected));
        }
        keepScreenAwake();
        previewAdapter = new PreviewPagerAdapter(this, entityList);
        viewPager.setAdapter(previewAdapter);
        viewPager.setCurrentItem(currentIndex, false);
        // On a page change, resetItem is posted for the page being left. preIndex is captured
        // before currentIndex is overwritten, so the old page is the one reset after the pager
        // settles.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            private void refreshPage(int position) {
                previewAdapter.resetItem(position);
            }

            @Override
            public void onPageSelected(int position) {
                int preIndex = currentIndex;
                viewPager.post(() -> refreshPage(preIndex));
                currentIndex = position;
                refreshBottomBar();
                playVideoIfNeeded();
            }
        });
        // Privacy mode is decided by the first item alone, which swaps the privacy buttons and
        // hides favorite.
        if (entityList != null && entityList.size() > 0
                && ((ImageEntity) entityList.get(0)).isPrivacy()) {
            findViewById(ResourceIds.preview_move_privacy).setVisibility(View.GONE);
            findViewById(ResourceIds.preview_remove_privacy).setVisibility(View.VISIBLE);
            favoriteButton.setVisibility(View.GONE);
            isPrivacy = true;
        }
        // A slideshow launch skips the bars and auto-play. Picker mode swaps the action buttons
        // for the select button, and otherwise a video on the start page may auto-play.
        if (isSlide) {
            enterSlideMode();
        } else {
            showBars();
            if (pictureSelector != null) {
                rotateButton.setVisibility(View.GONE);
                favoriteButton.setVisibility(View.GONE);
                detailButton.setVisibility(View.GONE);
                pickButton.setVisibility(View.VISIBLE);
            } else {
                playVideoIfNeeded();
            }
        }
        refreshBottomBar();
    }

    /**
     * Plays only when no slideshow is running or requested, auto-play is on, the item is a video
     * and the player is not already playing. The whole adapter list goes to the player, starting
     * at 0 ms, before the player screen opens. Any exception, such as an out-of-range index, is
     * printed and swallowed.
     */
    private void playVideoIfNeeded() {
        try {
            ImageEntity entity = (ImageEntity) entityList.get(currentIndex);
            if (!isSlide && !slideController.isPlaying() && autoPlayVideo
                    && !entity.isImage()
                    && VideoPlayerManager.getInstance().getPlayer().getState() != VideoPlayer.STATE_PLAYING) {
                VideoPlayerManager.getInstance().play(previewAdapter.getItems(), entity, 0);
                VideoPlayActivity.start(PhotoPreviewActivity.this, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The screen is kept on only for auto-slide or a slideshow launch. If the system timeout
     * cannot be read, screenTimeout keeps 15.
     */
    private void keepScreenAwake() {
        if (SettingsPrefs.getInstance().isAutoSlide() || isSlide) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            try {
                screenTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picker mode never shows the bottom bar. The top bar and system bars are always shown.
     */
    private void showBars() {
        if (pictureSelector == null) {
            bottomBar.setVisibility(View.VISIBLE);
        }
        topBar.setVisibility(View.VISIBLE);
        showSystemBars();
    }

    /**
     * Hands the list and the shown item to the slideshow so it starts from the current page. It
     * hides both bars and cancels a pending hideRunnable so the slideshow is not started twice.
     */
    private void enterSlideMode() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        slideController.setData(entityList, currentEntity());
        slideController.start();
        topBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        handler.removeCallbacks(hideRunnable);
    }

    // Starts the slideshow after the auto-slide delay, capped at the screen-off timeout.
    private void scheduleAutoHide() {
        // defaultAutoSlideTime is taken as seconds and turned into milliseconds. For example, 5
        // gives 5000 ms, which stays 5000 under a 30000 ms system timeout. If the timeout was
        // never read, the cap is 15 ms.
        if (SettingsPrefs.getInstance().isAutoSlide() && pictureSelector
                == null) {
            handler.removeCallbacks(hideRunnable);
            long delay = (long) DefaultValues.defaultAutoSlideTime * 1000;
            if (delay > screenTimeout) {
                delay = screenTimeout;
            }
            handler.postDelayed(hideRunnable, delay);
        }
    }

    /**
     * Regaining focus re-arms the auto-hide timer unless a slideshow is already playing. Losing
     * focus, for example to a dialog or another activity, cancels it so the slideshow does not
     * start behind it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (slideController != null && !slideController.isPlaying()) {
                scheduleAutoHide();
            }
        } else {
            handler.removeCallbacks(hideRunnable);
        }
    }

    protected boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * Every bar button routes here. Fast repeat taps are dropped, and an empty list shows a toast
     * and closes the screen.
     */
    public void onStartClick(View v) {
        if (ActivityUtil.isFastClick()) {
            return;
        }
        if (entityList.isEmpty()) {
            ToastUtil.show(this, StringResourceIds.file_not_exist);
            finish();
            return;
        }
        ImageEntity currentEntity = currentEntity();
        if (currentEntity == null) {
            ToastUtil.show(this, StringResourceIds.file_not_exist);
            return;
        }
        int id = v.getId();
        if (id == ResourceIds.preview_back) {
            finish();
        } else if (id == ResourceIds.preview_rotate) {
            // Each tap rotates the item by 90 degrees.
            ConfirmUtils.rotate(currentEntity, 90);
        } else if (id == ResourceIds.preview_favorite) {
            HapticFeedbackHelper.getInstance().performHaptic(v);
            ImageEntity favoriteEntity = currentEntity();
            List<ImageEntity> imageEntities = new ArrayList<>(1);
            imageEntities.add(favoriteEntity);
            // The button is set to the current favorite flag before ConfirmUtils is asked to flip
            // it. This matches what refreshBottomBar shows once the flag has flipped.
            favoriteButton.setSelected(favoriteEntity.isFavorite());
            ConfirmUtils.setFavorite(this, imageEntities, !favoriteEntity.isFavorite());
        } else if (id == ResourceIds.preview_detail) {
            if (isPrivacy) {
                DetailPrivacyActivity.start(this, currentEntity());
            } else {
                DetailPreviewActivity.start(this, currentEntity());
            }
        } else if (id == ResourceIds.preview_select) {
            // The new state is the inverse of the button's state. The button is updated even when
            // there is no selection to record it in.
            boolean showSelection = !pickButton.isSelected();
            if (pictureSelector != null) {
                pictureSelector.setSelected(currentEntity(), showSelection);
            }
            pickButton.setSelected(showSelection);
        } else if (id == ResourceIds.preview_share) {
            ShareActivity.start(PhotoPreviewActivity.this, entityList, null, currentEntity);
        } else if (id == ResourceIds.preview_move_privacy) {
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(currentEntity);
            // Moving the last item into privacy hides the status bar before the inherited group
            // chooser opens.
            if (entityList.size() == 1) {
                setShowStatusBar(false);
            }
            chooseGroup(list);
        } else if (id == ResourceIds.preview_remove_privacy) {
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(currentEntity);
            ConfirmUtils.removeFromPrivacy(this, list, null);
        } else if (id == ResourceIds.preview_edit) {
            // On Android 11 and later, edit and crop first need all-files access. The request
            // codes 2006 and 2007 tell onActivityResult which action to retry.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                PermissionUtil.requestStorageManager(PhotoPreviewActivity.this, 2006);
                return;
            }
            ConfirmUtils.editImage(PhotoPreviewActivity.this, currentEntity);
        } else if (id == ResourceIds.preview_crop) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                PermissionUtil.requestStorageManager(this, 2007);
                return;
            }
            ConfirmUtils.editImage(this, currentEntity);
        } else if (id == ResourceIds.preview_delete) {
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(currentEntity);
            ConfirmUtils.confirmDelete(this, list, null);
        } else if (id == ResourceIds.preview_more) {
            // The popup gets its entries from getSelectedItems and reports clicks to
            // onMenuItemClick, with this activity serving both roles.
            new PreviewPopupMenu(PhotoPreviewActivity.this, PhotoPreviewActivity.this).show(v);
        }
    }

    /**
     * The clicked entry is identified by the string resource id it was created with in
     * getSelectedItems.
     */
    @Override
    public void onMenuItemClick(MenuEntry menuEntity, View anchor) {
        ImageEntity currentEntity = currentEntity();
        if (menuEntity.getId() == StringResourceIds.copy_to) {
            List<ImageEntity> imageEntities = new ArrayList<>(1);
            imageEntities.add(currentEntity);
            MoveToAlbumActivity.start(PhotoPreviewActivity.this, imageEntities, true);
        } else if (menuEntity.getId() == StringResourceIds.move_to) {
            List<ImageEntity> imageEntities = new ArrayList<>(1);
            imageEntities.add(currentEntity);
            if (!currentEntity.isPrivacy()) {
                MoveToAlbumActivity.start(PhotoPreviewActivity.this, imageEntities, false);
            } else {
                MoveToPrivacyAlbumActivity.start(PhotoPreviewActivity.this, imageEntities);
            }
        } else if (menuEntity.getId() == StringResourceIds.set_wallpaper) {
            ConfirmUtils.setWallpaper(this, currentEntity);
        } else if (menuEntity.getId() == StringResourceIds.slideshow) {
            enterSlideMode();
        } else if (menuEntity.getId() == StringResourceIds.rename) {
            currentEntity = currentEntity();
            if (currentEntity == null) {
                return;
            }
            showRenameImageDialog(currentEntity, this::onRefreshCallback);
        } else if (menuEntity.getId() == StringResourceIds.rename_file) {
            ConfirmUtils.confirmRename(this, currentEntity);
        } else if (menuEntity.getId() == StringResourceIds.set_as_contact) {
            ConfirmUtils.setAsContact(this, currentEntity);
        } else if (menuEntity.getId() == StringResourceIds.set_as_lock_screen) {
            ConfirmUtils.setAsLockScreen(this, currentEntity);
        } else if (menuEntity.getId() == StringResourceIds.restore) {
            List<ImageEntity> imageEntities = new ArrayList<>(1);
            imageEntities.add(currentEntity);
            // Restoring leaves this screen to the event. The posted PrivacyChangeEvent reaches
            // onPrivacyChange here, which drops the restored item from the pager.
            boolean success = ImageDataManager.getInstance().removeFromPrivacy(imageEntities, "");
            if (success) {
                ToastUtil.show(PhotoPreviewActivity.this, getString(StringResourceIds.restore_count, imageEntities.size()));
                EventBus.getDefault().post(new PrivacyChangeEvent());
            }
        } else if (menuEntity.getId() == StringResourceIds.move_to_privacy) {
            List<ImageEntity> imageEntities = new ArrayList<>(1);
            imageEntities.add(currentEntity);
            MoveToPrivacyAlbumActivity.start(PhotoPreviewActivity.this, imageEntities);
        }
    }

    /**
     * Builds the entries for the shown item. A non-private, non-SVG image gets copy, move,
     * wallpaper, slideshow, rename, rename file, contact and lock screen. A private video with an
     * original path gets slideshow, lock screen, move and restore.
     */
    @Override
    public List getSelectedItems() {
        ImageEntity currentEntity = currentEntity();
        List<MenuEntry> menuEntities = new ArrayList<>();
        if (!currentEntity.isPrivacy()) {
            menuEntities.add(MenuEntry.create(StringResourceIds.copy_to));
            menuEntities.add(MenuEntry.create(StringResourceIds.move_to));
        }
        MenuEntry wallpaper = MenuEntry.create(StringResourceIds.set_wallpaper);
        if (currentEntity.isImage() && !FileUtils.isSvgImage(currentEntity)) {
            menuEntities.add(wallpaper);
        }
        menuEntities.add(MenuEntry.create(StringResourceIds.slideshow));
        if (!currentEntity.isPrivacy()) {
            menuEntities.add(MenuEntry.create(StringResourceIds.rename));
        }
        MenuEntry rename = MenuEntry.create(StringResourceIds.rename_file);
        MenuEntry contact = MenuEntry.create(StringResourceIds.set_as_contact);
        if (currentEntity.isImage() && !FileUtils.isSvgImage(currentEntity)) {
            menuEntities.add(rename);
            menuEntities.add(contact);
        }
        menuEntities.add(MenuEntry.create(StringResourceIds.set_as_lock_screen));
        if (currentEntity.isPrivacy()) {
            // Private items with no original path offer move_to_privacy. Those with one offer
            // move_to and restore instead.
            if (TextUtils.isEmpty(currentEntity.getOriginalPath())) {
                menuEntities.add(MenuEntry.create(StringResourceIds.move_to_privacy));
            } else {
                menuEntities.add(MenuEntry.create(StringResourceIds.move_to));
                menuEntities.add(MenuEntry.create(StringResourceIds.restore));
            }
        }
        return menuEntities;
    }

    /**
     * Stops the slideshow and lets the screen sleep again. Setting barsHidden stops hideRunnable
     * from restarting the slideshow, and the bars are not shown again here.
     */
    public void exitSlideMode() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        slideController.stop();
        barsHidden = true;
    }

    /**
     * Each touch restarts the idle countdown. An exception from normal dispatch is swallowed, and
     * the event is reported as not handled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        scheduleAutoHide();
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception ignored) {
            return false;
        }
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    /**
     * Records the shown item as recent on every finish() call. With an empty list, the blank
     * entity from currentEntity() is what gets recorded.
     */
    @Override
    public void finish() {
        RecentImageRecorder.record(currentEntity());
        super.finish();
    }

    // Retries edit or crop after returning from the all-files-access permission screen, once the
    // access has been granted.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Does nothing while access is still missing. 2006 takes the pager's item directly, while
        // 2007 goes through currentEntity(), which also clamps the index.
        super.onActivityResult(requestCode, resultCode, data);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            return;
        }
        if (requestCode == 2006) {
            ConfirmUtils.editImage(this, (ImageEntity) entityList.get(viewPager.getCurrentItem()));
        } else if (requestCode == 2007) {
            ConfirmUtils.editImage(this, currentEntity());
        }
    }

    /**
     * While a slideshow plays, back stops it instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        if (slideController != null && slideController.isPlaying()) {
            exitSlideMode();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A running slideshow re-lays itself out after rotation or another configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (slideController != null && slideController.isPlaying()) {
            slideController.refreshLayout();
        }
    }

    /**
     * Removes any pending hideRunnable so it cannot start the slideshow after the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(hideRunnable);
        super.onDestroy();
    }

}
