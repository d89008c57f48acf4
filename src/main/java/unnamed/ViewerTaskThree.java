package unnamed;

/**
 * The Class ViewerTaskThree.
 */
final class ViewerTaskThree implements Runnable {

    /**
     * The Appearance dialog controller.
     */
    private AppearanceDialogController appearanceDialogController;

    /**
     * Instantiates a new viewer's three task.
     *
     * @param appearanceDialogController the Appearance dialog controller
     */
    ViewerTaskThree(final AppearanceDialogController appearanceDialogController) {
        this.appearanceDialogController = appearanceDialogController;
    }

    /**
     * Runs this operation.
     */
    @Override
    public final void run() {
        // Wraps deleteAppearance as a Runnable so it can be posted to another thread or event
        // queue; the controller must not be null.
        appearanceDialogController.deleteAppearance();
    }
}
