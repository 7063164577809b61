package app.res;

import com.prisario.gallery.R;

/** Layout of PhotoPreviewActivity, the full-screen image and video viewer. */
public abstract class LayoutResourceIds {
    public static int activity_photo_preview = R.layout.activity_photo_preview;
}
