package app.config;

public abstract class DefaultValues {
    public static int defaultPrivacyViewAs = 1;
    public static int defaultSortType = 2;
    public static boolean defaultDisplayFileName = false;
    public static int defaultTrashTime = 30;
    public static int defaultSlideTime = 3;
    public static int defaultAutoSlideTime = 8;
    public static boolean defaultAutoSlide = false;
    public static boolean defaultHidePic = false;
    public static boolean defaultLockImmediately = false;
    public static boolean defaultGridImageSortDesc = true;
    public static boolean defaultLockWhenLeaveFolder = false;
    public static boolean defaultEnableFingerprint = false;
    public static boolean defaultMiuiShortcutPermission = false;
    public static boolean defaultAutoPlayVideo = false;
    public static int defaultImageColumn = 4;
    public static int defaultAlbumColumn = 3;
    public static int defaultCloseTip = 0;
    public static int themeMode = 1;
    public static int defaultPrivateSortType = 2;
    public static int defaultAllAlbumSortType = 0;
    public static int defaultDateViewType = 0;
    public static int defaultNewAlbumSortType = 1;
    public static int defaultPrivateGridSortType = 2;
    /** Media types of album and group lists: photos and videos together, photos only, videos only. */
    public static final int ALBUM_TYPE_ALL = 0;
    public static final int ALBUM_TYPE_PHOTO = 1;
    public static final int ALBUM_TYPE_VIDEO = 2;
    /** The two choices of ThemeModeDialog, stored through SettingsPrefs.setThemeMode (0 follows the system). */
    public static int themeModeLight = 1;
    public static int themeModeDark = 2;
    /** Media type an album screen shows when its intent names none. */
    public static int defaultDataType = ALBUM_TYPE_ALL;
    /** Media type of the all-albums grid and of a page whose creator names none. */
    public static int defaultGroupType = ALBUM_TYPE_ALL;
    public static int defaultViewType = ALBUM_TYPE_ALL;
    /** Group type under which the list order is saved for all albums (any other saves for new albums). */
    public static int defaultListType = ALBUM_TYPE_ALL;
    /** Page type whose timeline switch is the video one (GroupListPage, ImageGroupPage). */
    public static int defaultAllType = ALBUM_TYPE_VIDEO;
    public static int defaultPrivateType = ALBUM_TYPE_VIDEO;
    /** Media type the photo editor's data source lists. */
    public static int defaultPrivateGroupType = ALBUM_TYPE_PHOTO;
    /** Most images the recent-images screen shows. */
    public static int defaultRecentLimit = 100;
    // Loaded from SettingsPrefs by MyApplication.loadSettings; SettingActivity's switches set them.
    public static boolean autoRunBackground = false;
    public static boolean darkMode = false;
    /** Hides the privacy tab (SettingsPrefs.isHidePrivacyTab). */
    public static boolean slideShowHide = false;
    /** Marks items on the SD card (SettingsPrefs.isShowSdLogo). */
    public static boolean showSdLabel = true;
    public static boolean defaultHideTrash = false;
    public static boolean defaultSecurityFlag = false;
    /** The set-password tip; MyApplication turns it on while no security question is stored. */
    public static boolean showPrivacyTip = false;
    /** Cleared when the privacy tab setting changes, until the tab host has applied it. */
    public static boolean hideStateSynced = false;
    /** Set while no security question has been saved. */
    public static boolean defaultLockPending = true;
    // List order: images come newest first, lists open at their top.
    public static boolean sortAscending = false;
    public static boolean defaultSortDesc = false;
    public static boolean reverseList = false;
    public static boolean defaultReverse = false;
    public static boolean defaultScrollToEnd = false;
    public static boolean defaultCoverFromEnd = false;
    // What list rows and menus show.
    public static boolean defaultShowEmptyView = true;
    public static boolean defaultShowGifIcon = true;
    public static boolean defaultShowVideoIcon = true;
    public static boolean showHiddenIcon = true;
    public static boolean loadThumbnail = true;
    public static boolean defaultHideOption = false;
    public static boolean defaultHideOptionalMenu = false;
    public static boolean hideFingerprint = false;
    /** The privacy entry opens SettingPromptDialog instead of the policy itself. */
    public static boolean showPrivacyPrompt = false;
}
