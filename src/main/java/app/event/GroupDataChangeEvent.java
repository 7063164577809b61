package app.event;

/**
 * Posted when the images of groups change as a whole; pages reload from the top.
 */
public class GroupDataChangeEvent {
}
