/*
 * Stand-in for the app wall library's drawables (appwall.res.WallImageIds): the icon a gift tile
 * shows until a gift icon is loaded, and the two badges (GiftStyleChecker never asks for them
 * here).
 */
package appwall.res;

import com.prisario.gallery.R;

public final class WallImageIds {
    public static int defaultIcon = R.drawable.default_group_cover;
    public static int primaryBadge = R.drawable.abc_star_black_48dp;
    public static int secondaryBadge = R.drawable.abc_star_half_black_48dp;

    private WallImageIds() {
    }
}
