package app.event;

/**
 * Posted when the album list order or storage access changes; album lists reload.
 */
public class RefreshEvent {
    private RefreshEvent() {
    }

    public static RefreshEvent create() {
        return new RefreshEvent();
    }
}
