package unnamed;

/**
 * Re-renders the appearance dialog's preview after text was typed into a watched field.
 */
final class ViewerRefreshTaskTwo implements Runnable {

    /**
     * The Appearance dialog controller.
     */
    private AppearanceDialogController dialogController;

    /**
     * Instantiates a new ViewerRefreshTask.
     *
     * @param dialogController the dialog controller.
     */
    ViewerRefreshTaskTwo(final AppearanceDialogController dialogController) {
        this.dialogController = dialogController;
    }

    /**
     * Runs this operation.
     */
    @Override
    public final void run() {
        // The dialog field is read when the task runs, not when it is built, so the refresh
        // applies to whichever dialog is set at that moment.
        dialogController.renderAppearance(dialogController.dialog);
    }
}
