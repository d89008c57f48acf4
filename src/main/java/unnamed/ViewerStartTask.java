package unnamed;

/**
 * Closes the appearance dialog without saving (its Cancel button).
 */
final class ViewerStartTask implements Runnable {

    /**
     * The Appearance dialog controller.
     */
    private AppearanceDialogController appearanceDialogController;

    /**
     * Instantiates the task.
     *
     * @param appearanceDialogController the Appearance dialog controller
     */
    ViewerStartTask(final AppearanceDialogController appearanceDialogController) {
        this.appearanceDialogController = appearanceDialogController;
    }

    /**
     * Runs this operation.
     */
    @Override
    public final void run() {
        // Wraps closeDialog as a Runnable so it can be posted to another thread or event queue;
        // the controller must not be null.
        appearanceDialogController.closeDialog();
    }
}
