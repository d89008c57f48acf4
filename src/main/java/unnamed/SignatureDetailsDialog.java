/*
 * Shows one SignatureVerificationResult as label and value rows, each label looked up as PREFIX +
 * name + ".label" and most values as message keys built from the result's fields. The
 * SignatureButtonHandler receives this dialog and its Trust button, and the dialog closes itself
 * when that button's enabled state changes. getVerificationResult gives the handler back the
 * result shown here.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DateFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Modal dialog with the details of one validated signature. Its Trust button is handled by the
 * SignatureButtonHandler.
 */
public final class SignatureDetailsDialog extends BaseDialog {

    /**
     * Prefix of every message key here: the "reason" row reads its label from
     * "digiSigner.dialog.signatureData.reason.label".
     */
    private static final String PREFIX = "digiSigner.dialog.signatureData.";

    private SignatureVerificationResult verificationResult;

    private JPanel details = new JPanel(new GridBagLayout());

    public SignatureDetailsDialog(JFrame owner, SignatureButtonHandler handler, SignatureVerificationResult result) {
        super(owner, true);
        verificationResult = result;
        setTitle(DialogUtils.getString(PREFIX + "title"));
        addRow("signer", result.certificateData.issuedFor.getDisplayName());
        addRow("reason", result.reason);
        addRow("location", result.location);
        // A missing signing date shows a fixed message; otherwise the date is formatted in the
        // default locale's long date and time style.
        addRow("date", result.signingDate == null ? DialogUtils.getString(PREFIX + "date.unknown")
                : DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG).format(result.signingDate.getTime()));
        // Boolean fields select their message by their string form, as PREFIX + "true" or PREFIX +
        // "false".
        addRow("documentIntact", DialogUtils.getString(PREFIX + result.documentIntact));
        addRow("wholeDocument", DialogUtils.getString(PREFIX + result.wholeDocumentCovered));
        // A passed check names the store where the signer was found; a failed one shows the
        // message for its failure reason.
        addRow("certificate", result.certCheckSuccessful
                ? DialogUtils.formatMessage(PREFIX + "identified.msg", storeName(result.identifiedKeyStoreEntry))
                : DialogUtils.getString(PREFIX + "certCheck." + result.certCheckFailureReason));
        addRow("certificationLevel", DialogUtils.getString(PREFIX + "certificationLevel." + result.certificationLevel));
        // Three cases: "none" without a TSA timestamp, "valid" when it is valid and applies to the
        // document, otherwise "notVerified".
        addRow("timestamp", DialogUtils.getString(PREFIX + "timestamp." + (!result.timeStampFromTsa ? "none"
                : result.timeStampValid && result.timeStampAppliesToDocument ? "valid" : "notVerified")));

        // Only a signer found in no store can be trusted; once trusted the handler disables the
        // button and shows the new details, so this dialog closes.
        JButton trustButton = new JButton(DialogUtils.getString(PREFIX + "trust.button"));
        trustButton.setEnabled(result.certCheckFailureReason == CertificateCheckResult.NOT_IDENTIFIED);
        handler.setDetailsDialog(this);
        handler.setTrustButton(trustButton);
        // The listener fires on any change of the enabled property, in either direction.
        trustButton.addPropertyChangeListener("enabled", e -> close());
        defaultButton = new JButton(DialogUtils.getString("digiSigner.dialog.signatureList.close.button"));
        defaultButton.addActionListener(e -> close());
        JPanel buttons = new JPanel();
        details.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        buttons.add(trustButton);
        buttons.add(defaultButton);
        getContentPane().add(details, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(owner);
    }

    public final SignatureVerificationResult getVerificationResult() {
        return verificationResult;
    }

    private void addRow(String name, String value) {
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(3, 5, 3, 5);
        c.anchor = GridBagConstraints.WEST;
        // Two labels per row, so half the component count is the next row index: after three rows,
        // six components give gridy 3.
        c.gridy = details.getComponentCount() / 2;
        details.add(new JLabel(DialogUtils.getString(PREFIX + name + ".label")), c);
        details.add(new JLabel(value), c);
    }

    /**
     * Managed stores show their own label; other sources map to a fixed message: CertificateStore
     * to "trusted", WindowsRootCertificates to "windowsRoot", anything else, null included, to
     * "java".
     */
    private static String storeName(ElementSource store) {
        if (store instanceof ManagedKeyStore) {
            return ((ManagedKeyStore) store).getLabel();
        }
        return DialogUtils.getString(PREFIX + "store." + (store instanceof CertificateStore ? "trusted"
                : store instanceof WindowsRootCertificates ? "windowsRoot" : "java"));
    }
}
