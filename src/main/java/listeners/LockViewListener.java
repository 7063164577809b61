package listeners;

/**
 * What a LockView tells the screen that holds it. Checking a typed password is LockManager's
 * work, which tells its own callbacks when it succeeds; the view reports what only it sees. Each
 * screen takes the events of its own flow, so all have an empty default.
 */
public interface LockViewListener {

    /**
     * The unlocked state has been shown (showUnlocked) and a security question is set; the screen
     * may now leave the lock.
     */
    default void onUnlock() {
    }

    /**
     * A new password was typed twice alike and has been stored.
     */
    default void onSetupComplete() {
    }

    /**
     * The confirmation of a new password did not match the first entry.
     */
    default void onRetryRequired() {
    }

    /**
     * The view was released before the password was verified.
     */
    default void onVerifyCancel() {
    }

    /**
     * As onUnlock, but no security question is set yet: the screen sends the user to set one (it
     * is what resets a forgotten password) and may then leave the lock.
     */
    default void openSecuritySettings() {
    }
}
