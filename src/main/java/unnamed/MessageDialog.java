/*
 * Builds a fixed-size modal message dialog in the constructor. One actionPerformed handles both
 * buttons, either opening the link in the browser or closing and disposing the dialog.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Modal message dialog with an OK button and an optional link that opens in the browser.
 */
public final class MessageDialog extends JDialog implements ActionListener {

    private final JButton okButton;
    private JButton linkButton;
    /**
     * May be null; then no link button is made and linkButton stays null.
     */
    private final URI uri;

    public MessageDialog(Window owner, String title, String message, URI uri) {
        // APPLICATION_MODAL blocks input to the application's other windows while the dialog is
        // visible.
        super(owner, title, ModalityType.APPLICATION_MODAL);
        this.uri = uri;

        JPanel contentPanel = new JPanel(new BorderLayout(0, 10));
        contentPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 10, 15));
        contentPanel.add(new JLabel(message), BorderLayout.NORTH);
        if (uri != null) {
            // A borderless button that looks like a link.
            linkButton = new JButton("<html><a href=\"\">" + uri + "</a></html>");
            linkButton.setBorderPainted(false);
            linkButton.setContentAreaFilled(false);
            linkButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            linkButton.addActionListener(this);
            contentPanel.add(linkButton, BorderLayout.CENTER);
        }
        okButton = new JButton(DialogUtils.getString("digiSigner.button.ok.label"));
        okButton.addActionListener(this);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        buttonPanel.add(okButton);
        contentPanel.add(buttonPanel, BorderLayout.SOUTH);

        setContentPane(contentPanel);
        // Enter presses OK through the root pane's default button.
        getRootPane().setDefaultButton(okButton);
        setResizable(false);
        // pack sizes the dialog before it is centred on the owner.
        pack();
        setLocationRelativeTo(owner);
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // When uri is null, linkButton is null, which no event source equals, so every event
        // closes the dialog.
        if (e.getSource() == linkButton) {
            // The dialog stays open after the link is opened.
            BrowserLauncher.openUrl(uri.toString());
        } else {
            setVisible(false);
            dispose();
        }
    }
}
