package app.event;

import com.prisario.gallery.entity.ImageEntity;

/**
 * Posted when stored images change. The type says what happened (0 a general change, 3 rebind
 * only, 5 an entity was added, 1/4/6/7/8/10 the shown item left the list); previews act on it and
 * lists reload.
 */
public class DataChangeEvent {
    public final int type;
    private final ImageEntity entity;

    private DataChangeEvent(int type, ImageEntity entity) {
        this.type = type;
        this.entity = entity;
    }

    public static DataChangeEvent create(int type) {
        return new DataChangeEvent(type, null);
    }

    /**
     * For type 5: the added entity, which a preview without a group inserts at its position.
     */
    public static DataChangeEvent create(int type, ImageEntity entity) {
        return new DataChangeEvent(type, entity);
    }

    /**
     * The entity the change is about, or null.
     */
    public ImageEntity getEntity() {
        return entity;
    }
}
