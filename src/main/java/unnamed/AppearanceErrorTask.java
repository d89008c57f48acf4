/*
 * Shows the validation error named by a message key over the appearance dialog, then reopens the
 * edit dialog for the selected appearance so that the user can correct it.
 */
package unnamed;

final class AppearanceErrorTask implements Runnable {
	private String messageKey;

	private AppearanceDialogController owner;

	AppearanceErrorTask(AppearanceDialogController appearanceDialogController, String messageKey) {
		this.owner = appearanceDialogController;
		this.messageKey = messageKey;
	}

	public final void run() {
		String message = DialogUtils.getString(this.messageKey);
		DialogUtils.showMessage(this.owner.dialog,
				"digiSigner.dialog.error.title",
				"digiSigner.dialog.signPdf.signatureAppearanceError.msg", message);
		this.owner.showEditDialog();
	}

}
