package unnamed;

import com.digisigner.gui.common.digi.OSEnum;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;

/**
 * Opens the desktop's mail composer with a document attached.
 */
public final class MailClient {

    private MailClient() {
    }

    /**
     * Is there a mail composer to open: xdg-email on Linux, the desktop's mail action elsewhere?
     */
    public static boolean isAvailable() {
        if (AppSettings.getOperatingSystem() == OSEnum.LINUX) {
            // PATH must be set. Each of its folders is checked for an executable xdg-email.
            for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
                if (new File(dir, "xdg-email").canExecute()) {
                    return true;
                }
            }
            return false;
        }
        // isDesktopSupported is checked first, because getDesktop throws when the desktop is not
        // supported.
        return Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.MAIL);
    }

    /**
     * Opens a new mail with the file attached: {@code xdg-email --attach} on Linux, elsewhere a
     * mailto link with the file as attachment.
     */
    public static void openDocument(String path) {
        try {
            if (AppSettings.getOperatingSystem() == OSEnum.LINUX) {
                // inheritIO sends xdg-email's output to this process's console, and start does not
                // wait for it to end.
                new ProcessBuilder("xdg-email", "--attach", path).inheritIO().start();
            } else {
                // toURI gives a file URI, e.g. mailto:?attachment=file:/home/user/a.pdf.
                Desktop.getDesktop().mail(new URI("mailto:?attachment=" + new File(path).toURI()));
            }
        } catch (Exception e) {
            // Every failure, including a missing mail client, becomes an unchecked exception that
            // names the path.
            throw new IllegalStateException("Failed to open the mail client for " + path, e);
        }
    }
}
