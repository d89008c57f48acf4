/*
 * Dialog shown for demo mode, with a message, a skip checkbox and three buttons. actionPerformed
 * turns each button press into a task queued on the Swing event thread. Continue sets continued
 * and disposes the dialog, buy opens the purchase page, and cancel closes the dialog. After the
 * dialog closes, the caller reads isContinued and isSkipDialogChecked to learn the choice.
 */
package unnamed;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public final class DemoModeDialog extends BaseDialog implements ActionListener {
    
    private JButton continueButton;
    private JButton cancelButton;
    private JButton buyLicenseButton;
    
    private JCheckBox skipDialogBox;
    
    /**
     * Only CloseDemoDialogTask sets this to true, so it stays false after cancel or any other way
     * of closing. It is package-private so that task can write it.
     */
    boolean continued = false;
    
    public DemoModeDialog(Dialog parent, String message) {
        super(parent, true);
        setTitle(DialogUtils.getString("digiSigner.dialog.demoMode.title"));

        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.PAGE_AXIS));
        contentPanel.setAlignmentX(LEFT_ALIGNMENT);

        // message panel
        contentPanel.add(new JLabel(message));
        contentPanel.add(Box.createVerticalStrut(10));

        skipDialogBox = new JCheckBox(DialogUtils.getString("digiSigner.dialog.demoMode.skipDialog.label"));
        contentPanel.add(skipDialogBox);
        contentPanel.add(Box.createVerticalStrut(10));

        // buy license / continue demo / cancel buttons panel
        JPanel buttonPanel = new JPanel();
        buttonPanel.setAlignmentX(LEFT_ALIGNMENT);
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
        
        buyLicenseButton = new JButton(DialogUtils.getString("digiSigner.button.buyLicense.label"));
        buyLicenseButton.addActionListener(this);
        continueButton = new JButton(DialogUtils.getString("digiSigner.dialog.demoMode.button.continueInDemoMode.label"));
        continueButton.addActionListener(this);
        cancelButton = new JButton(DialogUtils.getString("digiSigner.button.cancel.label"));
        cancelButton.addActionListener(this);

        defaultButton = cancelButton;

        buttonPanel.add(buyLicenseButton);
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(continueButton);
        buttonPanel.add(Box.createHorizontalStrut(5));
        buttonPanel.add(cancelButton);
        
        contentPanel.add(buttonPanel);
        
        contentPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));

        setContentPane(contentPanel);
        setResizable(false);
        // pack fixes the size of the non-resizable dialog first, so setLocationRelativeTo can
        // centre it on the parent.
        pack();
        setLocationRelativeTo(parent);
    }
    
    public final boolean isSkipDialogChecked() {
        // Returns false while the checkbox does not exist yet; otherwise it returns the checkbox
        // state, which is still readable after the dialog has closed.
        return skipDialogBox == null ? false : skipDialogBox.isSelected();
    }
    
    public final boolean isContinued() {
        return continued;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == null) {
            return;
        }
        // Each action is queued with invokeLater rather than run inline, so it starts only after
        // the current button event has been handled. An exception raised while queuing is shown in
        // an error dialog with its message.
        try {
            if (source == continueButton) {
                SwingUtilities.invokeLater(new CloseDemoDialogTask(this));
            } else if (source == buyLicenseButton) {
                SwingUtilities.invokeLater(new BuyLicenseTask(this));
            } else if (source == cancelButton) {
                SwingUtilities.invokeLater(new CancelDemoTask(this));
            } 
        } catch (Exception exc) {
            ErrorDialogs.showError(exc, null, true, "digiSigner.dialog.error.exception.msg", new String[] {exc.getMessage()});
        }
    }

}
