/*
 * Wraps the handler's signature-list display as a task that can be queued on the Swing event
 * thread.
 */
package unnamed;

final class ShowSignatureListTask implements Runnable {

    private SignatureButtonHandler handler;

    ShowSignatureListTask(SignatureButtonHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        // shows signature list
        this.handler.showSignatureList();
    }
}
