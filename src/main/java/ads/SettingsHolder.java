/*
 * Keeps one shared RemoteSettings. getInstance creates it on first use, and setInstance replaces
 * it; after setInstance(null), the next getInstance call creates a new one.
 */
package ads;

public abstract class SettingsHolder {

    private static RemoteSettings instance = null;

    public static synchronized RemoteSettings getInstance() {
        if (instance == null)
            instance = new RemoteSettings();
        return instance;
    }

    public static void setInstance(RemoteSettings instance) {
        SettingsHolder.instance = instance;
    }
}
