package app.event;

/**
 * Posted when the open album should be closed; album screens finish.
 */
public class ExitAlbumEvent {
}
