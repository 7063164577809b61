package app.util;

import android.content.Context;

/**
 * Converts sizes given in dp to pixels for the device's screen density.
 */
public class DensityUtils {

    /**
     * Rounds to the nearest pixel, so 1.5 dp at density 1 gives 2 px.
     */
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
