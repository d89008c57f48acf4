package unnamed;

/**
 * Saves the appearance edited in the appearance dialog (its Save button).
 */
final class ViewerTaskThree implements Runnable {

    /**
     * The Appearance dialog controller.
     */
    private AppearanceDialogController appearanceDialogController;

    /**
     * Instantiates the task.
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
        // Posted to the event queue by the controller; the controller must not be null.
        appearanceDialogController.saveAppearance();
    }
}
