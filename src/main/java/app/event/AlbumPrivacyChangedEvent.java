package app.event;

/**
 * Posted after items are moved into a private album from the add-to-privacy screen.
 */
public class AlbumPrivacyChangedEvent {
}
