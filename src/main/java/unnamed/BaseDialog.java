package unnamed;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;

/**
 * Base of the program's dialogs: a default button and a close method.
 */
public class BaseDialog extends JDialog {

    /**
     * The button that Enter presses; set by subclasses, made the root pane's default button when
     * the dialog is shown.
     */
    protected JButton defaultButton;

    public BaseDialog(Dialog owner, boolean modal) {
        super(owner, modal);
    }

    public BaseDialog(Frame owner, boolean modal) {
        super(owner, modal);
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // Set on every show, so a defaultButton assigned after construction still takes
            // effect; null clears it.
            getRootPane().setDefaultButton(defaultButton);
        }
        super.setVisible(visible);
    }

    /**
     * Hides and disposes the dialog.
     */
    public final void close() {
        setVisible(false);
        dispose();
    }
}
