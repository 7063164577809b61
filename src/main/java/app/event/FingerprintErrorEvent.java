package app.event;

/**
 * Posted when a fingerprint is not recognised; lock screens show the error.
 */
public class FingerprintErrorEvent {
}
