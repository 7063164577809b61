package app.event;

/**
 * Posted when the date grouping of image lists changes; image pages reload.
 */
public class DateViewChangeEvent {
}
