package app.host;

/**
 * Options of the photo editor, handed to EditorLauncher.init. The app gives none (null), so the
 * editor runs with its defaults.
 */
public class EditorConfig {
}
