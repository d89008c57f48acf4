package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Reacts to the enable checkbox of one appearance panel; the panel updates first, then the owner
 * dialog.
 */
final class AppearanceToggleListener implements ItemListener {

    private SignatureAppearancePanel panel;

    AppearanceToggleListener(SignatureAppearancePanel panel) {
        this.panel = panel;
    }

    @Override
    public final void itemStateChanged(ItemEvent arg0) {
        // call panel to enable/disable all child components
        panel.updateChildStates();
        // let the owner window update its state
        panel.owner.updateEnabledState();
    }
}
