package app.event;

/**
 * Posted by the preview when the last item of a non-preset album is gone.
 */
public class EmptyAlbumEvent {
}
