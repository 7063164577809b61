package app.event;

/**
 * Posted when the run-in-background setting changes; pages reload.
 */
public class KeyDataChangeEvent {
    private KeyDataChangeEvent() {
    }

    public static KeyDataChangeEvent create() {
        return new KeyDataChangeEvent();
    }
}
