/*
 * Enables the owning dialog's logo path field and choose-logo button when the item event reports a
 * selection, and disables both when it reports a deselection.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class LogoCheckListener implements ItemListener {
    private SignatureAppearanceDialog owner;

    LogoCheckListener(SignatureAppearanceDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void itemStateChanged(final ItemEvent evt) {

        // Both controls take the same state from one event, so they stay enabled or disabled
        // together.
        owner.logoPathField.setEnabled
            (evt.getStateChange() == ItemEvent.SELECTED);
        owner.chooseLogoButton.setEnabled
            (evt.getStateChange() == ItemEvent.SELECTED);
    }

}
