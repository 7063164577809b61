package app.event;

/**
 * Posted after the light/dark mode changes; DefaultValues.themeMode already holds the new mode.
 */
public class ThemeModeChangeEvent {
}
