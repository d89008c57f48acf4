/*
 * License dialog variant for entering a license. It supplies LicenseDialog with its title, a
 * single message label and the purchase URL, and LicenseDialog builds the fields and buttons
 * around them. The constructor hides the evaluate button and shows cancel.
 */
package unnamed;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public final class EnterLicenseDialog extends LicenseDialog {
    
    public EnterLicenseDialog(ApplicationContext owner, LicenseData data) {
        super(owner, data, false, true);
    }

    @Override
    protected final String getDialogTitle() {
        return DialogUtils.getString("digiSigner.dialog.enterLicense.title");
    }

    @Override
    protected final JPanel createContentPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        String msg = DialogUtils.getString("digiSigner.dialog.enterLicense.msg");
        // WEST keeps the message at its preferred width against the left edge.
        panel.add(new JLabel(msg), BorderLayout.WEST);
        return panel;
    }

    @Override
    protected final String getBuyLicenseUrl() {
        return DialogUtils.getString("digiSigner.dialog.enterLicense.buyLicense.url");
    }
    
}
