package app.event;

import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

/**
 * Posted when new images are stored; the preview screen adds those of its bucket.
 */
public class ImageInsertEvent {
    private final List<ImageEntity> items;

    public ImageInsertEvent(List<ImageEntity> items) {
        this.items = items;
    }

    public List<ImageEntity> getImages() {
        return items;
    }
}
