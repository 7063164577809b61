package app.event;

/**
 * Posted when the security question has been set. It extends SecurityFinishEvent, the name
 * the image grid subscribes to, so one post reaches both.
 */
public class SecuritySetFinishEvent extends SecurityFinishEvent {
    private SecuritySetFinishEvent() {
    }

    public static SecuritySetFinishEvent create() {
        return new SecuritySetFinishEvent();
    }
}
