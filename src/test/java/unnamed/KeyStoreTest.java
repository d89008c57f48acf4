/*
 * Exercises the key store manager against real stores: a PKCS12 file made with keytool in a
 * scratch directory, a token set up with softhsm2-util, and Windows stores served by a provider
 * that reads files from the same directory. Stores load on the event thread through load, while
 * the test thread finds the password prompt and the error dialogs by title and answers them with
 * answer and error, in the order the store raises them. All tests share the singleton settings and
 * manager, and restoreSettings resets both after each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.digisigner.core.service.KeyStoreTypeEnum;
import com.digisigner.gui.common.digi.ProductModeEnum;
import com.digisigner.gui.common.keystore.UserKeyStoreTypeEnum;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.AuthProvider;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Key stores through KeyStoreManager: demo and file stores, password tries, token PINs on SoftHSM2,
 * persistence of each store kind, and the store types offered per mode and OS.
 */
public class KeyStoreTest {

    /**
     * Made absolute once, so the paths the manager keeps and the paths the assertions compare have
     * the same form.
     */
    private static final File DIR = new File("target/keystore-test").getAbsoluteFile();
    /** A signing key in a PKCS12 file (password changeit); also the Windows-MY store of the stand-in. */
    private static final File P12 = new File(DIR, "Windows-MY.p12");
    /**
     * Native module path for the token tests; eachStoreKindPersistsAndRemoves only stores it in
     * the settings and never loads it.
     */
    private static final File TOKEN_LIB = new File("/usr/lib/softhsm/libsofthsm2.so");
    /**
     * Expected text of the error dialog after a refused password or PIN, read from the same
     * resources the application uses.
     */
    private static final String WRONG = DialogUtils.getString("digiSigner.dialog.openKeyStore.wrongPasswordError.msg");
    /**
     * Expected text once the third try is refused, with 3 filled in; the tests make exactly three
     * refused tries before expecting it.
     */
    private static final String TOO_OFTEN = DialogUtils.formatMessage("digiSigner.dialog.openKeyStore.wrongPasswordTooOftError.msg", "3");

    private final AppSettings settings = AppSettings.getInstance();
    private final KeyStoreManager manager = KeyStoreManager.getInstance();

    /**
     * Runs once per class: it wipes the scratch directory, then makes an RSA key pair with a
     * self-signed CN=File Signer certificate in a PKCS12 file under password changeit. The -J
     * option passes the legacy PKCS12 property to keytool's own JVM, and the key usage is limited
     * to digital signatures.
     */
    @BeforeClass
    public static void createKeyFile() throws Exception {
        // run fails the setup on any non-zero exit, so a missing rm or keytool stops the class
        // here.
        run("rm", "-rf", DIR.getPath());
        DIR.mkdirs();
        // The keytool of the running JDK is used, so the file is written by the same Java version
        // that reads it.
        run(System.getProperty("java.home") + "/bin/keytool", "-J-Dkeystore.pkcs12.legacy", "-genkeypair", "-keystore", P12.getPath(),
                "-storetype", "PKCS12", "-storepass", "changeit", "-alias", "signer", "-keyalg", "RSA", "-dname", "CN=File Signer",
                "-validity", "3650", "-ext", "KU=digitalSignature");
    }

    /**
     * The manager and the settings are singletons shared by every test, so a store or mode left by
     * one test would change what the next one sees.
     */
    @After
    public void restoreSettings() {
        // Store entries live under keyStore. keys, as eachStoreKindPersistsAndRemoves checks, so
        // removing them drops every store a test added.
        for (Object key : settings.getPropertyNames()) {
            if (((String) key).startsWith("keyStore.")) {
                settings.removeProperty((String) key);
            }
        }
        // The mode is reset too, because several tests switch to Pro, and Pro changes which stores
        // are listed and which types are offered.
        settings.removeProperty("application.productMode");
        settings.saveSettings();
        // Reloaded after saving, so the manager's list is rebuilt from the cleaned settings before
        // the next test starts.
        manager.reloadKeyStores();
    }

    @Test
    public void demoAndFileStoresListTheirCertificates() throws Exception {
        manager.reloadKeyStores();
        // With default settings the demo store is first in the list.
        ManagedKeyStore demo = (ManagedKeyStore) manager.getKeyStores().get(0);
        X509Certificate demoCert = (X509Certificate) demo.getElements().get(0);
        assertEquals("CN=Demo Signer,OU=Demo certificate,O=Demo", demoCert.getSubjectX500Principal().getName());

        // addKeyStore writes the store to the settings, and reloadKeyStores builds the list again
        // from them, so the store read back at index 1 comes from what was saved.
        manager.addKeyStore(new FileKeyStore(P12, KeyStoreTypeEnum.PKCS12));
        // As after a restart: the store comes back from the settings and asks for its password.
        manager.reloadKeyStores();
        FileKeyStore reloaded = (FileKeyStore) manager.getKeyStores().get(1);
        assertEquals(P12, reloaded.getFile());
        // The load runs on the event thread and waits there on the modal password prompt; answer
        // fills it in, and task.get then returns the certificates.
        FutureTask<List> task = load(reloaded);
        answer("changeit");
        assertEquals("CN=File Signer", subject(task.get()));

        // The details button of a row shows the certificate.
        Gui.click(new CertDetailsButton(null, new CertificateChecker().readCertificateData(demoCert), null));
        // The details window is found by its title and its labels searched for the subject and the
        // key usage of the demo certificate.
        Window details = Gui.waitWindow(DialogUtils.getString("digiSigner.dialog.certificateDetails.title"));
        String text = text(details);
        assertTrue(text, text.contains("CN=Demo Signer, OU=Demo certificate, O=Demo"));
        assertTrue(text, text.contains("Digital signature, Non-repudiation"));
        // Closed at the end so the window is not left showing when later tests search windows by
        // title.
        Gui.click(Gui.button(details, DialogUtils.getString("digiSigner.dialog.certificateDetails.close.button")));
    }

    @Test
    public void wrongPasswordAsksAgainUpToThreeTimes() throws Exception {
        // First run: one refused password, then the right one within the same load.
        FileKeyStore ks = new FileKeyStore(P12, KeyStoreTypeEnum.PKCS12);
        FutureTask<List> task = load(ks);
        answer("wrong");
        assertEquals(WRONG, error());
        answer("changeit");
        assertEquals("CN=File Signer", subject(task.get()));

        // Second run: three refused passwords end the load, and a too-often message replaces the
        // usual error.
        ks = new FileKeyStore(P12, KeyStoreTypeEnum.PKCS12);
        task = load(ks);
        answer("wrong");
        assertEquals(WRONG, error());
        answer("wrong");
        assertEquals(WRONG, error());
        answer("wrong");
        assertEquals(TOO_OFTEN, error());
        // The next load is never answered, so the 10-second limit turns an unexpected prompt into
        // a timeout failure instead of a hang.
        assertTrue(task.get().isEmpty());
        // A failed store does not ask again until it is reloaded; cancel gives up at once.
        assertTrue(load(ks).get(10, TimeUnit.SECONDS).isEmpty());
        // unload resets the failed state so the next load prompts again; answering null presses
        // Cancel, which ends the load with an empty list.
        ks.unload();
        task = load(ks);
        answer(null);
        assertTrue(task.get().isEmpty());
    }

    /**
     * Three wrong PINs, then Cancel, then the right PIN on a token made fresh in the scratch
     * directory; a PKCS12 file given as the library is expected to load as empty without any
     * prompt.
     */
    @Test
    public void tokenPinErrorsAndEntries() throws Exception {
        String conf = System.getenv("SOFTHSM2_CONF");
        // The token configuration file named by the environment is overwritten to point at a token
        // directory inside DIR, which createKeyFile wiped, so each run starts with no tokens.
        assertNotNull("surefire sets SOFTHSM2_CONF", conf);
        File tokens = new File(DIR, "tokens");
        tokens.mkdirs();
        Files.write(new File(conf).toPath(), ("directories.tokendir = " + tokens.getAbsolutePath() + "\nobjectstore.backend = file\n").getBytes());
        // Creates a token labelled t in a free slot, with user PIN 1234 and SO PIN 0000.
        run("softhsm2-util", "--init-token", "--free", "--label", "t", "--pin", "1234", "--so-pin", "0000");
        // A separate provider used only for setup copies the signer key and chain from the PKCS12
        // file onto the token, then logs out, so the store under test has to ask for the PIN
        // itself.
        Provider setup = new Pkcs11ProviderLoader().createProvider("setup", TOKEN_LIB);
        KeyStore token = KeyStore.getInstance("PKCS11", setup);
        token.load(null, "1234".toCharArray());
        KeyStore file = KeyStore.getInstance("PKCS12", "SUN");
        file.load(new FileInputStream(P12), "changeit".toCharArray());
        token.setKeyEntry("signer", file.getKey("signer", "changeit".toCharArray()), null, file.getCertificateChain("signer"));
        ((AuthProvider) setup).logout();

        Pkcs11KeyStore ks = new Pkcs11KeyStore("t", TOKEN_LIB);
        FutureTask<List> task = load(ks);
        // 0000 is the SO PIN, not the user PIN, so each of the three tries is refused.
        answer("0000");
        assertEquals(WRONG, error());
        answer("0000");
        assertEquals(WRONG, error());
        answer("0000");
        assertEquals(TOO_OFTEN, error());
        assertTrue(task.get().isEmpty());

        ks.unload();
        task = load(ks);
        answer(null);
        assertTrue(task.get().isEmpty());

        ks.unload();
        task = load(ks);
        // The user PIN loads the copied key with its File Signer certificate.
        answer("1234");
        assertEquals("CN=File Signer", subject(task.get()));
        // After a successful load the store's provider is registered globally, and looking it up
        // by its name returns that same provider.
        assertEquals(ks.getProvider(), Security.getProvider(ks.getProvider().getName()));

        // A library that is no token library: not loaded, without any prompt.
        assertTrue(load(new Pkcs11KeyStore("none", P12)).get(10, TimeUnit.SECONDS).isEmpty());
    }

    @Test
    public void eachStoreKindPersistsAndRemoves() {
        // A JKS type with a PKCS12 file: this test checks only what the settings keep, not
        // loading.
        FileKeyStore file = new FileKeyStore(P12, KeyStoreTypeEnum.JKS);
        manager.addKeyStore(file);
        // Each store is saved under keys that end with its id.
        assertEquals("JKS", settings.getProperty("keyStore.type." + file.id));
        assertEquals(P12.getPath(), settings.getProperty("keyStore.file." + file.id));
        manager.removeKeyStoreForFile(P12);
        // The id key being gone shows the whole entry was removed, not just the type and file.
        assertNull(settings.getProperty("keyStore.id." + file.id));

        // Tokens are listed in Pro mode only, but stay in the settings.
        settings.setProductMode(ProductModeEnum.PRO);
        // Added while Pro mode is on, so the reload lists it; after Free mode and a reload it is
        // no longer listed, yet its library path stays in the settings.
        Pkcs11KeyStore token = new Pkcs11KeyStore("t", TOKEN_LIB);
        manager.addKeyStore(token);
        manager.reloadKeyStores();
        assertTrue(manager.getKeyStores().contains(token));
        settings.setProductMode(ProductModeEnum.FREE);
        manager.reloadKeyStores();
        assertFalse(manager.getKeyStores().contains(token));
        assertEquals(TOKEN_LIB.getAbsolutePath(), settings.getProperty("keyStore.libraryFile." + token.id));
        manager.removeKeyStore(token);
        assertNull(settings.getProperty("keyStore.tokenName." + token.id));

        // The demo store can be removed like any other; once removed, DEMO is offered for adding,
        // after FILE in Free mode, and adding it brings it back.
        DemoKeyStore demo = DemoKeyStore.getInstance();
        manager.removeKeyStore(demo);
        manager.reloadKeyStores();
        assertFalse(manager.getKeyStores().contains(demo));
        assertEquals(Arrays.asList(UserKeyStoreTypeEnum.FILE, UserKeyStoreTypeEnum.DEMO), manager.getAvailableKeyStoreTypes());
        manager.addKeyStore(demo);
        manager.reloadKeyStores();
        assertTrue(manager.getKeyStores().contains(demo));
    }

    @Test
    public void availableTypesPerModeAndOs() throws Exception {
        // Free mode after restoreSettings: only file stores can be added; Pro mode adds tokens.
        assertEquals(Arrays.asList(UserKeyStoreTypeEnum.FILE), manager.getAvailableKeyStoreTypes());
        settings.setProductMode(ProductModeEnum.PRO);
        assertEquals(Arrays.asList(UserKeyStoreTypeEnum.FILE, UserKeyStoreTypeEnum.TOKEN), manager.getAvailableKeyStoreTypes());

        // Windows on a 64-bit JVM, with the SunMSCAPI stand-in reading the files in DIR.
        KeyStore file = KeyStore.getInstance("PKCS12", "SUN");
        // Windows-ROOT.p12 is built next to Windows-MY.p12 and holds the signer certificate as a
        // trusted entry, so both Windows stores have something to read.
        file.load(new FileInputStream(P12), "changeit".toCharArray());
        KeyStore root = KeyStore.getInstance("PKCS12", "SUN");
        root.load(null, null);
        root.setCertificateEntry("root", file.getCertificate("signer"));
        try (FileOutputStream out = new FileOutputStream(new File(DIR, "Windows-ROOT.p12"))) {
            root.store(out, "changeit".toCharArray());
        }
        // The real OS properties are saved and put back in finally, since they are global to the
        // JVM and other tests run in it.
        String osName = System.getProperty("os.name");
        String osArch = System.getProperty("os.arch");
        // Registered at the end of the provider list and removed by the same name in finally.
        Security.addProvider(new WindowsStoresStandIn());
        System.setProperty("windows.stores.dir", DIR.getPath());
        System.setProperty("os.name", "Windows 10");
        System.setProperty("os.arch", "amd64");
        try {
            // A new manager rather than the singleton, so its store list is built while the OS
            // properties say 64-bit Windows.
            KeyStoreManager windows = new KeyStoreManager();
            WindowsMyKeyStore my = WindowsMyKeyStore.getInstance();
            assertEquals(my, windows.getKeyStores().get(0));
            assertEquals("CN=File Signer", subject(my.getCertificates()));
            // getAllEntries includes the Windows root certificates, whose first element is the
            // certificate written to Windows-ROOT.p12.
            assertTrue(windows.getAllEntries().contains(WindowsRootCertificates.getInstance()));
            assertEquals(file.getCertificate("signer"), WindowsRootCertificates.getInstance().getElements().get(0));
            // No tokens on 64-bit Windows; a removed Windows store is offered again.
            assertEquals(Arrays.asList(UserKeyStoreTypeEnum.FILE), windows.getAvailableKeyStoreTypes());
            windows.removeKeyStore(my);
            windows.reloadKeyStores();
            assertFalse(windows.getKeyStores().contains(my));
            // Once removed, WINDOWS_MY is offered, ahead of FILE.
            assertEquals(Arrays.asList(UserKeyStoreTypeEnum.WINDOWS_MY, UserKeyStoreTypeEnum.FILE), windows.getAvailableKeyStoreTypes());
            windows.addKeyStore(my);
            // After switching to Free mode and reloading, the Windows store is no longer listed
            // even though it was just added, and only FILE is offered.
            settings.setProductMode(ProductModeEnum.FREE);
            windows.reloadKeyStores();
            assertFalse(windows.getKeyStores().contains(my));
            assertEquals(Arrays.asList(UserKeyStoreTypeEnum.FILE), windows.getAvailableKeyStoreTypes());
        } finally {
            System.setProperty("os.name", osName);
            System.setProperty("os.arch", osArch);
            Security.removeProvider("WindowsStoresStandIn");
        }
    }

    /**
     * Runs an external command with its output discarded and fails unless it exits with 0; waitFor
     * has no time limit.
     */
    private static void run(String... command) throws Exception {
        assertEquals(0, new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());
    }

    /** Loads the store on the event thread, as the sign dialog does, since it may show dialogs. */
    private static FutureTask<List> load(ManagedKeyStore ks) {
        // getCertificates runs inside the task on the event thread; a failure there comes back
        // from get as an ExecutionException.
        FutureTask<List> task = new FutureTask<>(ks::getCertificates);
        Gui.later(task);
        return task;
    }

    /**
     * Reads the first entry as a private key entry; a store that returns only certificates would
     * fail the cast.
     */
    private static String subject(List entries) {
        return ((X509Certificate) ((KeyStore.PrivateKeyEntry) entries.get(0)).getCertificate()).getSubjectX500Principal().getName();
    }

    /** Answers the password prompt with OK and the password, or with Cancel for null. */
    private static void answer(String password) throws Exception {
        // Finds the prompt by the title text Password, sets the field on the event thread, then
        // presses OK or Cancel depending on whether a password was given.
        Window prompt = Gui.waitWindow("Password");
        SwingUtilities.invokeAndWait(() -> field(prompt).setText(password));
        Gui.click(Gui.button(prompt, DialogUtils.getString(password != null ? "digiSigner.button.ok.label" : "digiSigner.button.cancel.label")));
        // The sync runs the click before the caller looks for the next window; without it, the
        // next search by the same title could find this prompt still showing.
        Gui.sync();
    }

    /** Closes the error message and returns its text. */
    private static String error() throws Exception {
        Window dialog = Gui.waitWindow(DialogUtils.getString("digiSigner.dialog.error.title"));
        // Trimmed because text ends every label and text field with a newline.
        String text = text(dialog).trim();
        Gui.click(Gui.button(dialog, DialogUtils.getString("digiSigner.button.ok.label")));
        Gui.sync();
        return text;
    }

    /**
     * Depth-first search that returns the first password field below root, or null when there is
     * none.
     */
    private static JPasswordField field(Container root) {
        for (Component c : root.getComponents()) {
            JPasswordField f = c instanceof JPasswordField ? (JPasswordField) c : c instanceof Container ? field((Container) c) : null;
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /**
     * Joins the text of every label and text component below root, one per line, depth first; text
     * components are containers too, so their children are searched as well.
     */
    private static String text(Container root) {
        StringBuilder text = new StringBuilder();
        for (Component c : root.getComponents()) {
            if (c instanceof JLabel || c instanceof JTextComponent) {
                text.append(c instanceof JLabel ? ((JLabel) c).getText() : ((JTextComponent) c).getText()).append('\n');
            }
            if (c instanceof Container) {
                text.append(text((Container) c));
            }
        }
        return text.toString();
    }
}
