// Plain stand-in for the ad service's settings, not the real ad library.
package settings;

import java.util.ArrayList;

import adconfig.ConsentConfig;

/**
 * The one holder of the current configuration. config is never null and is replaced under lock.
 */
public final class SettingsHolder {
    private static final SettingsHolder instance = new SettingsHolder();

    public final Object lock = new Object();
    public ConsentConfig config = new ConsentConfig(0, "", new ArrayList(), false);

    private SettingsHolder() {
    }

    public static SettingsHolder getInstance() {
        return instance;
    }
}
