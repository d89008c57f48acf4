/*
 * Builds the viewer's frame, toolbar and menus on top of the base builder, adding a Free/Pro mode
 * toggle, an Attach to email item, a License menu and a Help menu of web links. Each new component
 * is passed to the controller, cast to ProModeViewerController, whose setters store it and
 * register the controller as its listener, so clicks end up in that controller's actionPerformed
 * or itemStateChanged. Product mode and license state are read from the singletons at build time;
 * the controller's refreshProductControls later changes the same toggle and License menu when the
 * mode changes.
 */
package unnamed;

import com.digisigner.gui.common.digi.ProductModeEnum;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import org.icepdf.ri.common.SwingController;

public final class ProModeViewerBuilder extends BaseViewerBuilder {

    /**
     * The product settings, containing all information about product mode, title, etc.
     */
    private final AppSettings productSettings = AppSettings.getInstance();

    public ProModeViewerBuilder(SwingController controller, int width, int height) {
        super(controller, width, height);
    }

    @Override
    public final JFrame buildViewerFrame() {
        // The frame starts with the default title from the settings, before any document is open.
        final JFrame frame = super.buildViewerFrame();
        // Set default frame title
        frame.setTitle(productSettings.getDefaultWindowTitle());
        // Return frame
        return frame;
    }

    /**
     * Tool bar button groups.
     *
     * @return the j tool bar
     */
    @Override
    public final JToolBar buildCompleteToolBar(boolean embeddableComponent) {
        // Get default toolbar
        final JToolBar completeToolBar = super.buildCompleteToolBar(embeddableComponent);
        // A product mode of PRO returns the default toolbar with no toggle added.
        if (productSettings.getProductMode() == ProductModeEnum.PRO) {
            return completeToolBar;
        } else if (!productSettings.isProMode() || !LicenseManager.getInstance().isLicensed()) {
            // Create new toolbar
            final JToolBar toolBar = new JToolBar();
            commonToolBarSetup(toolBar, false);
            // Add the Free/Pro toggle to the toolbar
            final String label, tooltip, icon;
            // The button offers a switch to the other mode; the icon base name is the one
            // refreshProductControls extends with _n, _d and _r image suffixes, and the two copies
            // of this choice must stay in step.
            if (AppSettings.getInstance().isProMode()) {
                label = DialogUtils.getString("digiSigner.toolbar.tool.switchToFree.label");
                tooltip = DialogUtils.getString("digiSigner.toolbar.tool.switchToFree.tooltip");
                icon = "free";
            } else {
                label = DialogUtils.getString("digiSigner.toolbar.tool.switchToPro.label");
                tooltip = DialogUtils.getString("digiSigner.toolbar.tool.switchToPro.tooltip");
                icon = "pro";
            }
            final JToggleButton modeToggleButton = createToggleButton(label, tooltip, icon);
            // The setter adds the controller as item listener, so selecting the toggle runs its
            // itemStateChanged.
            if ((viewerController != null) && (modeToggleButton != null)) {
                ((ProModeViewerController) viewerController).setModeToggleButton(modeToggleButton);
            }
            addToToolBar(toolBar, modeToggleButton);
            // The controller keeps this inner toolbar so it can hide it once a licensed Pro mode
            // is applied.
            if (viewerController != null) {
                ((ProModeViewerController) viewerController).setToolBar(toolBar);
            }
            // Add toolbar to complete toolbar and return it
            addToToolBar(completeToolBar, toolBar);
            if (viewerController != null) {
                ((ProModeViewerController) viewerController).setCompleteToolBar(completeToolBar);
            }
            return completeToolBar;
        } else {
            return completeToolBar;
        }
    }

    /**
     * Builds fileMenu.
     *
     * @return {@code JMenu} file menu
     */
    @Override
    public final JMenu buildFileMenu() {
        // Get default file menu
        final JMenu fileMenu = super.buildFileMenu();
        // Without an available mail client the base file menu is returned untouched.
        if (MailClient.isAvailable()) {
            // Remove the last two items on non-Mac systems
            int itemCount = fileMenu.getMenuComponentCount();
            if (!isMacOs) {
                // The higher index goes first so the second removal still hits the item just
                // before it; with 10 items, indexes 9 and then 8 are removed.
                fileMenu.remove(itemCount - 1);
                fileMenu.remove(itemCount - 2);
            }
            // The two removed items are replaced below by a separator and a freshly built exit
            // item, so exit stays last on non-Mac systems.
            fileMenu.addSeparator();
            // Create attachToEmailBtn item
            final JMenuItem attachToEmailItem = makeMenuItem(messageBundle.getString("digiSigner.menu.attachToEmail.label"),
                            KeyStroke.getKeyStroke(KeyEvent.VK_E, ActionEvent.CTRL_MASK, false));
            if ((viewerController != null) && (attachToEmailItem != null)) {
                ((ProModeViewerController) viewerController).setAttachToEmailItem(attachToEmailItem);
            }
            addToMenu(fileMenu, attachToEmailItem);
            if (!isMacOs) {
                fileMenu.addSeparator();
                addToMenu(fileMenu, buildExitMenuItem());
            }
        }
        return fileMenu;
    }

    /**
     * Add Pro menu to complete menu bar.
     *
     * @return complete menu bar.
     */
    @Override
    public final JMenuBar buildCompleteMenuBar() {
        // Get default menu bar
        final JMenuBar menuBar = super.buildCompleteMenuBar();
        // Create 'License' menu
        final JMenu licenseMenu = new JMenu(messageBundle.getString("digiSigner.menu.license.label"));
        // Create enterLicenseBtn item
        final JMenuItem enterLicenseItem = makeMenuItem(messageBundle.getString("digiSigner.menu.license.enterLicense.label"),
                        null);
        if ((viewerController != null) && (enterLicenseItem != null)) {
            ((ProModeViewerController) viewerController).setEnterLicenseItem(enterLicenseItem);
        }
        addToMenu(licenseMenu, enterLicenseItem);
        // Create buyLicenseBtn item
        final JMenuItem buyLicenseItem = makeMenuItem(messageBundle.getString("digiSigner.menu.license.buyLicense.label"),
                        null);
        if ((viewerController != null) && (buyLicenseItem != null)) {
            ((ProModeViewerController) viewerController).setBuyLicenseItem(buyLicenseItem);
        }
        addToMenu(licenseMenu, buyLicenseItem);
        // Hand the License menu to the viewer controller
        ((ProModeViewerController) viewerController).setProMenu(licenseMenu);
        // The License menu is built in every mode but shown only in Pro mode;
        // refreshProductControls sets its visibility again after a mode change.
        if (!productSettings.isProMode()) {
            licenseMenu.setVisible(false);
        }
        // Inserting at position 6 needs the base menu bar to hold at least six menus, otherwise
        // the insert throws IllegalArgumentException.
        menuBar.add(licenseMenu, 6);
        return menuBar;
    }

    /**
     * Builds the help menu.
     *
     * @return the j menu
     */
    @Override
    public final JMenu buildHelpMenu() {
        // Create help menu
        final JMenu helpMenu = new JMenu(messageBundle.getString("viewer.menu.help.label"));
        // The mnemonic is the first character of the bundle text, so an empty string there throws
        // StringIndexOutOfBoundsException.
        helpMenu.setMnemonic((messageBundle.getString("viewer.menu.help.mnemonic")).charAt(0));
        // Create tutorialBtn item
        JMenuItem tutorialItem = makeMenuItem(messageBundle.getString("digiSigner.menu.help.tutorial.label"), null);
        // Each setter registers the controller as action listener; the tutorial opens a bundled
        // PDF in a viewer, the other links open in a browser.
        if ((viewerController != null) && (tutorialItem != null)) {
            ((ProModeViewerController) viewerController).setTutorialItem(tutorialItem);
        }
        addToMenu(helpMenu, tutorialItem);
        // Create documentationBtn item
        final JMenuItem documentationItem = makeMenuItem(messageBundle.getString("digiSigner.menu.help.documentation.label"),
                        null);
        if ((viewerController != null) && (documentationItem != null)) {
            ((ProModeViewerController) viewerController).setDocumentationItem(documentationItem);
        }
        addToMenu(helpMenu, documentationItem);
        helpMenu.addSeparator();
        // Create homePageBtn item
        final JMenuItem homePageItem = makeMenuItem(messageBundle.getString("digiSigner.menu.help.homePage.label"), null);
        if ((viewerController != null) && (homePageItem != null)) {
            ((ProModeViewerController) viewerController).setHomePageItem(homePageItem);
        }
        addToMenu(helpMenu, homePageItem);
        helpMenu.addSeparator();
        // Create reportProblemBtn item
        final JMenuItem reportProblemItem = makeMenuItem(
                        messageBundle.getString("digiSigner.menu.help.reportProblem.label"), null);
        if ((viewerController != null) && (reportProblemItem != null)) {
            ((ProModeViewerController) viewerController).setReportProblemItem(reportProblemItem);
        }
        addToMenu(helpMenu, reportProblemItem);
        helpMenu.addSeparator();
        // Create aboutMenuItemBtn item
        addToMenu(helpMenu, buildAboutMenuItem());
        return helpMenu;
    }
}
