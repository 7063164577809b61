package app.event;

/**
 * Posted when the slide mode setting changes; album lists reload from the top.
 */
public class SlideModeChangeEvent {
}
