/*
 * Stand-in for the maker's cloud backup library's state (backup.BackupState): whether backup can
 * be used. There is no backup service here, so the only state is UNAVAILABLE.
 */
package backup;

public final class BackupState {
    public static final BackupState UNAVAILABLE = new BackupState(false);

    private final boolean available;

    private BackupState(boolean available) {
        this.available = available;
    }

    public boolean isAvailable() {
        return available;
    }
}
