/*
 * Lazily created singleton that keeps a fixed list of certificate providers and a list of key
 * stores. Built-in key stores come first, Windows My in PRO mode on capable systems and the demo
 * store unless each was marked removed; stores saved in the shared AppSettings under id-indexed
 * keys follow them. Adding or removing a store changes the list and calls save or remove on that
 * store, and reloadKeyStores rebuilds the list from settings.
 */
package unnamed;

import com.digisigner.core.service.KeyStoreTypeEnum;
import com.digisigner.gui.common.digi.OSEnum;
import com.digisigner.gui.common.keystore.UserKeyStoreTypeEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Manages configuration of key stores.
 * 
 */
public class KeyStoreManager {

    private static final Logger logger = Logger.getLogger(KeyStoreManager.class.toString());

    private static KeyStoreManager INSTANCE = null;

    /**
     * Calling AppSettings.getInstance here loads the user settings if they are not loaded yet.
     */
    private AppSettings settings = AppSettings.getInstance();
    /**
     * Cache for isWindowsMyCapable: null until the first call, then fixed for this instance.
     */
    private Boolean windowsMyCapable = null;
    
    private List providers;
    private List keyStores;

    protected KeyStoreManager() {
        providers = new ArrayList();
        providers.add(CertificateStore.getInstance());
        
        // The Windows root certificate provider is added only where the Windows My store can
        // exist.
        if (isWindowsMyCapable()) {
            providers.add(WindowsRootCertificates.getInstance());
        }

        providers.add(TokenKeyStoreProvider.getInstance());
        
        // Fills keyStores, which all other methods expect to be non-null.
        reloadKeyStores();
    }

    public static KeyStoreManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new KeyStoreManager();
        }

        return INSTANCE;
    }
    
    public final List getAllEntries() {
        // Key stores come first, then providers.
        List entries = new ArrayList();
        entries.addAll(keyStores);
        entries.addAll(providers);
        return entries;
    }

    /**
     * Gets shallow copy of keystore list.
     */
    public final List getKeyStores() {
        return new ArrayList(keyStores);
    }

    /**
     * Lists the types the user may add; for example, PRO mode on 64-bit Windows with Java 8 and
     * Windows My removed gives WINDOWS_MY and FILE, since tokens are off on 64-bit Windows.
     */
    public final List getAvailableKeyStoreTypes() {
        List list = new ArrayList();

        // Removed Windows My key store can be added again.
        if (settings.isProMode() && isWindowsMyCapable() && isWindowsMyKeyStoreRemoved()) {
            list.add(UserKeyStoreTypeEnum.WINDOWS_MY);
        }

        list.add(UserKeyStoreTypeEnum.FILE);

        if (settings.isProMode() && isTokenSupported()) {
            // Add token key stores.
            list.add(UserKeyStoreTypeEnum.TOKEN);
        }

        if (isDemoKeyStoreRemoved()) {
            // Removed demo keystore can be added again.
            list.add(UserKeyStoreTypeEnum.DEMO);
        }

        return list;
    }

    public final void addKeyStore(ManagedKeyStore ks) {
        // The store is added to the list first and then persists itself through save.
        keyStores.add(ks);
        ks.save();
    }

    public final void removeKeyStore(ManagedKeyStore ks) {
        keyStores.remove(ks);
        ks.remove();
    }
    
    public final void removeKeyStoreForFile(File file) {
        // Iterator.remove avoids ConcurrentModificationException, and every file store whose file
        // equals the argument is removed, not just the first.
        for (Iterator i = keyStores.iterator(); i.hasNext();) {
            ManagedKeyStore ks = (ManagedKeyStore) i.next();

            if (ks instanceof FileKeyStore) {
                FileKeyStore fileKs = (FileKeyStore) ks;

                if (fileKs.getFile().equals(file)) {
                    i.remove();
                    fileKs.remove();
                }
            }
        }
    }

    public final void reloadKeyStores() {
        // Rebuilds from scratch, so stores added since the last load stay only if they were saved
        // to settings.
        keyStores = new ArrayList();

        List list = new ArrayList();

        // Windows My key store.
        if (settings.isProMode() && !isWindowsMyKeyStoreRemoved() && isWindowsMyCapable()) {
            list.add(WindowsMyKeyStore.getInstance());
        }

        if (!isDemoKeyStoreRemoved()) {
            // Demo keystore.
            list.add(DemoKeyStore.getInstance());
        }

        keyStores.addAll(list);

        // Load key stores registered in settings.
        list = loadSavedKeyStores();
        keyStores.addAll(list);
    }

    private boolean isDemoKeyStoreRemoved() {
        return "true".equalsIgnoreCase(settings.getProperty("keyStore.demoKeyStoreRemoved"));
    }

    private boolean isWindowsMyKeyStoreRemoved() {
        return "true".equalsIgnoreCase(settings.getProperty("keyStore.windowsMyKeyStoreRemoved"));
    }

    /**
     * Each "keyStore.id.*" value is an id n, whose type is under "keyStore.type.n", file under
     * "keyStore.file.n", and token name and library under "keyStore.tokenName.n" and
     * "keyStore.libraryFile.n".
     */
    private List loadSavedKeyStores() {
        List list = new ArrayList();

        Set names = settings.getPropertyNames();

        for (Iterator i = names.iterator(); i.hasNext();) {
            String key = (String) i.next();

            if (key.startsWith("keyStore.id.")) {
                try {
                    int id = Integer.valueOf(settings.getProperty(key));
                    String typeString = settings.getProperty("keyStore.type." + id);
                    // A missing or unknown type throws here, and the catch below logs it and skips
                    // only this entry.
                    KeyStoreTypeEnum type = KeyStoreTypeEnum.valueOf(typeString);

                    AbstractKeyStore ks = null;

                    switch (type) {
                        case JKS:
                        case PKCS12:
                            String path = settings.getProperty("keyStore.file." + id);
                            ks = new FileKeyStore(id, type, new File(path));
                            break;
                        case PKCS11:
                            // PKCS11 entries stay in settings but are not loaded outside PRO mode
                            // or where tokens are unsupported.
                            if (settings.isProMode() && isTokenSupported()) {
                                String name = settings.getProperty("keyStore.tokenName." + id);
                                String libPath = settings.getProperty("keyStore.libraryFile." + id);
                                ks = new Pkcs11KeyStore(id, name, new File(libPath));
                            }

                            break;
                        default:
                            break;
                    }

                    if (ks != null) {
                        list.add(ks);
                    }
                } catch (Exception e) {
                    logger.log(Level.WARNING, "Failed to load key store entry under property " + key, e);
                }
            }
        }

        // Make sure user sees key stores in deterministic order.
        Collections.sort(list);
        return list;
    }

    // -------------------------------------------------------------------------
    // Platform key store capabilities.
    // -------------------------------------------------------------------------

    private boolean isTokenSupported() {
        // These are static AppSettings methods reached through the instance reference.
        OSEnum os = settings.getOperatingSystem();
        boolean bit64 = settings.is64BitJvm();

        // Tokens are not supported on 64-bit Windows.
        if (OSEnum.WINDOWS.equals(os) && bit64) {
            return false;
        } else {
            return true;
        }
    }

    private boolean isWindowsMyCapable() {
        if (windowsMyCapable == null) {
            OSEnum os = settings.getOperatingSystem();

            // For example, 64-bit Windows with Java 6 gives false, while 64-bit Java 8 or 32-bit
            // Java 6 gives true.
            if (OSEnum.WINDOWS.equals(os)) {
                // There is no 'Windows-MY' on 64-bit JVM with Java 6 and before.
                if (settings.getJavaVersion() <= 6 && settings.is64BitJvm()) {
                    windowsMyCapable = false;
                } else {
                    windowsMyCapable = true;
                }
            } else {
                windowsMyCapable = false;
            }
        }

        return windowsMyCapable;
    }
}
