package app.event;

import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

/**
 * Posted when images are removed from the store; the in-page preview drops them.
 */
public class DataDeleteEvent {
    private final List<ImageEntity> items;

    public DataDeleteEvent(List<ImageEntity> items) {
        this.items = items;
    }

    public List<ImageEntity> getEntities() {
        return items;
    }
}
