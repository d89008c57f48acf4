/*
 * Opens the certificate details dialog for a button's parent frame and certificate data.
 */
package unnamed;

final class ShowCertDetailsTask implements Runnable {
	private CertDetailsButton button;

	ShowCertDetailsTask(CertDetailsButton button) {
		this.button = button;
	}

	public final void run() {
		new CertificateDetailsDialog(this.button.parentFrame,
				this.button.certificateData).setVisible(true);
	}
}
