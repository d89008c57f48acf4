/*
 * Opens key stores from a file, a URL, the Windows store or the JRE cacerts file. From them it
 * pulls either signing-capable private key entries or trusted certificates, and it can also write
 * certificates into a new store. Every KeyStore object is created through getKeyStoreInstance,
 * which hides the Bouncy Castle provider during the lookup. Checked security and I/O failures are
 * rethrown as KeyStoreWrapperException, except that a wrong password on load becomes
 * WrongPasswordException. A private key entry is kept only when CertificateChecker accepts its
 * certificate at the current time and its key usage allows signing.
 */
package unnamed;

import com.digisigner.core.service.KeyStoreTypeEnum;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Provider;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class KeyStoreLoader {
    private CertificateChecker validator = new CertificateChecker();

    /**
     * The same password opens the store and each private key entry inside it.
     */
    public final List loadFromFile(File keyStoreFile, KeyStoreTypeEnum keyStoreType, String password) {
        KeyStore keyStore;
        keyStore = this.loadKeyStoreFromFile(keyStoreFile, keyStoreType, password);
        return this.getPrivateKeyEntries(keyStore, password);
    }

    public final List loadTrustedCertsFromFile(File keyStoreFile, KeyStoreTypeEnum keyStoreType, String password) {
        KeyStore keyStore;
        // The store is loaded with a null password, which KeyStore accepts for reading
        // certificates but without checking the store's integrity.
        keyStore = this.loadKeyStoreFromFile(keyStoreFile, keyStoreType, null);
        return getTrustedCertificates(keyStore);
    }

    public final void saveCertificates(List certs, File file, KeyStoreTypeEnum keyStoreType, String password) {
        FileOutputStream output = null;

        try {
            KeyStore keyStore;
            keyStore = getKeyStoreInstance(keyStoreType.toString());
            // Loading from a null stream creates an empty store of the requested type before
            // entries are added.
            keyStore.load(null, null);

            for(int i = 0; i < certs.size(); ++i) {
                X509Certificate cert = (X509Certificate)certs.get(i);
                // Aliases follow list position, as in "trustedEntry0", "trustedEntry1" and so on.
                // An element that is not an X509Certificate fails the cast with an unwrapped
                // ClassCastException.
                keyStore.setCertificateEntry("trustedEntry" + i, cert);
            }

            // An existing file at this path is overwritten.
            output = new FileOutputStream(file);
            keyStore.store(output, password.toCharArray());
        } catch (IOException e) {
            throw new KeyStoreWrapperException("Failed to save certificates in file " + file.getPath(), e);
        } catch (GeneralSecurityException e) {
            throw new KeyStoreWrapperException("Failed to save certificates in file " + file.getPath(), e);
        } finally {
            // Close errors are swallowed so they cannot replace the exception that left the try
            // block.
            try {
                if (output != null) {
                    output.close();
                }
            } catch (Exception e) {
                ;
            }

        }

    }

    private KeyStore loadKeyStoreFromFile(File keyStoreFile, KeyStoreTypeEnum keyStoreType, String password) {
        KeyStore keyStore = null;
        FileInputStream input = null;

        KeyStore result;
        try {
            keyStore = getKeyStoreInstance(keyStoreType.toString());
            // A null password is passed on as null, letting the store load without its integrity
            // check.
            char[] chars = password != null ? password.toCharArray() : null;
            input = new FileInputStream(keyStoreFile);
            keyStore.load(input, chars);
            // Closing here and again in finally does no harm; the finally covers the paths where
            // load throws.
            input.close();
            result = keyStore;
        } catch (GeneralSecurityException e) {
            throw new KeyStoreWrapperException("Failed to load key store from file " + keyStoreFile.getPath(), e);
        } catch (IOException e) {
            // A wrong password shows as an IOException caused by UnrecoverableKeyException, reported
            // separately so callers can prompt again.
            if (e.getCause() instanceof UnrecoverableKeyException) {
                throw new WrongPasswordException("Wrong key store password for " + keyStoreFile.getPath(), e);
            }

            throw new KeyStoreWrapperException("Failed to load key store from file " + keyStoreFile.getPath(), e);
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception e) {
                ;
            }

        }

        return result;
    }

    public final List loadFromUrl(URL keyStoreUrl, KeyStoreTypeEnum keyStoreType, String password) {
        KeyStore keyStore;
        keyStore = this.loadKeyStoreFromUrl(keyStoreUrl, keyStoreType, password);
        return this.getPrivateKeyEntries(keyStore, password);
    }

    /**
     * Works like loadKeyStoreFromFile but reads the URL's stream, and names the URL in every
     * message.
     */
    private KeyStore loadKeyStoreFromUrl(URL keyStoreUrl, KeyStoreTypeEnum keyStoreType, String password) {
        KeyStore keyStore = null;
        InputStream input = null;

        KeyStore result;
        try {
            keyStore = getKeyStoreInstance(keyStoreType.toString());
            char[] chars = password != null ? password.toCharArray() : null;
            input = keyStoreUrl.openStream();
            keyStore.load(input, chars);
            input.close();
            result = keyStore;
        } catch (GeneralSecurityException e) {
            throw new KeyStoreWrapperException("Failed to load key store from url " + keyStoreUrl.toString(), e);
        } catch (IOException e) {
            if (e.getCause() instanceof UnrecoverableKeyException) {
                throw new WrongPasswordException("Wrong key store password for " + keyStoreUrl.toString(), e);
            }

            throw new KeyStoreWrapperException("Failed to load key store from url " + keyStoreUrl.toString(), e);
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception e) {
                ;
            }

        }

        return result;
    }

    public final List getWindowsCertificates() {
        KeyStore windowsKeyStore;
        // The platform store is opened with no password, and its entries are read with a null
        // password too.
        windowsKeyStore = this.openKeyStore(KeyStoreTypeEnum.WINDOWS_MY);
        return this.getPrivateKeyEntries(windowsKeyStore, null);
    }

    public KeyStore openKeyStore(KeyStoreTypeEnum keyStoreType) {
        try {
            KeyStore keyStore;
            keyStore = getKeyStoreInstance(keyStoreType.toString());
            // Stores backed by the operating system read their entries from the system on
            // load(null, null), not from a stream.
            keyStore.load(null, null);
            return keyStore;
        } catch (GeneralSecurityException e) {
            throw new KeyStoreWrapperException("Failed to load MS Windows key store", e);
        } catch (IOException e) {
            throw new KeyStoreWrapperException("Failed to load MS Windows key store", e);
        }
    }

    public KeyStore loadCacertsKeyStore() {
        // The path is java.home/lib/security/cacerts, read as JKS with no password, so its
        // certificates are readable without an integrity check.
        File libPath = new File(System.getProperty("java.home"), "lib");
        File securityPath = new File(libPath, "security");
        File cacerts = new File(securityPath, "cacerts");
        FileInputStream input = null;

        KeyStore result;
        try {
            input = new FileInputStream(cacerts);
            KeyStore keyStore;
            keyStore = getKeyStoreInstance("JKS");
            keyStore.load(input, null);
            result = keyStore;
        } catch (GeneralSecurityException e) {
            throw new KeyStoreWrapperException("Failed to load cacerts key store", e);
        } catch (IOException e) {
            throw new KeyStoreWrapperException("Failed to load cacerts key store", e);
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception e) {
                ;
            }

        }

        return result;
    }

    // Bouncy Castle is taken out while the key store is created so that the default provider is used
    private static KeyStore getKeyStoreInstance(String keyStoreType) throws KeyStoreException {
        Provider bouncyCastle = null;

        KeyStore instance;
        try {
            // getProvider returns null when Bouncy Castle is not installed; nothing is then
            // removed or reinserted.
            if ((bouncyCastle = Security.getProvider(BouncyCastleProvider.PROVIDER_NAME)) != null) {
                Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);
            }

            instance = KeyStore.getInstance(keyStoreType);
            return instance;
        } finally {
            if (bouncyCastle != null) {
                // Runs even when getInstance throws. Bouncy Castle goes back at position 2 of the
                // preference order, whatever position it held before.
                Security.insertProviderAt(bouncyCastle, 2);
            }

        }
    }

    /**
     * Returns whole entries, so callers get the key and chain together. The list is empty when no
     * entry passes.
     */
    protected final List getPrivateKeyEntries(KeyStore keyStore, String password) {
        List privateKeyEntries = new ArrayList();

        try {
            Enumeration aliases = keyStore.aliases();

            while(aliases.hasMoreElements()) {
                String alias = (String)aliases.nextElement();
                if (keyStore.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class)) {
                    char[] chars = password != null ? password.toCharArray() : null;
                    // Each entry is opened with the store password; a null password becomes
                    // PasswordProtection(null).
                    KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)keyStore.getEntry(alias, new KeyStore.PasswordProtection(chars));
                    X509Certificate certificate = (X509Certificate)privateKeyEntry.getCertificate();
                    CertificateCheckResult checkResult;
                    checkResult = CertificateChecker.check(certificate, Calendar.getInstance(), null);
                    // Keep valid certificates usable for digital signature or non-repudiation
                    if (checkResult == CertificateCheckResult.OK && (certificate.getKeyUsage() == null
                            || certificate.getKeyUsage()[0] || certificate.getKeyUsage()[1])) {
                        privateKeyEntries.add(privateKeyEntry);
                    }
                }
            }

            return privateKeyEntries;
        } catch (GeneralSecurityException e) {
            throw new KeyStoreWrapperException("Failed to load private key entries from keystore", e);
        }
    }

    /**
     * Static, so it works on any loaded store, such as the one from loadCacertsKeyStore.
     */
    public static List getTrustedCertificates(KeyStore keyStore) {
        List trustedCerts = new ArrayList();

        try {
            Enumeration aliases = keyStore.aliases();

            while(aliases.hasMoreElements()) {
                String alias = (String)aliases.nextElement();
                // Certificates inside private key entries are left out; only entries stored as
                // trusted certificates count.
                if (keyStore.entryInstanceOf(alias, KeyStore.TrustedCertificateEntry.class)) {
                    X509Certificate cert = (X509Certificate)keyStore.getCertificate(alias);
                    trustedCerts.add(cert);
                }
            }

            return trustedCerts;
        } catch (GeneralSecurityException e) {
            throw new KeyStoreWrapperException("Failed to load certificates from keystore", e);
        }
    }
}
