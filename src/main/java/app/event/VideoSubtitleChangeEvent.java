package app.event;

/**
 * Posted when another subtitle is chosen during playback; the player's current entity holds it.
 */
public class VideoSubtitleChangeEvent {
}
