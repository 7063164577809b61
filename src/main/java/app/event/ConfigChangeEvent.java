package app.event;

import android.content.res.Configuration;

/**
 * Posted when the device configuration changes (rotation, locale); carries the new configuration.
 */
public class ConfigChangeEvent {
    private final Configuration configuration;

    public ConfigChangeEvent(Configuration configuration) {
        this.configuration = configuration;
    }

    public Configuration getConfiguration() {
        return configuration;
    }
}
