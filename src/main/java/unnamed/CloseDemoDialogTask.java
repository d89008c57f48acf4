/*
 * Queued handler for continuing in demo mode: it sets continued first, then hides and disposes the
 * dialog, so isContinued reports true afterwards.
 */
package unnamed;

final class CloseDemoDialogTask implements Runnable {

    private DemoModeDialog dialog;
    
    CloseDemoDialogTask(DemoModeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        dialog.continued = true;
        dialog.setVisible(false);
        dialog.dispose();
    }
}
