/*
 * Stand-in for the app wall library's icon loader (appwall.image.GiftImageLoader). The real one
 * downloads the gift's icon; nothing is downloaded here, so the view shows the default icon.
 */
package appwall.image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public final class GiftImageLoader {

    private GiftImageLoader() {
    }

    /**
     * Shows the default icon given as a drawable resource (0 clears the view).
     */
    public static void load(ImageView view, String url, int defaultIconId) {
        view.setImageResource(defaultIconId);
    }

    public static void load(ImageView view, String url, Drawable defaultIcon) {
        view.setImageDrawable(defaultIcon);
    }
}
