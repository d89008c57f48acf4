/*
 * Runs the license-activation step queued by the license dialog. It reads the dialog's email and
 * key fields and asks the license manager to validate them. On success it saves the license, sets
 * the dialog's activated flag, closes the dialog and queues a success message on the viewer frame;
 * otherwise it shows the red error line inside the dialog.
 */
package unnamed;

final class ActivateLicenseTask implements Runnable {

    private LicenseDialog dialog;
    
    ActivateLicenseTask(LicenseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        String email = dialog.emailField.getText();
        String licenseKey = dialog.keyField.getText();
        // An empty email or key stops here with a message, so the license manager is never asked
        // about partial input.
        if (StringUtils.isEmpty(email) || StringUtils.isEmpty(licenseKey)) {
            DialogUtils.showMessage(dialog, "digiSigner.dialog.error.title", "digiSigner.dialog.licenseData.emailOrKeyEmptyError.msg");
        } else {
            LicenseManager licenseManager = LicenseManager.getInstance();
            ValidityStatus validityStatus = licenseManager.validateLicense(email, licenseKey);
            if (ValidityStatus.VALID.equals(validityStatus)) {
                LicenseManager.saveLicense(email, licenseKey);
                dialog.activated = true;
                dialog.close();
                DialogUtils.showMessageLater(dialog.owner.getViewerFrame(), "digiSigner.dialog.licenseData.success.title", "digiSigner.dialog.licenseData.success.msg");
            } else {
                dialog.showWrongLicenseMessage();
            }
        }
    }
}
