package app.util;

import android.os.Build;

import java.util.Locale;

/**
 * Facts about the device the app runs on.
 */
public class DeviceUtils {
    /**
     * Makers whose own Android skins move or rename the standard settings pages.
     */
    private static final String[] CUSTOM_ROM_MAKERS = {
            "xiaomi", "huawei", "honor", "oppo", "vivo", "meizu", "oneplus", "realme"
    };

    /**
     * Whether the device runs a maker's own Android skin, where the security settings page may not
     * open by its standard action.
     */
    public static boolean isCustomRom() {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        for (String customMaker : CUSTOM_ROM_MAKERS) {
            if (maker.contains(customMaker)) {
                return true;
            }
        }
        return false;
    }
}
