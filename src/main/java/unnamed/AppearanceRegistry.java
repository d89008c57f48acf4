package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Registry of defined signature appearance (appearance specification).
 */
public class AppearanceRegistry {

    private static final Logger LOGGER = Logger.getLogger(AppearanceRegistry.class.toString());

    private static AppearanceRegistry instance = null;

    private AppSettings properties;

    /**
     * Collection of loaded appearances
     */
    private SortedMap appearances;

    /**
     * Returns the singleton instance
     */
    public static AppearanceRegistry getInstance() {
        if (instance == null) {
            instance = new AppearanceRegistry();
        }
        return instance;
    }

    /**
     * Creates the registry and loads the stored appearances
     */
    private AppearanceRegistry() {
        this.properties = AppSettings.getInstance();
        this.appearances = new TreeMap();
        loadAppearances();
    }

    /**
     * Returns list of all registered appearances, sorted by id.
     */
    public final List getAppearances() {
        return new ArrayList(appearances.values());
    }

    /**
     * Returns appearance according to its id.
     */
    public final SignatureAppearance getAppearance(int appearanceId) {
        return (SignatureAppearance) appearances.get(appearanceId);
    }

    /**
     * Returns appearance according to its name.
     * if there is no such appearance, null is returned.
     */
    public final SignatureAppearance getAppearanceByName(String name) {
        // Linear scan in id order; with duplicate names the one with the lowest id wins. A null
        // appearance name causes a NullPointerException.
        for (Iterator iterator = appearances.values().iterator(); iterator.hasNext();) {
            SignatureAppearance appearance = (SignatureAppearance) iterator.next();
            if (appearance.getName().equals(name))
                return appearance;
        }

        return null;
    }

    /**
     * Adds a signature appearance, replacing any registered appearance with the same id.
     *
     * @param appearance appearance to add.
     */
    public final void addAppearance(SignatureAppearance appearance) {
        // prepare runs before the entry is stored, so registered appearances are always prepared.
        appearance.prepare();
        appearances.put(appearance.getId(), appearance);
    }

    /**
     * Remove existing signature appearance.
     *
     * @param appearance appearance to remove
     */
    public final void removeAppearance(SignatureAppearance appearance) {
        appearances.remove(appearance.getId());
        // The appearance is taken out of the map before it is disposed, so lookups never return a
        // disposed entry.
        appearance.dispose();
    }

    private void loadAppearances() {
        // first always loaded "standard" appearance with id 0.
        SignatureAppearance standardAppearance = new SignatureAppearance(0);
        standardAppearance.setName(DialogUtils.getString("digiSigner.dialog.signPdf.common.appearance.standard.msg"));
        appearances.put(0, standardAppearance);

        Set propertyNameSet = properties.getPropertyNames();
        for (Iterator iterator = propertyNameSet.iterator(); iterator.hasNext();) {
            String property = (String) iterator.next();
            if (property.startsWith("signature.appearance.id.")) {
                // loads given properties
                try {
                    // The property value, not the key suffix, supplies the id; a non-numeric value
                    // throws and is logged, and loading goes on with the next property.
                    int id = Integer.valueOf(properties.getProperty(property)).intValue();
                    // When neither showLeftPart nor showRightPart is stored for this id, defaults
                    // are applied and prepared first, so the load below finds values to read.
                    if (!propertyNameSet.contains("signature.appearance.showLeftPart." + id) &&
                            !propertyNameSet.contains("signature.appearance.showRightPart." + id)) {
                        SignatureAppearance appearance = new SignatureAppearance(id);
                        appearance.applyDefaults();
                        appearance.prepare();
                    }
                    SignatureAppearance appearance = new SignatureAppearance(id);
                    appearance.load();

                    appearances.put(id, appearance);
                } catch (Exception e) {
                    // log the error and continue:
                    LOGGER.log(Level.WARNING, "Failed to load signature appearance under property " + property, e);
                }
            }
        }
    }

    /**
     * The new appearance is not registered. Its default name uses the next sequence number, e.g. a
     * stored counter of 4 gives the suffix "5".
     */
    public final SignatureAppearance createNewAppearance() {
        SignatureAppearance appearance = new SignatureAppearance();
        // generate new name:
        int id = properties.getSignatureAppearanceId();
        appearance.setName(DialogUtils.formatMessage("digiSigner.dialog.signatureAppearance.defaultSignatureAppearanceName.msg", Integer.toString(id + 1)));
        return appearance;
    }


}
