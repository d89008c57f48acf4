package unnamed;

import com.digisigner.gui.common.digi.ProductModeEnum;
import com.digisigner.gui.common.digi.images.DigiImages;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.icepdf.ri.common.views.DocumentViewModel;

/**
 * Viewer controller that adds the Free/Pro toggle, the License menu, the Help links and Attach to
 * email.
 */
public final class ProModeViewerController extends ApplicationContext {

    /**
     * The license manager.
     */
    private final LicenseManager licenseManager = LicenseManager.getInstance();

    /**
     * The product settings, containing all information about product mode, title, etc.
     */
    private final AppSettings productSettings = AppSettings.getInstance();

    /**
     * The pro menu.
     */
    private JMenu proMenu;

    /**
     * The tool bar.
     */
    private JToolBar toolBar;

    /**
     * The attach to email item.
     */
    private JMenuItem attachToEmailItem;

    /**
     * The enter license item.
     */
    private JMenuItem enterLicenseItem;

    /**
     * The buy license item.
     */
    private JMenuItem buyLicenseItem;

    /**
     * The tutorial item.
     */
    private JMenuItem tutorialItem;

    /**
     * The documentation item.
     */
    private JMenuItem documentationItem;

    /**
     * The report problem item.
     */
    private JMenuItem reportProblemItem;

    /**
     * The home page item.
     */
    private JMenuItem homePageItem;

    /**
     * The mode toggle button.
     */
    private JToggleButton modeToggleButton;

    /**
     * Constructor for the pro mode viewer without a message bundle.
     */
    public ProModeViewerController() {
    }

    /**
     * Constructor for the pro mode viewer
     *
     * @param messageBundle user-defined bundle
     */
    public ProModeViewerController(final ResourceBundle messageBundle) {
        super(messageBundle);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void actionPerformed(final ActionEvent e) {
        // The base class handles the event first; this method then reacts only to the items
        // registered through the setters below and ignores any other source.
        super.actionPerformed(e);
        // Get event source, checking for null
        final Object source = e.getSource();
        if (source == null) {
            return;
        }
        // Any exception from the branches below ends in one generic error dialog that shows the
        // exception message; the email branch catches and reports its own errors first.
        try {
            if (source == attachToEmailItem) {
                final File tempFile;
                try {
                    // Get document data
                    final SignedDocument signedDocument = getSignedDocument();
                    final String origDocName = signedDocument.getFileName();
                    final String docLocation = signedDocument.getDocumentLocation();
                    final String docPath;
                    // A document whose location ends in "tmp" is sent as a copy of its signed
                    // file, placed in the system temp directory under the original file name; any
                    // other location is passed to the mail client unchanged.
                    if (!docLocation.endsWith("tmp")) {
                        docPath = docLocation;
                    } else {
                        final File tempDir = new File(System.getProperty("java.io.tmpdir"));
                        // The copy uses the original name, so a file of that name already in the
                        // temp directory is the copy target; the JVM deletes the copy at normal
                        // exit.
                        tempFile = new File(tempDir, origDocName);
                        tempFile.deleteOnExit();
                        final File signedFile = signedDocument.getSignedFile();
                        FileFilters.copy(signedFile, tempFile);
                        docPath = tempFile.getAbsolutePath();
                    }
                    final MailClientLauncher launcher = new MailClientLauncher(this, docPath);
                    // The mail client is opened later on the event dispatch thread, after this
                    // handler has returned.
                    SwingUtilities.invokeLater(launcher);
                } catch (final Exception ex) {
                    // Email failures get their own message instead of the generic one further
                    // down.
                    ErrorDialogs.showError(ex, getViewerFrame(), true, "digiSigner.dialog.email.openMailClientError.msg");
                }
            } else if (source == enterLicenseItem) {
                final boolean enterLicense = licenseManager.promptLicense(this);
                // The viewers are refreshed only when the prompt returns true; a cancelled prompt
                // leaves them unchanged.
                if (enterLicense) {
                    // Refresh viewers with new product mode
                    refreshAllViewers();
                }
            } else if (source == buyLicenseItem) {
                BrowserLauncher.openUrl(DialogUtils.getString("digiSigner.menu.license.buyLicense.url"));
            } else if (source == tutorialItem) {
                // The tutorial is loaded as a resource that sits next to this class.
                super.openURLInSomeViewer(getClass().getResource("Tutorial.pdf"));
            } else if (source == documentationItem) {
                BrowserLauncher.openUrl(DialogUtils.getString("digiSigner.menu.help.documentation.url"));
            } else if (source == reportProblemItem) {
                BrowserLauncher.openReportLink(DialogUtils.getString("digiSigner.menu.help.reportProblem.url"));
            } else if (source == homePageItem) {
                BrowserLauncher.openUrl(DialogUtils.getString("digiSigner.menu.help.homePage.url"));
            }
        } catch (final Exception ex) {
            ErrorDialogs.showError(ex, getViewerFrame(), true, "digiSigner.dialog.error.exception.msg", ex.getMessage());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void itemStateChanged(final ItemEvent e) {
        super.itemStateChanged(e);
        // Get event source, checking for null
        final Object source = e.getSource();
        if (source == null) {
            return;
        }
        // Backup document view mode
        final int previousToolMode = getDocumentViewToolMode();
        // Temporarily switch the display tool
        setDisplayTool(DocumentViewModel.DISPLAY_TOOL_WAIT);
        try {
            // Only the transition to selected is handled; deselect events skip straight to the
            // focus request.
            if ((source == modeToggleButton) && (e.getStateChange() == ItemEvent.SELECTED)) {
                // The toggle stays selected while the confirmation is open.
                reflectSelectionInButton(modeToggleButton, true);
                if (!productSettings.isProMode()) {
                    // The mode switches to pro only when this confirmation returns true.
                    final boolean enterLicense = licenseManager.confirmProMode(this);
                    if (enterLicense) {
                        // Refresh viewers with new product mode
                        applyProductMode(ProductModeEnum.PRO);
                    } else {
                        reflectSelectionInButton(modeToggleButton, false);
                    }
                } else {
                    final String title = DialogUtils.getString("digiSigner.dialog.switchToFree.title");
                    final String msg = DialogUtils.getString("digiSigner.dialog.switchToFree.confirmation.msg");
                    final int response = JOptionPane.showConfirmDialog(getViewerFrame(), msg, title, JOptionPane.YES_NO_OPTION);
                    // The toggle is released before the answer is checked, so it ends unselected
                    // whether the user answers yes or no.
                    reflectSelectionInButton(modeToggleButton, false);
                    // Handle the response
                    if (response == JOptionPane.YES_OPTION) {
                        applyProductMode(ProductModeEnum.FREE);
                    }
                }
            }
            getDocumentViewController().requestViewFocusInWindow();
        } finally {
            // Restore previous view mode
            setDisplayTool(previousToolMode);
        }
    }

    /**
     * Sets the tool bar.
     *
     * @param toolBar the new tool bar
     */
    public final void setToolBar(final JToolBar toolBar) {
        this.toolBar = toolBar;
    }

    /**
     * Sets the mode toggle button.
     *
     * @param modeToggleButton the new mode toggle button
     */
    public final void setModeToggleButton(final JToggleButton modeToggleButton) {
        this.modeToggleButton = modeToggleButton;
        // This registration is the only route from the toggle to itemStateChanged; a null button
        // throws here.
        modeToggleButton.addItemListener(this);
    }

    /**
     * Sets the attach to email item.
     *
     * @param attachToEmailItem the new attach to email item
     */
    public final void setAttachToEmailItem(final JMenuItem attachToEmailItem) {
        this.attachToEmailItem = attachToEmailItem;
        // Clicks on each menu item reach actionPerformed only through the registration done in its
        // setter; a null item throws.
        attachToEmailItem.addActionListener(this);
    }

    /**
     * Sets the pro menu.
     *
     * @param proMenu the new pro menu
     */
    public final void setProMenu(final JMenu proMenu) {
        // The menu gets no listener; refreshProductControls only switches its visibility.
        this.proMenu = proMenu;
    }

    /**
     * Sets the enter license item.
     *
     * @param enterLicenseItem the new enter license item
     */
    public final void setEnterLicenseItem(final JMenuItem enterLicenseItem) {
        this.enterLicenseItem = enterLicenseItem;
        enterLicenseItem.addActionListener(this);
    }

    /**
     * Sets the buy license item.
     *
     * @param buyLicenseItem the new buy license item
     */
    public final void setBuyLicenseItem(final JMenuItem buyLicenseItem) {
        this.buyLicenseItem = buyLicenseItem;
        buyLicenseItem.addActionListener(this);
    }

    /**
     * Sets the tutorial item.
     *
     * @param tutorialItem the new tutorial item
     */
    public final void setTutorialItem(final JMenuItem tutorialItem) {
        this.tutorialItem = tutorialItem;
        tutorialItem.addActionListener(this);
    }

    /**
     * Sets the documentation item.
     *
     * @param documentationItem the new documentation item
     */
    public final void setDocumentationItem(final JMenuItem documentationItem) {
        this.documentationItem = documentationItem;
        documentationItem.addActionListener(this);
    }

    /**
     * Sets the home page item.
     *
     * @param homePageItem the new home page item
     */
    public final void setHomePageItem(final JMenuItem homePageItem) {
        this.homePageItem = homePageItem;
        homePageItem.addActionListener(this);
    }

    /**
     * Sets the report problem item.
     *
     * @param reportProblemItem the new report problem item
     */
    public final void setReportProblemItem(final JMenuItem reportProblemItem) {
        this.reportProblemItem = reportProblemItem;
        reportProblemItem.addActionListener(this);
    }

    /**
     * Reflects viewer's state in GUI components.
     */
    @Override
    protected final void reflectStateInComponents() {
        super.reflectStateInComponents();
        // The email item is enabled only while a signed document is open.
        final boolean documentOpenedEnable = (getSignedDocument() != null);
        // Set attachToEmailItem enable state
        if (attachToEmailItem != null) {
            attachToEmailItem.setEnabled(documentOpenedEnable);
        }
    }

    /**
     * Reflects selection state in button.
     *
     * @param button   a button
     * @param selected the button selection state
     */
    @Override
    protected final void reflectSelectionInButton(final AbstractButton button, final boolean selected) {
        // Checking for null value
        if (button == null) {
            // A null button is ignored here and never reaches the base class.
            return;
        }
        // The mode toggle is handled here; every other button is passed to the base class.
        if (button == modeToggleButton) {
            if (button != null) {
                button.setSelected(selected);
            }
        } else {
            super.reflectSelectionInButton(button, selected);
        }
    }

    /**
     * Deselects switch button
     */
    @Override
    public final void deselectSwitchButton() {
        super.deselectSwitchButton();
        // The mode toggle is cleared together with the base class switch button so the two stay in
        // step.
        reflectSelectionInButton(modeToggleButton, false);
    }

    /**
     * Reflects enable state in button.
     *
     * @param enable the enable state
     */
    @Override
    protected final void reflectEnabledState(final boolean enable) {
        super.reflectEnabledState(enable);
        // The mode toggle gets the same enabled state as the base class buttons.
        reflectEnabledInButton(modeToggleButton, enable);
    }

    /**
     * Disposes the controller.
     */
    @Override
    public final void dispose() {
        super.dispose();
        // After disposal, reflectSelectionInButton gets a null toggle and returns early.
        modeToggleButton = null;
    }

    /**
     * Apply product mode.
     *
     * @param productMode the product mode
     */
    private void applyProductMode(final ProductModeEnum productMode) {
        // Set product mode
        productSettings.setProductMode(productMode);
        // Reload keystores in new mode
        KeyStoreManager.getInstance().reloadKeyStores();
        // Refresh all active viewers
        refreshAllViewers();
    }

    /**
     * Refresh all active viewers
     */
    private void refreshAllViewers() {
        List<ApplicationContext> controllers;
        // With no window manager only this controller is refreshed; otherwise every listed
        // controller is refreshed, and each one must be a ProModeViewerController for the cast
        // below.
        final ViewerWindowManager windowManager = (ViewerWindowManager) getWindowManagementCallback();
        if (windowManager == null) {
            controllers = new ArrayList<>();
            controllers.add(this);
        } else {
            controllers = windowManager.getControllers();
        }
        for (final Object controller : controllers) {
            ((ProModeViewerController) controller).refreshProductControls();
        }
    }

    /**
     * Refresh product controls: panels, buttons and menu items, that differ in pro and free modes.
     */
    public final void refreshProductControls() {
        // Refresh toolbar
        if (toolBar != null) {
            if (modeToggleButton != null) {
                // Pro mode with a license hides the switch toolbar; otherwise the toggle offers
                // the other mode, free in pro mode and pro in free mode.
                if (productSettings.isProMode() && LicenseManager.getInstance().isLicensed()) {
                    toolBar.setVisible(false);
                } else {
                    final String label, tooltip, icon;
                    if (productSettings.isProMode()) {
                        label = DialogUtils.getString("digiSigner.toolbar.tool.switchToFree.label");
                        tooltip = DialogUtils.getString("digiSigner.toolbar.tool.switchToFree.tooltip");
                        icon = "free";
                    } else {
                        label = DialogUtils.getString("digiSigner.toolbar.tool.switchToPro.label");
                        tooltip = DialogUtils.getString("digiSigner.toolbar.tool.switchToPro.tooltip");
                        icon = "pro";
                    }
                    modeToggleButton.setText(label);
                    modeToggleButton.setToolTipText(tooltip);
                    // Icon files are named by prefix and state suffix; for example "pro" gives
                    // pro_n.png for normal, pro_d.png for pressed and disabled, and pro_r.png for
                    // rollover.
                    modeToggleButton.setIcon(new ImageIcon(DigiImages.get(icon + "_n.png")));
                    modeToggleButton.setPressedIcon(new ImageIcon(DigiImages.get(icon + "_d.png")));
                    modeToggleButton.setRolloverIcon(new ImageIcon(DigiImages.get(icon + "_r.png")));
                    modeToggleButton.setDisabledIcon(new ImageIcon(DigiImages.get(icon + "_d.png")));
                }
            }
        }
        // Refresh Pro menu
        if (proMenu != null) {
            // The license menu is visible only in pro mode.
            if (productSettings.isProMode()) {
                proMenu.setVisible(true);
            } else {
                proMenu.setVisible(false);
            }
        }
        // Refresh viewer controls: panels, buttons and menu items
        refreshViewerControls();
    }

    /**
     * Build viewer title.
     *
     * @param docName the doc name
     *
     * @return the string
     */
    @Override
    protected final String buildViewerTitle(final String docName) {
        return productSettings.getWindowTitle(docName);
    }
}
