package app.event;

/**
 * Posted after groups are created, deleted, moved or get a new cover; group lists reload.
 */
public class GalleryChangedEvent {
}
