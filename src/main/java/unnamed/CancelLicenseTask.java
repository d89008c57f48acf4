package unnamed;

/**
 * The cancel button of the licence dialog: marks the dialog continued and closes it.
 */
final class CancelLicenseTask implements Runnable {

    private LicenseDialog dialog;

    CancelLicenseTask(LicenseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        // Set before close(), so code that resumes after the modal dialog reads true.
        dialog.continued = true;
        dialog.close();
    }
}
