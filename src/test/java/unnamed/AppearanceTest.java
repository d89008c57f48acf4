/*
 * Drives the sign and appearance dialogs through Swing to design, edit with restored defaults and
 * remove an appearance, checking the registry, the combo box model and the settings after each
 * step. The remaining tests call the model directly: saving and loading keep every field, dispose
 * removes the keys, names are required and unique, and applyDefaults resets parts and flags.
 * Dialogs are found by their localized titles and labels. Because they are opened through
 * Gui.later, the test polls until they show or close.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.digisigner.core.service.SignatureRenderingModeEnum;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.Test;

/**
 * Signature appearances: designing one in the appearance dialog, and the rules of keeping,
 * validating and defaulting them.
 */
public class AppearanceTest {

    /**
     * The shared settings singleton; assertions read the appearance keys from it directly, so the
     * tests see and change the same settings the program uses.
     */
    private final AppSettings settings = AppSettings.getInstance();

    @Test
    public void designsSavesEditsAndRemovesAnAppearance() throws Exception {
        // Builds a one-page PDF with iText and a 40 by 20 light gray PNG under target/appearance,
        // giving the sign dialog a document and the logo field a real image file.
        File dir = new File("target/appearance");
        dir.mkdirs();
        File pdf = new File(dir, "input.pdf");
        Document document = new Document();
        PdfWriter.getInstance(document, new FileOutputStream(pdf));
        document.open();
        document.add(new Paragraph("Page one"));
        document.close();
        File logo = new File(dir, "logo.png");
        BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.LIGHT_GRAY);
        graphics.fillRect(0, 0, 40, 20);
        graphics.dispose();
        ImageIO.write(image, "png", logo);
        ApplicationContext context = new ApplicationContext();
        context.openDocument(pdf.getAbsolutePath());
        SignPdfController controller = new SignPdfController(context);
        Gui.later(controller::showSignDialog);
        Window sign = Gui.waitWindow(text("dialog.signPdf.title"));
        // Edits run inside invokeAndWait so they happen on the event thread and finish before the
        // next click; the first two text fields in find order get "Approval" and "Prague".
        SwingUtilities.invokeAndWait(() -> {
            Gui.find(sign, JTextField.class).get(0).setText("Approval");
            Gui.find(sign, JTextField.class).get(1).setText("Prague");
        });

        // New: signer name in bold DejaVu Sans on the left, reason, location and date on the right, a logo
        Gui.click(Gui.button(sign, text("dialog.signPdf.appearance.new.button")));
        // The cast needs the window with this title to be a SignatureAppearanceDialog, since the
        // test writes its logoPathField.
        SignatureAppearanceDialog dialog = (SignatureAppearanceDialog) Gui.waitWindow(text("dialog.signatureAppearance.new.title"));
        SwingUtilities.invokeAndWait(() -> {
            Gui.find(dialog, JTextField.class).get(0).setText("Company seal");
            // Panel 0 is the left part and panel 1 the right, as the NAME and TEXT modes asserted
            // later show.
            List<SignatureAppearancePanel> parts = Gui.find(dialog, SignatureAppearancePanel.class);
            parts.get(0).radioSignerName.doClick();
            parts.get(0).fontComboBox.setSelectedItem("DejaVu Sans");
            parts.get(0).checkBold.doClick();
            parts.get(1).radioSignatureText.doClick();
            // These buttons toggle: from the defaults, name shown and logo hidden, the two clicks
            // give nameShown false and logoShown true.
            Gui.button(dialog, text("dialog.signatureAppearance.name.label")).doClick();
            Gui.button(dialog, text("dialog.signatureAppearance.logo.label")).doClick();
            dialog.logoPathField.setText(logo.getAbsolutePath());
        });
        Gui.sync();
        // The preview counts as rendered when any label in the dialog carries an icon.
        assertTrue("preview rendered", Gui.find(dialog, JLabel.class).stream().anyMatch(l -> l.getIcon() != null));
        Gui.click(Gui.button(dialog, text("dialog.signatureAppearance.button.save.label")));
        closed(dialog);
        SignatureAppearance saved = AppearanceRegistry.getInstance().getAppearanceByName("Company seal");
        assertNotNull(saved);
        assertSame(saved, AppearanceSelection.getInstance().getSelectedItem());
        assertSame(SignatureRenderingModeEnum.NAME, saved.getLeftPart().mode);
        assertEquals("DejaVu Sans", saved.getLeftPart().fontFamily);
        // Choosing bold stores the bold face, DejaVuSans-Bold.ttf; after Restore defaults the same
        // family maps back to DejaVuSans.ttf.
        assertTrue(saved.getLeftPart().fontFile, saved.getLeftPart().fontFile.endsWith("/DejaVuSans-Bold.ttf"));
        assertSame(SignatureRenderingModeEnum.TEXT, saved.getRightPart().mode);
        assertFalse(saved.nameShown);
        assertTrue(saved.reasonShown && saved.locationShown && saved.dateShown && saved.logoShown);
        assertEquals(logo.getAbsolutePath(), saved.logoPath);
        assertEquals("Company seal", settings.getProperty("signature.appearance.name." + saved.getId()));

        // Edit, Restore defaults, Save: the same id and name with the defaults, one entry in the combo box
        int entries = AppearanceSelection.getInstance().getSize();
        // The entry count taken before this step shows that editing replaces the combo box entry
        // instead of adding one, and that removal drops exactly one.
        Gui.click(Gui.button(sign, text("dialog.signPdf.appearance.edit.button")));
        Window editor = Gui.waitWindow(text("dialog.signatureAppearance.edit.title"));
        Gui.click(Gui.button(editor, text("button.restoreDefaults.label")));
        // Restore defaults shows as the name toggle selected again; polls every 100 ms for about
        // 10 seconds before saving.
        for (int i = 0; i < 100 && !Gui.button(editor, text("dialog.signatureAppearance.name.label")).isSelected(); i++) {
            Thread.sleep(100);
        }
        Gui.sync();
        Gui.click(Gui.button(editor, text("dialog.signatureAppearance.button.save.label")));
        closed(editor);
        // The same id, the same name and the same registry object show that saving the edit
        // updated the existing appearance rather than creating another.
        SignatureAppearance edited = (SignatureAppearance) AppearanceSelection.getInstance().getSelectedItem();
        assertEquals(saved.getId(), edited.getId());
        assertEquals("Company seal", edited.getName());
        // the font stays chosen, its style and the rest are the defaults
        assertTrue(edited.getLeftPart().fontFile.endsWith("/DejaVuSans.ttf"));
        assertTrue(edited.nameShown && !edited.logoShown && !edited.getLeftPart().bold);
        assertSame(edited, AppearanceRegistry.getInstance().getAppearance(saved.getId()));
        assertEquals(entries, AppearanceSelection.getInstance().getSize());

        // Remove, confirmed: gone from the registry, the combo box and the settings
        Gui.click(Gui.button(sign, text("dialog.signPdf.appearance.remove.button")));
        // Answers with the look and feel's Yes text from UIManager, which matches the button in
        // any locale.
        Gui.click(Gui.button(Gui.waitWindow(text("dialog.removeSignatureAppearance.title")),
                UIManager.getString("OptionPane.yesButtonText")));
        for (int i = 0; i < 100 && AppearanceRegistry.getInstance().getAppearanceByName("Company seal") != null; i++) {
            Thread.sleep(100);
        }
        Gui.sync();
        assertNull(AppearanceRegistry.getInstance().getAppearanceByName("Company seal"));
        assertEquals(entries - 1, AppearanceSelection.getInstance().getSize());
        assertNull(settings.getProperty("signature.appearance.name." + saved.getId()));
        // The standard one is selected again; it can't be removed
        assertEquals(0, ((SignatureAppearance) AppearanceSelection.getInstance().getSelectedItem()).getId());
        assertFalse(Gui.button(sign, text("dialog.signPdf.appearance.remove.button")).isEnabled());
        Gui.later(((SignPdfDialog) sign)::close);
        closed(sign);
    }

    @Test
    public void everyFieldIsKeptInTheSettingsAndDisposeRemovesThem() {
        SignatureAppearance appearance = new SignatureAppearance();
        appearance.setName("Round trip");
        // Both parts and all flags get non-default values, so a field not carried through save and
        // load would come back different.
        appearance.leftPart = part(SignatureRenderingModeEnum.GRAPHIC, false, "/img/left.png", "Left Family",
                "/fonts/left.ttf", true, false);
        appearance.rightPart = part(SignatureRenderingModeEnum.NAME, true, null, "Right Family",
                "/fonts/right.ttf", false, true);
        invertEveryFlag(appearance);
        appearance.logoPath = "/img/logo.png";
        // prepare gives a new appearance the id after the last one stored: if
        // getSignatureAppearanceId returns 7, the appearance gets 8.
        int lastId = settings.getSignatureAppearanceId();
        appearance.prepare();
        assertEquals("a new appearance takes the next id", lastId + 1, appearance.getId());

        // A second instance built from the id alone reads everything back from the settings, so
        // each match below proves the field was stored.
        SignatureAppearance loaded = new SignatureAppearance(appearance.getId());
        loaded.load();
        assertEquals("Round trip", loaded.getName());
        assertPart(appearance.getLeftPart(), loaded.getLeftPart());
        assertPart(appearance.getRightPart(), loaded.getRightPart());
        assertFalse(loaded.nameShown || loaded.reasonShown || loaded.locationShown || loaded.dateShown
                || loaded.labelsShown);
        assertTrue(loaded.distinguishedNameShown && loaded.frameShown && loaded.logoShown);
        assertEquals("/img/logo.png", loaded.logoPath);

        // Matching on the dot plus the id keeps other ids out: for id 3, the key "name.13" does
        // not end with ".3".
        loaded.dispose();
        for (Iterator i = settings.getPropertyNames().iterator(); i.hasNext();) {
            String key = (String) i.next();
            assertFalse(key, key.startsWith("signature.appearance.") && key.endsWith("." + appearance.getId()));
        }
    }

    @Test
    public void nameMustBeGivenAndUnique() {
        AppearanceRegistry registry = AppearanceRegistry.getInstance();
        SignatureAppearance standard = registry.getAppearance(0);
        SignatureAppearance appearance = new SignatureAppearance();
        // validate returns a message key, or null when the name passes; an unset name and an empty
        // one give the same key.
        assertEquals("digiSigner.dialog.signatureAppearance.emptyName.msg", appearance.validate());
        appearance.setName("");
        assertEquals("digiSigner.dialog.signatureAppearance.emptyName.msg", appearance.validate());
        appearance.setName(standard.getName());
        assertEquals("digiSigner.dialog.signatureAppearance.duplicateName.msg", appearance.validate());
        // the registered appearance itself keeps its name
        assertNull(standard.validate());
        appearance.setName("Unique name");
        assertNull(appearance.validate());
    }

    @Test
    public void defaultsShowNameLeftAndTextRight() {
        // Starts from non-default parts, flags and logo, so every value checked below must have
        // been set by applyDefaults.
        SignatureAppearance appearance = new SignatureAppearance();
        appearance.leftPart = part(SignatureRenderingModeEnum.GRAPHIC, false, "/a.png", "F", "/f.ttf", true, true);
        appearance.rightPart = part(SignatureRenderingModeEnum.GRAPHIC, false, "/b.png", "F", "/f.ttf", true, true);
        invertEveryFlag(appearance);
        appearance.logoPath = "/logo.png";
        appearance.applyDefaults();
        assertPart(part(SignatureRenderingModeEnum.NAME, true, null, null, null, false, false), appearance.getLeftPart());
        assertPart(part(SignatureRenderingModeEnum.TEXT, true, null, null, null, false, false), appearance.getRightPart());
        assertTrue(appearance.nameShown && appearance.reasonShown && appearance.locationShown
                && appearance.dateShown && appearance.labelsShown);
        assertFalse(appearance.distinguishedNameShown || appearance.frameShown || appearance.logoShown);
        assertNull(appearance.logoPath);
        // applyDefaults leaves the unsaved id of -1 as it is.
        assertEquals(-1, appearance.getId());
    }

    /**
     * Every label key used here lives under "digiSigner.", so callers pass only the rest.
     */
    private static String text(String key) {
        return DialogUtils.getString("digiSigner." + key);
    }

    /**
     * Waits about 10 seconds at most (100 polls of 100 ms) and does not fail on timeout, leaving
     * that to the assertions after it.
     */
    private static void closed(Window window) throws Exception {
        for (int i = 0; i < 100 && window.isShowing(); i++) {
            Thread.sleep(100);
        }
        Gui.sync();
    }

    /** Sets every check box of the appearance to the opposite of its default. */
    private static void invertEveryFlag(SignatureAppearance appearance) {
        appearance.nameShown = false;
        appearance.reasonShown = false;
        appearance.locationShown = false;
        appearance.dateShown = false;
        appearance.distinguishedNameShown = true;
        appearance.labelsShown = false;
        appearance.frameShown = true;
        appearance.logoShown = true;
    }

    /**
     * The three booleans are positional: enabled comes second, then italic and bold last, so
     * swapping two changes which flag is set.
     */
    private static SignatureRenderingOptions part(SignatureRenderingModeEnum mode, boolean enabled, String graphic,
            String family, String fontFile, boolean italic, boolean bold) {
        SignatureRenderingOptions part = new SignatureRenderingOptions(mode);
        part.enabled = enabled;
        part.graphicPath = graphic;
        part.fontFamily = family;
        part.fontFile = fontFile;
        part.italic = italic;
        part.bold = bold;
        return part;
    }

    /**
     * Compares mode by identity, as it is an enum, and the other six fields by equality.
     */
    private static void assertPart(SignatureRenderingOptions expected, SignatureRenderingOptions actual) {
        assertSame(expected.mode, actual.mode);
        assertEquals(expected.enabled, actual.enabled);
        assertEquals(expected.graphicPath, actual.graphicPath);
        assertEquals(expected.fontFamily, actual.fontFamily);
        assertEquals(expected.fontFile, actual.fontFile);
        assertEquals(expected.italic, actual.italic);
        assertEquals(expected.bold, actual.bold);
    }
}
