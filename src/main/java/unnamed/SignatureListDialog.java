/*
 * Builds a panel of signature rows for the open document, validating each named signature against
 * the given key stores and adding a summary label and a Details button per row. refresh rebuilds
 * the rows from scratch and repacks the enclosing window. The panel registers as the listener of
 * its SignatureButtonHandler, which can call refresh again. With a field name only that signature
 * is listed.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Panel listing the signatures of the open document, each validated against the key stores, with
 * a button that shows its details. Shown by DialogWrapper.
 */
public class SignatureListDialog extends JPanel implements SignatureStatusListener {

    /**
     * Title of the dialog around the panel.
     */
    final String title;
    private ApplicationContext context;
    private List keyStores;
    private String fieldName;
    private SignatureButtonHandler handler;

    public SignatureListDialog(ApplicationContext context, List keyStores) {
        this(context, keyStores, null, "digiSigner.dialog.signatureList.title");
    }

    /**
     * Lists only the named signature when fieldName is not null.
     */
    SignatureListDialog(ApplicationContext context, List keyStores, String fieldName, String titleKey) {
        super(new GridBagLayout());
        setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        this.context = context;
        this.keyStores = keyStores;
        this.fieldName = fieldName;
        title = DialogUtils.getString(titleKey);
        handler = new SignatureButtonHandler(context);
        handler.setListener(this);
        // Builds the rows at once; no window holds the panel yet, so refresh skips the pack step.
        refresh();
    }

    /**
     * Validates the signatures again and shows one row for each.
     */
    @Override
    public final void refresh() {
        // Removes the old rows so that a refresh does not duplicate them.
        removeAll();
        SignedDocument document = context.getSignedDocument();
        // A given field name skips the document's name list, so the empty message only appears in
        // the full listing.
        List names = fieldName == null ? document.getSignatureNames() : Collections.singletonList(fieldName);
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(5, 5, 5, 5);
        c.anchor = GridBagConstraints.WEST;
        c.gridy = 0;
        if (names.isEmpty()) {
            add(new JLabel(DialogUtils.getString("digiSigner.dialog.signatureList.noSignatures.msg")), c);
        }
        for (Object name : names) {
            final String field = (String) name;
            // Validation runs again for every name on each refresh.
            SignatureVerificationResult result = document.validate(field, keyStores);
            c.gridx = 0;
            add(new JLabel(DialogUtils.formatMessage("digiSigner.dialog.signatureList.signature.msg", field,
                    result.certificateData.issuedFor.getDisplayName(), describe(result))), c);
            JButton detailsButton = new JButton(DialogUtils.getString("digiSigner.dialog.signatureList.details.button"));
            // field is a fresh final variable per iteration, so each button opens its own
            // signature.
            detailsButton.addActionListener(e -> handler.showSignatureDetails(field));
            c.gridx = 1;
            add(detailsButton, c);
            // Each signature takes its own grid row, with the label in column 0 and the button in
            // column 1.
            c.gridy++;
        }
        revalidate();
        // Null while the panel is not yet in a window, as during the constructor.
        Window window = SwingUtilities.getWindowAncestor(this);
        if (window != null) {
            window.pack();
        }
    }

    /**
     * One line on the state of the signature: the first problem found, or valid.
     */
    private static String describe(SignatureVerificationResult result) {
        // Problems are checked in a fixed order: an intact document whose certificate check failed
        // and that is only partly covered shows the certificate message alone.
        if (!result.documentIntact) {
            return DialogUtils.getString("digiSigner.dialog.signatureList.altered.msg");
        }
        if (!result.certCheckSuccessful) {
            return DialogUtils.getString("digiSigner.dialog.signatureData.certCheck." + result.certCheckFailureReason);
        }
        if (!result.wholeDocumentCovered) {
            return DialogUtils.getString("digiSigner.dialog.signatureList.changedAfterSigning.msg");
        }
        return DialogUtils.getString("digiSigner.dialog.signatureList.valid.msg");
    }
}
