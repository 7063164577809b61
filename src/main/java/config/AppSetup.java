package config;

import app.data.GalleryDatabase;
import app.thread.ThreadPool;
import app.util.LogUtil;

/**
 * Start-up preparation of the app's data: the database is opened (and created on the first run)
 * on the pool, so the first screen's queries do not pay for it on their way.
 */
public class AppSetup {
    private static final AppSetup INSTANCE = new AppSetup();

    private AppSetup() {
    }

    public static AppSetup getInstance() {
        return INSTANCE;
    }

    public void prepare() {
        ThreadPool.getExecutor().execute(() -> {
            try {
                GalleryDatabase.getInstance().getWritableDatabase();
            } catch (RuntimeException e) {
                // The first real query opens it again and reports the failure where it matters.
                LogUtil.d("AppSetup", e);
            }
        });
    }
}
