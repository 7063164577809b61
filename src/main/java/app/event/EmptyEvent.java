package app.event;

/**
 * Posted by the in-page preview when the last item of a list shown without a group is gone.
 */
public class EmptyEvent {
}
