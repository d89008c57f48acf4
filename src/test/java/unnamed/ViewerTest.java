/*
 * Drives one viewer window, opened through the window manager with no document, and clicks its
 * menu items through Gui.later. It then checks side effects: the commands that launching mail or
 * links should produce, read from the file named by the STUB_RECORD environment variable. It also
 * checks the windows and controllers opened, and the pixel colour of an empty signature field
 * rendered at zoom 1. Every test starts with one controller; closeWindows disposes every
 * controller's frame, including any tutorial window a test opened.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.icepdf.core.pobjects.Page;
import org.icepdf.core.pobjects.annotations.Annotation;
import org.icepdf.core.util.GraphicsRenderingHints;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Attach to email, the Help menu, and the signature fields drawn in the viewer, through the
 * controller's own handlers in a window opened as the main class opens it.
 */
public class ViewerTest {

    /**
     * The commands expected from the mail and link actions are looked for in this file, one per
     * line.
     */
    private final File record = new File(System.getenv("STUB_RECORD"));
    private ViewerWindowManager windowManager;
    private ProModeViewerController controller;

    @Before
    public void openWindow() throws Exception {
        windowManager = new ViewerWindowManager();
        // Opens a window with no document on the event thread; the first controller is the one
        // each test drives.
        SwingUtilities.invokeAndWait(() -> windowManager.newWindow((String) null));
        controller = (ProModeViewerController) windowManager.getControllers().get(0);
    }

    @After
    public void closeWindows() throws Exception {
        for (Object open : windowManager.getControllers()) {
            SwingUtilities.invokeAndWait(((ProModeViewerController) open).getViewerFrame()::dispose);
        }
    }

    private static JMenuItem item(ProModeViewerController controller, String key) {
        return StartTest.item(controller.getViewerFrame(), DialogUtils.getString(key));
    }

    private void open(File pdf) throws Exception {
        SwingUtilities.invokeAndWait(() -> controller.openDocument(pdf.getPath()));
    }

    private String recorded() throws Exception {
        // A file not yet written reads as an empty record.
        return record.exists() ? new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8) : "";
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Polls up to 200 times at 100 ms intervals, about 20 seconds, and the final call decides
        // the assertion.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.call());
    }

    @Test
    public void attachToEmailOpensTheMailClientWithTheFile() throws Exception {
        JMenuItem attach = item(controller, "digiSigner.menu.attachToEmail.label");
        assertFalse("no document, nothing to attach", attach.isEnabled());

        File pdf = StartTest.samplePdf("mail.pdf", false);
        open(pdf);
        assertTrue(attach.isEnabled());
        // The click is queued with Gui.later, so the test can poll the record while the event
        // thread handles the action.
        Gui.later(attach::doClick);
        // The trailing newline requires the whole recorded line to end at the path.
        waitUntil(() -> recorded().contains("xdg-email --attach " + pdf.getPath() + "\n"));

        SwingUtilities.invokeAndWait(controller::closeDocument);
        assertFalse(attach.isEnabled());
    }

    @Test
    public void helpOpensTheLinksAndTheTutorial() throws Exception {
        Gui.later(item(controller, "digiSigner.menu.help.documentation.label")::doClick);
        Gui.later(item(controller, "digiSigner.menu.help.homePage.label")::doClick);
        Gui.later(item(controller, "digiSigner.menu.help.reportProblem.label")::doClick);
        waitUntil(() -> recorded().contains("xdg-open " + DialogUtils.getString("digiSigner.menu.help.documentation.url") + "\n"));
        waitUntil(() -> recorded().contains("xdg-open " + DialogUtils.getString("digiSigner.menu.help.homePage.url") + "\n"));
        String version = AppSettings.getInstance().getVersionLabel();
        // The report-problem link carries the version label as a query parameter, e.g. "?version="
        // followed by getVersionLabel().
        waitUntil(() -> recorded().contains("xdg-open " + DialogUtils.getString("digiSigner.menu.help.reportProblem.url")
                + "?version=" + version + "\n"));

        // With a document open the tutorial opens in a second window, from a downloaded copy.
        open(StartTest.samplePdf("help.pdf", false));
        Gui.later(item(controller, "digiSigner.menu.help.tutorial.label")::doClick);
        Gui.waitWindow("[Tutorial.pdf]");
        List controllers = windowManager.getControllers();
        // The tutorial opens a second controller, so the document already open stays in the first
        // window.
        assertEquals(2, controllers.size());
        ProModeViewerController tutorial = (ProModeViewerController) controllers.get(1);
        assertEquals(1, tutorial.getDocument().getNumberOfPages());
        // The tutorial is opened from a downloaded copy whose path ends in "tmp".
        assertTrue(tutorial.getSignedDocument().getDocumentLocation().endsWith("tmp"));

        // Such a copy is attached under the tutorial's own name.
        Gui.later(item(tutorial, "digiSigner.menu.attachToEmail.label")::doClick);
        File copy = new File(System.getProperty("java.io.tmpdir"), "Tutorial.pdf");
        waitUntil(() -> recorded().contains("xdg-email --attach " + copy.getAbsolutePath() + "\n"));
        // The attached copy, named Tutorial.pdf in the temporary directory, must have the same
        // size as the opened download.
        assertEquals(new File(tutorial.getSignedDocument().getDocumentLocation()).length(), copy.length());
    }

    @Test
    public void emptySignatureFieldsAreDrawnInTheFieldColour() throws Exception {
        open(StartTest.samplePdf("field.pdf", true));
        Page page = controller.getDocument().getPageTree().getPage(0);
        // The page must be initialised before its annotations are available.
        page.init();
        SignatureFieldAnnotation field = null;
        for (Annotation annotation : page.getAnnotations()) {
            if (annotation instanceof SignatureFieldAnnotation) {
                field = (SignatureFieldAnnotation) annotation;
            }
        }
        assertEquals("Signature1", field.getFieldName());
        assertTrue(field.isUnsigned());
        // With nothing configured, the field is drawn in the default colour D2D2FF.
        assertEquals(0xD2D2FF, fieldPixel());

        // A system property sets the colour; it is cleared in finally so the next checks see the
        // default again.
        System.setProperty("digisigner.signatureFieldColor", "FFD2D2");
        try {
            assertEquals(0xFFD2D2, fieldPixel());
        } finally {
            System.clearProperty("digisigner.signatureFieldColor");
        }
        // An unparseable value in the application settings is ignored rather than failing the
        // rendering.
        AppSettings.getInstance().setProperty("digisigner.signatureFieldColor", "not a colour");
        try {
            assertEquals("a wrong setting keeps the default", 0xD2D2FF, fieldPixel());
        } finally {
            AppSettings.getInstance().removeProperty("digisigner.signatureFieldColor");
        }
        // ICEpdf's form highlight button writes to the viewer properties of the window manager.
        SwingUtilities.invokeAndWait(controller::toggleFormHighlight);
    }

    /** The colour in the middle of the field (PDF (100,500)-(300,580) on an A4 page), at zoom 1. */
    private int fieldPixel() throws Exception {
        // Page 0 is rendered against the crop box with no rotation at zoom 1, so one pixel is one
        // PDF point.
        BufferedImage image = (BufferedImage) controller.getDocument().getPageImage(0, GraphicsRenderingHints.SCREEN,
                Page.BOUNDARY_CROPBOX, 0f, 1f);
        // PDF y grows upward and image rows grow downward, so y 530 on the 842-point A4 page
        // becomes row 312; x 200 lies midway between 100 and 300. The mask drops the alpha byte of
        // the ARGB value.
        return image.getRGB(200, 842 - 530) & 0xFFFFFF;
    }
}
