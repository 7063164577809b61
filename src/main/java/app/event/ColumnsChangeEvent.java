package app.event;

/**
 * Posted when the album column count changes; album grids re-read DefaultValues.defaultAlbumColumn.
 */
public class ColumnsChangeEvent {
}
