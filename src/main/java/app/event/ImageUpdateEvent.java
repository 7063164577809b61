package app.event;

import com.prisario.gallery.entity.ImageEntity;

/**
 * Posted after an image edited elsewhere (the editor) has been saved.
 */
public class ImageUpdateEvent {
    private final ImageEntity image;
    private final boolean showNotify;

    private ImageUpdateEvent(ImageEntity image, boolean showNotify) {
        this.image = image;
        this.showNotify = showNotify;
    }

    public static ImageUpdateEvent create(ImageEntity image, boolean showNotify) {
        return new ImageUpdateEvent(image, showNotify);
    }

    public ImageEntity getImage() {
        return image;
    }

    /**
     * Whether the saver asked for the user to be told.
     */
    public boolean isShowNotify() {
        return showNotify;
    }
}
