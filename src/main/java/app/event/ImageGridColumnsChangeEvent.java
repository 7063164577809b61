package app.event;

/**
 * Posted when the image column count changes; the gallery's image grids subscribe to it. It extends
 * ImageColumnsChangeEvent, the name the picker screen subscribes to, so one post reaches both.
 */
public class ImageGridColumnsChangeEvent extends ImageColumnsChangeEvent {
}
