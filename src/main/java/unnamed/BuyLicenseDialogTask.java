package unnamed;

/**
 * Opens the dialog's buy licence page in the browser; the dialog stays open.
 */
final class BuyLicenseDialogTask implements Runnable {

    private LicenseDialog dialog;

    BuyLicenseDialogTask(LicenseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        // Browser failures arrive as IllegalStateException from BrowserLauncher.
        BrowserLauncher.openUrl(dialog.getBuyLicenseUrl());
    }
}
