package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class SignatureTextRadioListener implements ItemListener {

    private SignatureAppearancePanel panel;

    SignatureTextRadioListener(SignatureAppearancePanel panel) {
        this.panel = panel;
    }

    /**
     * Unlike the signer name and graphic listeners, this one also notifies the owner dialog.
     */
    @Override
    public final void itemStateChanged(ItemEvent arg0) {
        // call panel to enable/disable child components accordingly
        panel.updateChildStates();
        // let the owner window update its state
        panel.owner.updateEnabledState();
    }
}
