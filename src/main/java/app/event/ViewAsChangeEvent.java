package app.event;

/**
 * Posted when the view-as mode of the group list changes; the page is rebuilt.
 */
public class ViewAsChangeEvent {
}
