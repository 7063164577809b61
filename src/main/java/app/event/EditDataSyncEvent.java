package app.event;

/**
 * Posted when the photo editor has synced its data back to the gallery.
 */
public class EditDataSyncEvent {
}
