package app.event;

/**
 * Posted when the setting that hides the vault tab changes.
 */
public class HidePrivacyTabEvent {
}
