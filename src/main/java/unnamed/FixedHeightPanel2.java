package unnamed;

import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * Panel fixing the maximum height. Performs trick to prevent the container to enlarge its children vertically.
 */
final class FixedHeightPanel2 extends JPanel {

    FixedHeightPanel2(SignatureAppearancePanel panel) {
    }

    /**
     * Reports the current maximum width with the preferred height, so a box layout never makes
     * this panel taller than its content.
     */
    @Override
    public final Dimension getMaximumSize() {
        return new Dimension(super.getMaximumSize().width, this.getPreferredSize().height);
    }
}
