package app.event;

/**
 * Posted when a fingerprint is recognised; lock screens unlock.
 */
public class FingerprintSuccessEvent {
}
