package unnamed;

/**
 * Opens the dialog for a new appearance: it creates default settings, renders the preview, then
 * shows the dialog.
 */
final class NewAppearanceTask implements Runnable {
	private AppearanceDialogController owner;

	NewAppearanceTask(AppearanceDialogController appearanceDialogController) {
		this.owner = appearanceDialogController;
	}

	public final void run() {
		AppearanceDialogController appearanceDialogController;
		SignatureAppearance appearance = this.owner.certificateManager.createNewAppearance();
		appearanceDialogController = this.owner;
		String str = DialogUtils.getString("digiSigner.dialog.signatureAppearance.new.title");
		appearanceDialogController.dialog = new SignatureAppearanceDialog(
				str, appearanceDialogController.parent.getSignDialog(),
				appearanceDialogController, appearance);
		// The preview must exist before setVisible, which blocks for a modal dialog.
		appearanceDialogController.renderAppearance(appearanceDialogController.dialog);
		appearanceDialogController.dialog.setVisible(true);
	}
}
