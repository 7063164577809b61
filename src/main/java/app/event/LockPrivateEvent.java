package app.event;

/**
 * Posted when private content must be locked again (app back from the background).
 */
public class LockPrivateEvent {
}
