package app.event;

import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

/**
 * Posted by the search screen with matches the open preview does not list yet; previews add them.
 */
public class SearchInsertEvent {
    private final List<ImageEntity> entities;

    private SearchInsertEvent(List<ImageEntity> entities) {
        this.entities = entities;
    }

    public static SearchInsertEvent create(List<ImageEntity> entities) {
        return new SearchInsertEvent(entities);
    }

    public List<ImageEntity> getEntities() {
        return entities;
    }

    /**
     * The same list as getEntities; the preview screen reads it under this name.
     */
    public List<ImageEntity> getImages() {
        return entities;
    }
}
