package feature;

import app.host.EditorLauncher;

/**
 * Whether the photo editor that FeatureLauncher opens can be used: it is switched on and has been
 * given the gallery's data (MyApplication sets it up at start).
 */
public class FeatureManager {
    private static final FeatureManager INSTANCE = new FeatureManager();

    private FeatureManager() {
    }

    public static FeatureManager getInstance() {
        return INSTANCE;
    }

    public boolean isAvailable() {
        return EditorLauncher.enabled && EditorLauncher.getDataSource() != null;
    }
}
