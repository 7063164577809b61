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
    public static int defaultThemeMode = 1;
    public static int defaultPrivateSortType = 2;
    public static int defaultAllAlbumSortType = 0;
    public static int defaultDateViewType = 0;
    public static int defaultNewAlbumSortType = 1;
    public static int defaultPrivateGridSortType = 2;
}
