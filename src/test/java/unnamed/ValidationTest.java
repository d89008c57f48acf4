/*
 * Tests signature validation at three levels: the Signatures button and its dialogs on a document
 * signed with the demo key, the certificate checker on hand-built chains, and trusting an unknown
 * signer through the certificate store. Each test builds its keys and X.509 certificates with
 * BouncyCastle. A PDF is written and signed invisibly, then read back as a SignedDocument and
 * validated against a list of certificate sources. Files go under target/validation-test, while
 * trusted certificates persist in the configuration directory.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.digisigner.core.service.KeyStoreTypeEnum;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.security.auth.x500.X500Principal;
import javax.swing.JButton;

import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.Test;

/**
 * Validation of signatures: the Signatures button, the certificate checks and trusting a signer.
 */
public class ValidationTest {

    /**
     * One day in milliseconds (86,400,000), kept as a long so that days * DAY cannot overflow int.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private final File dir = new File("target/validation-test");

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own checker.
     */
    private final CertificateChecker checker = new CertificateChecker();

    @Test
    public void signaturesButtonValidatesSignatureOfDemoKey() throws Exception {
        // The first entry of the demo key store supplies both the private key and the chain to
        // sign with.
        KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) DemoKeyStore.getInstance().getCertificates().get(0);
        File signed = sign(entry.getPrivateKey(), entry.getCertificateChain(), "demo");
        ApplicationContext context = new ApplicationContext();
        context.openDocument(signed.getPath());
        // The handler is bound to a bare JButton, so the click runs the handler's validation
        // without a full window.
        SignatureButtonHandler handler = new SignatureButtonHandler(context);
        JButton signaturesButton = new JButton();
        handler.setValidationButton(signaturesButton);

        Gui.click(signaturesButton);
        Window list = Gui.waitWindow("Signatures");
        Gui.click(Gui.button(list, "Details"));
        Window details = Gui.waitWindow("Signature details");
        // Trust is expected to stay disabled here, where the result is identified by the demo key
        // store itself.
        assertFalse(Gui.button(details, "Trust").isEnabled());
        SignedDocument document = context.getSignedDocument();
        SignatureVerificationResult result = document.getSignatureRecord(
                (String) document.getSignatureNames().get(0)).getVerificationResult();
        assertTrue(result.documentIntact);
        assertTrue(result.wholeDocumentCovered);
        assertTrue(result.certCheckSuccessful);
        // Same instance, not merely equal: the source that identified the signer is reported by
        // reference.
        assertSame(DemoKeyStore.getInstance(), result.identifiedKeyStoreEntry);
        Gui.click(Gui.button(details, "Close"));
        Gui.click(Gui.button(list, "Close"));
        // Waits for pending events so the Close click has taken effect before isShowing is read.
        Gui.sync();
        assertFalse(list.isShowing());
    }

    @Test
    public void chainIsCheckedAtTheSigningDateAndMustEndAtTrustedCertificate() throws Exception {
        KeyPair rootKeys = keys();
        KeyPair otherKeys = keys();
        KeyPair signerKeys = keys();
        Date now = new Date();
        // Root and fakeRoot share the name "CN=Root" but have different keys, so only the key can
        // tell them apart.
        X509Certificate root = certificate("CN=Root", rootKeys, "CN=Root", rootKeys, now, 1000);
        X509Certificate fakeRoot = certificate("CN=Root", otherKeys, "CN=Root", otherKeys, now, 1000);
        // The signer is valid for 10 days from now, issued and signed by the root's private key.
        X509Certificate signer = certificate("CN=Signer", signerKeys, "CN=Root", rootKeys, now, 10);
        Calendar today = Calendar.getInstance();
        List trusted = Collections.singletonList(root);

        // trusted root: in the chain, or only the issuer of its last certificate
        assertEquals(CertificateCheckResult.OK, checker.checkCertificates(chain(signer, root), trusted, today, null));
        assertEquals(CertificateCheckResult.OK, checker.checkCertificates(chain(signer), trusted, today, null));
        // A chain whose end certificate is itself trusted passes without any root.
        assertEquals(CertificateCheckResult.OK, checker.checkCertificates(chain(signer),
                Collections.singletonList(signer), today, null));
        assertEquals(CertificateCheckResult.NOT_IDENTIFIED, checker.checkCertificates(chain(signer, root),
                Collections.emptyList(), today, null));
        // wrong issuer: a root of the same name with another key
        assertEquals(CertificateCheckResult.WRONG_ISSUER, checker.checkCertificates(chain(signer),
                Collections.singletonList(fakeRoot), today, null));
        assertEquals(CertificateCheckResult.WRONG_ISSUER, checker.checkCertificates(chain(signer, fakeRoot),
                Collections.singletonList(fakeRoot), today, null));

        // the signing (or timestamp) date decides, not today
        Calendar later = new GregorianCalendar();
        // Signer validity runs from now minus 1 s to now plus 10 days, so now plus 20 days is past
        // the end.
        later.setTime(new Date(now.getTime() + 20 * DAY));
        Calendar earlier = new GregorianCalendar();
        // Now minus 2 days falls before the signer's start, giving NOT_YET_VALID.
        earlier.setTime(new Date(now.getTime() - 2 * DAY));
        assertEquals(CertificateCheckResult.EXPIRED, CertificateChecker.check(signer, later, null));
        assertEquals(CertificateCheckResult.EXPIRED, checker.checkCertificates(chain(signer, root), trusted, later, null));
        assertEquals(CertificateCheckResult.NOT_YET_VALID, checker.checkCertificates(chain(signer, root), trusted,
                earlier, null));
        // a trusted root that had expired at the signing date
        Calendar rootTime = new GregorianCalendar();
        rootTime.setTime(new Date(now.getTime() - 20 * DAY));
        // oldRoot runs from now minus 40 days to now minus 10 days, so it has expired today but
        // was valid at now minus 20 days.
        X509Certificate oldRoot = certificate("CN=Root", rootKeys, "CN=Root", rootKeys, new Date(now.getTime() - 40 * DAY), 30);
        // The signer was signed with rootKeys, the same key as oldRoot, so the issuer matches;
        // only oldRoot's dates make the chain fail today.
        assertEquals(CertificateCheckResult.EXPIRED, checker.checkCertificates(chain(signer),
                Collections.singletonList(oldRoot), today, null));
        assertEquals(CertificateCheckResult.OK, checker.checkCertificates(chain(oldRoot),
                Collections.singletonList(oldRoot), rootTime, null));
    }

    @Test
    public void trustedSignerStaysTrustedAndLaterChangesAreSeen() throws Exception {
        KeyPair signerKeys = keys();
        // The nanoTime suffix keeps the subject unique, so a store persisted by earlier runs does
        // not already trust it; the issuer's key pair is discarded, so no trusted chain can be
        // built.
        X509Certificate signer = certificate("CN=Stranger " + System.nanoTime(), signerKeys, "CN=Stranger CA",
                keys(), new Date(), 10);
        File signed = sign(signerKeys.getPrivate(), chain(signer), "stranger");
        SignedDocument document = new SignedDocument(signed.getPath(), signed.getName());
        String field = (String) document.getSignatureNames().get(0);
        List stores = Collections.singletonList(CertificateStore.getInstance());

        SignatureVerificationResult result = document.validate(field, stores);
        assertEquals(CertificateCheckResult.NOT_IDENTIFIED, result.certCheckFailureReason);
        // Adding the signer's own certificate to the store is enough for the next validation to
        // pass.
        CertificateStore.getInstance().addCertificate(result.certificateData.certificate);
        result = document.validate(field, stores);
        assertEquals(CertificateCheckResult.OK, result.certCheckFailureReason);
        assertSame(CertificateStore.getInstance(), result.identifiedKeyStoreEntry);
        File storeFile = new File(AppSettings.getInstance().getConfigDir(), "trustedCertificates.jks");
        // Loading the store's file afresh shows that the added certificate was written to disk.
        ElementSource reloaded = () -> new KeyStoreLoader().loadTrustedCertsFromFile(storeFile, KeyStoreTypeEnum.JKS, null);
        assertEquals(CertificateCheckResult.OK, document.validate(field, Collections.singletonList(reloaded))
                .certCheckFailureReason);

        // a change appended after signing leaves the signed part intact but not the whole document
        File changed = new File(dir, "changed.pdf");
        // The append flag makes the stamper write an incremental update, so the signed bytes stay
        // unchanged and only the new revision lies outside the signature.
        PdfStamper stamper = new PdfStamper(new PdfReader(signed.getPath()), new FileOutputStream(changed), '\0', true);
        stamper.getOverContent(1).rectangle(10, 10, 50, 50);
        stamper.close();
        result = new SignedDocument(changed.getPath(), changed.getName()).validate(field, stores);
        assertTrue(result.documentIntact);
        assertFalse(result.wholeDocumentCovered);
    }

    private File sign(java.security.PrivateKey key, Certificate[] chain, String name) throws Exception {
        // Creates the output directory on first use.
        dir.mkdirs();
        File input = new File(dir, name + ".pdf");
        Document pdf = new Document();
        PdfWriter.getInstance(pdf, new FileOutputStream(input));
        pdf.open();
        pdf.add(new Paragraph("Validation test"));
        pdf.close();
        SignerConfig config = new SignerConfig();
        config.settings = new SignatureAppearanceConfig();
        // An invisible field with default appearance settings; only the key and the chain matter
        // for these tests.
        config.fieldMode = SignatureFieldMode.INVISIBLE;
        config.privateKey = key;
        config.certificateChain = chain;
        File output = new File(dir, name + "-signed.pdf");
        new PdfSigner().sign(input, output, null, config);
        return output;
    }

    private static KeyPair keys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // 1024-bit RSA keeps key generation fast in tests.
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    private static X509Certificate certificate(String subject, KeyPair subjectKeys, String issuer, KeyPair issuerKeys,
            Date from, int days) throws Exception {
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        // Nanosecond time gives each certificate a different serial number.
        generator.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
        generator.setSubjectDN(new X500Principal(subject));
        generator.setIssuerDN(new X500Principal(issuer));
        // Starting one second before from makes the certificate already valid at from itself.
        generator.setNotBefore(new Date(from.getTime() - 1000));
        generator.setNotAfter(new Date(from.getTime() + days * DAY));
        generator.setPublicKey(subjectKeys.getPublic());
        generator.setSignatureAlgorithm("SHA1withRSA");
        return generator.generate(issuerKeys.getPrivate());
    }

    private static Certificate[] chain(X509Certificate... certificates) {
        // An X509Certificate array is also a Certificate array, so the varargs array is returned
        // as it is.
        return certificates;
    }
}
