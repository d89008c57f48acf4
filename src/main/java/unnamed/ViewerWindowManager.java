package unnamed;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.icepdf.ri.common.SwingController;
import org.icepdf.ri.common.WindowManagementCallback;
import org.icepdf.ri.util.PropertiesManager;

/**
 * Opens and closes the viewer windows; the program starts here.
 */
public final class ViewerWindowManager implements WindowManagementCallback {

    /**
     * Size in pixels of every new viewer window.
     */
    private static final int WIDTH = 1000;
    private static final int HEIGHT = 760;

    /**
     * The open windows' controllers.
     */
    private final List controllers = new ArrayList();

    /**
     * The project's messages, then ICEpdf's for the viewer.* keys.
     */
    private final ResourceBundle bundle = new ResourceBundle() {
        {
            // Keys missing from the project's bundle are looked up in ICEpdf's message bundle.
            setParent(ResourceBundle.getBundle("org.icepdf.ri.resources.MessageBundle"));
        }

        @Override
        protected Object handleGetObject(String key) {
            // Returning null here makes ResourceBundle ask the parent bundle.
            return DialogUtils.getBundle().containsKey(key) ? DialogUtils.getBundle().getObject(key) : null;
        }

        @Override
        public Enumeration<String> getKeys() {
            // Lists only the project's keys, not the parent's.
            return DialogUtils.getBundle().getKeys();
        }
    };

    /**
     * Starts the program: opens a window with the PDF named by the first argument, if any.
     */
    public static void main(String[] args) {
        // The settings folder must exist before anything writes to it. mkdirs does nothing when it
        // already exists.
        new File(AppSettings.getInstance().getConfigDir()).mkdirs();
        FontLoader.registerDefaultFont();
        // The hook saves the settings on every normal exit, including the System.exit in quit.
        Runtime.getRuntime().addShutdownHook(new Thread(AppSettings.getInstance()::saveSettings));
        final ViewerWindowManager windowManager = new ViewerWindowManager();
        // The first window is built on the event thread.
        SwingUtilities.invokeLater(() -> windowManager.newWindow(args.length > 0 ? args[0] : null));
    }

    /**
     * Gets the controllers of the open windows.
     */
    public final List getControllers() {
        return controllers;
    }

    /**
     * Opens a window showing the file; null opens an empty window.
     */
    @Override
    public final void newWindow(String path) {
        final ProModeViewerController controller = createWindow();
        if (path != null) {
            controller.openDocument(path);
        }
    }

    @Override
    public final void newWindow(URL url) {
        // Unlike the path form, a URL is always opened.
        createWindow().openDocument(url);
    }

    private ProModeViewerController createWindow() {
        final ProModeViewerController controller = new ProModeViewerController(bundle);
        controller.setWindowManagementCallback(this);
        final JFrame frame = new ProModeViewerBuilder(controller, WIDTH, HEIGHT).buildViewerFrame();
        // Registered before it is shown, so the window lists and the last-window check already
        // count it.
        controllers.add(controller);
        frame.setLocationByPlatform(true);
        frame.setVisible(true);
        return controller;
    }

    @Override
    public final void disposeWindow(SwingController controller, JFrame viewer, Properties properties) {
        // Closing the only window ends the program rather than leaving it running with none.
        if (controllers.size() <= 1) {
            quit(controller, viewer, properties);
            return;
        }
        controllers.remove(controller);
        viewer.dispose();
    }

    /**
     * Ends the program; the settings are saved by the shutdown hook.
     */
    @Override
    public final void quit(SwingController controller, JFrame viewer, Properties properties) {
        // Every window's controller is disposed before the process exits.
        for (Object open : controllers) {
            ((SwingController) open).dispose();
        }
        System.exit(0);
    }

    @Override
    public final void minimiseAllWindows() {
        for (Object open : controllers) {
            ((SwingController) open).getViewerFrame().setState(JFrame.ICONIFIED);
        }
    }

    @Override
    public final void bringAllWindowsToFront(SwingController frontmost) {
        for (Object open : controllers) {
            ((SwingController) open).getViewerFrame().toFront();
        }
        // Raised last, so it ends up in front of all the others.
        frontmost.getViewerFrame().toFront();
    }

    @Override
    public final void bringWindowToFront(int index) {
        ((SwingController) controllers.get(index)).getViewerFrame().toFront();
    }

    /**
     * Lists the windows' document origins (null for an empty window), followed by the index of
     * the given controller's window.
     */
    @Override
    public final List getWindowDocumentOriginList(SwingController giver) {
        final List list = new ArrayList();
        for (Object open : controllers) {
            final SwingController controller = (SwingController) open;
            list.add(controller.getDocument() != null ? controller.getDocument().getDocumentOrigin() : null);
        }
        // The Integer comes last, after all origins. It is -1 when giver is not registered.
        list.add(controllers.indexOf(giver));
        return list;
    }

    /**
     * ICEpdf's viewer properties, which its form highlight and print commands write to: kept in
     * the settings folder without ICEpdf's own dialogs, never saved.
     */
    @Override
    public final PropertiesManager getProperties() {
        // System properties serve as defaults. swingri.home points ICEpdf's files at the settings
        // folder.
        final Properties system = new Properties(System.getProperties());
        system.setProperty("swingri.home", AppSettings.getInstance().getConfigDir());
        final Properties viewer = new Properties();
        // ICEpdf's own storage dialogs stay hidden.
        viewer.setProperty("application.showLocalStorageDialogs", "false");
        // ICEpdf's signatures pane stays hidden.
        viewer.setProperty("application.utilitypane.show.signatures", "false");
        return new PropertiesManager(system, viewer, bundle);
    }
}
