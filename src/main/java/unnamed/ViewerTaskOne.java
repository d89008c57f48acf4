package unnamed;

/**
 * The Class ViewerTaskOne.
 */
final class ViewerTaskOne implements Runnable {

    /**
     * The Appearance dialog controller.
     */
    private AppearanceDialogController appearanceDialogController;

    /**
     * Instantiates a new viewer's one task.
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
        // Wraps loadAppearance as a Runnable so it can be posted to another thread or event queue;
        // the controller must not be null.
        appearanceDialogController.loadAppearance();
    }
}
