package app.event;

/**
 * Posted by the lock screen when it has been unlocked.
 */
public class UnLockPrivateEvent {
}
