package unnamed;

/**
 * The Class ViewerTaskTwo.
 */
final class ViewerTaskTwo implements Runnable {

    /**
     * The Appearance dialog controller.
     */
    private AppearanceDialogController appearanceDialogController;

    /**
     * Instantiates a new viewer's two task.
     *
     * @param appearanceDialogController the Appearance dialog controller
     */
    ViewerTaskTwo(final AppearanceDialogController appearanceDialogController) {
        this.appearanceDialogController = appearanceDialogController;
    }

    /**
     * Runs this operation.
     */
    @Override
    public final void run() {
        // Wraps saveAppearance as a Runnable so it can be posted to another thread or event queue;
        // the controller must not be null.
        appearanceDialogController.saveAppearance();
    }
}
