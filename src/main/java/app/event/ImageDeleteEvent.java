package app.event;

import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

/**
 * Posted when images are removed from the store; the preview screen drops them.
 */
public class ImageDeleteEvent {
    private final List<ImageEntity> items;

    public ImageDeleteEvent(List<ImageEntity> items) {
        this.items = items;
    }

    public List<ImageEntity> getImages() {
        return items;
    }
}
