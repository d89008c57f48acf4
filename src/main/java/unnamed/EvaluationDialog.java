/*
 * License dialog shown while the evaluation runs or after it has ended, with the evaluate button
 * hidden and cancel shown. Both its message and its cancel label depend on whether the license
 * manager reports the evaluation as active. While it is active, the message states when it expires
 * and cancel continues the evaluation. Once it has expired, the message says so and cancel offers
 * demo mode.
 */
package unnamed;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public final class EvaluationDialog extends LicenseDialog {

    public EvaluationDialog(ApplicationContext owner, LicenseData data) {
        super(owner, data, false, true);
    }

    @Override
    protected final String getDialogTitle() {
        return DialogUtils.getString("digiSigner.dialog.evaluation.title");
    }

    @Override
    protected final JPanel createContentPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        String msg;
        LicenseManager licenseManager = LicenseManager.getInstance();
        boolean isEvaluationActive = licenseManager.isEvaluationActive();
        // The remaining days choose the wording: 0 gives the "today" text and 1 the one-day text.
        // Any other count, such as 12, is formatted into the plural message as "12".
        int evaluationDays = licenseManager.getRemainingDays();
        if (isEvaluationActive) {
            String expiresMsg;
            if (evaluationDays == 0) {
                expiresMsg = DialogUtils.getString("digiSigner.dialog.evaluation.today.msg");
            } else if (evaluationDays == 1) {
                expiresMsg = DialogUtils.getString("digiSigner.dialog.evaluation.inOneDay.msg");
            } else {
                expiresMsg = DialogUtils.formatMessage("digiSigner.dialog.evaluation.inNumberOfDays.msg", Integer.toString(evaluationDays));
            }
            msg = DialogUtils.formatMessage("digiSigner.dialog.evaluation.msg", expiresMsg);
        } else {
            msg = DialogUtils.getString("digiSigner.dialog.evaluation.expired.msg");
        }
        panel.add(new JLabel(msg), BorderLayout.WEST);
        return panel;
    }

    @Override
    protected final String getBuyLicenseUrl() {
        return DialogUtils.getString("digiSigner.dialog.evaluation.buyLicense.url");
    }

    @Override
    protected final String getCancelButtonLabel() {
        String label;
        // This method and createContentPanel both run during the LicenseDialog constructor, so
        // label and message reflect the manager's state at that moment.
        LicenseManager licenseManager = LicenseManager.getInstance();
        boolean isEvaluationActive = licenseManager.isEvaluationActive();
        if (isEvaluationActive) {
            label = DialogUtils.getString("digiSigner.dialog.evaluation.button.continueEvaluation.label");
        } else {
            //evaluation has expired
            label = DialogUtils.getString("digiSigner.dialog.evaluation.button.testInDemoMode.label");
        }
        return label;
    }

}
