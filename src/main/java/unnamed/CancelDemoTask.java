/*
 * Queued handler for the demo dialog's cancel button; it only closes the dialog and leaves
 * continued false.
 */
package unnamed;

final class CancelDemoTask implements Runnable {

    private DemoModeDialog dialog;
    
    CancelDemoTask(DemoModeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        dialog.close();
    }
}
