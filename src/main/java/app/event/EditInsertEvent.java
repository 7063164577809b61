package app.event;

import com.prisario.gallery.entity.ImageEntity;

/**
 * Posted when the photo editor saves; the in-page preview shows the saved entity.
 */
public class EditInsertEvent {
    private final ImageEntity entity;
    private final boolean newEntity;

    /**
     * @param newEntity true when the edit was saved as a new file, false when it replaced the
     *                  original
     */
    public EditInsertEvent(ImageEntity entity, boolean newEntity) {
        this.entity = entity;
        this.newEntity = newEntity;
    }

    public ImageEntity getEntity() {
        return entity;
    }

    public boolean isNewEntity() {
        return newEntity;
    }
}
