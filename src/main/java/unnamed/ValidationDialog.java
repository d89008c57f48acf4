package unnamed;

/**
 * Panel that validates one signature and shows its result, with a button for the details. Shown by
 * DialogWrapper.
 */
public final class ValidationDialog extends SignatureListDialog {

    /**
     * Closes the details dialog given, whose result is out of date.
     */
    public ValidationDialog(ApplicationContext context, SignatureDetailsDialog detailsDialog, String fieldName) {
        // Validates against every entry of the key store manager.
        super(context, KeyStoreManager.getInstance().getAllEntries(), fieldName,
                "digiSigner.dialog.validation.title");
        // Null when no details dialog is open. Closing happens after the new result has been
        // built.
        if (detailsDialog != null) {
            detailsDialog.close();
        }
    }
}
