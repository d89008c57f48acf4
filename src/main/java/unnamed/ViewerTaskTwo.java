package unnamed;

/**
 * Removes the appearance selected in the sign dialog after the user confirms (its Remove button).
 */
final class ViewerTaskTwo implements Runnable {

    /**
     * The Appearance dialog controller.
     */
    private AppearanceDialogController appearanceDialogController;

    /**
     * Instantiates the task.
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
        // Posted to the event queue by the controller; the controller must not be null.
        appearanceDialogController.removeAppearance();
    }
}
