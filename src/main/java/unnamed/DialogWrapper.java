/*
 * Builds the whole dialog in the constructor around the given panel, titled from the panel's title
 * field; show only makes it visible.
 */
package unnamed;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Modal dialog around a signature list or validation panel, with a Close button.
 */
public final class DialogWrapper {

    private BaseDialog dialog;

    public DialogWrapper(JFrame owner, SignatureListDialog panel) {
        dialog = new BaseDialog(owner, true);
        dialog.setTitle(panel.title);
        dialog.defaultButton = new JButton(DialogUtils.getString("digiSigner.dialog.signatureList.close.button"));
        // The Close button shuts the dialog through BaseDialog's close method.
        dialog.defaultButton.addActionListener(e -> dialog.close());
        JPanel buttons = new JPanel();
        buttons.add(dialog.defaultButton);
        dialog.getContentPane().add(panel, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        // Packing first lets the dialog centre on the owner at its final size.
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
    }

    public final void show() {
        dialog.setVisible(true);
    }
}
