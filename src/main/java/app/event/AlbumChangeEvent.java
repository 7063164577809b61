package app.event;

/**
 * Posted when an album is renamed or its private contents change; album screens reload.
 */
public class AlbumChangeEvent {
}
