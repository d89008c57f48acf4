/*
 * Builds a modal password prompt in the constructor. actionPerformed records whether OK was the
 * button pressed and then closes the dialog. Afterwards getPassword and isCanceled report the
 * result.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Modal dialog asking for a password. It counts as canceled unless OK was pressed.
 */
public final class PasswordDialog extends BaseDialog implements ActionListener {

    /**
     * The 25 columns set the field's preferred width, which pack uses.
     */
    private final JPasswordField passwordField = new JPasswordField(25);
    private final JButton okButton;
    /**
     * Starts true, so a dialog closed any way other than OK reports cancelled.
     */
    private boolean canceled = true;

    public PasswordDialog(JFrame owner, String title, String message) {
        super(owner, true);
        setTitle(title);

        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.PAGE_AXIS));
        contentPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        JLabel label = new JLabel(message);
        // Every row is left-aligned because BoxLayout places children by their alignmentX, and
        // mixed values would shift rows against each other.
        label.setAlignmentX(LEFT_ALIGNMENT);
        contentPanel.add(label);
        contentPanel.add(Box.createVerticalStrut(5));
        passwordField.setAlignmentX(LEFT_ALIGNMENT);
        contentPanel.add(passwordField);
        contentPanel.add(Box.createVerticalStrut(10));

        JPanel buttonPanel = new JPanel();
        buttonPanel.setAlignmentX(LEFT_ALIGNMENT);
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
        okButton = new JButton(DialogUtils.getString("digiSigner.button.ok.label"));
        okButton.addActionListener(this);
        JButton cancelButton = new JButton(DialogUtils.getString("digiSigner.button.cancel.label"));
        cancelButton.addActionListener(this);
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(okButton);
        buttonPanel.add(Box.createHorizontalStrut(5));
        buttonPanel.add(cancelButton);
        contentPanel.add(buttonPanel);
        defaultButton = okButton;

        setContentPane(contentPanel);
        setResizable(false);
        pack();
        setLocationRelativeTo(owner);
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // Any source but okButton, which here can only be Cancel, counts as cancelled. The flag is
        // set before close, so it is ready when the caller reads it.
        canceled = e.getSource() != okButton;
        close();
    }

    public final String getPassword() {
        // Returns the typed text even after a cancel; only isCanceled tells the two cases apart.
        return new String(passwordField.getPassword());
    }

    public final boolean isCanceled() {
        return canceled;
    }
}
