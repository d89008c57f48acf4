/*
 * Opens the appearance dialog for a fresh appearance from the registry. The dialog goes into the
 * controller's shared field, and its preview is rendered before it is shown.
 */
package unnamed;

final class NewAppearanceTask implements Runnable {
	private AppearanceDialogController owner;

	NewAppearanceTask(AppearanceDialogController appearanceDialogController) {
		this.owner = appearanceDialogController;
	}

	public final void run() {
		SignatureAppearance appearance = this.owner.appearanceRegistry.createNewAppearance();
		String title = DialogUtils.getString("digiSigner.dialog.signatureAppearance.new.title");
		this.owner.dialog = new SignatureAppearanceDialog(
				title, this.owner.parent.getSignDialog(),
				this.owner, appearance);
		this.owner.renderAppearance(this.owner.dialog);
		this.owner.dialog.setVisible(true);
	}
}
