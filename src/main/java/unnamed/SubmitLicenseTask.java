package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

/**
 * Enter in the licence dialog: does what the activate button does.
 */
final class SubmitLicenseTask implements ActionListener {

    private LicenseDialog dialog;

    SubmitLicenseTask(LicenseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // Queued rather than run directly, so activation runs on the event thread after this key
        // event has been handled.
        SwingUtilities.invokeLater(new ActivateLicenseTask(dialog));
    }
}
