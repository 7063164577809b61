package app.event;

/**
 * Posted when the image column count changes. It extends ImageColumnsChangeEvent, the name
 * the picker screen subscribes to, so one post reaches both.
 */
public class ColumnsChangeEvent2 extends ImageColumnsChangeEvent {
}
