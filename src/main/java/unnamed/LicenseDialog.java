/*
 * Base class for the license dialogs. Subclasses supply the title, the top message panel, the
 * purchase URL and optionally the cancel label. The constructor lays these out in a grid with the
 * email and key fields, a red error line and a row of buttons. Button presses and the Enter key
 * become tasks queued on the Swing event thread, which read the fields and set activated or
 * continued; the caller reads these, along with evaluated, after the dialog closes. The subclass
 * hooks are called from this constructor, before any subclass field initialisers have run.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public abstract class LicenseDialog extends BaseDialog implements ActionListener {
    
    /**
     * The application context; the tasks use it for the viewer frame and to start the evaluation.
     */
    ApplicationContext owner;
    
    /**
     * ActivateLicenseTask sets this only after the license has validated and been saved.
     */
    boolean activated = false;
    
    /**
     * Set in actionPerformed as soon as evaluate is pressed, before EvaluateTask runs.
     */
    private boolean evaluated = false;
    
    /**
     * Package-private so that CancelLicenseTask can set it: the cancel button was pressed, which in
     * the evaluation dialog continues the evaluation or the demo mode.
     */
    boolean continued = false;
    
    private JPanel messagePanel;
    private JButton activateButton;
    private JButton cancelButton;
    private JButton buyLicenseButton;
    private JButton evaluateButton;
    
    /**
     * Package-private so the activation task can read the entered email and key.
     */
    JTextField emailField;
    JTextField keyField;
    private JLabel emailLabel;
    private JLabel keyLabel;
    
    /**
     * One constraints object is reused for every cell. GridBagLayout copies the values on each
     * add, so every field has to be set again before the next addToPanel call.
     */
    private GridBagConstraints layoutConstraints;
    
    public LicenseDialog(ApplicationContext owner, LicenseData licenseData,
                         boolean evaluationButtonVisible,
                         boolean cancelButtonVisible) {
        super(owner.getViewerFrame(), true);
        
        this.owner = owner;

        setTitle(getDialogTitle());

        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new GridBagLayout());
        
        JPanel mainPanelInner = createContentPanel();
        
        // Must exist before showWrongLicenseMessage is called below, because that method fills
        // this panel.
        this.messagePanel = new JPanel(new BorderLayout());
        // Data already known to be invalid shows the red error line when the dialog first appears.
        if (ValidityStatus.INVALID.equals(licenseData.status)) {
            // the given license data is invalid
            showWrongLicenseMessage();
        }
        
        emailLabel = new JLabel(DialogUtils.getString("digiSigner.dialog.licenseData.licenseeEmail.label"));
        emailField = new JTextField(35);
        // A null email or key leaves its field empty.
        if (licenseData.email != null) {
            emailField.setText(licenseData.email);
        }
        keyLabel = new JLabel(DialogUtils.getString("digiSigner.dialog.licenseData.licenseKey.label"));
        keyField = new JTextField(35);
        if (licenseData.licenseKey != null) {
            keyField.setText(licenseData.licenseKey);
        }
        
        layoutConstraints = new GridBagConstraints();
        layoutConstraints.weightx = 1.0;
        layoutConstraints.insets = new Insets(10, 15, 10, 15);
        layoutConstraints.anchor = GridBagConstraints.LINE_START;
        layoutConstraints.fill = GridBagConstraints.NONE;
        // Grid rows: 0 holds the subclass message across both columns, 1 the error line, 2 the
        // email, 3 the key and 4 the buttons. Labels sit in column 0 with weight 0 and fields in
        // column 1 with horizontal fill, so only the fields widen.
        addToPanel(contentPanel, mainPanelInner, 0, 0, 2, 1);
        
        // insert message label space
        layoutConstraints.weightx = 1.0;
        layoutConstraints.insets = new Insets(0, 0, 0, 0);
        layoutConstraints.anchor = GridBagConstraints.LINE_START;
        layoutConstraints.fill = GridBagConstraints.NONE;
        addToPanel(contentPanel, messagePanel,  0, 1, 2, 1);
        
        layoutConstraints.weightx = 0.0;
        layoutConstraints.insets = new Insets(0, 15, 10, 10);
        layoutConstraints.anchor = GridBagConstraints.LINE_START;
        layoutConstraints.fill = GridBagConstraints.NONE;
        addToPanel(contentPanel, emailLabel,    0, 2, 1, 1);
        layoutConstraints.weightx = 1.0;
        layoutConstraints.insets = new Insets(0, 0, 10, 15);
        layoutConstraints.anchor = GridBagConstraints.LINE_START;
        layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
        addToPanel(contentPanel, emailField,    1, 2, 1, 1);
        layoutConstraints.weightx = 0.0;
        layoutConstraints.insets = new Insets(0, 15, 10, 10);
        layoutConstraints.anchor = GridBagConstraints.LINE_START;
        layoutConstraints.fill = GridBagConstraints.NONE;
        addToPanel(contentPanel, keyLabel,      0, 3, 1, 1);
        layoutConstraints.weightx = 1.0;
        layoutConstraints.insets = new Insets(0, 0, 10, 15);
        layoutConstraints.anchor = GridBagConstraints.LINE_START;
        layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
        addToPanel(contentPanel, keyField,      1, 3, 1, 1);
        
        // buy license / activate / cancel buttons panel
        layoutConstraints.weightx = 1.0;
        layoutConstraints.insets = new Insets(0, 15, 10, 15);
        layoutConstraints.anchor = GridBagConstraints.LINE_START;
        layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
        
        JPanel buttonPanel = new JPanel();
        buttonPanel.setAlignmentX(LEFT_ALIGNMENT);
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
        
        String buyLicenseLabel = DialogUtils.getString("digiSigner.button.buyLicense.label");
        buyLicenseButton = new JButton(buyLicenseLabel);
        buyLicenseButton.addActionListener(this);
        String activateLabel = DialogUtils.getString("digiSigner.dialog.licenseData.button.activateLicense.label");
        activateButton = new JButton(activateLabel);
        activateButton.addActionListener(this);
        String cancelLabel = getCancelButtonLabel();
        cancelButton = new JButton(cancelLabel);
        // The cancel button is created and made the default button whether or not it is shown.
        defaultButton = cancelButton;
        cancelButton.addActionListener(this);
        String evaluationLabel = DialogUtils.getString("digiSigner.dialog.licenseData.button.evaluate.label");
        evaluateButton = new JButton(evaluationLabel);
        evaluateButton.addActionListener(this);
        
        buttonPanel.add(buyLicenseButton);
        // The 40-pixel strut keeps a minimum gap between buy and the buttons on the right, while
        // the glue takes any extra width.
        buttonPanel.add(Box.createHorizontalStrut(40));
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(activateButton);
        // Evaluate is always created but only added when asked for; both subclasses here pass
        // false.
        if (evaluationButtonVisible) {
            buttonPanel.add(Box.createHorizontalStrut(5));
            buttonPanel.add(evaluateButton);
        }
        if (cancelButtonVisible) {
            buttonPanel.add(Box.createHorizontalStrut(5));
            buttonPanel.add(cancelButton);
        }
        
        addToPanel(contentPanel, buttonPanel, 0, 4, 2, 1);
        
        setContentPane(contentPanel);
        setResizable(false);
        pack();
        setLocationRelativeTo(owner.getViewerFrame());
    }
    
    public final boolean isActivated() {
        return activated;
    }
    
    public final boolean isEvaluated() {
        return evaluated;
    }
    
    protected abstract String getDialogTitle();
    
    protected abstract JPanel createContentPanel();
    
    protected abstract String getBuyLicenseUrl();

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == null) {
            return;
        }
        try {
            if (source == activateButton) {
                SwingUtilities.invokeLater(new ActivateLicenseTask(this));
            } else if (source == evaluateButton) {
                // Set here rather than in EvaluateTask, so it is already true by the time the task
                // closes the dialog.
                evaluated = true;
                SwingUtilities.invokeLater(new EvaluateTask(this));
            } else if (source == buyLicenseButton) {
                SwingUtilities.invokeLater(new BuyLicenseDialogTask(this));
            } else if (source == cancelButton) {
                SwingUtilities.invokeLater(new CancelLicenseTask(this));
            } 
        } catch (Exception exc) {
            ErrorDialogs.showError(exc, null, true, "digiSigner.dialog.error.exception.msg", new String[] {exc.getMessage()});
        }
    }
    
    /**
     * Default label for cancel; EvaluationDialog overrides it. It is called from the constructor.
     */
    protected String getCancelButtonLabel() {
        return DialogUtils.getString("digiSigner.button.cancel.label");
    }
    
    @Override
    protected JRootPane createRootPane() {
        JRootPane rootPane = super.createRootPane();
        // Enter runs SubmitLicenseTask whichever child has focus, because the action is registered
        // on the root pane. This method runs while the Swing dialog is being constructed, before
        // the constructor body above.
        rootPane.registerKeyboardAction(new SubmitLicenseTask(this), 
                                        KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), 
                                        JComponent.WHEN_IN_FOCUSED_WINDOW);
        return rootPane;
    }

    private void addToPanel(JPanel panel, Component component, int gridX, int gridY, int gridWidth, int gridHeight) {
        // Writes the cell position and span into the shared constraints, then adds the component
        // with whatever anchor, fill, insets and weight are currently set.
        layoutConstraints.gridx = gridX;
        layoutConstraints.gridy = gridY;
        layoutConstraints.gridwidth = gridWidth;
        layoutConstraints.gridheight = 1;
        panel.add(component, layoutConstraints);
    }
    
    final void showWrongLicenseMessage() {
        JLabel wrongLicenseLabel = new JLabel(DialogUtils.getString("digiSigner.dialog.licenseData.wrongLicenseData.msg"));
        wrongLicenseLabel.setForeground(Color.RED);
        Font font = wrongLicenseLabel.getFont();
        // XOR flips the bold bit, so a plain font becomes bold and a bold font becomes plain.
        font = font.deriveFont(font.getStyle() ^ Font.BOLD);
        wrongLicenseLabel.setFont(font);
        // removeAll makes repeated failures replace the line instead of stacking copies; pack then
        // resizes the dialog to fit.
        messagePanel.removeAll();
        messagePanel.add(wrongLicenseLabel, BorderLayout.BEFORE_LINE_BEGINS);
        messagePanel.setBorder(BorderFactory.createEmptyBorder(0, 15, 10, 15));
        pack();
    }

}
