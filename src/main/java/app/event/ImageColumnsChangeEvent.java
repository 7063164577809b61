package app.event;

/**
 * Posted when the image column count changes; image grids re-read
 * DefaultValues.defaultImageColumn.
 */
public class ImageColumnsChangeEvent {
}
