package unnamed;

/**
 * Shows a validation error, then reopens the edit dialog so the user can correct the settings.
 */
final class AppearanceErrorTask implements Runnable {
	private String str;

	private AppearanceDialogController owner;

	AppearanceErrorTask(AppearanceDialogController appearanceDialogController, String str) {
		this.owner = appearanceDialogController;
		this.str = str;
	}

	public final void run() {
		// str holds a resource key, which is resolved into text before it is shown.
		String message = DialogUtils.getString(this.str);
		DialogUtils.showMessage(this.owner.dialog,
				"digiSigner.dialog.error.title",
				"digiSigner.dialog.signPdf.signatureAppearanceError.msg", message);
		this.owner.showEditDialog();
	}

}
