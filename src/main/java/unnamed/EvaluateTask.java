/*
 * Queued handler for the evaluate button: it starts the evaluation on the application context,
 * then closes the license dialog.
 */
package unnamed;

final class EvaluateTask implements Runnable {

    private LicenseDialog dialog;
    
    EvaluateTask(LicenseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        dialog.owner.startEvaluation();
        dialog.close();
    }
}
