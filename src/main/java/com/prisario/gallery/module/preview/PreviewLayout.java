/*
 * Full-screen preview overlay that pages through a list of media entities in a ViewPager2, shows
 * the current item's name, date, location and action buttons, and can run a slideshow through
 * SlideController. One of showWithGroup, showWithSelector or showLocked hands in the list, and
 * bind copies it, wires the views once, builds the adapter and page callback, then shows the
 * layout and registers on the EventBus. While the layout is visible, bus events for deletes,
 * inserts, edits and privacy changes rewrite the entity list, the position and the adapter in
 * place. hide unregisters from the bus, restores the system bars and colors, and drops the
 * slideshow controller. A main-looper handler runs the auto-slideshow timer, which touches and
 * window focus changes reschedule.
 */
package com.prisario.gallery.module.preview;

import app.album.ImageSelection;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager2.widget.ViewPager2;

import app.adapter.PreviewPagerAdapter;
import app.config.ActivityUtil;
import app.config.ConfirmUtils;
import app.config.DefaultValues;
import app.config.FileUtils;
import app.config.SettingsPrefs;
import app.config.TimeFormatter;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;

import com.prisario.gallery.activity.DetailPreviewActivity;
import com.prisario.gallery.activity.DetailPrivacyActivity;
import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.activity.MoveToPrivacyAlbumActivity;
import com.prisario.gallery.activity.SearchActivity;
import com.prisario.gallery.activity.ShareActivity;
import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.slide.viewpager.SlideTouchLayout;
import com.prisario.gallery.view.dragview.SlideUpLayout;

import app.data.GalleryDatabase;

import folder.CurrentFolderHolder;

import org.greenrobot.eventbus.EventBus;
import app.event.CancelLockEvent;
import app.event.DataChangeEvent;
import app.event.DataDeleteEvent;
import app.event.DataInsertEvent;
import app.event.EditDataSyncEvent;
import app.event.EditInsertEvent;
import app.event.EmptyEvent;
import app.event.LockPrivateEvent;
import app.event.PrivacyChangeEvent;
import app.event.RotateImageEvent;
import app.event.SearchInsertEvent;

import theme.ThemeManager;

import app.data.ImageDataManager;

import app.util.FileNameUtil;
import app.util.KeyboardUtil;
import app.util.StatusBarUtil;
import app.util.ToastUtil;

import app.event.SubtitleDownloadEvent;

import java.util.ArrayList;
import java.util.List;

import app.menu.MenuEntry;
import app.menu.MenuSource;
import app.menu.BasePopupMenu;
import app.menu.PreviewPopupMenu;

import recent.RecentImageRecorder;

import slide.SlideController;

import feedback.HapticFeedbackHelper;

import skin.ThemeColors;

import permission.PermissionUtil;

import player.VideoPlayer;

import app.util.ImmersiveUtil;
import video.VideoPlayerManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.event.VideoSubtitleChangeEvent;

/**
 * Serves as the click listener for its own buttons and as the listener for the popup menu it opens
 * from the more button.
 */
public class PreviewLayout extends FrameLayout implements View.OnClickListener, BasePopupMenu.MenuClickListener {
    private BaseActivity activity;
    private ViewPager2 viewPager;
    private PreviewPagerAdapter pagerAdapter;
    private ViewPager2.OnPageChangeCallback pageCallback;
    /**
     * Only autoHideTask is posted here, so removing that one callback cancels every pending timer
     * run.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Owned list that bind clears and refills; the event handlers mutate it and then call
     * notifyDataSetChanged on the adapter built from it.
     */
    private final ArrayList<ImageEntity> entities = new ArrayList<>();
    /**
     * Index of the page taken as current; onPageSelected, resolveCurrentEntity and the event
     * handlers write it, so it can lag the pager's own current item until one of them runs.
     */
    private int position;
    private GroupEntity group;
    /**
     * Set in setupPager from the first entity's private flag and used to pick delete buttons,
     * detail screens and which bus events apply.
     */
    private boolean privateMode;
    private View hintView;
    /**
     * True only for showLocked: the slideshow starts at once, the timer in show is skipped, video
     * autoplay is off and the screen is kept on.
     */
    private boolean lockMode;
    private SlideController slideHelper;
    private ImageSelection selector;
    /**
     * Once true, autoHideTask no longer starts a slideshow; show resets it to false, while
     * showEntity and stopSlideshow set it.
     */
    private boolean paused;
    private boolean autoPlayVideo;
    /**
     * Replaced in keepScreenOn by the system SCREEN_OFF_TIMEOUT, which Android stores in
     * milliseconds, and used in scheduleAutoHide as the upper bound of the delay.
     */
    private int screenOffTimeout = 15;
    private ViewGroup controlPanel;
    private ViewGroup infoPanel;
    private TextView titleText;
    private TextView dateText;
    private TextView timeText;
    private TextView pathText;
    private View rotateButton;
    private ImageView favoriteView;
    private View detailsButton;
    private ImageView selectButton;
    /**
     * Last horizontal system-window insets applied as control-panel padding, kept so padding is
     * only reset when an inset actually changes.
     */
    private int paddingLeft;
    private int paddingRight = 0;
    /**
     * Starts the slideshow once when the preview is not paused and no slideshow is playing, then
     * sets paused so later posts do nothing until show clears it.
     */
    private final Runnable autoHideTask = new Runnable() {
        @Override
        public void run() {
            if (!paused && (slideHelper == null || !slideHelper.isPlaying())) {
                startSlideshow();
                paused = true;
            }
        }
    };

    /**
     * Fills the info panel from resolveCurrentEntity, which also resyncs position with the pager;
     * an empty list returns early and leaves the views as they were.
     */
    private void updateInfoViews() {
        if (entities.size() == 0) {
            return;
        }
        ImageEntity entity = resolveCurrentEntity();
        titleText.setText(FileUtils.getFileName(entity.getPath()));
        // Rotate is offered only for images whose format FileUtils supports.
        rotateButton.setVisibility(entity.isImage() && !FileUtils.isUnsupportedImage(entity) ? View.VISIBLE : View.GONE);
        favoriteView.setSelected(!entity.isFavorite());
        if (entity.getDateTaken() != 0) {
            dateText.setText(TimeFormatter.formatDate(entity.getDateTaken()));
            timeText.setText(TimeFormatter.formatTime(entity.getDateTaken()));
        } else {
            dateText.setText("");
            timeText.setText("");
        }

        // The location, or an empty text, goes in first; when the file-info setting is on, the
        // file description below overwrites it.
        String path = entity.getLocation();
        if (!TextUtils.isEmpty(path)) {
            pathText.setText(path);
        } else {
            pathText.setText("");
        }
        // The time of day and the file's details show only when the settings ask for them.
        timeText.setVisibility(SettingsPrefs.getInstance().isFileTimeShow() ? VISIBLE : GONE);
        if (SettingsPrefs.getInstance().isFileInfoShow()) {
            pathText.setText(FileNameUtil.describeFile(getContext(), entity.getPath(), entity.getWidth(), entity.getHeight(), entity.getSize()));
        }

        // Only in selector mode does the select button mirror whether the current entity is
        // selected.
        if (selector != null) {
            selectButton.setSelected(selector.isSelected(entity));
        }

        // Video edit shows for entities that are neither images nor private; image edit shows for
        // supported images.
        infoPanel.findViewById(ResourceIds.preview_video_edit).setVisibility(entity.isImage() || entity.isPrivate() ? View.GONE : View.VISIBLE);
        infoPanel.findViewById(ResourceIds.preview_image_edit).setVisibility(entity.isImage() && !FileUtils.isUnsupportedImage(entity) ? View.VISIBLE : View.GONE);
    }

    /**
     * Creates the slideshow controller lazily; hide sets it back to null, so the next slideshow
     * builds a fresh one.
     */
    private void ensureSlideHelper() {
        if (slideHelper == null) {

            SlideTouchLayout slideTouchLayout = findViewById(ResourceIds.preview_slide_touch);
            // Touching the slideshow surface stops the slideshow, and the controller reports each
            // entity it reaches through showEntity.
            slideTouchLayout.setOnSlideTouchListener(this::stopSlideshow);
            slideHelper = new SlideController(activity, slideTouchLayout, entity -> showEntity(entity));
        }
    }

    private void initViews() {
        // A null pager marks the views as not yet wired, so binding again does not look the views
        // up or add listeners and fade views a second time.
        if (viewPager == null) {
            findViewById(ResourceIds.preview_back).setOnClickListener(this);
            rotateButton = findViewById(ResourceIds.preview_rotate);
            rotateButton.setOnClickListener(this);
            favoriteView = findViewById(ResourceIds.preview_favorite);
            favoriteView.setOnClickListener(this);
            detailsButton = findViewById(ResourceIds.preview_detail);
            detailsButton.setOnClickListener(this);
            selectButton = findViewById(ResourceIds.preview_select);
            selectButton.setOnClickListener(this);

            hintView = findViewById(ResourceIds.preview_title_hint);
            titleText = findViewById(ResourceIds.preview_title);
            dateText = findViewById(ResourceIds.preview_date);
            timeText = findViewById(ResourceIds.preview_time);
            pathText = findViewById(ResourceIds.preview_path);
            viewPager = findViewById(ResourceIds.preview_pager);
            SlideUpLayout slideUpLayout = findViewById(ResourceIds.preview_slide_up);
            // Swiping the page away hides the preview; the detail gesture opens the privacy or
            // normal detail screen depending on privateMode.
            slideUpLayout.setSlideUpListener(new SlideUpLayout.SlideUpListener() {
                @Override
                public void onDismiss() {
                    hide();
                }

                @Override
                public void onShowDetail() {
                    if (privateMode) {
                        DetailPrivacyActivity.start(activity, resolveCurrentEntity());
                    } else {
                        DetailPreviewActivity.start(activity, resolveCurrentEntity());
                    }
                }
            });
            slideUpLayout.bindViewPager(findViewById(ResourceIds.preview_drag_view), viewPager);

            controlPanel = findViewById(ResourceIds.preview_control_panel);
            infoPanel = findViewById(ResourceIds.preview_info_panel);
            // Both panels are handed to the slide-up layout together with the drag view and pager
            // bound just above.
            slideUpLayout.addFadeView(controlPanel);
            slideUpLayout.addFadeView(infoPanel);

            findViewById(ResourceIds.preview_delete).setOnClickListener(this);
            findViewById(ResourceIds.preview_private_delete).setOnClickListener(this);
            findViewById(ResourceIds.preview_video_edit).setOnClickListener(this);
            findViewById(ResourceIds.preview_image_edit).setOnClickListener(this);
            findViewById(ResourceIds.preview_private).setOnClickListener(this);
            findViewById(ResourceIds.preview_share).setOnClickListener(this);
            findViewById(ResourceIds.preview_more).setOnClickListener(this);
        }
        // Runs on every bind, so a changed show-file-name setting is picked up even when the views
        // were already wired.
        updateHintVisibility();
    }

    /**
     * Shows the page for the given entity.
     */
    private void showEntity(ImageEntity entity) {
        // Setting paused keeps the timer from starting another slideshow; indexOf uses equals and
        // yields -1 when the entity is not in the list.
        paused = true;
        position = entities.indexOf(entity);
        viewPager.setCurrentItem(position, false);
        showControls();
    }

    /**
     * Only informs the activity; onDataInsert posts it 500 ms after a matching insert.
     */
    private void syncActivityEntity(ImageEntity entity) {
        activity.onImageEntitySelected(entity);
    }

    /**
     * Updates the layout information after a delay.
     */
    private void syncEntityAndUi(ImageEntity entity) {
        // Informs the activity and refreshes the info views; onEditInsert posts it 500 ms after
        // changing the list.
        activity.onImageEntitySelected(entity);
        updateInfoViews();
    }

    /**
     * Callback of the rename dialog; the flag is ignored and the views are refreshed either way.
     */
    private void onImageRenamed(boolean renamed) {
        updateInfoViews();
    }

    /**
     * Pads the control panel by the left and right system-window insets and returns the insets
     * unchanged; before initViews the panel is null and nothing happens.
     */
    private WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        if (controlPanel != null) {
            if (insets.getSystemWindowInsetLeft() != paddingLeft || insets.getSystemWindowInsetRight() != paddingRight) {
                paddingLeft = insets.getSystemWindowInsetLeft();
                paddingRight = insets.getSystemWindowInsetRight();
                controlPanel.setPadding(paddingLeft, 0, paddingRight, 0);
            }
        }

        return insets;
    }

    /**
     * An empty list hides the layout immediately and skips all pager setup.
     */
    private void setupPager() {
        if (entities == null || entities.isEmpty()) {
            hide();
            return;
        }

        // The autoplay setting is read once per bind, so changing it takes effect on the next
        // show.
        autoPlayVideo = SettingsPrefs.getInstance().isAutoPlayVideo();
        keepScreenOn();

        // A new adapter is created on every bind, and the pager jumps to the start position
        // without animation.
        pagerAdapter = new PreviewPagerAdapter(activity, entities);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(position, false);
        // The layout is shown again and again on the same pager: the previous show's callback goes.
        if (pageCallback != null) {
            viewPager.unregisterOnPageChangeCallback(pageCallback);
        }
        viewPager.registerOnPageChangeCallback(pageCallback = new ViewPager2.OnPageChangeCallback() {

            private void refreshPage(int position) {
                pagerAdapter.resetItem(position);
            }

            @Override
            public void onPageSelected(int position) {
                // The old position is captured before it is overwritten, and the reset of the page
                // left behind is posted so it runs after the current layout pass.
                int previous = PreviewLayout.this.position;
                viewPager.post(() -> refreshPage(previous));
                PreviewLayout.this.position = position;
                activity.onImageEntitySelected(entities.get(position));
                updateInfoViews();
                playVideoIfNeeded();
            }
        });

        // The whole list is treated as private or not according to its first entity only.
        if (entities.size() > 0) {
            if (entities.get(0).isPrivate()) {
                findViewById(ResourceIds.preview_delete).setVisibility(GONE);
                findViewById(ResourceIds.preview_private_delete).setVisibility(VISIBLE);
                favoriteView.setVisibility(GONE);
                privateMode = true;
            } else {
                findViewById(ResourceIds.preview_delete).setVisibility(VISIBLE);
                findViewById(ResourceIds.preview_private_delete).setVisibility(GONE);
                favoriteView.setVisibility(VISIBLE);
                privateMode = false;
            }
        }

        // Selector mode hides the info panel and the rotate, favorite and detail buttons, shows
        // the select button and never autoplays video.
        if (selector != null) {
            controlPanel.setVisibility(VISIBLE);
            infoPanel.setVisibility(GONE);
            rotateButton.setVisibility(GONE);
            favoriteView.setVisibility(GONE);
            detailsButton.setVisibility(GONE);
            selectButton.setVisibility(VISIBLE);
            activity.showSystemBars();
        } else {
            controlPanel.setVisibility(VISIBLE);
            // updateInfoViews at the end of this method sets rotate visibility again per entity,
            // so this VISIBLE is overridden for videos and unsupported images.
            rotateButton.setVisibility(VISIBLE);
            detailsButton.setVisibility(VISIBLE);
            selectButton.setVisibility(GONE);
            showControls();
            playVideoIfNeeded();
        }
        updateInfoViews();
    }

    /**
     * Reads the pager's current item, clamps it into the list range and writes it back to
     * position; e.g. a list that shrank from 5 to 3 while item 4 was current gives position 2. An
     * empty list returns a new blank ImageEntity rather than null.
     */
    private ImageEntity resolveCurrentEntity() {
        if (entities == null || entities.isEmpty()) {
            return new ImageEntity();
        }
        position = viewPager.getCurrentItem();
        if (position < 0) {
            position = 0;
        } else if (position >= entities.size()) {
            position = entities.size() - 1;
        }
        return entities.get(position);
    }

    /**
     * Autoplay needs the setting on and lock mode off.
     */
    private void playVideoIfNeeded() {
        if (autoPlayVideo && !lockMode) {
            try {
                ImageEntity imageEntity = entities.get(position);
                // Starts only for a non-image entity while no slideshow is running and the shared
                // player is not already playing, then opens the player screen.
                if ((slideHelper == null || !slideHelper.isPlaying()) && !imageEntity.isImage()
                        && VideoPlayerManager.getInstance().getPlayer().getState() != VideoPlayer.STATE_PLAYING) {
                    VideoPlayerManager.getInstance().play(pagerAdapter.getItems(), imageEntity, 0);
                    VideoPlayActivity.start(activity, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only lock mode or the auto-slide setting keeps the screen on; if the system timeout cannot
     * be read, screenOffTimeout keeps its previous value.
     */
    private void keepScreenOn() {
        if (lockMode || SettingsPrefs.getInstance().isAutoSlide()) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            try {
                screenOffTimeout = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public ArrayList<ImageEntity> getEntities() {
        return entities;
    }

    public void onPermissionGranted(int requestCode) {
        // These codes must match the ones passed to requestStorageManager in onClick: 2006 resumes
        // video edit and 2007 resumes image edit, once all-files access has been granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            return;
        }
        if (requestCode == 2006) {
            // The video path indexes the pager's item directly, while the image path goes through
            // resolveCurrentEntity, which clamps it.
            ConfirmUtils.editImage(activity, entities.get(viewPager.getCurrentItem()));
        } else if (requestCode == 2007) {
            ConfirmUtils.editImage(activity, resolveCurrentEntity());
        }
    }

    /**
     * Returns true when the back press was consumed: a running slideshow is stopped first, then a
     * visible preview is hidden; false lets the activity handle it.
     */
    public boolean onBackPressed() {
        if (slideHelper != null && slideHelper.isPlaying()) {
            stopSlideshow();
            return true;
        }
        if (getVisibility() == VISIBLE) {
            hide();
            return true;
        }
        return false;
    }

    public void hide() {
        // Visibility changes first; the rest runs only once bind has set an activity.
        setVisibility(GONE);
        if (activity != null) {
            // The item on screen joins the recently viewed ones (RecentImageActivity).
            RecentImageRecorder.record(resolveCurrentEntity());
            handler.removeCallbacks(autoHideTask);
            if (moreMenu != null) {
                moreMenu.onDismiss();
            }
            try {
                // Unregistering is wrapped so a failure in the bus cannot stop the window from
                // being restored below.
                EventBus.getDefault().unregister(PreviewLayout.this);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Restores the system bars.
            activity.showSystemBars();
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // The status bar is made light only when the current theme is not dark, and the
            // navigation bar takes the theme's color.
            ThemeColors theme = (ThemeColors) ThemeManager.getInstance().getCurrentTheme();
            StatusBarUtil.setLightStatusBar(activity, !theme.isDark());
            activity.setSystemBarColors(theme.getNavigationBarColor(), !theme.isDark());
            ImmersiveUtil.setImmersive(activity, false);
            // Dropping the controller makes ensureSlideHelper build a new one on the next
            // slideshow.
            slideHelper = null;
            activity.dismissAllDialogs();
        }
    }

    /**
     * Makes the layout visible, clears paused so the timer may start a slideshow again, and
     * switches to an immersive dark bar in the preview background color.
     */
    protected void show() {
        setVisibility(VISIBLE);
        paused = false;
        int statusBarColor = activity.getResources().getColor(ColorIds.preview_background);
        StatusBarUtil.setStatusBarColor(activity, false, statusBarColor);
        ImmersiveUtil.setImmersive(activity, true);
        activity.setSystemBarColors(statusBarColor, false);
        if (!lockMode) {
            scheduleAutoHide();
        }
        // In SearchActivity the preview takes focus and hides the soft keyboard so it does not
        // stay over the pager.
        if (activity instanceof SearchActivity) {
            requestFocus();
            KeyboardUtil.hideKeyboard(this, activity);
        }
        try {
            // EventBus throws when an object is registered twice, so a second show without hide in
            // between is caught here.
            EventBus.getDefault().register(PreviewLayout.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getPosition() {
        return position;
    }

    public GroupEntity getGroup() {
        return group;
    }

    /**
     * Fields are set first because initViews, setupPager and show read selector, lockMode and
     * group; show runs after setupPager, and lock mode starts the slideshow only after show.
     */
    private void bind(BaseActivity activity, List<ImageEntity> entities, int position, ImageSelection selection, GroupEntity group, boolean lock) {
        this.activity = activity;
        this.entities.clear();
        this.entities.addAll(entities);
        this.position = position;
        this.selector = selection;
        this.group = group;
        this.lockMode = lock;

        initViews();
        setupPager();
        show();
        if (lockMode) {
            startSlideshow();
        }
        // The insets listener is attached last, when controlPanel is sure to be set.
        ViewCompat.setOnApplyWindowInsetsListener(this, this::onApplyWindowInsets);
    }

    public void showWithGroup(BaseActivity activity, List<ImageEntity> entities, int position, GroupEntity group) {
        bind(activity, entities, position, null, group, false);
    }

    public void showWithSelector(BaseActivity activity, List<ImageEntity> entities, int position, ImageSelection selection) {
        bind(activity, entities, position, selection, null, false);
    }

    public void showLocked(BaseActivity activity, List<ImageEntity> entities, GroupEntity group) {
        // Lock mode always starts at the first entity and has no selector.
        bind(activity, entities, 0, null, group, true);
    }

    public PreviewLayout(Context context) {
        this(context, null);
    }

    public PreviewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated into this view here, while the child views are looked up later in
        // initViews.
        View.inflate(getContext(), LayoutIds.layout_preview, this);
    }

    /**
     * The info panel returns only outside selector mode; the control panel and system bars come
     * back with the preview background color.
     */
    private void showControls() {
        if (selector == null) {
            infoPanel.setVisibility(VISIBLE);
        }
        controlPanel.setVisibility(VISIBLE);
        StatusBarUtil.setStatusBarColor(activity, false, activity.getResources().getColor(ColorIds.preview_background));
        activity.showSystemBars();
    }

    /**
     * Order matters: the controller must exist before it gets data, and the timer is removed last
     * so it cannot fire during the slideshow.
     */
    private void startSlideshow() {
        ensureSlideHelper();
        activity.hideSystemBars();
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        slideHelper.setData(entities, resolveCurrentEntity());
        slideHelper.start();
        controlPanel.setVisibility(GONE);
        infoPanel.setVisibility(GONE);
        handler.removeCallbacks(autoHideTask);
    }

    /**
     * Needs slideHelper set; both callers shown reach it after ensureSlideHelper or a null check.
     * Setting paused keeps the timer from restarting the slideshow.
     */
    public void stopSlideshow() {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        slideHelper.stop();
        paused = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelLock(CancelLockEvent event) {
        // Only a preview of private items closes when the lock is cancelled.
        if (privateMode) {
            hide();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataChangeEvent event) {
        boolean refresh = true;
        // Type 3 only refreshes the adapter; the codes are compared as the event defines them.
        if (event.type == 3) {
            pagerAdapter.notifyDataSetChanged();
        }

        // Types 8, 10, 7 and 6 always enter, type 4 only inside a group, and type 1 only in a
        // group whose album id is 2.
        if (event.type == 8 || event.type == 10 || event.type == 7 || event.type == 6
                || (event.type == 4 && group != null)
                || (event.type == 1 && group != null && group.getAlbumId() == 2)) {
            // Type 4 in a group with album id 2, 6, 3 or 8 keeps the page on screen and only
            // refreshes the adapter and views.
            if (event.type == 4
                    && (group.getAlbumId() == 2 || group.getAlbumId() == 6
                    || group.getAlbumId() == 3 || group.getAlbumId() == 8)) {
                refresh = false;
            }
            if (refresh) {
                // The pager's current item is removed, not necessarily the event's entity.
                entities.remove(viewPager.getCurrentItem());
            }
            if (entities.size() == 0) {
                // An emptied list outside any group also posts EmptyEvent before hiding.
                if (group == null) {
                    EventBus.getDefault().post(new EmptyEvent());
                }
                hide();
                return;
            }

            if (position > 0) {
                viewPager.setCurrentItem(position, false);
            }
            pagerAdapter.notifyDataSetChanged();
            updateInfoViews();
        }

        ImageEntity entity = event.getEntity();
        // Type 5 outside a group inserts at the current index, clamped to 0..size, and moves one
        // page on so the same item stays on screen; e.g. position 2 in 5 items inserts at 2, and
        // position becomes 3, the item that was at 2.
        if (event.type == 5 && group == null && entity != null) {
            // An image was added.
            if (position < 0) {
                position = 0;
            }
            if (position > entities.size()) {
                position = entities.size();
            }
            entities.add(position, entity);
            position++;
            pagerAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(position, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataDelete(DataDeleteEvent event) {
        List<ImageEntity> list = event.getEntities();
        // A large batch hides the preview; a small one updates the list in place.
        if (entities != null && !hideForLargeBatch(list.size())) {
            // The entity on screen is remembered so the index can be found again after removal;
            // e.g. [A,B,C,D] at position 2 with A deleted puts C at index 1, so position becomes
            // 1. If it was deleted itself, position is left as it was.
            ImageEntity imageEntity = entities.get(position);
            entities.removeAll(list);
            if (entities.size() == 0) {
                hide();
                return;
            }

            int index = entities.indexOf(imageEntity);
            if (index >= 0) {
                position = index;
            }

            if (position > 0) {
                viewPager.setCurrentItem(position, false);
            }
            pagerAdapter.notifyDataSetChanged();
            updateInfoViews();
        }
    }

    /**
     * Hides the preview and returns true for more than five items; e.g. 6 hides, while 5 returns
     * false and lets the caller update in place.
     */
    private boolean hideForLargeBatch(int count) {
        if (count > 5) {
            hide();
            return true;
        }

        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataInsert(DataInsertEvent event) {
        List<ImageEntity> list = event.getEntities();
        // Only a batch whose first entity shares the group's bucket is merged; an empty batch or a
        // preview without a group is left alone.
        boolean sameAlbumId = group != null && !list.isEmpty() && list.get(0).getBucketId() == group.getBucketId();
        ImageEntity needOpenEntity = null;

        if (sameAlbumId && entities != null) {
            String currentPath = CurrentFolderHolder.getInstance().getCurrentPath();
            // Looks for the inserted entity whose path equals the current folder path; if several
            // match, the last one wins.
            for (ImageEntity entity : list) {
                if (entity.getPath().equals(currentPath)) {
                    needOpenEntity = entity;
                }
            }
            if (!hideForLargeBatch(list.size())) {
                if (needOpenEntity != null) {
                    // With a match, the batch moves to the front and the preview jumps to its
                    // first item.
                    entities.removeAll(list);
                    entities.addAll(0, list);
                    position = 0;
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(position, false);
                } else {
                    // Ascending order appends and keeps position; descending order prepends and
                    // finds the current item again, e.g. [X,Y] at Y plus [N1,N2] gives [N1,N2,X,Y]
                    // with position 3.
                    if (DefaultValues.sortAscending) { // ascending
                        entities.addAll(list);
                    } else {
                        ImageEntity imageEntity = entities.get(position);
                        entities.removeAll(list);
                        entities.addAll(0, list);
                        int index = entities.indexOf(imageEntity);
                        if (index >= 0) {
                            position = index;
                        }
                    }
                }
                pagerAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(position, false);
            }
        }

        // The activity is told about the matched entity after 500 ms, even when a large batch hid
        // the preview.
        if (needOpenEntity != null) {
            ImageEntity finalNeedOpenEntity = needOpenEntity;
            viewPager.postDelayed(() -> syncActivityEntity(finalNeedOpenEntity), 500);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditDataInSync(EditDataSyncEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditInsert(EditInsertEvent event) {
        boolean refresh = false;
        ImageEntity entity = event.getEntity();

        // In a group with album id 7 only camera and screenshot entities count; otherwise no
        // group, the same bucket, or album id 14 or 3 count.
        if (group != null && group.getAlbumId() == 7) {
            if (entity.getBucketId() == GalleryDatabase.CAMERA_BUCKET_ID || entity.getBucketId() == GalleryDatabase.screenshotsBucketId) {
                refresh = true;
            }
        } else if (group == null || entity.getBucketId() == group.getBucketId() ||
                group.getAlbumId() == 14 ||
                group.getAlbumId() == 3) {
            refresh = true;
        }
        if (refresh) {
            // A private preview ignores edits to entities that are not private.
            if (privateMode && !entity.isPrivate()) {
                return;
            }
            if (event.isNewEntity()) {
                // lastIndexOf and remove use equals; a new entity already in the list goes back to
                // its old index.
                int oldPosition = entities.lastIndexOf(entity);
                entities.remove(entity);
                if (oldPosition >= 0) {// put back in place
                    entities.add(oldPosition, entity);
                    position = oldPosition;
                } else {
                    // A new entity not yet listed goes to the head in descending order or the tail
                    // in ascending order; e.g. ascending with 4 items puts it at index 4 and
                    // position becomes 4.
                    if (!DefaultValues.sortAscending) { // descending: add at the head
                        entities.add(0, entity);
                        position = 0;
                    } else {
                        entities.add(entity);
                        position = entities.size() - 1;
                    }
                }
            } else {
                // An existing entity is moved to the current position; if it was not listed, the
                // list grows by one there.
                entities.remove(entity);
                entities.add(position, entity);
            }
            pagerAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(position, false);
            // The activity and info views are synced 500 ms later, once the pager has settled on
            // the page.
            viewPager.postDelayed(() -> syncEntityAndUi(entity), 500);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLockPrivate(LockPrivateEvent event) {
        // Only a private preview asks the activity to check its lock.
        if (privateMode) {
            activity.checkLockOnResume();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrivacyChange(PrivacyChangeEvent event) {
        // Removes the page on screen; the restore menu action posts this event, so a restored item
        // leaves the private preview this way.
        if (!entities.isEmpty()) {
            entities.remove(viewPager.getCurrentItem());
        }
        if (entities.size() == 0) {
            hide();
            return;
        }

        if (position > 0) {
            viewPager.setCurrentItem(position, false);
        }
        pagerAdapter.notifyDataSetChanged();
        updateInfoViews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRotateImage(RotateImageEvent event) {
        // Rotates whatever entity is current when the event arrives, by the event's degrees.
        ConfirmUtils.rotate(resolveCurrentEntity(), event.degrees);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchInsert(SearchInsertEvent event) {
        if (entities != null && event.getEntities() != null && !event.getEntities().isEmpty()) {
            if (DefaultValues.sortAscending) { // ascending
                entities.addAll(event.getEntities());
            } else {
                // Descending order prepends, so position shifts by the batch size to keep the same
                // item; e.g. position 3 plus 2 new items becomes 5.
                entities.addAll(0, event.getEntities());
                position += event.getEntities().size();
            }
            pagerAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(position, false);
        }
    }

    /**
     * Handles a subtitle once it is loaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubtitleDownloadResult(SubtitleDownloadEvent event) {
        // The player's current entity is found through equals, and its subtitle path is copied
        // only when the paths also match ignoring case, so the preview list holds the same
        // subtitle as the player.
        ImageEntity newEntity = VideoPlayerManager.getInstance().getCurrentEntity();
        int i = entities.indexOf(newEntity);
        if (i <= -1) {
            return;
        }
        if (entities.get(i).getPath().equalsIgnoreCase(newEntity.getPath())) {
            entities.get(i).setSubtitlePath(newEntity.getSubtitlePath());
        }
    }

    /**
     * Handles a subtitle switched during playback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoSubtitleChange(VideoSubtitleChangeEvent event) {
        // Same matching as for a loaded subtitle, applied when the user switches subtitles during
        // playback.
        ImageEntity newEntity = VideoPlayerManager.getInstance().getCurrentEntity();
        int i = entities.indexOf(newEntity);
        if (i <= -1) {
            return;
        }
        if (entities.get(i).getPath().equalsIgnoreCase(newEntity.getPath())) {
            entities.get(i).setSubtitlePath(newEntity.getSubtitlePath());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch restarts the auto-slideshow countdown; an exception from a child's dispatch
        // is swallowed and reported as not handled.
        scheduleAutoHide();
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        // Repeated taps inside the fast-click window are dropped.
        if (ActivityUtil.isFastClick()) {
            return;
        }

        if (entities.isEmpty()) {
            ToastUtil.show(activity, StringIds.operation_failed);
            hide();
            return;
        }

        // The pager's item is read into a local that shadows the field, and an index outside the
        // list aborts with a toast.
        int position = viewPager.getCurrentItem();
        if (position >= entities.size() || position < 0) {
            ToastUtil.show(activity, StringIds.operation_failed);
            return;
        }

        int id = v.getId();
        if (id == ResourceIds.preview_back) {// back
            hide();
        } else if (id == ResourceIds.preview_rotate) {
            ConfirmUtils.rotate(entities.get(position), 90);
        } else if (id == ResourceIds.preview_favorite) {
            // The button first shows the current favorite state, then the opposite state is
            // requested for this single entity.
            HapticFeedbackHelper.getInstance().performHaptic(v);
            List<ImageEntity> entities = new ArrayList<>(1);
            ImageEntity imageEntity = this.entities.get(position);
            entities.add(imageEntity);
            favoriteView.setSelected(imageEntity.isFavorite());
            ConfirmUtils.setFavorite(activity, entities, !imageEntity.isFavorite());
        } else if (id == ResourceIds.preview_detail) {
            if (privateMode) {
                DetailPrivacyActivity.start(activity, resolveCurrentEntity());
            } else {
                DetailPreviewActivity.start(activity, resolveCurrentEntity());
            }
        } else if (id == ResourceIds.preview_delete) {
            List<ImageEntity> entities = new ArrayList<>(1);
            entities.add(this.entities.get(position));
            // Deleting the last remaining item turns off the status-bar flag before the delete
            // is confirmed.
            if (this.entities.size() == 1) {
                activity.setShowStatusBar(false);
            }
            ConfirmUtils.confirmDelete(activity, entities, null);
        } else if (id == ResourceIds.preview_private_delete) {
            List<ImageEntity> entities = new ArrayList<>(1);
            entities.add(this.entities.get(position));
            ConfirmUtils.confirmDelete(activity, entities, null);
        } else if (id == ResourceIds.preview_video_edit) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (!Environment.isExternalStorageManager()) {
                    // Request code 2006 is matched in onPermissionGranted to resume video edit
                    // once access is granted.
                    PermissionUtil.requestStorageManager(activity, 2006);
                    return;
                }
            }
            ConfirmUtils.editImage(activity, entities.get(position));
        } else if (id == ResourceIds.preview_image_edit) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (!Environment.isExternalStorageManager()) {
                    // Request code 2007 is matched in onPermissionGranted to resume image edit
                    // once access is granted.
                    PermissionUtil.requestStorageManager(activity, 2007);
                    return;
                }
            }
            ConfirmUtils.editImage(activity, resolveCurrentEntity());
        } else if (id == ResourceIds.preview_share) {
            // Share receives the whole list together with the entity on screen.
            ShareActivity.start(activity, entities, null, resolveCurrentEntity());
        } else if (id == ResourceIds.preview_private) {
            List<ImageEntity> entities = new ArrayList<>(1);
            entities.add(this.entities.get(position));
            ConfirmUtils.moveToPrivate(activity, entities, null, null);
        } else if (id == ResourceIds.preview_select) {
            // The new state is the opposite of the button's own state, written to the selector for
            // the current entity.
            boolean select = !selectButton.isSelected();
            if (selector != null) {
                selector.setSelected(resolveCurrentEntity(), select);
            }
            selectButton.setSelected(select);
        } else if (id == ResourceIds.preview_more) {
            // The menu opens only while the control panel is visible; the reference is kept so
            // hide can dismiss it.
            if (controlPanel.getVisibility() == VISIBLE) {
                moreMenu = new PreviewPopupMenu(activity, menuProvider, this);
                moreMenu.show(v);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a running slideshow is told to relayout after a configuration change such as
        // rotation.
        if (slideHelper != null && slideHelper.isPlaying()) {
            slideHelper.refreshLayout();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Regaining focus restarts the timer only once a controller exists and is idle; losing
        // focus cancels it.
        if (hasWindowFocus) {
            if (slideHelper != null && !slideHelper.isPlaying()) {
                scheduleAutoHide();
            }
        } else {
            handler.removeCallbacks(autoHideTask);
        }
    }

    /**
     * Posts the timer only while visible, outside selector mode and with auto-slide on; the
     * pending run is removed first so at most one is queued.
     */
    private void scheduleAutoHide() {
        if (getVisibility() == VISIBLE) {
            if (selector == null) {
                if (SettingsPrefs.getInstance().isAutoSlide()) {
                    handler.removeCallbacks(autoHideTask);
                    // The delay is the smaller of the default slide time in milliseconds and
                    // screenOffTimeout; e.g. a 3-second default with a 30000 ms timeout gives 3000
                    // ms.
                    long delay = DefaultValues.defaultAutoSlideTime * 1000L > screenOffTimeout ? screenOffTimeout : DefaultValues.defaultAutoSlideTime * 1000L;
                    handler.postDelayed(autoHideTask, delay);
                }
            }
        }
    }

    /**
     * Builds the popup entries anew from the current entity every time the menu asks.
     */
    private final MenuSource menuProvider = new MenuSource() {
        @Override
        public List<MenuEntry> getEntries() {
            ImageEntity imageEntity = resolveCurrentEntity();
            List<MenuEntry> menuEntries = new ArrayList<>();
            if (!imageEntity.isPrivate()) {
                menuEntries.add(MenuEntry.create(StringIds.copy_to));
                menuEntries.add(MenuEntry.create(StringIds.move_to));
            }
            // Delete is listed only for supported images; slideshow, open-with and the file-name
            // toggle are listed for every entity.
            MenuEntry menuEntrydelete = MenuEntry.create(StringIds.delete);
            if (imageEntity.isImage() && !FileUtils.isUnsupportedImage(imageEntity)) {
                menuEntries.add(menuEntrydelete);
            }
            menuEntries.add(MenuEntry.create(StringIds.slideshow));
            if (!imageEntity.isPrivate()) {
                menuEntries.add(MenuEntry.create(StringIds.rename));
                menuEntries.add(MenuEntry.create(TextUtils.isEmpty(imageEntity.getTag()) ? StringIds.add_tag : StringIds.edit_tag));
            }
            MenuEntry menuEntrySetWallPaper = MenuEntry.create(StringIds.set_wallpaper);
            MenuEntry menuEntryRotate = MenuEntry.create(StringIds.rotate);
            if (imageEntity.isImage() && !FileUtils.isUnsupportedImage(imageEntity)) {
                menuEntries.add(menuEntrySetWallPaper);
                menuEntries.add(menuEntryRotate);
            }
            menuEntries.add(MenuEntry.create(StringIds.open_with));
            menuEntries.add(MenuEntry.create(SettingsPrefs.getInstance().isShowFileName() ? StringIds.hide_file_name : StringIds.show_file_name));
            // A private entity without an original path offers restore-to; with one it offers
            // move-to and restore.
            if (imageEntity.isPrivate()) {
                if (TextUtils.isEmpty(imageEntity.getOriginalPath())) {
                    menuEntries.add(MenuEntry.create(StringIds.restore_to));
                } else {
                    menuEntries.add(MenuEntry.create(StringIds.move_to));
                    menuEntries.add(MenuEntry.create(StringIds.restore));
                }
            }
            return menuEntries;
        }
    };

    @Override
    public void onMenuItemClick(MenuEntry menuEntry, View anchor) {
        // Entries are told apart by their string resource id.
        if (menuEntry.getId() == StringIds.delete) {
            ArrayList<ImageEntity> disposeEntities = new ArrayList<>();
            disposeEntities.add(resolveCurrentEntity());
            ConfirmUtils.confirmDelete(activity, disposeEntities);
        } else if (menuEntry.getId() == StringIds.copy_to) {
            List<ImageEntity> entities = new ArrayList<>(1);
            entities.add(resolveCurrentEntity());
            MoveToAlbumActivity.start(activity, entities, true);
        } else if (menuEntry.getId() == StringIds.move_to) {
            ImageEntity imageEntity = resolveCurrentEntity();
            List<ImageEntity> entities = new ArrayList<>(1);
            entities.add(imageEntity);
            // A private entity moves between private albums; any other goes to the normal album
            // picker as a move rather than a copy.
            if (imageEntity.isPrivate()) {
                MoveToPrivacyAlbumActivity.start(activity, entities);
            } else {
                MoveToAlbumActivity.start(activity, entities, false);
            }
        } else if (menuEntry.getId() == StringIds.restore_to) {
            ArrayList<ImageEntity> entities = new ArrayList<>(1);
            entities.add(resolveCurrentEntity());
            MoveToPrivacyAlbumActivity.start(activity, entities);
        } else if (menuEntry.getId() == StringIds.hide_file_name) {
            // Both file-name entries flip the setting and then swap the title and hint views at
            // once.
            SettingsPrefs.getInstance().setShowFileName(false);
            updateHintVisibility();
        } else if (menuEntry.getId() == StringIds.show_file_name) {
            SettingsPrefs.getInstance().setShowFileName(true);
            updateHintVisibility();
        } else if (menuEntry.getId() == StringIds.restore) {
            List<ImageEntity> entities = new ArrayList<>(1);
            entities.add(resolveCurrentEntity());
            // On success a toast reports one restored item and PrivacyChangeEvent makes
            // onPrivacyChange drop the page.
            if (ImageDataManager.getInstance().removeFromPrivacy(entities, "")) {
                ToastUtil.show(activity, activity.getString(StringIds.restore_success, 1));
                EventBus.getDefault().post(new PrivacyChangeEvent());
            }
        } else if (menuEntry.getId() == StringIds.open_with) {
            ConfirmUtils.openWith(activity, resolveCurrentEntity());
        } else if (menuEntry.getId() == StringIds.set_wallpaper) {
            ConfirmUtils.setWallpaper(activity, resolveCurrentEntity());
        } else if (menuEntry.getId() == StringIds.edit_tag || menuEntry.getId() == StringIds.add_tag) {
            List<ImageEntity> entities = new ArrayList<>(1);
            entities.add(resolveCurrentEntity());
            activity.showAddTagDialog(entities, menuEntry.getId() == StringIds.add_tag, null);
        } else if (menuEntry.getId() == StringIds.rotate) {
            ConfirmUtils.rotate(resolveCurrentEntity(), 90);
        } else if (menuEntry.getId() == StringIds.rename) {
            ImageEntity entity = resolveCurrentEntity();
            // The dialog calls onImageRenamed afterwards so the title shows the new name.
            activity.showRenameImageDialog(entity, this::onImageRenamed);
        } else if (menuEntry.getId() == StringIds.slideshow) {
            startSlideshow();
        }
    }

    private BasePopupMenu moreMenu;

    /**
     * With the control panel visible and the window focused, panels and bars are hidden; with the
     * panel hidden, they are shown; visible without focus does nothing.
     */
    public void onResumeUi() {
        if (controlPanel.getVisibility() == VISIBLE) {
            if (hasWindowFocus()) {
                restoreSystemUi();
            }
        } else {
            showControls();
        }
    }

    private void restoreSystemUi() {
        if (selector == null) {
            // The info panel becomes INVISIBLE, keeping its space, and stays untouched in selector
            // mode.
            infoPanel.setVisibility(INVISIBLE);
        }
        controlPanel.setVisibility(GONE);
        StatusBarUtil.setLightStatusBar(activity, !ThemeManager.getInstance().getCurrentTheme().isDark());
        activity.hideSystemBars();
    }

    private void updateHintVisibility() {
        // The setting shows the title; otherwise the hint view takes its place.
        if (SettingsPrefs.getInstance().isShowFileName()) {
            titleText.setVisibility(VISIBLE);
            hintView.setVisibility(GONE);
        } else {
            titleText.setVisibility(GONE);
            hintView.setVisibility(VISIBLE);
        }
    }
}
