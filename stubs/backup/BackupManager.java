/*
 * Stand-in for the maker's cloud backup library (backup.BackupManager). There is no backup
 * service here: the state is always unavailable, opening backup only says so, and the
 * auto-backup choice is kept for as long as the app runs.
 */
package backup;

import android.content.Context;
import android.widget.Toast;

public class BackupManager {
    private static final BackupManager INSTANCE = new BackupManager();

    private boolean autoBackup;

    public interface StateCallback {
        void onState(BackupState state);
    }

    public static BackupManager getInstance() {
        return INSTANCE;
    }

    public boolean isAutoBackup() {
        return autoBackup;
    }

    public void setAutoBackup(boolean autoBackup) {
        this.autoBackup = autoBackup;
    }

    /**
     * Reports the backup state to the callback, at once.
     */
    public void checkState(Context context, StateCallback callback) {
        callback.onState(BackupState.UNAVAILABLE);
    }

    /**
     * Would open the backup screen; here it only tells the user that backup is unavailable.
     */
    public void openBackup(Context context) {
        Toast.makeText(context, "Cloud backup is not available", Toast.LENGTH_SHORT).show();
    }
}
