/*
 * Stand-in for the app wall library's gift (com.prisario.appwall.GiftEntity): one recommended
 * app with its package, texts and icon address. No gifts are handed out in this build; the class
 * exists so the holders and the editor entry that show gifts compile and run.
 */
package com.prisario.appwall;

public class GiftEntity {
    private final String packageName;
    private final String title;
    private final String subtitle;
    private final String iconUrl;
    private final boolean installed;
    private final boolean enabled;

    public GiftEntity(String packageName, String title, String subtitle, String iconUrl, boolean installed, boolean enabled) {
        this.packageName = packageName;
        this.title = title;
        this.subtitle = subtitle;
        this.iconUrl = iconUrl;
        this.installed = installed;
        this.enabled = enabled;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Whether the recommended app is already on the device.
     */
    public boolean isInstalled() {
        return installed;
    }

    /**
     * Whether the gift may be shown.
     */
    public boolean isEnabled() {
        return enabled;
    }
}
