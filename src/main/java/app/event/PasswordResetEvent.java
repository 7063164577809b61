package app.event;

/**
 * Posted after the vault password has been reset.
 */
public class PasswordResetEvent {
    private PasswordResetEvent() {
    }

    public static PasswordResetEvent create() {
        return new PasswordResetEvent();
    }
}
