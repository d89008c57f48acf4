package unnamed;

import javax.swing.DefaultComboBoxModel;

/**
 * Model of the appearance combo box of the sign dialog, filled with the registered signature
 * appearances.
 */
public final class AppearanceSelection extends DefaultComboBoxModel {

    private static AppearanceSelection instance = null;

    public static AppearanceSelection getInstance() {
        // Lazy and unsynchronized, so call this from one thread only.
        if (instance == null) {
            instance = new AppearanceSelection();
        }
        return instance;
    }

    private AppearanceSelection() {
        // The items are copied once; appearances registered later do not appear in the box.
        super(AppearanceRegistry.getInstance().getAppearances().toArray());
    }

    /** Selects the registered appearance with the given id. */
    public final void select(int appearanceId) {
        setSelectedItem(AppearanceRegistry.getInstance().getAppearance(appearanceId));
    }
}
