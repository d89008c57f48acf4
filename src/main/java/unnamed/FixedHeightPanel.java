package unnamed;

import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * A panel that has a fixed height. We use this panel for components which have
 * an ideal height but whose width can grow.
 */
final class FixedHeightPanel extends JPanel {
    /**
     * Creates a new fixed height panel.
     * @param dialog
     *                The enclosing dialog
     */
    FixedHeightPanel(final SignatureAppearanceDialog dialog){
    }
    /**
     * Returns the maximum size of the panel. The returned dimension has the
     * preferred height, but the maximum width.
     * @return Maximum size of the panel.
     */
    @Override
    public final Dimension getMaximumSize() {
        // Keeps the full maximum width but caps height at the preferred height, so a vertical
        // BoxLayout never gives this panel extra height.
        return new Dimension(super.getMaximumSize().width,
                                  getPreferredSize().height);
    }
}
