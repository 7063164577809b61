package app.event;

/**
 * Posted when the security question has been set; the vault tip is hidden.
 */
public class SecurityFinishEvent {
}
