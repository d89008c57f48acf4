/*
 * Recomputes which panel controls are enabled whenever the graphic radio button changes, so the
 * path field and chooser button follow its selection.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class GraphicRadioListener implements ItemListener {

    private SignatureAppearancePanel panel;

    GraphicRadioListener(SignatureAppearancePanel panel) {
        this.panel = panel;
    }

    @Override
    public final void itemStateChanged(ItemEvent arg0) {
        // call panel to enable/disable child components accordingly
        panel.updateChildStates();
    }
}
