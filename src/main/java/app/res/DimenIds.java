package app.res;

import com.prisario.gallery.R;

/** Resource ids of type 0x7f07. */
public abstract class DimenIds {
    /**
     * 0x7f07005c is type 0x07, entry 0x005c = 92. Entries 0x5c and 0x5d are adjacent, but the rest
     * of the list has gaps.
     */
    public static int dimen7f07005c = 0x7f07005c;
    public static int dimen7f07005d = 0x7f07005d;
    public static int dimen7f0700a6 = 0x7f0700a6;
    public static int dimen7f0700a8 = 0x7f0700a8;
    public static int dimen7f0700c1 = 0x7f0700c1;
    public static int dimen7f0700c2 = 0x7f0700c2;
    public static int dimen7f0701bf = 0x7f0701bf;
    public static int dimen7f0701c4 = 0x7f0701c4;

    /** Resources the code reads by name; each value comes from the app's generated R. */
    public static int bottomBarHeight = R.dimen.bottomBarHeight;
    public static int bottomPadding = R.dimen.bottomPadding;
    public static int dialog_corner_radius = R.dimen.dialog_corner_radius;
    public static int editorEntryWidth = R.dimen.editorEntryWidth;
    public static int searchBarHeight = R.dimen.searchBarHeight;
}
