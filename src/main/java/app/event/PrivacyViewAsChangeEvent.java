package app.event;

/**
 * Posted when the vault's view-as setting changes; the vault page is rebuilt.
 */
public class PrivacyViewAsChangeEvent {
}
