/*
 * Shows and edits the gallery's settings. Current values come from static DefaultValues fields and
 * from the SettingsPrefs, PlaySpeedSettings, HomepageSettings and BackupManager singletons, and
 * are shown as the selected state of ImageViews and the text of labels. Clicks on the views bound
 * in bindClickListeners all go through onClick. Each click either flips a flag (static field,
 * saved pref, then view), opens a picker dialog whose callback rewrites a label, or opens another
 * screen. loadSettings snapshots some flags, and onDestroy compares them with the current values
 * to decide which EventBus events to post. Changing the trash time runs this activity as a
 * Runnable on the thread pool and sends the loaded list back to the UI thread for confirmation.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.module.video.play.view.VideoOverlayView;
import com.prisario.privacy.PrivacyPolicyActivity;

import appwall.manager.AppWallManager;

import backup.BackupManager;
import backup.BackupState;

import app.config.ActivityUtil;
import app.config.ConfirmUtils;
import app.config.DefaultValues;
import app.config.SettingsPrefs;
import app.config.TimeFormatter;

import app.data.ImageDataManager;

import app.dialog.DelayDialog;
import app.dialog.ItemCountDialog;
import app.dialog.MessageDialog;
import app.dialog.SpeedPickerDialog;
import app.dialog.ThemeDialog;
import app.dialog.ThemeColorDialog;
import app.dialog.HomepagePickerDialog;
import app.dialog.ThemeTintDialog;
import app.dialog.VideoOverlayStyleDialog;

import app.event.DataChangeEvent;
import org.greenrobot.eventbus.EventBus;
import app.event.HidePrivacyTabEvent;
import app.event.KeyDataChangeEvent;
import app.event.RefreshEvent;
import app.event.SdLogoChangeEvent;

import app.thread.ThreadPool;

import com.prisario.gallery.R;

import homepage.HomepageOptions;
import homepage.HomepageSettings;

import locale.LocaleHelper;

import notifier.DataNotifier;

import options.SlideOptions;

import permission.PermissionUtil;

import app.video.PlaySpeedSettings;

import policy.PolicyParams;

import skin.ThemeColors;
import skin.ThemeOptions;

import theme.Theme;
import theme.ThemeManager;

import app.util.FileNameUtil;

import viewer.PreviewStyle;

import app.base.BaseDialog;

import java.util.List;

/**
 * The activity has three roles: it handles clicks for every bound row and check, it is the
 * Runnable that setTrashTime sends to the thread pool, and it is the data-change listener
 * registered with AppWallManager from bindClickListeners until onDestroy.
 */
public class SettingActivity extends BaseGalleryActivity implements View.OnClickListener, Runnable, DataNotifier.OnDataChangedListener {

    private ScrollView scrollView;
    private LinearLayout slideShowTimeLayout;
    private LinearLayout autoShowTimeLayout;
    private LinearLayout scanFolderSettingLayout;
    private ImageView autoRunBackgroundCheck;
    private ImageView slideShowHideCheck;
    private ImageView showSdLabelCheck;
    private ImageView slideShowMusicCheck;
    private ImageView slideShowRandomCheck;
    private ImageView themeTintCheck;
    private ImageView themeTintCountCheck;
    private ImageView createGifsCheck;
    private ImageView darkModeCheck;
    private ImageView languageCheck;
    private ImageView hour12Check;
    private ImageView autoBackupCheck;
    private ImageView autoBackupIcon;
    private ImageView fileTimeShowCheck;
    private ImageView fileInfoShowCheck;
    private TextView themeSettingText;
    private TextView homepageSettingText;
    private TextView deleteTimeText;
    private TextView effectSetText;
    private TextView slideShowCountText;
    private TextView themeTintText;
    private TextView themeModeText;
    private TextView slidePlayTimeText;
    private TextView slideFreezeTimeText;
    private TextView scanDeleteLastCount;
    /**
     * The three initial* flags are taken once in loadSettings; onDestroy compares them with the
     * live DefaultValues fields, so toggling a flag and then toggling it back posts no event.
     */
    private boolean initialAutoRunBackground;
    private boolean initialSlideShowHide;
    private boolean initialShowSdLabel;
    /**
     * Set only when the request with code 2001 returns; onDestroy then posts a RefreshEvent.
     */
    private boolean storagePermissionChanged;

    /**
     * Writes the formatted seconds to the freeze label when freezeTime is true, otherwise to the
     * play label; only the label changes here. String.valueOf of an int is never empty, so the
     * check only skips values whose text starts with "0", which means just 0: time 5 gives "5" and
     * is shown, while time 0 leaves the old text in place.
     */
    private void updateTimeText(boolean freezeTime, int time) {
        String value = String.valueOf(time);
        if (!TextUtils.isEmpty(value) && !value.startsWith("0")) {
            if (freezeTime) {
                slideFreezeTimeText.setText(String.format(getString(R.string.camera_play_time), Integer.valueOf(time)));
            } else {
                slidePlayTimeText.setText(String.format(getString(R.string.camera_play_time), Integer.valueOf(time)));
            }
        }
    }

    /**
     * Hands the list to ConfirmUtils.confirmDelete with this activity as context and a null third
     * argument.
     */
    private void confirmFolders(List list) {
        ConfirmUtils.confirmDelete(this, list, null);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    /**
     * The order matters: the static field is set before trashTimeLabel runs, because that method
     * picks the singular or plural wording from the field. The value is then saved, and finally
     * run() is queued on the pool to load the expired trash items off the UI thread.
     */
    private void setTrashTime(int days) {
        DefaultValues.defaultTrashTime = days;
        SettingsPrefs.getInstance().setTrashTime(days);
        deleteTimeText.setText(trashTimeLabel(days));
        ThreadPool.getExecutor().execute(this);
    }

    private void updateScanCount() {
        // Guards calls that arrive before onInitView has looked up the badge view.
        if (scanDeleteLastCount != null) {
            int count = AppWallManager.getInstance().getNewCount();
            // The badge is hidden when there is nothing new to count.
            scanDeleteLastCount.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
            scanDeleteLastCount.setText(String.valueOf(count));
        }
    }

    /**
     * Called straight from onClick, or from onActivityResult once the storage-manager request with
     * code 128 comes back granted; the chosen title replaces the homepage label.
     */
    private void showHomepageDialog() {
        new HomepagePickerDialog(this, text -> setHomepageText(text)).show();
    }

    /**
     * The same freezeTime flag goes to the dialog and to updateTimeText, so the value picked in
     * the dialog lands on the row that opened it: true for the auto-show row, false for the
     * slide-show row.
     */
    private void showTimeDialog(boolean freezeTime) {
        new ItemCountDialog(this, freezeTime, (time -> {
            updateTimeText(freezeTime, time);
        })).show();
    }

    /**
     * Runs on every onResume and after the 2001 result. Below API 30, or when the manage-storage
     * permission is held, the notice is hidden and the main content, its divider and the trash row
     * are shown; otherwise the reverse. The dark mode check is resynced only in the first branch.
     */
    private void refreshSettings() {
        if (Build.VERSION.SDK_INT < 30 || PermissionUtil.hasManageStoragePermission()) {
            findViewById(R.id.limit_permission).setVisibility(View.GONE);
            findViewById(R.id.setting_content_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.setting_content_line).setVisibility(View.VISIBLE);
            findViewById(R.id.delete_time_layout).setVisibility(View.VISIBLE);
            darkModeCheck.setSelected(DefaultValues.darkMode);
        } else {
            findViewById(R.id.limit_permission).setVisibility(View.VISIBLE);
            findViewById(R.id.setting_content_layout).setVisibility(View.GONE);
            findViewById(R.id.setting_content_line).setVisibility(View.GONE);
            findViewById(R.id.delete_time_layout).setVisibility(View.GONE);
        }

        // Each stored index is used directly as an index into a titles or names array, so saved
        // values must stay within those arrays' bounds or an ArrayIndexOutOfBoundsException
        // follows.
        themeSettingText.setText(getString(ThemeOptions.TITLES[SettingsPrefs.getInstance().getThemeMode()]));
        effectSetText.setText(getString(VideoOverlayView.STYLE_NAMES[PlaySpeedSettings.getInstance().getOverlayStyle()]));
        slideShowCountText.setText(String.format(getString(R.string.camera_play_time), Integer.valueOf(PlaySpeedSettings.getInstance().getSlideInterval())));
        homepageSettingText.setText(getString(HomepageOptions.TITLES[HomepageSettings.getInstance().getHomepageIndex()]));
    }

    private void setCountRowVisible(boolean visible) {
        // The count row and its divider always change together.
        int visibility = visible ? View.VISIBLE : View.GONE;
        findViewById(R.id.slide_show_count_layout).setVisibility(visibility);
        findViewById(R.id.slide_show_count_line).setVisibility(visibility);
    }

    /**
     * -1 maps to the "never" text and 0 to "no delay"; any other value shows the number. For
     * example, with the field set to 7, passing 7 gives day_none with "7", while with the field
     * set to 1, passing 1 gives day_none_s with "1".
     */
    private String trashTimeLabel(int days) {
        if (days == -1) {
            return getString(R.string.trash_time_never);
        } else if (days == 0) {
            return getString(R.string.trash_time_no_delay);
        } else {
            // The singular or plural form comes from DefaultValues.defaultTrashTime, not from days.
            // Callers must set that field first (setTrashTime) or pass that field itself
            // (loadSettings), or the wording can disagree with the number shown.
            return getString(DefaultValues.defaultTrashTime < 2 ? R.string.day_none_s : R.string.day_none, String.valueOf(days));
        }
    }

    /**
     * Fills every label and check from the stored values and dereferences all view fields, so it
     * must run after onInitView has looked them up. It ends with an asynchronous backup state
     * check whose callback sets the backup icon.
     */
    private void loadSettings() {
        // These snapshots are the baseline for onDestroy; taking them before any click lets
        // onDestroy detect a net change during this screen instance.
        initialAutoRunBackground = DefaultValues.autoRunBackground;
        initialSlideShowHide = DefaultValues.slideShowHide;
        initialShowSdLabel = DefaultValues.showSdLabel;
        deleteTimeText.setText(trashTimeLabel(DefaultValues.defaultTrashTime));
        effectSetText.setText(getString(VideoOverlayView.STYLE_NAMES[PlaySpeedSettings.getInstance().getOverlayStyle()]));
        themeTintText.setText(getString(SlideOptions.TINT_NAMES[SettingsPrefs.getInstance().getSlideMode()]));
        themeModeText.setText(getString(SlideOptions.MODE_NAMES[SettingsPrefs.getInstance().getSlideAnimType()]));
        slidePlayTimeText.setText(String.format(getString(R.string.camera_play_time), Integer.valueOf(DefaultValues.defaultSlideTime)));
        slideFreezeTimeText.setText(String.format(getString(R.string.camera_play_time), Integer.valueOf(DefaultValues.defaultAutoSlideTime)));

        autoRunBackgroundCheck.setSelected(DefaultValues.autoRunBackground);
        slideShowHideCheck.setSelected(DefaultValues.slideShowHide);
        darkModeCheck.setSelected(DefaultValues.darkMode);
        showSdLabelCheck.setSelected(DefaultValues.showSdLabel);
        slideShowMusicCheck.setSelected(PlaySpeedSettings.getInstance().isSlideShowMusic());
        themeTintCheck.setSelected(PlaySpeedSettings.getInstance().isThemeTint());

        // One stored flag drives both the check and the visibility of the count row with its
        // divider, matching what the theme_tint_count_cb click does later.
        boolean showCount = PlaySpeedSettings.getInstance().isThemeTintCount();
        themeTintCountCheck.setSelected(showCount);
        setCountRowVisible(showCount);

        slideShowRandomCheck.setSelected(SettingsPrefs.getInstance().isSlideShowRandom());
        fileTimeShowCheck.setSelected(SettingsPrefs.getInstance().isFileTimeShow());
        fileInfoShowCheck.setSelected(SettingsPrefs.getInstance().isFileInfoShow());
        // The language check reflects SettingsPrefs.isAutoSlide, the same value that onInitView
        // uses to reveal the auto-show time row and that the language_cb click toggles.
        languageCheck.setSelected(SettingsPrefs.getInstance().isAutoSlide());
        hour12Check.setSelected(SettingsPrefs.getInstance().isHour12());
        autoBackupCheck.setSelected(BackupManager.getInstance().isAutoBackup());

        updateScanCount();
        BackupManager.getInstance().checkState(this, state -> updateBackupVisibility(state));
    }

    /**
     * Every view here sends its clicks to onClick, which dispatches by view id. The AppWallManager
     * registration at the end is paired with removeListener in onDestroy.
     */
    private void bindClickListeners() {
        findViewById(R.id.theme_setting_layout).setOnClickListener(this);
        findViewById(R.id.add_scan_folder).setOnClickListener(this);
        findViewById(R.id.theme_mode_layout).setOnClickListener(this);
        findViewById(R.id.delete_time_layout).setOnClickListener(this);
        findViewById(R.id.effect_setting_layout).setOnClickListener(this);
        findViewById(R.id.slide_show_count_layout).setOnClickListener(this);
        findViewById(R.id.theme_tint_layout).setOnClickListener(this);
        findViewById(R.id.homepage_setting_layout).setOnClickListener(this);

        scanFolderSettingLayout.setOnClickListener(this);
        slideShowTimeLayout.setOnClickListener(this);
        autoShowTimeLayout.setOnClickListener(this);
        autoRunBackgroundCheck.setOnClickListener(this);
        slideShowHideCheck.setOnClickListener(this);
        showSdLabelCheck.setOnClickListener(this);
        slideShowMusicCheck.setOnClickListener(this);
        themeTintCheck.setOnClickListener(this);
        slideShowRandomCheck.setOnClickListener(this);
        themeTintCountCheck.setOnClickListener(this);
        createGifsCheck.setOnClickListener(this);
        darkModeCheck.setOnClickListener(this);
        languageCheck.setOnClickListener(this);
        fileTimeShowCheck.setOnClickListener(this);
        fileInfoShowCheck.setOnClickListener(this);
        hour12Check.setOnClickListener(this);
        autoBackupCheck.setOnClickListener(this);

        findViewById(R.id.backup_layout).setOnClickListener(this);
        findViewById(R.id.backup_manager_layout).setOnClickListener(this);
        findViewById(R.id.privacy_layout).setOnClickListener(this);
        AppWallManager.getInstance().addListener(this);
    }

    // True on Chrome OS devices running Android apps (ARC).
    public static boolean isArcDevice(Context context) {
        return context != null && context.getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
    }

    /**
     * This is the inverse of onSaveInstanceState, which stores (scrollY + visibleHeight) /
     * totalHeight. With a total of 3000, a visible height of 1000 and scrollY 500, the saved value
     * is 0.5, and restoring gives 3000 * 0.5 - 1000 = 500. Heights are read live, so it must run
     * after layout.
     */
    private void scrollToPercent(float percentage) {
        int visibleHeight = scrollView.getHeight();
        int totalHeight = scrollView.getChildAt(0).getHeight();
        scrollView.scrollTo(0, (int) (totalHeight * percentage - visibleHeight));
    }

    /**
     * Only the icon's visibility follows the backup state; the auto backup check itself stays
     * visible.
     */
    private void updateBackupVisibility(BackupState result) {
        boolean available = result.isAvailable();
        int visibility = available ? View.VISIBLE : View.GONE;
        autoBackupIcon.setVisibility(visibility);
    }

    /**
     * Runs when the confirmation dialog's button is pressed and applies the chosen days just as
     * the unconfirmed path does.
     */
    private void onTrashConfirmed(int days, View confirmButton) {
        setTrashTime(days);
    }

    /**
     * Asking first applies only to the value 0. For -1 or any positive value, or when the trash
     * list is null or empty, the value is applied at once through setTrashTime.
     */
    private void onTrashTimeSelected(int days) {
        List images = ImageDataManager.getInstance().getTrashItems();
        // Switching to immediate deletion while the trash still holds items needs confirmation
        if (days == 0 && images != null && !images.isEmpty()) {
            MessageDialog dialog = new MessageDialog(this, getString(R.string.trash_can_tip), getString(R.string.confirm_ok), view -> onTrashConfirmed(days, view));
            dialog.show();
        } else {
            setTrashTime(days);
        }
    }

    private void setThemeModeText(String text) {
        themeSettingText.setText(text);
    }

    private void setVideoOverlayText(String text) {
        effectSetText.setText(text);
    }

    /**
     * The seconds value is passed as a format argument to getString, giving the same text shape as
     * the String.format calls used for the other time labels.
     */
    private void setSlideSecondsText(int seconds) {
        slideShowCountText.setText(getString(R.string.camera_play_time, seconds));
    }

    private void setSlideModeText(String text) {
        themeTintText.setText(text);
    }

    private void setSlideAnimText(String text) {
        themeModeText.setText(text);
    }

    private void setHomepageText(String text) {
        homepageSettingText.setText(text);
    }

    /**
     * The steps run in this order: look up views, hide rows that do not apply, bind clicks, load
     * values, then restore the scroll position. loadSettings and bindClickListeners dereference
     * the view fields, so they must come after every findViewById.
     */
    @Override
    protected void onInitView(View rootView, Bundle savedInstanceState) {
        super.onInitView(rootView, savedInstanceState);
        toolbar.setTitle(getString(R.string.scan_delete_last_title));
        scrollView = findViewById(R.id.setting_ll);
        // The vertical scroll bar is turned off on ARC devices.
        if (isArcDevice(this)) scrollView.setVerticalScrollBarEnabled(false);
        scanFolderSettingLayout = findViewById(R.id.scan_folder_setting_layout);
        slideShowTimeLayout = findViewById(R.id.slide_show_time_layout);
        autoShowTimeLayout = findViewById(R.id.auto_show_time_layout);
        autoRunBackgroundCheck = findViewById(R.id.auto_run_background_cb);
        slideShowHideCheck = findViewById(R.id.slide_show_hide_cb);
        showSdLabelCheck = findViewById(R.id.show_sd_label_cb);
        // The SD label row and its divider are removed when fewer than two storage roots are
        // found, or on ARC devices.
        if (FileNameUtil.getStorageRoots(this).size() < 2 || isArcDevice(this)) {
            findViewById(R.id.show_sd_label_layout).setVisibility(View.GONE);
            findViewById(R.id.show_sd_label_line).setVisibility(View.GONE);
        }
        slideShowMusicCheck = findViewById(R.id.slide_show_music_cb);
        themeTintCheck = findViewById(R.id.theme_tint_cb);
        themeTintCountCheck = findViewById(R.id.theme_tint_count_cb);
        slideShowRandomCheck = findViewById(R.id.slide_show_random_cb);
        createGifsCheck = findViewById(R.id.create_gifs_cb);
        // This check does not hold a stored flag: it starts unselected, and its click only
        // requests the storage-manager permission.
        createGifsCheck.setSelected(false);
        darkModeCheck = findViewById(R.id.dark_mode_cb);
        themeSettingText = findViewById(R.id.theme_setting_tv);
        slideShowCountText = findViewById(R.id.slide_show_count_tv);
        effectSetText = findViewById(R.id.effect_set_tv);
        themeTintText = findViewById(R.id.theme_tint_tv);
        homepageSettingText = findViewById(R.id.homepage_setting_tv);
        deleteTimeText = findViewById(R.id.delete_time_tv);
        languageCheck = findViewById(R.id.language_cb);
        fileTimeShowCheck = findViewById(R.id.file_time_show_cb);
        fileInfoShowCheck = findViewById(R.id.file_info_show_cb);
        hour12Check = findViewById(R.id.hour12_cb);
        autoBackupCheck = findViewById(R.id.auto_backup_cb);
        autoBackupIcon = findViewById(R.id.auto_backup_cb_2);
        themeModeText = findViewById(R.id.theme_mode_tv);
        slidePlayTimeText = findViewById(R.id.slide_play_time_tv);
        slideFreezeTimeText = findViewById(R.id.slide_freeze_time_tv);

        // The auto-show time row and its divider are only revealed here; when the flag is off they
        // keep their layout visibility until the language_cb click changes it.
        if (SettingsPrefs.getInstance().isAutoSlide()) {
            autoShowTimeLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.line_show_time).setVisibility(View.VISIBLE);
        }

        scanDeleteLastCount = findViewById(R.id.scan_delete_last_count);
        bindClickListeners();
        loadSettings();

        // A bundle exists only when the activity is recreated. post() delays the restore until
        // after layout, so scrollToPercent reads real heights instead of zeros.
        if (savedInstanceState != null) {
            float scrollPercentage = savedInstanceState.getFloat("scrollPercent", 0);
            scrollView.post(() -> scrollToPercent(scrollPercentage));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gallery_activity_setting;
    }

    /**
     * The theme must be a ThemeColors, or the cast throws ClassCastException. The display mode and
     * four colors are copied into the PreviewStyle singleton through its chained setters.
     */
    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        ThemeColors colors = (ThemeColors) theme;
        PreviewStyle.getInstance().setDisplayMode(ActivityUtil.getDisplayMode(this)).setPrimaryColor(colors.getPrimaryColor()).setDialogBackgroundColor(colors.getDialogBackgroundColor()).setSecondaryTextColor(colors.getSecondaryTextColor()).setDividerColor(colors.getDividerColor());
    }

    /**
     * Code 2001 comes from the create_gifs click. The screen is refreshed and marked for a
     * RefreshEvent whatever the result code. Code 128 comes from the homepage click, and the
     * picker reopens only on API 30+ when external storage management has now been granted.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2001) {
            refreshSettings();
            storagePermissionChanged = true;
        } else if (requestCode == 128 && Build.VERSION.SDK_INT >= 30 && Environment.isExternalStorageManager()) {
            showHomepageDialog();
        }
    }

    /**
     * The fast-click check drops rapid repeat taps. Dialog branches only assign baseDialog and
     * fall through to the show() call at the end; every other branch, including unknown ids,
     * returns early.
     */
    @Override
    public void onClick(View view) {
        if (ActivityUtil.isFastClick()) return;
        int viewId = view.getId();
        BaseDialog baseDialog;
        if (viewId == R.id.delete_time_layout) {
            baseDialog = new DelayDialog(this, days -> onTrashTimeSelected(days));
        } else if (viewId == R.id.theme_setting_layout) {
            baseDialog = new ThemeDialog(this, text -> setThemeModeText(text));
        } else if (viewId == R.id.effect_setting_layout) {
            baseDialog = new VideoOverlayStyleDialog(this, text -> setVideoOverlayText(text));
        } else if (viewId == R.id.slide_show_count_layout) {
            baseDialog = new SpeedPickerDialog(this, seconds -> setSlideSecondsText(seconds));
        } else if (viewId == R.id.theme_tint_layout) {
            baseDialog = new ThemeTintDialog(this, text -> setSlideModeText(text));
        } else if (viewId == R.id.theme_mode_layout) {
            baseDialog = new ThemeColorDialog(this, text -> setSlideAnimText(text));
        } else if (viewId == R.id.scan_folder_setting_layout) {
            ScanActivity.openScanFolderSettings(this);
            return;
        } else if (viewId == R.id.add_scan_folder) {
            ScanActivity.openAddScanFolder(this);
            return;
        } else if (viewId == R.id.homepage_setting_layout) {
            if (Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageManager()) {
                PermissionUtil.requestStorageManager(this, 128);
                return;
            }
            showHomepageDialog();
            return;
        } else if (viewId == R.id.auto_show_time_layout) {
            showTimeDialog(true);
            return;
        } else if (viewId == R.id.slide_show_time_layout) {
            showTimeDialog(false);
            return;
        } else if (viewId == R.id.auto_run_background_cb) {
            // Each flag toggle follows this pattern: the new value is the inverse of the view's
            // selected state. If the static field already holds it, nothing happens; otherwise the
            // field, the saved pref and the view are updated in that order.
            boolean selected = !autoRunBackgroundCheck.isSelected();
            if (DefaultValues.autoRunBackground == selected) return;
            DefaultValues.autoRunBackground = selected;
            SettingsPrefs.getInstance().setAutoRunBackground(selected);
            autoRunBackgroundCheck.setSelected(selected);
            EventBus.getDefault().post(DataChangeEvent.create(0));
            return;
        } else if (viewId == R.id.slide_show_hide_cb) {
            boolean selected = !slideShowHideCheck.isSelected();
            if (DefaultValues.slideShowHide == selected) return;
            DefaultValues.slideShowHide = selected;
            // No event is posted here; onDestroy posts HidePrivacyTabEvent only if the value
            // differs from the snapshot taken in loadSettings.
            SettingsPrefs.getInstance().setHidePrivacyTab(selected);
            slideShowHideCheck.setSelected(selected);
            return;
        } else if (viewId == R.id.show_sd_label_cb) {
            boolean selected = !showSdLabelCheck.isSelected();
            if (DefaultValues.showSdLabel == selected) return;
            DefaultValues.showSdLabel = selected;
            SettingsPrefs.getInstance().setShowSdLogo(selected);
            showSdLabelCheck.setSelected(selected);
            return;
        } else if (viewId == R.id.slide_show_music_cb) {
            // The music, tint, count, random and auto backup toggles write their new value without
            // first comparing it with the stored one.
            boolean selected = !slideShowMusicCheck.isSelected();
            slideShowMusicCheck.setSelected(selected);
            PlaySpeedSettings.getInstance().setSlideShowMusic(selected);
            return;
        } else if (viewId == R.id.theme_tint_cb) {
            boolean selected = !themeTintCheck.isSelected();
            themeTintCheck.setSelected(selected);
            PlaySpeedSettings.getInstance().setThemeTint(selected);
            return;
        } else if (viewId == R.id.theme_tint_count_cb) {
            boolean selected = !themeTintCountCheck.isSelected();
            themeTintCountCheck.setSelected(selected);
            PlaySpeedSettings.getInstance().setThemeTintCount(selected);
            setCountRowVisible(selected);
            return;
        } else if (viewId == R.id.slide_show_random_cb) {
            boolean selected = !slideShowRandomCheck.isSelected();
            slideShowRandomCheck.setSelected(selected);
            SettingsPrefs.getInstance().setSlideShowRandom(selected);
            return;
        } else if (viewId == R.id.create_gifs_cb) {
            // The check's selected state is never changed. On API 30+ the click asks for
            // storage-manager access with code 2001, handled in onActivityResult; below 30 it does
            // nothing.
            if (Build.VERSION.SDK_INT >= 30) {
                PermissionUtil.requestStorageManager(this, 2001);
            }
            return;
        } else if (viewId == R.id.dark_mode_cb) {
            boolean selected = !darkModeCheck.isSelected();
            if (DefaultValues.darkMode == selected) return;
            DefaultValues.darkMode = selected;
            SettingsPrefs.getInstance().setDayNight(selected);
            darkModeCheck.setSelected(selected);
            EventBus.getDefault().post(DataChangeEvent.create(0));
            return;
        } else if (viewId == R.id.language_cb) {
            // Flips the auto-slide pref and shows or hides the auto-show time row and its divider
            // together with it.
            boolean selected = !languageCheck.isSelected();
            if (SettingsPrefs.getInstance().isAutoSlide() == selected) return;
            SettingsPrefs.getInstance().setAutoSlide(selected);
            autoShowTimeLayout.setVisibility(selected ? View.VISIBLE : View.GONE);
            findViewById(R.id.line_show_time).setVisibility(selected ? View.VISIBLE : View.GONE);
            languageCheck.setSelected(selected);
            return;
        } else if (viewId == R.id.file_time_show_cb) {
            boolean selected = !fileTimeShowCheck.isSelected();
            if (SettingsPrefs.getInstance().isFileTimeShow() == selected) return;
            SettingsPrefs.getInstance().setFileTimeShow(selected);
            fileTimeShowCheck.setSelected(selected);
            return;
        } else if (viewId == R.id.file_info_show_cb) {
            boolean selected = !fileInfoShowCheck.isSelected();
            if (SettingsPrefs.getInstance().isFileInfoShow() == selected) return;
            SettingsPrefs.getInstance().setFileInfoShow(selected);
            fileInfoShowCheck.setSelected(selected);
            return;
        } else if (viewId == R.id.hour12_cb) {
            boolean selected = !hour12Check.isSelected();
            // TimeFormatter.reset runs on every click, even when the stored value already matches;
            // the pref, check and LocaleHelper.refresh change only when it differs.
            TimeFormatter.reset();
            if (SettingsPrefs.getInstance().isHour12() != selected) {
                SettingsPrefs.getInstance().setHour12(selected);
                hour12Check.setSelected(selected);
                LocaleHelper.refresh(this);
            }
            return;
        } else if (viewId == R.id.auto_backup_cb) {
            boolean selected = !autoBackupCheck.isSelected();
            autoBackupCheck.setSelected(selected);
            BackupManager.getInstance().setAutoBackup(selected);
            return;
        } else if (viewId == R.id.backup_layout) {
            BackupManager.getInstance().openBackup(this);
            return;
        } else if (viewId == R.id.backup_manager_layout) {
            AppWallManager.getInstance().open(this);
            return;
        } else if (viewId == R.id.privacy_layout) {
            // Each color is read from the current theme at the moment of the click, so the policy
            // screen matches the theme now in use.
            PrivacyPolicyActivity.start(this, new PolicyParams().setUrl("https://privacy.example/gallery/AppPrivacy.html").setChineseUrl("https://privacy.example/gallery/AppPrivacy_cn.html").setToolbarBackground(new ColorDrawable(ThemeManager.getInstance().getCurrentTheme().getToolbarColor())).setTitleColor(ThemeManager.getInstance().getCurrentTheme().getTitleColor()).setPrimaryColor(ThemeManager.getInstance().getCurrentTheme().getPrimaryColor()).setBackgroundColor(ThemeManager.getInstance().getCurrentTheme().getBackgroundColor()).setTextColor(ThemeManager.getInstance().getCurrentTheme().getTextColor()).setAppName(getString(R.string.privacy_policy)));
            return;
        } else {
            return;
        }
        // This is reached only from the dialog branches, each of which assigns baseDialog.
        baseDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gallery_new_background, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Called by AppWallManager while this activity is registered; it only refreshes the badge
     * count.
     */
    @Override
    public void onDataChanged() {
        updateScanCount();
    }

    /**
     * Each event is posted at most once per screen instance, and only for a net change since
     * loadSettings. hideStateSynced is cleared before HidePrivacyTabEvent is posted. The listener
     * is removed before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        if (initialShowSdLabel != DefaultValues.showSdLabel) {
            EventBus.getDefault().post(SdLogoChangeEvent.create());
        }
        if (initialAutoRunBackground != DefaultValues.autoRunBackground) {
            EventBus.getDefault().post(KeyDataChangeEvent.create());
        }
        if (storagePermissionChanged) {
            EventBus.getDefault().post(RefreshEvent.create());
        }
        if (initialSlideShowHide != DefaultValues.slideShowHide) {
            DefaultValues.hideStateSynced = false;
            EventBus.getDefault().post(new HidePrivacyTabEvent());
        }
        AppWallManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecking here picks up permission changes the user made in system settings while away
        // from this screen.
        refreshSettings();
    }

    // Stores the scroll position as a fraction of the content height.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (scrollView != null) {
            int scrollY = scrollView.getScrollY();
            int visibleHeight = scrollView.getHeight();
            int totalHeight = scrollView.getChildAt(0).getHeight();
            // If the content has not been laid out, its height is 0 and the division is skipped,
            // so no key is saved and nothing is restored after recreation.
            if (totalHeight > 0) {
                outState.putFloat("scrollPercent", (float) (scrollY + visibleHeight) / totalHeight);
            }
        }
    }

    /**
     * Runs on a pool thread, once per setTrashTime call. The expired trash list is loaded there,
     * and the result is handed to the UI thread because the confirmation works with views.
     */
    @Override
    public void run() {
        final List scanFolders = ImageDataManager.getInstance().getExpiredTrashItems();
        runOnUiThread(() -> onScanFoldersLoaded(scanFolders));
    }

    /**
     * The list goes unchanged to confirmFolders on the UI thread.
     */
    private void onScanFoldersLoaded(List scanFolders) {
        confirmFolders(scanFolders);
    }
}
