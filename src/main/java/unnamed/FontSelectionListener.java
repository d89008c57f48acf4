/*
 * Forwards each action event from the font combo box to the panel, which re-enables italic and
 * bold for the chosen font.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FontSelectionListener implements ActionListener {

    private SignatureAppearancePanel panel;

    FontSelectionListener(SignatureAppearancePanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent arg0) {
        panel.updateFontStyles();
    }
}
