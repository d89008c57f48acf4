/*
 * Opens the purchase page, whose address comes from the resource bundle, through the browser
 * launcher.
 */
package unnamed;

final class BuyLicenseTask implements Runnable {

    BuyLicenseTask(DemoModeDialog dialog) {
    }

    @Override
    public final void run() {
        BrowserLauncher.openUrl(DialogUtils.getString("digiSigner.dialog.demoMode.buyLicense.url"));
    }
}
