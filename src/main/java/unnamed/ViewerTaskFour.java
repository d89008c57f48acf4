package unnamed;

/**
 * Puts the default settings into the appearance dialog (its Restore defaults button).
 */
final class ViewerTaskFour implements Runnable {

    /**
     * The Appearance dialog controller.
     */
    private AppearanceDialogController appearanceDialogController;

    /**
     * Instantiates the task.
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
        // Posted to the event queue by the controller; the controller must not be null.
        appearanceDialogController.resetAppearance();
    }
}
