package app.event;

import android.content.res.Configuration;

/**
 * Posted by BaseActivity.onConfigurationChanged. It extends ConfigChangeEvent, the name the lock
 * page subscribes to, so one post reaches both.
 */
public class ConfigurationChangedEvent extends ConfigChangeEvent {
    private ConfigurationChangedEvent(Configuration configuration) {
        super(configuration);
    }

    public static ConfigurationChangedEvent create(Configuration configuration) {
        return new ConfigurationChangedEvent(configuration);
    }
}
