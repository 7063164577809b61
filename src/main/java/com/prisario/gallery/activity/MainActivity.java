package com.prisario.gallery.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.album.AlbumLoader;
import app.config.DefaultValues;
import app.config.LockManager;
import app.config.SettingsPrefs;
import app.event.AlbumPrivacyChangedEvent;
import app.event.HostResumeEvent;
import app.event.HidePrivacyTabEvent;
import app.event.LockPrivateEvent;
import app.event.PasswordResetEvent;
import app.event.PrivacyViewAsChangeEvent;
import app.event.SecurityFinishEvent;
import app.gallery.group.AlbumGridPage;
import app.gallery.group.BasePage;
import app.gallery.group.DelegatingGroupPage;
import app.gallery.group.GroupListPage;
import app.gallery.group.ImageGridFragment;
import app.gallery.group.ImageGroupPage;
import app.gallery.group.LockPage;
import app.gallery.group.PhotoGridFragment;
import app.menu.MenuEntry;
import app.menu.PopupMenuHelper;
import app.res.MainLayouts;
import app.thread.ThreadPool;

import com.lb.library.AndroidUtil;
import com.prisario.gallery.R;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.privacy.PrivacyPolicyActivity;

import homepage.HomepageSettings;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permission.PermissionManager;
import policy.PolicyParams;
import theme.Theme;
import theme.ThemeManager;

/**
 * The launcher: four tabs (photos, videos, albums, the private vault) over one page container,
 * with a toolbar whose overflow holds the current page's entries and the screens only reached
 * from here (recent, trash, scan, settings). The photo, video and vault tabs are DelegatingGroupPage
 * slots, so a setting change swaps the page inside without rebuilding the tab. A tab's page is
 * built when the tab is first opened and stays attached; switching tabs only shows its holder.
 */
public class MainActivity extends BasePreviewActivity {
    private static final int TAB_PHOTOS = 0;
    private static final int TAB_VIDEOS = 1;
    private static final int TAB_ALBUMS = 2;
    private static final int TAB_PRIVATE = 3;
    private static final String ACTION_OPEN_PRIVACY = "open_privacy";

    private final BasePage[] pages = new BasePage[4];
    private final FrameLayout[] holders = new FrameLayout[4];
    private final TextView[] tabs = new TextView[4];
    private View rootLayout;
    private ViewGroup topBarFrame;
    private ViewGroup bottomBarFrame;
    private View tabBar;
    private ImageView searchButton;
    private ImageView moreButton;
    private PopupMenuHelper overflowMenu;
    private int currentTab = -1;
    // True while the current page selects: its bars replace the toolbar and the tab bar
    private boolean selecting;
    // Counted on the pool, read on the main thread by the vault page
    private volatile int albumCount;

    @Override
    protected int getLayoutId() {
        return MainLayouts.activity_main;
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    @Override
    protected void onInitView(View view, Bundle savedInstanceState) {
        super.onInitView(view, savedInstanceState);
        rootLayout = findViewById(MainLayouts.main_root);
        topBarFrame = findViewById(MainLayouts.main_top_bar);
        bottomBarFrame = findViewById(MainLayouts.main_bottom_bar);
        tabBar = findViewById(MainLayouts.main_tab_bar);
        searchButton = findViewById(MainLayouts.main_search);
        moreButton = findViewById(MainLayouts.main_more);
        searchButton.setOnClickListener(v -> AndroidUtil.start(this, SearchActivity.class));
        moreButton.setOnClickListener(this::showOverflow);
        ViewGroup container = findViewById(MainLayouts.main_pages);
        int[] tabIds = {MainLayouts.main_tab_photos, MainLayouts.main_tab_videos, MainLayouts.main_tab_albums, MainLayouts.main_tab_private};
        for (int i = 0; i < tabs.length; i++) {
            final int tab = i;
            tabs[i] = findViewById(tabIds[i]);
            tabs[i].setOnClickListener(v -> selectTab(tab));
            holders[i] = new FrameLayout(this);
            holders[i].setVisibility(View.GONE);
            container.addView(holders[i], new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        applyPrivacyTabSetting();
        selectTab(getHomeTab());
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    /**
     * The tab chosen as homepage in the settings (photos, videos or albums).
     */
    private int getHomeTab() {
        int index = HomepageSettings.getInstance().getHomepageIndex();
        return index >= TAB_PHOTOS && index <= TAB_ALBUMS ? index : TAB_PHOTOS;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * "open_privacy" (DialogStyle.openPrivacyPolicy) opens the privacy policy over this screen.
     */
    private void handleIntent(Intent intent) {
        if (intent != null && ACTION_OPEN_PRIVACY.equals(intent.getAction())) {
            Theme theme = ThemeManager.getInstance().getCurrentTheme();
            PrivacyPolicyActivity.start(this, new PolicyParams().setUrl("https://privacy.example/gallery/AppPrivacy.html")
                    .setChineseUrl("https://privacy.example/gallery/AppPrivacy_cn.html")
                    .setToolbarBackground(new ColorDrawable(theme.getToolbarColor())).setTitleColor(theme.getTitleColor())
                    .setPrimaryColor(theme.getPrimaryColor()).setBackgroundColor(theme.getBackgroundColor())
                    .setTextColor(theme.getTextColor()).setAppName(getString(MainLayouts.privacy_policy)));
        }
    }

    /**
     * Shows a tab, building its page the first time. Refused while a page selects, since the
     * selection's bars stand where the tab bar was. Leaving the vault's lock page stops its input;
     * coming to it refreshes the lock.
     */
    private void selectTab(int tab) {
        if (selecting || tab == currentTab) {
            return;
        }
        if (overflowMenu != null) {
            overflowMenu.onDismiss();
        }
        BasePage left = currentTab >= 0 ? getActivePage(pages[currentTab]) : null;
        if (left instanceof LockPage) {
            ((LockPage) left).stopLock();
        }
        currentTab = tab;
        if (pages[tab] == null) {
            pages[tab] = createTabPage(tab);
        }
        for (int i = 0; i < holders.length; i++) {
            holders[i].setVisibility(i == tab ? View.VISIBLE : View.GONE);
        }
        BasePage shown = getActivePage(pages[tab]);
        if (shown instanceof LockPage) {
            ((LockPage) shown).requestLockRefresh();
        }
        toolbar.setTitle(tabs[tab].getText());
        updateTabColors();
    }

    private BasePage createTabPage(int tab) {
        if (tab == TAB_ALBUMS) {
            BasePage page = new AlbumGridPage(this);
            page.show(holders[tab]);
            return page;
        }
        DelegatingGroupPage slot = new DelegatingGroupPage(this);
        slot.show(holders[tab]);
        if (tab == TAB_PRIVATE) {
            slot.setDelegate(isVaultOpen() ? createPrivatePage() : new LockPage(this));
        } else {
            slot.setDelegate(createMediaPage(tab == TAB_PHOTOS ? DefaultValues.ALBUM_TYPE_PHOTO : DefaultValues.ALBUM_TYPE_VIDEO));
        }
        return slot;
    }

    /**
     * The photo or video tab's page: the timeline when that type's timeline setting is on,
     * otherwise its album grid.
     */
    private BasePage createMediaPage(int type) {
        boolean timeline = type == DefaultValues.ALBUM_TYPE_VIDEO ? SettingsPrefs.getInstance().isVideoTimeline()
                : SettingsPrefs.getInstance().isPhotoTimeline();
        return timeline ? new ImageGroupPage(this, type) : new GroupListPage(this, type);
    }

    /**
     * The vault shows its content when unlocked, or while no password protects it (its tip then
     * offers to set one).
     */
    private static boolean isVaultOpen() {
        return LockManager.getInstance().isUnlocked() || !LockManager.getInstance().hasPassword();
    }

    /**
     * The unlocked vault: the plain grid when view-as is defaultPrivacyViewAs, the sectioned one
     * otherwise (as AlbumPrivacyActivity picks its pages).
     */
    private BasePage createPrivatePage() {
        return SettingsPrefs.getInstance().getPrivacyViewAs() == DefaultValues.defaultPrivacyViewAs
                ? new ImageGridFragment(this) : new PhotoGridFragment(this);
    }

    /**
     * Puts page into a slot tab in place of the page shown there; a no-op for a tab not built
     * yet, which reads the settings when it is.
     */
    private void replacePage(int tab, BasePage page) {
        if (!(pages[tab] instanceof DelegatingGroupPage)) {
            return;
        }
        if (tab == currentTab) {
            setSelectionMode(false);
        }
        DelegatingGroupPage slot = (DelegatingGroupPage) pages[tab];
        BasePage old = slot.getDelegate();
        slot.setDelegate(page);
        if (old != null) {
            release(old);
        }
        if (tab == currentTab && page instanceof LockPage) {
            ((LockPage) page).requestLockRefresh();
        }
    }

    /**
     * Ends a page that is no longer shown: its bus registration, and for the lock page its place
     * among the lock's callbacks (which keeps the fingerprint sensor listening).
     */
    private void release(BasePage page) {
        if (page instanceof LockPage) {
            LockManager.getInstance().removeCallback((LockPage) page);
        }
        page.onDestroy();
    }

    /**
     * The page that does the work of a tab: a slot's delegate, or the page itself.
     */
    private static BasePage getActivePage(BasePage page) {
        return page instanceof DelegatingGroupPage ? ((DelegatingGroupPage) page).getDelegate() : page;
    }

    private BasePage getCurrentPage() {
        return currentTab >= 0 ? getActivePage(pages[currentTab]) : null;
    }

    /**
     * Called by the pages when their selection starts or ends: while it lasts the page's title
     * bar and bottom bar stand in for the toolbar and the tab bar, and tabs cannot be switched.
     */
    public void setSelectionMode(boolean selecting) {
        this.selecting = selecting;
        if (topBarFrame == null) {
            return;
        }
        BasePage page = getCurrentPage();
        swapBar(topBarFrame, toolbar, selecting && page != null ? page.getTitleBar() : null);
        swapBar(bottomBarFrame, tabBar, selecting && page != null ? page.getBottomBar() : null);
    }

    /**
     * Shows bar in frame instead of the frame's own view, or the own view again when bar is null.
     */
    private static void swapBar(ViewGroup frame, View own, View bar) {
        for (int i = frame.getChildCount() - 1; i >= 0; i--) {
            if (frame.getChildAt(i) != own) {
                frame.removeViewAt(i);
            }
        }
        if (bar != null) {
            if (bar.getParent() != null) {
                ((ViewGroup) bar.getParent()).removeView(bar);
            }
            frame.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        own.setVisibility(bar != null ? View.GONE : View.VISIBLE);
    }

    /**
     * Reloads every page built so far (after an album is moved to the top, or storage access is
     * granted) and counts the albums again.
     */
    public void requestRefresh() {
        for (BasePage page : pages) {
            BasePage active = page != null ? getActivePage(page) : null;
            if (active != null) {
                active.load();
            }
        }
        countAlbums();
    }

    /**
     * Rebuilds the photo tab after its timeline setting changed.
     */
    public void updateFirstPage() {
        replacePage(TAB_PHOTOS, createMediaPage(DefaultValues.ALBUM_TYPE_PHOTO));
    }

    /**
     * Rebuilds the video tab after its timeline setting changed.
     */
    public void updateSecondPage() {
        replacePage(TAB_VIDEOS, createMediaPage(DefaultValues.ALBUM_TYPE_VIDEO));
    }

    /**
     * The vault was unlocked (or its security just set up): its content replaces the lock page.
     */
    public void updatePrivacyPage() {
        replacePage(TAB_PRIVATE, createPrivatePage());
    }

    /**
     * How many albums the vault could take pictures from, as last counted.
     */
    public int getAlbumCount() {
        return albumCount;
    }

    private void countAlbums() {
        ThreadPool.getExecutor().execute(() -> albumCount = AlbumLoader.loadGroupsForType(this, DefaultValues.defaultDataType).size());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrivacyViewAsChange(PrivacyViewAsChangeEvent event) {
        if (pages[TAB_PRIVATE] != null && !(getActivePage(pages[TAB_PRIVATE]) instanceof LockPage)) {
            updatePrivacyPage();
        }
    }

    /**
     * The vault was locked again (the app came back after the allowed time away).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLockPrivate(LockPrivateEvent event) {
        if (pages[TAB_PRIVATE] != null && LockManager.getInstance().hasPassword() && !(getActivePage(pages[TAB_PRIVATE]) instanceof LockPage)) {
            replacePage(TAB_PRIVATE, new LockPage(this));
        }
    }

    /**
     * Pictures were added to a vault album from its own screen: the open vault shows them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrivacyAlbumChanged(AlbumPrivacyChangedEvent event) {
        BasePage page = pages[TAB_PRIVATE] != null ? getActivePage(pages[TAB_PRIVATE]) : null;
        if (page != null && !(page instanceof LockPage)) {
            page.load();
        }
    }

    /**
     * A password or a security question was just set: the vault's tip asking for them is not
     * shown again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSecuritySet(SecurityFinishEvent event) {
        DefaultValues.showPrivacyTip = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPasswordSet(PasswordResetEvent event) {
        DefaultValues.showPrivacyTip = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHidePrivacyTab(HidePrivacyTabEvent event) {
        applyPrivacyTabSetting();
        if (DefaultValues.slideShowHide && currentTab == TAB_PRIVATE) {
            setSelectionMode(false);
            selectTab(getHomeTab());
        }
    }

    private void applyPrivacyTabSetting() {
        tabs[TAB_PRIVATE].setVisibility(DefaultValues.slideShowHide ? View.GONE : View.VISIBLE);
        DefaultValues.hideStateSynced = true;
    }

    /**
     * The overflow: the current page's entries, then the screens reached from here.
     */
    private void showOverflow(View anchor) {
        overflowMenu = new PopupMenuHelper(this, this);
        overflowMenu.show(anchor);
    }

    @Override
    public List getAllItems() {
        BasePage page = getCurrentPage();
        List pageItems = page != null ? page.getAllItems() : null;
        List items = pageItems != null ? new ArrayList(pageItems) : new ArrayList();
        items.add(MenuEntry.create(MainLayouts.recent));
        // The trash is reached from here unless the hide-trash setting is on.
        if (!DefaultValues.defaultHideTrash) {
            items.add(MenuEntry.create(R.string.trash));
        }
        items.add(MenuEntry.create(MainLayouts.scan));
        items.add(MenuEntry.create(MainLayouts.scan_photos));
        items.add(MenuEntry.create(MainLayouts.settings));
        return items;
    }

    /**
     * This screen is also the listener of the vault's "more" menu, so the selection's entries
     * come from the current page.
     */
    @Override
    public List getSelectedItems() {
        BasePage page = getCurrentPage();
        return page != null ? page.getSelectedItems() : new ArrayList();
    }

    @Override
    public List getDisplayItems() {
        BasePage page = getCurrentPage();
        return page != null ? page.getDisplayItems() : new ArrayList();
    }

    @Override
    public void onMenuItemClick(MenuEntry menuEntry, View anchorView) {
        int id = menuEntry.getId();
        if (id == MainLayouts.recent) {
            RecentImageActivity.open(this);
        } else if (id == R.string.trash) {
            TrashActivity.start(this);
        } else if (id == MainLayouts.scan) {
            ScanActivity.startScan(this);
        } else if (id == MainLayouts.scan_photos) {
            ScanActivity.startPhotoScan(this);
        } else if (id == MainLayouts.settings) {
            SettingActivity.start(this);
        } else if (getCurrentPage() != null) {
            getCurrentPage().onMenuItemClick(menuEntry, anchorView);
        }
    }

    /**
     * Back closes the preview first, then goes to the page (ending its selection), then leaves.
     */
    @Override
    public void onBackPressed() {
        if (previewLayout != null && previewLayout.onBackPressed()) {
            return;
        }
        BasePage page = getCurrentPage();
        if (page != null && page.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Storage access granted: the pages loaded before it found nothing, so they load again.
     */
    @Override
    public void onPermissionResult(int requestCode, List list) {
        super.onPermissionResult(requestCode, list);
        if (requestCode == 2000 && PermissionManager.hasPermissions(this, getRequiredPermissions())) {
            requestRefresh();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().post(new HostResumeEvent());
        BasePage page = getCurrentPage();
        if (page instanceof LockPage) {
            ((LockPage) page).requestLockRefresh();
        }
        countAlbums();
    }

    @Override
    protected void onPause() {
        BasePage page = getCurrentPage();
        if (page instanceof LockPage) {
            ((LockPage) page).stopLock();
        }
        super.onPause();
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        if (toolbar == null) {
            return;
        }
        rootLayout.setBackgroundColor(theme.getBackgroundColor());
        toolbar.setBackgroundColor(theme.getToolbarColor());
        toolbar.setTitleTextColor(theme.getTitleColor());
        searchButton.setColorFilter(theme.getTintColor());
        moreButton.setColorFilter(theme.getTintColor());
        tabBar.setBackgroundColor(theme.getToolbarColor());
        updateTabColors();
    }

    /**
     * The open tab in the accent colour, the others in the title colour, dimmed.
     */
    private void updateTabColors() {
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == currentTab);
            if (theme != null) {
                tabs[i].setTextColor(i == currentTab ? theme.getAccentColor() : theme.getTitleColor());
            }
            tabs[i].setAlpha(i == currentTab ? 1f : 0.6f);
        }
    }

    @Override
    protected void onDestroy() {
        if (overflowMenu != null) {
            overflowMenu.onDismiss();
        }
        for (BasePage page : pages) {
            if (page != null) {
                BasePage active = getActivePage(page);
                page.hide();
                if (active != null && active != page) {
                    release(active);
                }
                release(page);
            }
        }
        super.onDestroy();
    }
}
