package unnamed;

import com.digisigner.gui.common.digi.OSEnum;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens web pages in the desktop's browser.
 */
public final class BrowserLauncher {

    private BrowserLauncher() {
    }

    /**
     * Opens the URL with xdg-open on Linux, with the desktop's browser elsewhere.
     */
    public static void openUrl(String url) {
        try {
            if (AppSettings.getOperatingSystem() == OSEnum.LINUX) {
                // Not waited for, so an xdg-open that exits with an error goes unnoticed; only a
                // failure to start throws.
                new ProcessBuilder("xdg-open", url).inheritIO().start();
            } else {
                // Throws UnsupportedOperationException where the platform supports no desktop; the
                // catch below wraps it.
                Desktop.getDesktop().browse(new URI(url));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Failed to open " + url, e);
        }
    }

    /**
     * Opens the problem report page, telling it the program's version.
     */
    public static void openReportLink(String url) {
        // url must not already have a query, because ?version= is appended as is.
        openUrl(url + "?version=" + AppSettings.getInstance().getVersionLabel());
    }
}
