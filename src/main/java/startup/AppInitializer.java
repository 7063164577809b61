package startup;

import android.app.Application;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import app.data.CacheManager;

/**
 * Watches MediaStore while the app runs, so pictures and videos that come or go meanwhile (a
 * camera shot, a download, a file deleted elsewhere) reach the lists without leaving the app.
 * Bursts of changes are gathered: the database is brought in step once, a second after the last.
 */
public abstract class AppInitializer {
    private static final long DELAY_MS = 1000;

    public static void init(Application application) {
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable refresh = () -> CacheManager.getInstance().refresh();
        ContentObserver observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                handler.removeCallbacks(refresh);
                handler.postDelayed(refresh, DELAY_MS);
            }
        };
        application.getContentResolver().registerContentObserver(MediaStore.Files.getContentUri("external"), true, observer);
    }
}
