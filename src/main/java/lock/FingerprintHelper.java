package lock;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;

import androidx.core.content.ContextCompat;

import app.config.SettingsPrefs;

/**
 * Fingerprint unlock through the platform FingerprintManager: whether the device has a sensor,
 * whether a fingerprint can be used now, and whether the lock option is on.
 */
public class FingerprintHelper {

    private static FingerprintManager getManager(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        return (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    /**
     * True when the device has a fingerprint sensor the app may use.
     */
    public static boolean isSupported(Context context) {
        FingerprintManager manager = getManager(context);
        return manager != null && manager.isHardwareDetected();
    }

    /**
     * True when a fingerprint is enrolled, so it can unlock; otherwise the user is sent to the
     * system security settings to add one.
     */
    public static boolean hasEnrolledFingerprint(Context context) {
        FingerprintManager manager = getManager(context);
        return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    /**
     * The fingerprint option is on only while the setting is on and a fingerprint can be used.
     */
    public static boolean isOptionEnabled(Context context) {
        return SettingsPrefs.getInstance().isEnableFingerprint() && hasEnrolledFingerprint(context);
    }
}
