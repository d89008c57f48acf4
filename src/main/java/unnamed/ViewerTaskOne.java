package unnamed;

/**
 * Opens the edit dialog for the appearance selected in the sign dialog (its Edit button).
 */
final class ViewerTaskOne implements Runnable {

    /**
     * The Appearance dialog controller.
     */
    private AppearanceDialogController appearanceDialogController;

    /**
     * Instantiates the task.
     *
     * @param appearanceDialogController the Appearance dialog controller
     */
    ViewerTaskOne(final AppearanceDialogController appearanceDialogController) {
        this.appearanceDialogController = appearanceDialogController;
    }

    /**
     * Runs this operation.
     */
    @Override
    public final void run() {
        // Posted to the event queue by the controller; the controller must not be null.
        appearanceDialogController.showEditDialog();
    }
}
