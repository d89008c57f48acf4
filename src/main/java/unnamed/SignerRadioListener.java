/*
 * Recomputes which panel controls are enabled when the signer-name radio button changes; it does
 * not notify the owner dialog.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class SignerRadioListener implements ItemListener {

    private SignatureAppearancePanel panel;

    SignerRadioListener(SignatureAppearancePanel panel) {
        this.panel = panel;
    }

    @Override
    public final void itemStateChanged(ItemEvent arg0) {
        // call panel to enable/disable child components accordingly
        panel.updateChildStates();
    }
}
