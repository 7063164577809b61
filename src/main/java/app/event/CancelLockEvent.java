package app.event;

/**
 * Posted when the lock screen is left with back instead of unlocking; private screens close.
 */
public class CancelLockEvent {
}
