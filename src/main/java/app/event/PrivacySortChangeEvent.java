package app.event;

/**
 * Posted when the vault's sort order changes; vault lists reload.
 */
public class PrivacySortChangeEvent {
    private PrivacySortChangeEvent() {
    }

    public static PrivacySortChangeEvent create() {
        return new PrivacySortChangeEvent();
    }
}
