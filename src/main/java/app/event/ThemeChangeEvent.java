package app.event;

/**
 * Posted when the vault's sort order changes; vault lists reload.
 */
public class ThemeChangeEvent {
    private ThemeChangeEvent() {
    }

    public static ThemeChangeEvent create() {
        return new ThemeChangeEvent();
    }
}
