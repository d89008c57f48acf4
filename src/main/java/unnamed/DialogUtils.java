package unnamed;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

public abstract class DialogUtils {

    /**
     * Loaded at class initialization; a missing bundle makes the class fail to load.
     */
    private static ResourceBundle bundle = ResourceBundle.getBundle("com.digisigner.gui.common.digi.DigiResources");

    private DialogUtils() {
    }

    /**
     * Gets the resource bundle with the application messages.
     *
     * @return the resource bundle.
     */
    public static ResourceBundle getBundle() {
        return bundle;
    }

    public static String getString(String key) {
        // Throws MissingResourceException for an unknown key.
        return bundle.getString(key);
    }

    /** Formats a message.
     * @param key message key.
     * @param args arguments.
     * @return formatted message.
     */
    public static String formatMessage(String key, String... args) {
        // The MessageFormat pattern rules apply: single quotes escape text, and placeholders like
        // {0} index into args.
        return MessageFormat.format(bundle.getString(key), (Object[]) args);
    }

    /**
     * Displays a message dialog.
     * The message dialog will look for the message in the resource bundle with key = id and the title in the resource bundle with key = titleId.
     * The params string will replace any substitutions in the message found in the resource bundle.
     *
     * @param parent the parent form which will hold the dialog.
     * @param titleId Title for the message form.
     * @param id Message id.
     * @param params Substitution parameters for the message found in the resources.
     * @see #getBundle()
     */
    public static void showMessage(Window parent, String titleId, String id, String... params) {
        // Opens a dialog without a link; the resolved title and message are passed to
        // MessageDialog.
        showMessageWithLink(parent, null, titleId, id, params);
    }

    /**
     * Shows the message dialog later on the event dispatch thread.
     *
     * @param parent the parent form which will hold the dialog.
     * @param titleId Title for the message form.
     * @param id Message id.
     *
     * @param params Substitution parameters for the message found in the resources.
     */
    public static void showMessageLater(Window parent, String titleId, String id, String... params) {
        // Defers to the event dispatch thread, so it can be called from worker threads; returns
        // before the dialog appears.
        SwingUtilities.invokeLater(new InvokeLaterDialog(parent, titleId, id, params));
    }

    public static void showMessageWithLink(Window parent, URI uri, String titleId, String id, String... params) {
        MessageDialog dialog;

        // A null parent takes the Frame constructor, so it covers both an ownerless dialog and a
        // frame owner.
        if (parent instanceof Frame || parent == null) {
            dialog = new MessageDialog((Frame) parent, bundle.getString(titleId), formatMessage(id, params), uri);
        }  else if (parent instanceof Dialog) {
            dialog = new MessageDialog((Dialog) parent, bundle.getString(titleId), formatMessage(id, params), uri);
        } else {
            dialog = new MessageDialog(parent, bundle.getString(titleId), formatMessage(id, params), uri);
        }

        dialog.setVisible(true);
    }
}
