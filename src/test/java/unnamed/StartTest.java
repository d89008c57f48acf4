/*
 * Checks what starting the application does: main is given the path of a freshly written one-page
 * PDF, and the test waits for the frame whose title names that file. It then inspects that frame's
 * menus, toolbar buttons and tabbed panes. The static helpers samplePdf and item are also called
 * from ViewerTest, which relies on the same field placement and menu search. The frame is disposed
 * on the event thread even when an assertion fails.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The start: the main window as the main class opens it, with the PDF named on the command line.
 */
public class StartTest {

    /** Writes a one-page PDF, with an empty signature field "Signature1" at (100,500)-(300,580) if asked. */
    static File samplePdf(String name, boolean withField) throws Exception {
        // The absolute path is handed to main, and the window title carries only the file name,
        // e.g. "[start.pdf]".
        File file = new File("target", name).getAbsoluteFile();
        Document document = new Document(PageSize.A4);
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
        document.open();
        document.add(new Paragraph("A sample page."));
        if (withField) {
            // The four numbers are the lower-left and upper-right corners in PDF points, so the
            // field is 200 by 80 points.
            writer.getAcroForm().addSignature("Signature1", 100, 500, 300, 580);
        }
        document.close();
        return file;
    }

    /** Finds the item with the text in the frame's menus. */
    static JMenuItem item(JFrame frame, String text) {
        // Only the direct items of each top-level menu are searched, not items inside submenus.
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
            for (Component c : frame.getJMenuBar().getMenu(i).getMenuComponents()) {
                if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
                    return (JMenuItem) c;
                }
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    /** The menu holding the item. */
    private static JMenu menuOf(JMenuItem item) {
        // A JMenu shows its items in a JPopupMenu, so an item's parent is that popup and the
        // popup's invoker is the owning menu.
        return (JMenu) ((JPopupMenu) item.getParent()).getInvoker();
    }

    /** Collects the buttons under the container. */
    private static void buttons(Container root, List<AbstractButton> found) {
        // AbstractButton is itself a Container, so buttons are also descended into; the list keeps
        // depth-first order.
        for (Component c : root.getComponents()) {
            if (c instanceof AbstractButton) {
                found.add((AbstractButton) c);
            }
            if (c instanceof Container) {
                buttons((Container) c, found);
            }
        }
    }

    @Test
    public void startOpensTheWindowWithTheDocument() throws Exception {
        // Set before main so the frame uses the free-mode title key that the assertion below
        // builds.
        AppSettings.getInstance().setProperty("application.productMode", "FREE");
        File pdf = samplePdf("start.pdf", false);

        // Main receives the same arguments a command line would pass.
        ViewerWindowManager.main(new String[] {pdf.getPath()});
        String title = DialogUtils.getString("digiSigner.window.title.free") + " - [start.pdf]";
        JFrame frame = (JFrame) Gui.waitWindow(title);
        try {
            assertEquals(title, frame.getTitle());
            // Starting the application is expected to have created the configuration directory.
            assertTrue(new File(AppSettings.getInstance().getConfigDir()).isDirectory());

            JMenuItem attach = item(frame, DialogUtils.getString("digiSigner.menu.attachToEmail.label"));
            // The attach item must sit in the first menu of the bar.
            assertEquals(frame.getJMenuBar().getMenu(0), menuOf(attach));
            assertTrue("the document is open, so it can be attached", attach.isEnabled());

            List<String> helpItems = new ArrayList<>();
            // The help menu is located through its tutorial item, and then all of that menu's
            // items are read in order.
            for (Component c : menuOf(item(frame, DialogUtils.getString("digiSigner.menu.help.tutorial.label"))).getMenuComponents()) {
                if (c instanceof JMenuItem) {
                    helpItems.add(((JMenuItem) c).getText());
                }
            }
            // Five items; positions 1 to 3 are fixed, while the first and last are not checked
            // here.
            assertEquals(5, helpItems.size());
            assertEquals(DialogUtils.getString("digiSigner.menu.help.documentation.label"), helpItems.get(1));
            assertEquals(DialogUtils.getString("digiSigner.menu.help.homePage.label"), helpItems.get(2));
            assertEquals(DialogUtils.getString("digiSigner.menu.help.reportProblem.label"), helpItems.get(3));

            List<AbstractButton> buttons = new ArrayList<>();
            buttons(frame.getContentPane(), buttons);
            // Texts run parallel to buttons, so an index found in texts picks the matching button.
            List<String> texts = new ArrayList<>();
            for (AbstractButton b : buttons) {
                texts.add(b.getText());
            }
            AbstractButton sign = buttons.get(texts.indexOf(DialogUtils.getString("digiSigner.toolbar.tool.sign.label")));
            AbstractButton signatures = buttons.get(texts.indexOf(DialogUtils.getString("digiSigner.toolbar.tool.signatures.label")));
            AbstractButton toggle = buttons.get(texts.indexOf(DialogUtils.getString("digiSigner.toolbar.tool.switchToPro.label")));
            assertTrue(sign.isEnabled() && signatures.isEnabled() && toggle.isEnabled());
            // The switch-to-pro control must be a two-state button that carries an icon.
            assertTrue(toggle instanceof JToggleButton);
            assertNotNull(toggle.getIcon());

            // ICEpdf's own signature validation can't run beside BouncyCastle 1.38: no Signatures tab.
            for (JTabbedPane pane : Gui.find(frame, JTabbedPane.class)) {
                // indexOfTab returns -1 when no tab has that title, and every tabbed pane in the
                // frame is checked.
                assertEquals(-1, pane.indexOfTab(ResourceBundle.getBundle("org.icepdf.ri.resources.MessageBundle")
                        .getString("viewer.utilityPane.signatures.tab.title")));
            }
        } finally {
            // Disposal runs on the event thread and sits in finally, so a failed assertion still
            // closes the window.
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }
}
