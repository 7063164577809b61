package security;

import android.content.Context;

import app.config.DefaultValues;
import app.config.SettingsPrefs;
import app.util.AppContextHolder;
import lock.FingerprintHelper;

/**
 * The start-up check of the lock's fingerprint option: on a device without fingerprint support
 * the lock page offers no fingerprint entry, and a fingerprint setting stored earlier (say, from
 * a restored backup) is turned off, so the lock never waits for a sensor that is not there.
 */
public abstract class AppSecurity {

    public static void init() {
        Context context = AppContextHolder.getInstance().getContext();
        boolean supported = FingerprintHelper.isSupported(context);
        DefaultValues.hideFingerprint = !supported;
        if (!supported && SettingsPrefs.getInstance().isEnableFingerprint()) {
            SettingsPrefs.getInstance().setEnableFingerprint(false);
        }
    }
}
