package unnamed;

/**
 * The Class ViewerTaskFour.
 */
final class ViewerTaskFour implements Runnable {

    /**
     * The Appearance dialog controller.
     */
    private AppearanceDialogController appearanceDialogController;

    /**
     * Instantiates a new viewer's four task.
     *
     * @param appearanceDialogController the Appearance dialog controller
     */
    ViewerTaskFour(final AppearanceDialogController appearanceDialogController) {
        this.appearanceDialogController = appearanceDialogController;
    }

    /**
     * Runs this operation.
     */
    @Override
    public final void run() {
        // Wraps previewAppearance as a Runnable so it can be posted to another thread or event
        // queue; the controller must not be null.
        appearanceDialogController.previewAppearance();
    }
}
