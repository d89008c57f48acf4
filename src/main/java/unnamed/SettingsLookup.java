package unnamed;

/**
 * Reads a setting: a system property, else the settings file.
 */
public final class SettingsLookup {

    private SettingsLookup() {
    }

    public static String getSetting(String key) {
        // A system property with the same key wins over the settings file.
        final String value = System.getProperty(key);
        return value != null ? value : AppSettings.getInstance().getProperty(key);
    }
}
