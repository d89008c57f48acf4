package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.digisigner.core.service.CertificationLevelEnum;
import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfAnnotation;
import com.lowagie.text.pdf.PdfFormField;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.sun.net.httpserver.HttpServer;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.security.auth.x500.X500Principal;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Signing: the sign dialog through SignPdfController, then the rules PdfSigner rests on. Every
 * signed output must validate.
 */
public class SigningTest {

    private static final File DIR = new File("target/signing");

    private static final String TITLE = DialogUtils.getString("digiSigner.dialog.signPdf.title");

    private static File input;

    /**
     * Keys changed by set during the current test, each with the value it had before; null means
     * the key was absent.
     */
    private final Map saved = new HashMap();

    /** An empty signature field on page 1; page 2 turned by 90 degrees. */
    @BeforeClass
    public static void makeInput() throws Exception {
        // Page 1 is A4 portrait with a signature field named Empty at 100,600 to 300,650; the page
        // size set before newPage applies to page 2.
        DIR.mkdirs();
        input = new File(DIR, "input.pdf");
        Document document = new Document(PageSize.A4);
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(input));
        document.open();
        document.add(new Paragraph("Page one"));
        PdfFormField field = PdfFormField.createSignature(writer);
        field.setWidget(new Rectangle(100, 600, 300, 650), null);
        field.setFieldName("Empty");
        // The field is only declared with a widget and no signature, so it counts as a blank
        // signature field until placements fills it.
        field.setFlags(PdfAnnotation.FLAGS_PRINT);
        writer.addAnnotation(field);
        document.setPageSize(PageSize.A4.rotate());
        document.newPage();
        document.add(new Paragraph("Page two"));
        document.close();
    }

    @Test
    public void signsFromTheDialog() throws Exception {
        set("application.productMode", "FREE");
        ApplicationContext context = viewer();
        // The dialog is modal, so it is opened later on the event thread to keep the test thread
        // free to drive it.
        Gui.later(new SignPdfController(context)::showSignDialog);
        Window dialog = Gui.waitWindow(TITLE);
        // Without a selected certificate, Sign only shows a message.
        Gui.later(() -> Gui.find(dialog, JTable.class).forEach(JTable::clearSelection));
        Gui.click(Gui.button(dialog, "Sign"));
        // The error dialog's OK is pressed before a row is selected, so the second Sign starts
        // with no dialog in the way.
        Gui.click(Gui.button(Gui.waitWindow(DialogUtils.getString("digiSigner.dialog.error.title")), "OK"));
        Gui.later(((CertificateTable) Gui.find(dialog, JTable.class).get(0))::selectFirstRow);
        File out = new File(DIR, "dialog.pdf");
        // Deleted first, so a file left by an earlier run cannot pass the checks.
        out.delete();
        Gui.click(Gui.button(dialog, "Sign"));
        approve(out);
        // The signed file opens in the viewer; Free mode is not demo mode: no watermark.
        closed(dialog);
        assertEquals(out.getAbsolutePath(), context.getSignedDocument().getDocumentLocation());
        validated(out, (String) context.getSignedDocument().getSignatureNames().get(0));
        assertFalse(watermarked(out));
    }

    @Test
    public void demoModeAsksFirstAndSignsWithAWatermark() throws Exception {
        // Pro mode without licence and without evaluation is demo mode.
        set("application.productMode", "PRO");
        set("application.skipSignDemoModeDialog", null);
        // With the skip setting removed, Sign asks first; Cancel there must leave the sign dialog
        // open with nothing signed.
        ApplicationContext context = viewer();
        Gui.later(new SignPdfController(context)::showSignDialog);
        Window dialog = Gui.waitWindow(TITLE);
        Gui.click(Gui.button(dialog, "Sign"));
        Gui.click(Gui.button(Gui.waitWindow("Demo mode"), "Cancel"));
        // Two syncs, so events queued by the events that the first sync runs have also run before
        // the dialog is checked.
        Gui.sync();
        Gui.sync();
        assertTrue(dialog.isShowing()); // nothing signed
        Gui.click(Gui.button(dialog, "Sign"));
        Window demo = Gui.waitWindow("Demo mode");
        // Do not show is pressed before Continue, and the test later finds it in
        // isSkipSignDemoModeDialog.
        Gui.click(Gui.button(demo, "Do not show"));
        Gui.click(Gui.button(demo, "Continue"));
        File out = new File(DIR, "demo.pdf");
        out.delete();
        approve(out);
        closed(dialog);
        assertTrue(watermarked(out));
        assertTrue(AppSettings.getInstance().isSkipSignDemoModeDialog());
        validated(out, "Signature1");
    }

    @Test
    public void appearanceWhoseLogoWasRemovedIsRefusedBeforeTheSaveChooser() throws Exception {
        // A real 4 by 4 image is written, registered through the appearance, then deleted, so the
        // appearance points at a missing file.
        File logo = new File(DIR, "logo.png");
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", logo);
        SignatureAppearance appearance = new SignatureAppearance();
        appearance.setName("Removed logo");
        appearance.logoShown = true;
        appearance.logoPath = logo.getAbsolutePath();
        AppearanceRegistry.getInstance().addAppearance(appearance);
        logo.delete();
        Gui.later(new SignPdfController(viewer())::showSignDialog);
        SignPdfDialog dialog = (SignPdfDialog) Gui.waitWindow(TITLE);
        Gui.later(() -> dialog.addAppearance(appearance));
        Gui.later(((CertificateTable) Gui.find(dialog, JTable.class).get(0))::selectFirstRow);
        Gui.click(Gui.button(dialog, "Sign"));
        Window error = Gui.waitWindow(DialogUtils.getString("digiSigner.dialog.error.title"));
        assertTrue(Gui.find(error, JLabel.class).get(0).getText().contains(
                DialogUtils.getString("digiSigner.dialog.signatureAppearance.missingImage.msg")));
        Gui.click(Gui.button(error, "OK"));
        // The edit dialog opens instead of the save chooser, so no file is written.
        Window editor = Gui.waitWindow(DialogUtils.getString("digiSigner.dialog.signatureAppearance.edit.title"));
        // No save chooser is showing while the edit dialog is open.
        assertFalse(Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing() && w instanceof Dialog && ((Dialog) w)
                .getTitle().equals(DialogUtils.getString("digiSigner.dialog.signPdf.saveSignedFile.title"))));
        Gui.click(Gui.button(editor, DialogUtils.getString("digiSigner.button.cancel.label")));
        closed(editor);
        // Cleanup in one event-thread task: the appearance leaves the registry and the dialog, the
        // selection goes back to the first appearance that settings() reads, and the dialog
        // closes.
        SwingUtilities.invokeAndWait(() -> {
            AppearanceRegistry.getInstance().removeAppearance(appearance);
            dialog.removeAppearance(appearance);
            AppearanceSelection.getInstance().select(0);
            dialog.close();
        });
    }

    @Test
    public void placements() throws Exception {
        // An invisible signature is only validated.
        sign(settings(SignatureFieldMode.INVISIBLE), "invisible.pdf");
        // FIELD_NAME fills the existing Empty field, so afterwards no blank signature field is
        // left.
        assertEquals("Empty", sign(settings(SignatureFieldMode.FIELD_NAME), "field.pdf").fieldName);
        assertTrue(fields("field.pdf").getBlankSignatureNames().isEmpty());
        // The rectangle is given on the unturned page: on page 2, turned 90 degrees, it lands there.
        String name = sign(settings(SignatureFieldMode.FIELD_RECTANGLE), "rectangle.pdf").fieldName;
        AcroFields fields = fields("rectangle.pdf");
        // The first number from getFieldPositions is the page.
        assertEquals(2, (int) fields.getFieldPositions(name)[0]);
        // RECT is normalised so left is below right and bottom below top; the settings box at x
        // 50, y 60, width 200, height 40 gives corners 50,60 and 250,100.
        Rectangle rect = PdfReader.getNormalizedRectangle(fields.getFieldItem(name).getWidget(0).getAsArray(PdfName.RECT));
        assertArrayEquals(new float[] {50, 60, 250, 100},
                new float[] {rect.getLeft(), rect.getBottom(), rect.getRight(), rect.getTop()}, 0.01F);
    }

    @Test
    public void certificationInProModeOnly() throws Exception {
        // The same settings twice with certification asked for: Free mode gives NOT_CERTIFIED, Pro
        // mode keeps the requested level.
        SignatureSettings settings = settings(SignatureFieldMode.INVISIBLE);
        settings.certificationLevel = CertificationLevelEnum.CERTIFIED_FORM_FILLING;
        set("application.productMode", "FREE");
        assertEquals(CertificationLevelEnum.NOT_CERTIFIED, sign(settings, "free.pdf").certificationLevel);
        set("application.productMode", "PRO");
        assertEquals(CertificationLevelEnum.CERTIFIED_FORM_FILLING, sign(settings, "certified.pdf").certificationLevel);
    }

    @Test
    public void timestampFromTheTsaInTheSettings() throws Exception {
        // Each request records its X-Test and Authorization header values, joined by a space.
        List requests = new ArrayList();
        HttpServer tsa = startTsa(requests);
        try {
            set("application.productMode", "PRO");
            // Through the proxy (the same server); the URL gets http:// when it has no scheme.
            set("signing.proxy.host", "127.0.0.1");
            set("signing.proxy.port", Integer.toString(tsa.getAddress().getPort()));
            set("signing.tsa.url", "tsa.invalid/small");
            set("signing.tsa.user", "user");
            set("signing.tsa.password", "secret");
            set("signing.tsa.header", "X-Test: yes");
            // The header setting arrives as an X-Test header, and the user and password arrive as
            // Basic authorisation, both checked on the first recorded request.
            SignatureVerificationResult result = sign(settings(SignatureFieldMode.INVISIBLE), "tsa.pdf");
            assertTrue(result.timeStampFromTsa && result.timeStampAppliesToDocument);
            assertEquals("yes Basic dXNlcjpzZWNyZXQ=", requests.get(0));
            // A token larger than the first reservation: PdfSigner signs again with room for it.
            set("signing.tsa.url", "http://tsa.invalid/big");
            // The padded certificate pushes the token past 20000 bytes, so a Contents string over
            // 15000 bytes shows the larger reservation was used.
            result = sign(settings(SignatureFieldMode.INVISIBLE), "tsa-big.pdf");
            assertTrue(result.timeStampFromTsa && result.timeStampAppliesToDocument);
            assertTrue(fields("tsa-big.pdf").getSignatureDictionary(result.fieldName).getAsString(PdfName.CONTENTS)
                    .getOriginalBytes().length > 15000);
            // Timestamps are a Pro feature.
            set("application.productMode", "FREE");
            // In Free mode the request built from the same settings carries no TSA URL.
            assertNull(new SignPdfController(null).buildSigningRequest(settings(SignatureFieldMode.INVISIBLE), true).settings.tsaUrl);
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges.
            tsa.stop(0);
        }
    }

    /** Sets a settings property (null removes it); restored after the test. */
    private void set(String key, String value) {
        AppSettings settings = AppSettings.getInstance();
        // Only the first value seen is saved, so several calls in one test still restore what was
        // there before the test.
        if (!saved.containsKey(key)) {
            saved.put(key, settings.getProperty(key));
        }
        if (value == null) {
            settings.removeProperty(key);
        } else {
            settings.setProperty(key, value);
        }
    }

    @After
    public void restore() {
        // set is reused, so null values remove their keys again; JUnit 4 makes a new instance for
        // each test method, so saved starts empty in every test.
        for (Object key : saved.keySet()) {
            set((String) key, (String) saved.get(key));
        }
        AppSettings.getInstance().saveSettings();
    }

    /** The settings as the sign dialog collects them, with the demo certificate. */
    private static SignatureSettings settings(SignatureFieldMode placement) {
        // The demo store's first entry, the first appearance in the selection, reason Approved,
        // field Empty and a 200 by 40 box at 50,60 on page 1.
        SignatureSettings settings = new SignatureSettings();
        settings.keyStore = DemoKeyStore.getInstance();
        settings.keyEntry = (KeyStore.PrivateKeyEntry) settings.keyStore.getCertificates().get(0);
        settings.appearance = (SignatureAppearance) AppearanceSelection.getInstance().getElementAt(0);
        settings.reason = "Approved";
        settings.placement = placement;
        settings.fieldName = "Empty";
        settings.pageNumber = 1;
        settings.rectangle = new Rectangle2D.Float(50, 60, 200, 40);
        return settings;
    }

    /** Signs the input as the Sign button does and validates the output. */
    private static SignatureVerificationResult sign(SignatureSettings settings, String name) {
        File out = new File(DIR, name);
        // The same request builder the Sign button uses, here with true as the second argument.
        SignerConfig config = new SignPdfController(null).buildSigningRequest(settings, true);
        // The field name that sign returns selects which signature is validated.
        return validated(out, new PdfSigner().sign(input, out, null, config).fieldName);
    }

    private static SignatureVerificationResult validated(File file, String fieldName) {
        // Checked against every entry the manager knows, which is where the demo certificate can
        // be found.
        SignatureVerificationResult result = new SignatureValidator().validate(file, null, fieldName,
                KeyStoreManager.getInstance().getAllEntries());
        assertTrue(result.documentIntact && result.wholeDocumentCovered && result.certCheckSuccessful);
        return result;
    }

    private static AcroFields fields(String name) throws Exception {
        return new PdfReader(new File(DIR, name).getPath()).getAcroFields();
    }

    private static ApplicationContext viewer() {
        ApplicationContext context = new ApplicationContext();
        context.openDocument(input.getAbsolutePath());
        return context;
    }

    private static boolean watermarked(File file) throws Exception {
        // Page 1's raw content stream, decoded with the default charset, is searched for the
        // watermark text.
        return new String(new PdfReader(file.getPath()).getPageContent(1)).contains("Signed using ");
    }

    private static void closed(Window dialog) throws Exception {
        // Waits up to about 10 seconds for the window to close but does not fail if it is still
        // showing, then runs the queued events.
        for (int i = 0; i < 100 && dialog.isShowing(); i++) {
            Thread.sleep(100);
        }
        Gui.sync();
    }

    /** Saves into the file in the file chooser Sign opens. */
    private static void approve(File file) throws Exception {
        // The chooser inside the save dialog gets the file and is approved on the event thread;
        // the method returns without waiting for the file to be written.
        Window save = Gui.waitWindow(DialogUtils.getString("digiSigner.dialog.signPdf.saveSignedFile.title"));
        JFileChooser chooser = Gui.find(save, JFileChooser.class).get(0);
        Gui.later(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    /** TSA (and proxy) on 127.0.0.1; /big adds 20 KB of padding to the token's certificate. */
    private static HttpServer startTsa(List requests) throws Exception {
        // BC is registered because the cert store and the token and response generators ask for it
        // by name.
        Security.addProvider(new BouncyCastleProvider());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        X509Certificate small = tsaCertificate(keys, 0);
        // Both certificates use the same key and differ only in the padding extension.
        X509Certificate big = tsaCertificate(keys, 20000);
        // Port 0 lets the system pick a free port, which getAddress reports for the proxy setting.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                // Each exchange records its headers before the token is built, so even a failed
                // request is counted.
                requests.add(exchange.getRequestHeaders().getFirst("X-Test") + " "
                        + exchange.getRequestHeaders().getFirst("Authorization"));
                // PdfSigner takes BouncyCastle away while it signs; the server needs it back.
                Security.addProvider(new BouncyCastleProvider());
                // A proxied request carries the full URL, and getPath still gives /big or /small.
                X509Certificate certificate = exchange.getRequestURI().getPath().equals("/big") ? big : small;
                TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(keys.getPrivate(), certificate, TSPAlgorithms.SHA1, "1.2.3");
                tokens.setCertificatesAndCRLs(CertStore.getInstance("Collection",
                        new CollectionCertStoreParameters(Collections.singleton(certificate)), "BC"));
                TimeStampRequest request = new TimeStampRequest(exchange.getRequestBody().readAllBytes());
                // ALLOWED accepts the standard digest algorithms, and the response gets serial
                // number 1 and the current time.
                byte[] body = new TimeStampResponseGenerator(tokens, TSPAlgorithms.ALLOWED)
                        .generate(request, BigInteger.ONE, new Date(), "BC").getEncoded();
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } catch (Exception e) {
                // Any failure while building the token answers 500 with no body.
                exchange.sendResponseHeaders(500, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    /**
     * A self-signed certificate marked, in a critical extension, for timestamping only; when
     * padding is given, that many zero bytes go into a non-critical extension to make it larger.
     */
    private static X509Certificate tsaCertificate(KeyPair keys, int padding) throws Exception {
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        X500Principal name = new X500Principal("CN=Test TSA");
        generator.setSerialNumber(BigInteger.ONE);
        generator.setIssuerDN(name);
        generator.setSubjectDN(name);
        // 86400000 ms is one day, so the certificate is valid from a day before now until a day
        // after.
        generator.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
        generator.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        generator.setPublicKey(keys.getPublic());
        generator.setSignatureAlgorithm("SHA1withRSA");
        generator.addExtension(X509Extensions.ExtendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
        if (padding > 0) {
            generator.addExtension("1.2.3.4", false, new DEROctetString(new byte[padding]));
        }
        return generator.generate(keys.getPrivate(), "BC");
    }
}
