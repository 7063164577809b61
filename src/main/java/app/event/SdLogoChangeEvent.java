package app.event;

/**
 * Posted when the SD-card label setting changes; lists redraw their items.
 */
public class SdLogoChangeEvent {
    private SdLogoChangeEvent() {
    }

    public static SdLogoChangeEvent create() {
        return new SdLogoChangeEvent();
    }
}
