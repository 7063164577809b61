package app.event;

/**
 * Posted when the shown item is moved into or out of the vault; previews drop it.
 */
public class PrivacyChangeEvent {
}
