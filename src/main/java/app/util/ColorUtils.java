package app.util;

import android.content.res.ColorStateList;

/**
 * Colour helpers for theming views from the current theme's colours.
 */
public class ColorUtils {

    /**
     * A tint list that shows activeColor while the view is selected, pressed, checked or
     * activated, and normalColor otherwise.
     */
    public static ColorStateList createTintList(int activeColor, int normalColor) {
        int[][] states = {
                {android.R.attr.state_selected},
                {android.R.attr.state_pressed},
                {android.R.attr.state_checked},
                {android.R.attr.state_activated},
                {}
        };
        int[] colors = {activeColor, activeColor, activeColor, activeColor, normalColor};
        return new ColorStateList(states, colors);
    }
}
