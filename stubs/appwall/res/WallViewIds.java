/*
 * Stand-in for the app wall library's view ids (appwall.res.WallViewIds): the views of a gift
 * tile. Icon and title are those of the app's one gift tile, the editor entry (editor_entry.xml).
 * That tile has no subtitle or badge view, so those two are View.NO_ID: findViewById finds
 * nothing for them, and the holders then leave them alone.
 */
package appwall.res;

import android.view.View;

import com.prisario.gallery.R;

public final class WallViewIds {
    public static int giftIcon = R.id.editorIcon;
    public static int giftTitle = R.id.editorTitle;
    public static int giftSubtitle = View.NO_ID;
    public static int giftBadge = View.NO_ID;

    private WallViewIds() {
    }
}
