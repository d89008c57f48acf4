package unnamed;

import java.awt.Component;
import java.awt.Window;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Shows error messages from the resource bundle, logging the exception when asked.
 */
public final class ErrorDialogs {

    /**
     * Named by the class's toString, so the logger name starts with "class ".
     */
    private static final Logger logger = Logger.getLogger(ErrorDialogs.class.toString());

    private ErrorDialogs() {
    }

    /**
     * Shows the message without logging the exception.
     */
    public static void showError(Exception e, Component parent, String key, String... args) {
        showError(e, parent, false, key, args);
    }

    /**
     * Shows the message with the given key and arguments in an error dialog over the parent's
     * window.
     */
    public static void showError(Exception e, Component parent, boolean log, String key, String... args) {
        if (log) {
            // When logging, e must not be null, because its message is read.
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
        // A null parent gives a null window, and a window is used as it is; any other component
        // gives its enclosing window.
        Window window = parent == null || parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
        DialogUtils.showMessage(window, "digiSigner.dialog.error.title", key, args);
    }
}
