package app.event;

import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

/**
 * Posted when new images are stored; the in-page preview adds those of its group.
 */
public class DataInsertEvent {
    private final List<ImageEntity> items;

    public DataInsertEvent(List<ImageEntity> items) {
        this.items = items;
    }

    public List<ImageEntity> getEntities() {
        return items;
    }
}
