/*
 * Reads and writes the app's user settings in the SharedPreferences file "app_sp" (mode 0). The
 * file is reached on each call through AppContextHolder's context, so AppContextHolder must hold a
 * context before any method runs. Nothing is cached: each getter reads the stored value and falls
 * back to a default given at the call, some literal and some taken from DefaultValues. Setters
 * write with apply(), which updates the in-memory map at once and saves to disk in the background.
 * setImageColumn, setAlbumColumn and setThemeMode also copy the value into DefaultValues, so code
 * reading those fields sees it without another read.
 */
package app.config;

import android.content.SharedPreferences;

import app.util.AppContextHolder;

public class SettingsPrefs {

    /**
     * volatile, so that under double-checked locking a thread that sees a non-null instance also
     * sees it fully constructed.
     */
    private static volatile SettingsPrefs instance;

    private SettingsPrefs() {
    }

    /**
     * The first null check skips the lock once the instance exists. The second, inside the lock,
     * stops two threads that both saw null from each creating an instance.
     */
    public static SettingsPrefs getInstance() {
        if (instance == null) {
            synchronized (SettingsPrefs.class) {
                if (instance == null) {
                    instance = new SettingsPrefs();
                }
            }
        }
        return instance;
    }

    public int getPrivacyViewAs() {
        // The fallback reads DefaultValues.defaultPrivacyViewAs at call time, so changing that
        // static changes what an unset key returns.
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getInt("key_privacy_view_as", DefaultValues.defaultPrivacyViewAs);
    }

    public void setShowFileName(boolean isDisplay) {
        // Key strings are the stored contract: renaming one leaves each existing saved value
        // unread, and the default is returned instead.
        SharedPreferences.Editor editor = AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putBoolean("key_display_file_name", isDisplay);
        editor.apply();
    }

    public String getSearchHistory() {
        // Unset history reads as an empty string, not null.
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getString("key_search_history", "");
    }

    public void setFirstSetSecurity(boolean firstSetSecurity) {
        AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putBoolean("key_first_set_security", firstSetSecurity).apply();
    }

    public String getAnswer() {
        // An unset answer reads as null, as does an unset question.
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getString("answer", null);
    }

    public void setImageColumn(int column) {
        // The static is updated before the write. The auto column value is then reset to 0, so a
        // chosen column count replaces any stored auto value.
        DefaultValues.defaultImageColumn = column;
        AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putInt("key_image_column", column).apply();
        setImageAutoColumn(0);
    }

    public String getQuestion() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getString("question", null);
    }

    public void setGridImageSortDesc(boolean gridImageDesc) {
        SharedPreferences.Editor editor = AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putBoolean("is_grid_image_sort_desc", gridImageDesc);
        editor.apply();
    }

    public int getSlideAnimType() {
        // An unset animation type reads 0.
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getInt("key_slide_anim_type", 0);
    }

    public void setAutoSlide(boolean isAutoSlide) {
        SharedPreferences.Editor editor = AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putBoolean("is_auto_slide", isAutoSlide);
        editor.apply();
    }

    public int getSlideMode() {
        // An unset slide mode reads 2.
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getInt("key_slide_mode", 2);
    }

    public void setHidePic(boolean isHidePic) {
        SharedPreferences.Editor editor = AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putBoolean("is_hide_pic", isHidePic);
        editor.apply();
    }

    public int getSlideTime() {
        // An unset slide time reads 3, a literal that matches DefaultValues.defaultSlideTime but
        // is not tied to it.
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getInt("slide_time", 3);
    }

    public void setHidePrivacyTab(boolean isHide) {
        SharedPreferences.Editor editor = AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putBoolean("is_hide_privacy_tab", isHide);
        editor.apply();
    }

    public int getThemeMode() {
        // -1 marks a theme never stored through setThemeMode. In that case the key_day_night flag
        // decides: true gives 2 and false gives 1, the values of DefaultValues.themeModeDark and
        // themeModeLight. Any stored value, including 0, is returned as is.
        int mode = AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getInt("theme_mode", -1);
        if (mode == -1) {
            return isDayNight() ? 2 : 1;
        } else {
            return mode;
        }
    }

    public void setAllAlbumSortDesc(boolean isDesc) {
        SharedPreferences.Editor editor = AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putBoolean("is_all_album_sort_desc", isDesc);
        editor.apply();
    }

    public int getTrashTime() {
        // The literal 30 matches DefaultValues.defaultTrashTime but is not linked to it, so
        // changing one leaves the other as it was.
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getInt("trash_time", 30);
    }

    public void setAlbumSortDesc(boolean isDesc) {
        SharedPreferences.Editor editor = AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putBoolean("is_album_sort_desc", isDesc);
        editor.apply();
    }

    public boolean isGridImageSortDesc() {
        // Unset means descending (true), like the all-album and album sort flags.
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getBoolean("is_grid_image_sort_desc", true);
    }

    public void setType(int type) {
        // Stored under the plain key "type". getType returns 0 while it is unset.
        AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putInt("type", type).apply();
    }

    public boolean isAlbumImageTimeline() {
        // The album image timeline defaults to on.
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getBoolean("key_is_album_image_timeline", true);
    }

    public void setLockImmediately(boolean isLock) {
        AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putBoolean("key_lock_immediately", isLock).apply();
    }

    public boolean isViewAsList() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getBoolean("key_is_view_as_list", false);
    }

    public void setLockWhenLeaveFolder(boolean isLock) {
        AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putBoolean("key_lock_when_leave_folder", isLock).apply();
    }

    public boolean isAutoSlide() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getBoolean("is_auto_slide", false);
    }

    public void setMiuiShortcutPermission(boolean permission) {
        AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putBoolean("key_miui_shortcut_permission", permission).apply();
    }

    public boolean isAutoPlayVideo() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getBoolean("key_auto_play_video", false);
    }

    public void setAllAlbumSortType(int sortType) {
        AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putInt("all_album_sort_type", sortType).apply();
    }

    public boolean isShowFileName() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getBoolean("key_display_file_name", false);
    }

    public void setDayNight(boolean isNight) {
        AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putBoolean("key_day_night", isNight).apply();
    }

    public boolean isFirstSetSecurity() {
        // Reads true until setFirstSetSecurity(false) stores otherwise.
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getBoolean("key_first_set_security", true);
    }

    public void setNewAlbumSortType(int sortType) {
        AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putInt("new_album_sort_type", sortType).apply();
    }

    public boolean isHidePic() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getBoolean("is_hide_pic", false);
    }

    public void setPhotoTimeline(boolean isPhotoTimeline) {
        SharedPreferences.Editor editor = AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putBoolean("is_photo_timeline", isPhotoTimeline);
        editor.apply();
    }

    public boolean isHidePrivacyTab() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getBoolean("is_hide_privacy_tab", false);
    }

    public void setPrivacyLockTime(long lockTime) {
        // Stored as a long, and getPrivacyLockTime returns 0 while none is stored.
        SharedPreferences.Editor editor = AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putLong("key_privacy_lock_time", lockTime);
        editor.apply();
    }

    public boolean isLockImmediately() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getBoolean("key_lock_immediately", false);
    }

    public void setPrivacyViewAs(int intViewAs) {
        AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putInt("key_privacy_view_as", intViewAs).apply();
    }

    public boolean isLockWhenLeaveFolder() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getBoolean("key_lock_when_leave_folder", false);
    }

    public void setReplaceCollagePathVersion(boolean replacePathVersion) {
        AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putBoolean("key_replace_collage_path_version", replacePathVersion).apply();
    }

    public boolean isAllAlbumSortDesc() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getBoolean("is_all_album_sort_desc", true);
    }

    public void setSearchHistory(String jsonHistory) {
        AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putString("key_search_history", jsonHistory).apply();
    }

    public boolean isDayNight() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getBoolean("key_day_night", false);
    }

    public void setAnswer(String answer) {
        AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putString("answer", answer).apply();
    }

    public boolean isAlbumSortDesc() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getBoolean("is_album_sort_desc", true);
    }

    public void setQuestion(String question) {
        AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putString("question", question).apply();
    }

    public boolean isPhotoTimeline() {
        // The photo timeline defaults to off, while the video timeline (isVideoTimeline) defaults
        // to on.
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getBoolean("is_photo_timeline", false);
    }

    public void setSlideExcludeGif(boolean exclude) {
        AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putBoolean("key_slide_exclude_gif", exclude).apply();
    }

    public boolean isPrivacyFolderSortReverse() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getBoolean("key_privacy_folder_sort_reverse", false);
    }

    public void setSlideExcludeVideo(boolean exclude) {
        AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putBoolean("key_slide_exclude_video", exclude).apply();
    }

    public boolean isPrivacyGridSortReverse() {
        // Grid reversal defaults to true, and folder reversal (isPrivacyFolderSortReverse) to
        // false.
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getBoolean("key_privacy_grid_sort_reverse", true);
    }

    public void setThemeMode(int mode) {
        // DefaultValues.themeMode is set first, so code in this process sees the new mode at once,
        // before apply() has saved it.
        DefaultValues.themeMode = mode;
        AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putInt("theme_mode", mode).apply();
    }

    public void setAutoPlayVideo(boolean auto) {
        AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putBoolean("key_auto_play_video", auto).apply();
    }

    public boolean isReplaceCollagePathVersion() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getBoolean("key_replace_collage_path_version", false);
    }

    public void setAppSkin(int skin) {
        AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putInt("key_app_skin", skin).apply();
    }

    public void setEnableFingerprint(boolean isEnable) {
        SharedPreferences.Editor editor = AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putBoolean("key_enable_fingerprint", isEnable);
        editor.apply();
    }

    public boolean isShowSdLogo() {
        // Defaults to true, unlike most flags here.
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getBoolean("key_is_show_sd_logo", true);
    }

    public void setUseEnglish(boolean use) {
        AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putBoolean("key_is_use_english", use).apply();
    }

    public void togglePrivacyFolderSortReverse() {
        // Read-then-write: the negation of the current stored value (default false) is written.
        // apply() puts the new value in memory at once, so a second toggle right after reads it
        // and flips back.
        boolean reverse = !isPrivacyFolderSortReverse();
        SharedPreferences.Editor editor = AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putBoolean("key_privacy_folder_sort_reverse", reverse);
        editor.apply();
    }

    public boolean isSlideExcludeGif() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getBoolean("key_slide_exclude_gif", false);
    }

    public void setVideoTimeline(boolean isVideoTimeline) {
        SharedPreferences.Editor editor = AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putBoolean("is_video_timeline", isVideoTimeline);
        editor.apply();
    }

    public void togglePrivacyGridSortReverse() {
        // Same pattern, but an unset key reads true here, so the first toggle stores false.
        boolean reverse = !isPrivacyGridSortReverse();
        AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putBoolean("key_privacy_grid_sort_reverse", reverse).apply();
    }

    public boolean isSlideExcludeVideo() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getBoolean("key_slide_exclude_video", false);
    }

    public boolean isEnableFingerprint() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getBoolean("key_enable_fingerprint", false);
    }

    public boolean isUseEnglish() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getBoolean("key_is_use_english", false);
    }

    public int getAlbumColumn() {
        // The literal 3 matches the starting value of DefaultValues.defaultAlbumColumn, and
        // setAlbumColumn writes both.
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getInt("key_album_column", 3);
    }

    public boolean isVideoTimeline() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getBoolean("is_video_timeline", true);
    }

    public int getGridImageSortType() {
        // An unset grid sort type reads 3, while DefaultValues.defaultSortType starts at 2.
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getInt("grid_image_sort_type", 3);
    }

    public void setViewAsList(boolean isList) {
        SharedPreferences.Editor editor = AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putBoolean("key_is_view_as_list", isList);
        editor.apply();
    }

    public int getImageAutoColumn() {
        // 0 is both the unset default and the value setImageColumn writes.
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getInt("key_image_auto_column", 0);
    }

    public void setAutoSlideTime(int time) {
        SharedPreferences.Editor editor = AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putInt("auto_slide_time", time);
        editor.apply();
    }

    public int getAutoSlideTime() {
        // Unset reads 8, the starting value of DefaultValues.defaultAutoSlideTime.
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getInt("auto_slide_time", 8);
    }

    public void setHideTrash(boolean isHideTrash) {
        AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putBoolean("is_hide_trash", isHideTrash).apply();
    }

    public int getCloseTip() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getInt("key_close_tip", 0);
    }

    public void setShowSdLogo(boolean showLogo) {
        AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putBoolean("key_is_show_sd_logo", showLogo).apply();
    }

    public int getDateViewType() {
        // The fallback is DefaultValues.defaultDateViewType, 0 unless that static is changed.
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getInt("key_date_view_type", DefaultValues.defaultDateViewType);
    }

    public void setSafeNumberPassword(String strSafeNembPassword) {
        // Stores the string as given. getSafeNumberPassword returns null while none is stored.
        AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putString("key_safe_number_password", strSafeNembPassword).apply();
    }

    public int getImageColumn() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getInt("key_image_column", 4);
    }

    public void setPassword(String strPassword) {
        // Stores the string as given. getPassword returns null while none is stored.
        AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putString("password", strPassword).apply();
    }

    public void setLockStyle(int lockStyle) {
        // The key keeps the spelling "key_lock_sytle", and getLockStyle reads the same string. An
        // unset style reads 1.
        AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putInt("key_lock_sytle", lockStyle).apply();
    }

    public boolean isHideTrash() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getBoolean("is_hide_trash", false);
    }

    public void setPrivateFolderSortType(int type) {
        SharedPreferences.Editor editor = AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putInt("private_folder_sort_type", type);
        editor.apply();
    }

    public int getType() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getInt("type", 0);
    }

    public void setPrivateGridSortType(int type) {
        SharedPreferences.Editor editor = AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putInt("private_grid_sort_type", type);
        editor.apply();
    }

    public String getSafeNumberPassword() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getString("key_safe_number_password", null);
    }

    public void setPrivateSortType(int type) {
        SharedPreferences.Editor editor = AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putInt("private_sort_type", type);
        editor.apply();
    }

    public String getPassword() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getString("password", null);
    }

    public void setSlideTime(int slideTime) {
        SharedPreferences.Editor editor = AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putInt("slide_time", slideTime);
        editor.apply();
    }

    public int getLockStyle() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getInt("key_lock_sytle", 1);
    }

    public void setTrashTime(int trashTime) {
        SharedPreferences.Editor editor = AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putInt("trash_time", trashTime);
        editor.apply();
    }

    public boolean isMiuiShortcutPermission() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getBoolean("key_miui_shortcut_permission", false);
    }

    public void setGridImageSortType(int sortType) {
        AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putInt("grid_image_sort_type", sortType).apply();
    }

    public int getAllAlbumSortType() {
        // An unset all-album sort type reads 0.
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getInt("all_album_sort_type", 0);
    }

    public void setSlideAnimType(int type) {
        AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putInt("key_slide_anim_type", type).apply();
    }

    public int getAlbumSortType() {
        // An unset album sort type reads 0.
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getInt("album_sort_type", 0);
    }

    public void setSlideMode(int slideMode) {
        AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putInt("key_slide_mode", slideMode).apply();
    }

    public int getNewAlbumSortType() {
        // An unset new-album sort type reads 1.
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getInt("new_album_sort_type", 1);
    }

    public void setAlbumColumn(int column) {
        // Updates DefaultValues.defaultAlbumColumn before saving. Unlike setImageColumn, it
        // changes no other key.
        DefaultValues.defaultAlbumColumn = column;
        AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putInt("key_album_column", column).apply();
    }

    public int getPrivateFolderSortType() {
        // An unset private folder sort type reads 3.
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getInt("private_folder_sort_type", 3);
    }

    public void setAlbumImageTimeline(boolean isAlbumImageTimeline) {
        SharedPreferences.Editor editor = AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putBoolean("key_is_album_image_timeline", isAlbumImageTimeline);
        editor.apply();
    }

    public int getPrivateGridSortType() {
        // An unset private grid sort type reads 2.
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getInt("private_grid_sort_type", 2);
    }

    public void setImageAutoColumn(int imageAutoColumn) {
        AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putInt("key_image_auto_column", imageAutoColumn).apply();
    }

    public int getPrivateSortType() {
        // An unset private sort type reads 2.
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getInt("private_sort_type", 2);
    }

    public void setCloseTip(int closeTip) {
        AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putInt("key_close_tip", closeTip).apply();
    }

    public long getPrivacyLockTime() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getLong("key_privacy_lock_time", 0);
    }

    public void setDateViewType(int type) {
        AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putInt("key_date_view_type", type).apply();
    }

    public boolean isAutoRunBackground() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getBoolean("key_auto_run_background", false);
    }

    public void setAutoRunBackground(boolean autoRun) {
        AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putBoolean("key_auto_run_background", autoRun).apply();
    }

    public boolean isSlideShowRandom() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getBoolean("key_slide_show_random", false);
    }

    public void setSlideShowRandom(boolean random) {
        AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putBoolean("key_slide_show_random", random).apply();
    }

    public boolean isFileTimeShow() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getBoolean("key_file_time_show", false);
    }

    public void setFileTimeShow(boolean show) {
        AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putBoolean("key_file_time_show", show).apply();
    }

    public boolean isFileInfoShow() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getBoolean("key_file_info_show", false);
    }

    public void setFileInfoShow(boolean show) {
        AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putBoolean("key_file_info_show", show).apply();
    }

    /** Whether times are shown on the 12-hour clock (TimeFormatter). */
    public boolean isHour12() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getBoolean("key_hour_12", false);
    }

    public void setHour12(boolean hour12) {
        AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putBoolean("key_hour_12", hour12).apply();
    }

    /** How often the set-password tip has been closed; MyApplication stops showing it at 3. */
    public int getPrivacyTipCount() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getInt("key_privacy_tip_count", 0);
    }

    public void setPrivacyTipCount(int count) {
        AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putInt("key_privacy_tip_count", count).apply();
    }

    public boolean isPicturesFolderPinned() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getBoolean("key_pictures_folder_pinned", false);
    }

    public boolean getSecurityFlag() {
        // Reads false while the key is unset, the fallback DefaultValues.defaultSecurityFlag also
        // starts with.
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getBoolean("key_security_flag", false);
    }

    /** Base address of the subtitle search service SubtitleSearcher and SubtitleSaver ask. */
    public String getSubtitleServer() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).getString("key_subtitle_server", "https://www.opensubtitles.org");
    }

    public void setSubtitleServer(String address) {
        // Stores any string without checking its form. getSubtitleServer returns its fixed
        // fallback address only while nothing is stored.
        AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", 0).edit().putString("key_subtitle_server", address).apply();
    }
}
