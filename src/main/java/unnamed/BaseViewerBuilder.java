package unnamed;

import com.digisigner.gui.common.digi.images.DigiImages;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import org.icepdf.ri.common.SwingController;
import org.icepdf.ri.common.SwingViewBuilder;

/**
 * Builds the viewer window: ICEpdf's SwingViewBuilder with the Sign and Signatures toolbar buttons.
 */
public class BaseViewerBuilder extends SwingViewBuilder {

    /**
     * Applied in buildViewerFrame after super has built the frame.
     */
    private final int width;
    private final int height;

    /**
     * @param controller the controller, an ApplicationContext
     * @param width      the window width
     * @param height     the window height
     */
    public BaseViewerBuilder(SwingController controller, int width, int height) {
        // The controller must be an ApplicationContext, because buildCompleteToolBar casts it.
        super(controller);
        this.width = width;
        this.height = height;
    }

    @Override
    public JFrame buildViewerFrame() {
        final JFrame frame = super.buildViewerFrame();
        // This fixed size replaces whatever size super chose.
        frame.setSize(width, height);
        return frame;
    }

    /**
     * Adds the Sign and Signatures buttons to the complete toolbar and hands them to the
     * ApplicationContext.
     */
    @Override
    public JToolBar buildCompleteToolBar(boolean embeddableComponent) {
        final JToolBar completeToolBar = super.buildCompleteToolBar(embeddableComponent);
        final JToolBar toolBar = new JToolBar();
        commonToolBarSetup(toolBar, false);
        final JButton signButton = new JButton(DialogUtils.getString("digiSigner.toolbar.tool.sign.label"));
        signButton.setToolTipText(DialogUtils.getString("digiSigner.toolbar.tool.sign.tooltip"));
        final JButton signaturesButton = new JButton(DialogUtils.getString("digiSigner.toolbar.tool.signatures.label"));
        signaturesButton.setToolTipText(DialogUtils.getString("digiSigner.toolbar.tool.signatures.tooltip"));
        addToToolBar(toolBar, signButton);
        addToToolBar(toolBar, signaturesButton);
        ((ApplicationContext) viewerController).setSignButton(signButton);
        ((ApplicationContext) viewerController).setSignaturesButton(signaturesButton);
        // Added last, so the two buttons follow ICEpdf's own tool bars.
        addToToolBar(completeToolBar, toolBar);
        return completeToolBar;
    }

    /**
     * Creates a toolbar toggle button with the icons {@code <iconPrefix>_n.png} (normal),
     * {@code _d.png} (pressed and disabled) and {@code _r.png} (rollover).
     */
    protected JToggleButton createToggleButton(String label, String tooltip, String iconPrefix) {
        // Four ImageIcons per button: the _d image is loaded twice, and nothing is cached between
        // buttons.
        final JToggleButton button = new JToggleButton(label);
        button.setToolTipText(tooltip);
        button.setIcon(new ImageIcon(DigiImages.get(iconPrefix + "_n.png")));
        button.setPressedIcon(new ImageIcon(DigiImages.get(iconPrefix + "_d.png")));
        button.setRolloverIcon(new ImageIcon(DigiImages.get(iconPrefix + "_r.png")));
        button.setDisabledIcon(new ImageIcon(DigiImages.get(iconPrefix + "_d.png")));
        return button;
    }
}
