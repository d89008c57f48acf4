/*
 * Carries a parent window, title and message keys and their arguments so that showMessageLater can
 * queue them; run then shows the same dialog, with no link, on the event dispatch thread.
 */
package unnamed;

import java.awt.Window;

/**
 * Invoke Swing dialog later using {@link javax.swing.SwingUtilities#invokeLater(Runnable)}.
 *
 */
final class InvokeLaterDialog implements Runnable {

    private Window window;
    private String titleKey;
    private String messageKey;
    private String[] args;

    InvokeLaterDialog(Window window, String titleKey, String messageKey, String[] args) {
        this.window = window;
        this.titleKey = titleKey;
        this.messageKey = messageKey;
        this.args = args;
    }

    @Override
    public final void run() {
        DialogUtils.showMessageWithLink(window, null, titleKey, messageKey, args);
    }
}
