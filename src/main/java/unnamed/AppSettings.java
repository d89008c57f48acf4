/*
 * Loads and holds application settings in one eagerly created singleton: read-only product
 * defaults from a classpath resource, and the user's editable properties file, whose path is built
 * from those defaults. Getters and setters read and change only the in-memory user properties,
 * which reach disk only through saveSettings. Product mode and version labels combine a system
 * property, the defaults and the stored setting. At construction the key store and signature
 * appearance id counters are seeded from the stored ids, and static helpers report the operating
 * system, JVM bitness and Java version.
 */
package unnamed;

import com.digisigner.gui.common.digi.OSEnum;
import com.digisigner.gui.common.digi.ProductModeEnum;

import java.io.File;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.icepdf.core.application.ProductInfo;

/**
 * General application settings manager.
 * 
 */
public class AppSettings {

    /**
     * Declared before INSTANCE because static initialisers run in textual order, and the
     * constructor can log through findMaxId; the string constants at the end are compile-time
     * constants, so they are already set.
     */
    private static final Logger logger = Logger.getLogger(AppSettings.class.toString());

    private static final AppSettings INSTANCE = new AppSettings();

    /**
     * Read-only product defaults; they supply the config directory and file names, the version and
     * the default mode.
     */
    private Properties defaults;
    
    private String configDir;
    private String configFile;

    /**
     * The user's editable settings, loaded from configFile; every setter changes only this
     * in-memory copy until saveSettings runs.
     */
    private Properties settings;

    /**
     * Highest id found under "keyStore.id." at startup, then advanced by nextKeyStoreId; it is 0
     * when no such ids are stored, so the first new id is 1.
     */
    private int keyStoreMaxId = 0;
    private int signatureAppearanceMaxId = 0;
    
    private AppSettings() {
        // Load product defaults.
        defaults = FileValidator.loadResourceProperties(DEFAULT_PROPERTIES_RESOURCE);

        // One builder serves both paths: it is read once for the directory and then extended to
        // the file, e.g. home "/home/u" gives "/home/u/.digiSigner" and then
        // "/home/u/.digiSigner/digiSigner.properties".
        StringBuilder buf;

        // Compute configuration directory for the user.
        buf = new StringBuilder();
        buf.append(System.getProperty("user.home"));
        buf.append(System.getProperty("file.separator"));
        buf.append(readProperty(defaults, "properties.dir", ".digiSigner"));

        configDir = buf.toString();

        // Compute full properties file name.
        buf.append(System.getProperty("file.separator"));
        buf.append(readProperty(defaults, "properties.filename", CONFIG_PROPERTIES));

        configFile = buf.toString();

        // Now load the application properties.
        settings = FileValidator.loadProperties(configFile);

        // Init internal state.
        keyStoreMaxId = this.findMaxId("keyStore.id.");
        // Runs only after settings is loaded, since both counters scan the stored keys.
        signatureAppearanceMaxId = this.findMaxId("signature.appearance.id.");
    }

    // -------------------------------------------------------------------------
    // Static app info.
    // -------------------------------------------------------------------------

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    /**
     * Makes sure the settings are loaded; calling it initialises this class, which loads them.
     */
    public static void initialize() {
    }

    /**
     * Gets configuration directory for the user.
     */
    public final String getConfigDir() {
        return configDir;
    }

    public final File getDefaultImageDir() {
        // Falls back to the user's home directory until a directory has been stored.
        String path = settings.getProperty("application.defaultImageDir", System.getProperty("user.home"));
        return new File(path);
    }

    public final void setDefaultImageDir(File dir) {
        settings.setProperty("application.defaultImageDir", dir.getAbsolutePath());
    }

    public static String getFontResourcePath() {
        return FONT_DEFAULT_RESOURCE;
    }
    
    public static int getSchemaVersion() {
        return SCHEMA_VERSION;
    }

    /** Gets product normal release version.
     * @return product normal release version.
     */
    public final String getProductVersion() {
        // readProperty also falls back to "0.0" when the resource value is still an '@'
        // placeholder.
        return readProperty(defaults, "product.version", DEFAULT_VERSION);
    }
    
    /** Product version including mode variant.
     * 
     * The version is followed by 'p' and one of 'l', 'e' or 'd' in PRO mode,
     * or by 'f' otherwise.
     *
     * @return product version.
     */
    public final String getVersionLabel() {
        // For version "2.1" this gives "2.1pl" when licensed in PRO mode, "2.1pe" in evaluation,
        // "2.1pd" in demo, and "2.1f" outside PRO mode.
        StringBuilder buf = new StringBuilder();
        buf.append(getProductVersion());

        if (isProMode()) {
            buf.append('p');

            if (LicenseManager.getInstance().isLicensed()) {
                // Full professional version.
                buf.append('l');
            } else if (LicenseManager.getInstance().isEvaluation()) {
                // Evaluation version.
                buf.append('e');
            } else {
                // Demo version.
                buf.append('d');
            }
        } else {
            buf.append('f');
        }

        return buf.toString();
    }

    public final int getMajorVersion() {
        String ver = getProductVersion();
        // Takes the digits before the first dot, so "2.1" gives 2; with no dot, indexOf gives -1
        // and substring throws StringIndexOutOfBoundsException.
        int dot = ver.indexOf(".");
        ver = ver.substring(0, dot);
        return Integer.parseInt(ver);
    }

    /**
     * Gets library version as "primary.secondary.tertiary".
     * 
     * @return library version.
     */
    public static String getLibraryVersion() {
        StringBuffer version = new StringBuffer();
        version.append(ProductInfo.PRIMARY).append(".");
        version.append(ProductInfo.SECONDARY).append(".");
        version.append(ProductInfo.TERTIARY);
        return version.toString();
    }

    // -------------------------------------------------------------------------
    // Product mode.
    // -------------------------------------------------------------------------

    public final ProductModeEnum getProductMode() {
        // A JVM system property takes priority over the packaged default; valueOf throws
        // IllegalArgumentException for a name that is not a ProductModeEnum constant.
        String value = System.getProperty(PRODUCT_MODE_PROPERTY);

        if (value != null) {
            // Use command-line enforced value.
            return ProductModeEnum.valueOf(value);
        }

        value = readProperty(defaults, "product.mode", DEFAULT_MODE);
        return ProductModeEnum.valueOf(value);
    }

    /**
     * Is application in PRO mode?
     */
    public final boolean isProMode() {
        ProductModeEnum defaultMode = getProductMode();
        // When the packaged or command-line mode is PRO, the result is PRO whatever is stored, so
        // the stored value can only set the mode when the default is not PRO.
        ProductModeEnum mode = defaultMode == ProductModeEnum.PRO ? ProductModeEnum.PRO : null;

        if (mode == null) {
            String value = settings.getProperty("application.productMode");
            // A stored value overrides the non-PRO default; for example, a stored "PRO" turns on
            // PRO mode.
            mode = value != null ? ProductModeEnum.valueOf(value) : defaultMode;
        }

        return (mode == ProductModeEnum.PRO);
    }

    public final void setProductMode(ProductModeEnum mode) {
        settings.setProperty("application.productMode", mode.name());
    }

    public final String getWindowTitle(String suffix) {
        String msg;

        if (isProMode()) {
            if (LicenseManager.getInstance().isLicensed()) {
                LicenseData data = LicenseManager.getInstance().getLicenseData();
                // Only a licensed PRO title includes the licence email; an unlicensed PRO install
                // gets the evaluation title.
                msg = DialogUtils.formatMessage("digiSigner.window.title.pro", data.email);
            } else {
                msg = DialogUtils.getString("digiSigner.window.title.evaluation");
            }
        } else {
            msg = DialogUtils.getString("digiSigner.window.title.free");
        }

        if (suffix != null) {
            // A suffix such as "doc.pdf" is appended as " - [doc.pdf]".
            msg += " - [" + suffix + "]";
        }
        
        return msg;
    }


    public final String getDefaultWindowTitle() {
        return getWindowTitle(null);
    }

    // -------------------------------------------------------------------------
    // File key store location.
    // -------------------------------------------------------------------------

    public final File getDefaultKeyStoreDir() {
        // Same pattern as the image directory, under its own key, so the two dialogs remember
        // their folders separately.
        String path = settings.getProperty("application.defaultFileKeyStoreDir", System.getProperty("user.home"));
        return new File(path);
    }

    public final void setDefaultKeyStoreDir(File dir) {
        settings.setProperty("application.defaultFileKeyStoreDir", dir.getAbsolutePath());
    }

    // -------------------------------------------------------------------------
    // Unique ids
    // -------------------------------------------------------------------------

    public final int nextKeyStoreId() {
        // Pre-increment returns a value one above anything seen so far, so ids handed out while
        // the program runs never repeat the loaded ones.
        return ++keyStoreMaxId;
    }

    public final int nextSignatureAppearanceId() {
        return ++signatureAppearanceMaxId;
    }
    
    public final int getSignatureAppearanceId() {
        // Returns the current highest id without consuming one.
        return signatureAppearanceMaxId;
    }

    // -------------------------------------------------------------------------
    // Other settings
    // -------------------------------------------------------------------------

    public final boolean isSkipSignDemoModeDialog() {
        return "true".equalsIgnoreCase(getProperty("application.skipSignDemoModeDialog"));
    }

    public final void setSkipSignDemoModeDialog(boolean flag) {
        setBooleanProperty("application.skipSignDemoModeDialog", flag);
    }
    
    // -------------------------------------------------------------------------

    public final Set getPropertyNames() {
        return settings.stringPropertyNames();
    }

    public final String getProperty(String propertyName) {
        return settings.getProperty(propertyName);
    }

    public final boolean isPropertyTrue(String propertyName) {
        return "true".equalsIgnoreCase(settings.getProperty(propertyName));
    }

    public final void setProperty(String propertyName, String value) {
        // Properties is a Hashtable and rejects null values, so null is stored as an empty string.
        settings.setProperty(propertyName, value != null ? value : "");
    }

    public final void setBooleanProperty(String propertyName, boolean value) {
        settings.setProperty(propertyName, value ? "true" : "false");
    }

    public final void removeProperty(String propertyName) {
        settings.remove(propertyName);
    }

    /**
     * Properties.getProperty with a default already covers a missing key; the extra check also
     * maps a placeholder value to the default.
     */
    private static String readProperty(Properties properties, String key, String defaultValue) {
        // Values starting with '@' are unfiltered placeholders; treat them as missing.
        String value = properties.getProperty(key, defaultValue);
        
        if (value == null || value.startsWith("@")) {
            value = defaultValue;
        }

        return value;
    }

    // -------------------------------------------------------------------------
    // JVM and platform.
    // -------------------------------------------------------------------------

    /**
     * Gets operating system enumeration.
     */
    public static OSEnum getOperatingSystem() {
        String osName = System.getProperty("os.name");

        // Matches by prefix, so any "Windows ..." name gives WINDOWS, and names with no matching
        // prefix give OTHER.
        if (osName.startsWith("Windows")) {
            return OSEnum.WINDOWS;
        } else if (osName.startsWith("Mac OS X")) {
            return OSEnum.MAC_OS_X;
        } else if (osName.startsWith("Linux")) {
            return OSEnum.LINUX;
        } else {
            return OSEnum.OTHER;
        }
    }

    public static boolean is64BitJvm() {
        String arch = System.getProperty("os.arch");
        // Architecture names such as "amd64" or "x86_64" count as 64-bit.
        return arch.contains("64");
    }

    /**
     * Reads the Java version: "1.6.0_45" gives 6, and "17.0.2" or "17" gives 17; an unreadable
     * version gives 0 via the exception path.
     */
    public static int getJavaVersion() {
        // Old-style versions begin with "1.", so the second part holds the feature number.
        try {
            String javaVer = System.getProperty("java.version");
            String[] parts = javaVer.split("\\.");
            return Integer.parseInt(parts[0].equals("1") ? parts[1] : parts[0]);
        } catch (Exception e) {
            return 0;
        }
    }
    
    // -------------------------------------------------------------------------
    // Storage.
    // -------------------------------------------------------------------------

    /**
     * Saves settings to file storage.
     */
    public final void saveSettings() {
        File settingsFile = new File(configFile);

        // The parent is never null because configFile always contains a separator; if the config
        // directory does not exist, nothing is written and no directory is created.
        if (settingsFile.getParentFile().exists()) {
            FileValidator.saveProperties(settings, configFile);
        }
    }
    
    private int findMaxId(String propertyNamePrefix) {
        int maxId = 0;

        // Only keys with this prefix count; for example, "keyStore.id.a=3" and "keyStore.id.b=7"
        // give 7.
        for (String key : settings.stringPropertyNames()) {
            if (key.startsWith(propertyNamePrefix)) {
                try {
                    int id = Integer.valueOf(settings.getProperty(key));
                    maxId = Math.max(maxId, id);
                } catch (Exception e) {
                    // Skip values that are not integers.
                    logger.log(Level.WARNING, "Failed to get max id for property " + propertyNamePrefix, e);
                }
            }
        }

        return maxId;
    }

    // -------------------------------------------------------------------------

    private static final String DEFAULT_PROPERTIES_RESOURCE = "/com/digisigner/gui/common/digiConfig.properties";
    private static final String PRODUCT_MODE_PROPERTY = "com.digisigner.gui.productMode";
    private static final String CONFIG_PROPERTIES = "digiSigner.properties";
    private static final String FONT_DEFAULT_RESOURCE = "/com/digisigner/core/util/DejaVuSerif.ttf";
    private static final int SCHEMA_VERSION = 1;
    private static final String DEFAULT_VERSION = "0.0";
    private static final String DEFAULT_MODE = "PRO";
}
