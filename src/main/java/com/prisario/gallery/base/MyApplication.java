/*
 * Application entry point that sets up the app-wide singletons in order. It initialises the
 * activity stack, security and theme, then registers a gallery data source backed by
 * GalleryDatabase and AlbumLoader for the editor. Next it derives colours from the current theme,
 * runs the launch helpers, copies the stored settings into DefaultValues, and finally listens for
 * app state changes. Those state changes post LockPrivateEvent and trim the cache, and
 * configuration changes update the theme and locale.
 */
package com.prisario.gallery.base;

import app.album.AlbumLoader;
import app.album.AppLaunchHelper;

import android.content.res.Configuration;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import color.ColorConfig;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.AndroidUtil;

import app.util.AppContextHolder;
import app.util.LogUtil;

import app.config.ActivityUtil;
import config.AppSetup;
import app.config.DefaultValues;
import app.config.SettingsPrefs;
import app.config.TimeFormatter;

import app.data.CacheManager;
import app.data.GalleryDatabase;

import app.host.EditorLauncher;
import app.host.GalleryDataSource;

import app.event.DataChangeEvent;
import org.greenrobot.eventbus.EventBus;
import app.event.ImageUpdateEvent;
import app.event.LockPrivateEvent;

import java.util.List;

import locale.LocaleHelper;

import app.data.ImageDataManager;

import app.res.StringIds;

import security.AppSecurity;

import skin.GalleryTheme;
import skin.ThemeColors;

import startup.AppInitializer;

import app.thread.ThreadPool;

import theme.ThemeManager;

import update.UpdateManager;

public class MyApplication extends MultiDexApplication {
    private int lastState;
    private long backgroundTime;
    private boolean pendingCheck;

    /**
     * Kills its own process when no resources are available.
     */
    private void killIfReplacing() {
        if (getResources() == null) {
            if (LogUtil.debug) {
                Log.e("MyApplication", "app is replacing...kill");
            }
            Process.killProcess(Process.myPid());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.getActivityStack().init(this);
        AndroidUtil.init(this, -1571910944);
        // Makes the first 0-to-1 state change trim the cache however short the time away was.
        this.pendingCheck = true;
        LogUtil.debug = false;
        killIfReplacing();
        AppSecurity.init();
        // The theme must be initialised here, because the colour setup below casts the current
        // theme to ThemeColors.
        ThemeManager.getInstance().initTheme(new GalleryTheme(), true);
        EditorLauncher.init(this, null, new GalleryDataSource() {
            @Override
            public List listImages() {
                return GalleryDatabase.getInstance().getAllImages();
            }

            @Override
            public List listGroupImages(GroupEntity group) {
                return AlbumLoader.loadImagesInGroup(group, DefaultValues.defaultPrivateGroupType);
            }

            @Override
            public List listGroups() {
                List loadAlbums = AlbumLoader.loadAlbums(MyApplication.this);
                // A private album is built with its count loaded from the database and placed
                // first. This relies on the list returned by loadAlbums accepting additions.
                GroupEntity privateAlbum = new GroupEntity(14, getString(StringIds.privateAlbum));
                GalleryDatabase.getInstance().loadGroupCount(privateAlbum, DefaultValues.defaultPrivateGroupType);
                loadAlbums.add(0, privateAlbum);
                return loadAlbums;
            }

            @Override
            public void updateImage(ImageEntity image, boolean showNotify) {
                if (image != null) {
                    // Null images are ignored. The database write and the events run on the thread
                    // pool, not on the calling thread.
                    ThreadPool.getExecutor().execute(() -> saveAndNotify(image, showNotify));
                }
            }

            private static void saveAndNotify(ImageEntity image, boolean showNotify) {
                if (image.isVideo()) {
                    GalleryDatabase.getInstance().insertImage(image);
                } else {
                    GalleryDatabase.getInstance().insertImage(image);
                }
                // Both events are posted after the insert, so subscribers that reload from the
                // database see the new row.
                EventBus.getDefault().post(ImageUpdateEvent.create(image, showNotify));
                EventBus.getDefault().post(DataChangeEvent.create(0));
            }
        });
        UpdateManager.checkUpdate(610, "https://update.example/app_update.xml");
        // The cast holds only while the current theme implements ThemeColors.
        ThemeColors colors = (ThemeColors) ThemeManager.getInstance().getCurrentTheme();
        ColorConfig.getInstance().setDefaultColor(ActivityUtil.getDefaultColor(this))
                .setPrimaryColor(colors.getPrimaryColor())
                .setIconColor(colors.getIconColor())
                .setTextColor(colors.getTextColor())
                .setBackgroundColor(colors.getBackgroundColor());
        AppLaunchHelper.initApp(this);
        AppLaunchHelper.setupLaunch(this);
        LocaleHelper.setUseEnglishProvider(() -> shouldUseEnglish());
        AppSetup.getInstance().prepare();
        // DefaultValues are filled before AppInitializer.init runs and before the state listener
        // is registered.
        loadSettings();
        AppInitializer.init(this);
        AppContextHolder.getActivityStack().addAppStateListener(state -> onAppStateChanged(state));
    }

    private void loadSettings() {
        DefaultValues.defaultDateViewType = SettingsPrefs.getInstance().getDateViewType();
        DefaultValues.defaultTrashTime = SettingsPrefs.getInstance().getTrashTime();
        DefaultValues.defaultSlideTime = SettingsPrefs.getInstance().getSlideTime();
        DefaultValues.defaultAutoSlideTime = SettingsPrefs.getInstance().getAutoSlideTime();
        DefaultValues.defaultHidePic = SettingsPrefs.getInstance().isHidePic();
        DefaultValues.defaultHideTrash = SettingsPrefs.getInstance().isHideTrash();
        DefaultValues.defaultSecurityFlag = SettingsPrefs.getInstance().getSecurityFlag();
        DefaultValues.showSdLabel = SettingsPrefs.getInstance().isShowSdLogo();
        DefaultValues.darkMode = SettingsPrefs.getInstance().isDayNight();
        DefaultValues.slideShowHide = SettingsPrefs.getInstance().isHidePrivacyTab();
        DefaultValues.autoRunBackground = SettingsPrefs.getInstance().isAutoRunBackground();
        DefaultValues.themeMode = SettingsPrefs.getInstance().getThemeMode();
        // The tip flag is only ever set to true here. It needs an empty question and fewer than 3
        // tips shown so far.
        if (TextUtils.isEmpty(SettingsPrefs.getInstance().getQuestion()) && SettingsPrefs.getInstance().getPrivacyTipCount() < 3) {
            DefaultValues.showPrivacyTip = true;
        }
        // A non-zero auto column wins and is not capped. Otherwise the stored column is capped at
        // 5; for example, auto 0 and stored 7 give 5.
        DefaultValues.defaultImageColumn = SettingsPrefs.getInstance().getImageAutoColumn() != 0 ?
                SettingsPrefs.getInstance().getImageAutoColumn() :
                Math.min(SettingsPrefs.getInstance().getImageColumn(), 5);
        DefaultValues.defaultAlbumColumn = SettingsPrefs.getInstance().getAlbumColumn();
    }

    private static boolean shouldUseEnglish() {
        return SettingsPrefs.getInstance().isUseEnglish();
    }

    /**
     * A change from 1 to 0 records the time. A change from 0 to 1 measures the gap since then. If
     * a 0-to-1 change comes first, backgroundTime is still 0 and the gap is the whole elapsed
     * realtime.
     */
    private void onAppStateChanged(int state) {
        if (lastState == 1 && state == 0) {
            this.backgroundTime = SystemClock.elapsedRealtime();
        } else if (lastState == 0 && state == 1) {
            long now = SystemClock.elapsedRealtime();
            boolean useShortDelay = SettingsPrefs.getInstance().isLockImmediately() || SettingsPrefs.getInstance().isLockWhenLeaveFolder();
            // With either lock setting on, any gap posts LockPrivateEvent; otherwise the gap must
            // exceed 60000 ms. For example, 30 s away with both settings off posts nothing.
            long delay = useShortDelay ? 0 : 60000;
            if (now - this.backgroundTime > delay) {
                EventBus.getDefault().post(new LockPrivateEvent());
            }
            // The cache is trimmed on the first return or after more than 3000 ms away.
            if (this.pendingCheck || now - this.backgroundTime > 3000) {
                this.pendingCheck = false;
                CacheManager.getInstance().trimCache();
            }
        }
        if (this.lastState != state) {
            this.lastState = state;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        TimeFormatter.refresh();
        // The theme follows the system night mode only when theme mode is 0.
        if (SettingsPrefs.getInstance().getThemeMode() == 0) {
            // The night flag is read from the uiMode night mask, and the theme is switched to the
            // night or day variant of the current GalleryTheme.
            boolean isNight = (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
            GalleryTheme theme = (GalleryTheme) ThemeManager.getInstance().getCurrentTheme();
            ThemeManager.getInstance().setCurrentTheme(isNight ? theme.getNightTheme() : theme.getDayTheme());
        }
        LocaleHelper.onConfigurationChanged(this, newConfig);
        // The superclass is called only after the time formatter, theme and locale have been
        // updated.
        super.onConfigurationChanged(newConfig);
    }
}
