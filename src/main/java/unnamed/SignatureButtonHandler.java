/*
 * Handles clicks on a validation button and a trust button for a document's signatures, and opens
 * the list, validation and details dialogs. The setters attach this handler to each button, so
 * actionPerformed tells the two apart by comparing the event source with the stored fields. A
 * validation click defers showSignatureList to the event queue. A trust click asks for
 * confirmation, adds the certificate from the details dialog's verification result to the
 * certificate store, reloads the document, disables the trust button and shows the field's details
 * again. The details dialog and listener must be set before a trust click or a reload, because
 * both are dereferenced directly.
 */
package unnamed;

import com.digisigner.gui.common.sigver.SignatureStatusEnum;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Base button click handler capable of opening signature dialog, reloading associated data etc.
 */
public final class SignatureButtonHandler implements ActionListener {

    private ApplicationContext context;
    private SignatureDetailsDialog detailsDialog;
    /**
     * Registered with the context by refresh and told to refresh after each successful reload.
     */
    public SignatureStatusListener listener;
    private JButton validationButton;
    private JButton trustButton;

    public SignatureButtonHandler(ApplicationContext context) {
        this.context = context;
    }

    public final void setDetailsDialog(SignatureDetailsDialog detailsDialog) {
        this.detailsDialog = detailsDialog;
    }

    public final void setListener(SignatureStatusListener listener) {
        this.listener = listener;
    }

    /**
     * The button must not be null, since this handler is added to it at once; later clicks are
     * matched against this field by identity.
     */
    public final void setValidationButton(JButton validationButton) {
        this.validationButton = validationButton;
        this.validationButton.addActionListener(this);
    }

    public final void setTrustButton(JButton trustButton) {
        this.trustButton = trustButton;
        this.trustButton.addActionListener(this);
    }

    @Override
    public final void actionPerformed(ActionEvent arg0) {
        Object source;
        // An event without a source cannot match either button, so it is ignored.
        if ((source = arg0.getSource()) == null) {
            return;
        }
        try {
            // click on the validation button
            if (source == this.validationButton) {
                //  displays window with signature(s)
                SwingUtilities.invokeLater(new ShowSignatureListTask(this));
                // invokeLater lets the click handler return before the list dialog is built and
                // shown.
                return;
            } // click on trust
            else if (source == trustButton) {
                // shows modal confirmation
                String title = DialogUtils.getString("digiSigner.dialog.trustCertificate.title");
                String message = DialogUtils.getString("digiSigner.dialog.trustCertificate.confirmation.msg");
                int confirmationResult = JOptionPane.showConfirmDialog(context.getViewerFrame(), message, title, JOptionPane.YES_NO_OPTION);
                // Any answer other than yes, including closing the confirmation, leaves the
                // certificate store untouched.
                if (confirmationResult == JOptionPane.YES_OPTION) {
                    // Failures while trusting get the trust-specific message here; the outer catch
                    // only sees errors raised before this block, such as while building the
                    // confirmation.
                    try {
                        // add certificate from verification result to certificate store
                        SignatureVerificationResult verificationResult = detailsDialog.getVerificationResult();
                        CertificateData certificateData = verificationResult.certificateData;
                        X509Certificate certificate = certificateData.certificate;
                        CertificateStore certificateStore = CertificateStore.getInstance();
                        // The button is disabled only after the store and the reload succeed, so a
                        // failure leaves it available for another try.
                        certificateStore.addCertificate(certificate);
                        // update the signature content
                        reloadSignatures();
                        // turn off trust button (certificate already trusted)
                        trustButton.setEnabled(false);
                        // show the details of the signature field again
                        showSignatureDetails(verificationResult.fieldName);
                        return;
                    } catch (Exception e) {
                        ErrorDialogs.showError(e,context.getViewerFrame(), true,
                                "digiSigner.dialog.certificateData.trustCertificateError.msg", new String[0]);
                    }
                }

            }
        } catch (Exception e) {
            // Fallback for any other failure, with the exception text passed as the message
            // argument.
            ErrorDialogs.showError(e,context.getViewerFrame(), true,
                    "digiSigner.dialog.error.exception.msg", new String[]{e.getMessage()});
        }
        return;
    }


    /**
     * Shows the list synchronously on the calling thread, unlike the deferred path taken by a
     * validation click.
     */
    public final void refresh() {
        context.addSignatureListener(listener);
        showSignatureList();
    }

    /**
     * Displays list of signatures
     */
    final void showSignatureList() {
        // opens dialog with the signature list
        try {
            // gets all known entries
            List keyStores = KeyStoreManager.getInstance().getAllEntries();
            // creates the dialog
            SignatureListDialog dialog = new SignatureListDialog(context, keyStores);
            DialogWrapper wrapperDialog = new DialogWrapper(context.getViewerFrame(), dialog);
            // shows
            wrapperDialog.show();
        } catch (Exception e) {
            ErrorDialogs.showError(e,context.getViewerFrame(), true, "digiSigner.dialog.signatureData.signatureValidationError.msg", new String[0]);
        }
    }

    /**
     * Shows details for certain signature on default dialog.
     *
     */
    public final void showSignatureDetails(String fieldName) {
        try {
            SignatureVerificationResult verificationResult = null;
            SignatureRecord record = context.getSignedDocument().getSignatureRecord(fieldName);
            // A missing record or one not yet VALIDATED goes through the validation dialog; only a
            // validated record reuses its stored result.
            if (record == null || record.getStatus() != SignatureStatusEnum.VALIDATED) {
                // validates the signature
                ValidationDialog dialog = new ValidationDialog(context, detailsDialog, fieldName);
                DialogWrapper wrapper = new DialogWrapper(context.getViewerFrame(), dialog);
                wrapper.show();
            } else {
                verificationResult = record.getVerificationResult();
                // shows existing result
                SignatureDetailsDialog dialog = new SignatureDetailsDialog(context.getViewerFrame(), this, verificationResult);
                dialog.setVisible(true);
            }

        } catch (Exception e) {
            ErrorDialogs.showError(e,context.getViewerFrame(), true, "digiSigner.dialog.signatureData.signatureValidationError.msg", new String[0]);
        }
    }

    /**
     * Reloads the signatures of the current document and notifies the listener.
     */
    public final void reloadSignatures() {
        SignedDocument document;
        // With no signed document open, nothing is reloaded and the listener is not called.
        if ((document = context.getSignedDocument()) != null) {
            // reload the document
            document.reload();
            // refresh the listener
            listener.refresh();
        }
    }

    /**
     * Returns document associated with this handler.
     */
    public final SignedDocument getDocument() {
        return context.getSignedDocument();
    }


}
