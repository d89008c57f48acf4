/*
 * Imitates the SunMSCAPI Windows key stores by reading each store's entries once from a PKCS12
 * file into maps that the read methods then answer from.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for SunMSCAPI, the JDK's provider of the Windows certificate stores, which exists only
 * on Windows. It gives the key store types "Windows-MY" and "Windows-ROOT", each read from the
 * PKCS12 file "Windows-MY.p12" / "Windows-ROOT.p12" (password "changeit") in the folder named by
 * the system property windows.stores.dir; a missing file is an empty store. Like SunMSCAPI it
 * needs no password for the keys. Only the tests register it (Security.addProvider), with os.name
 * set to Windows while they run; the program itself never does.
 */
public final class WindowsStoresStandIn extends Provider {

    private static final char[] PASSWORD = "changeit".toCharArray();

    public WindowsStoresStandIn() {
        super("WindowsStoresStandIn", "1.0", "Stand-in for the SunMSCAPI Windows-MY and Windows-ROOT key stores");
        for (String type : new String[] {"Windows-MY", "Windows-ROOT"}) {
            putService(new Service(this, "KeyStore", type, Store.class.getName(), null, null) {
                @Override
                public Object newInstance(Object parameter) {
                    return new Store(getAlgorithm());
                }
            });
        }
    }

    /** A read-only store holding the entries of its file. */
    static final class Store extends KeyStoreSpi {
        private final String type;
        private final Map<String, Key> keys = new HashMap<>();
        private final Map<String, Certificate[]> chains = new HashMap<>();
        private final Map<String, Certificate> certificates = new HashMap<>();

        Store(String type) {
            this.type = type;
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) throws IOException {
            File file = new File(System.getProperty("windows.stores.dir", "."), type + ".p12");
            if (!file.exists()) {
                return;
            }
            try (InputStream input = new FileInputStream(file)) {
                KeyStore store = KeyStore.getInstance("PKCS12", "SUN");
                store.load(input, PASSWORD);
                for (String alias : Collections.list(store.aliases())) {
                    certificates.put(alias, store.getCertificate(alias));
                    if (store.isKeyEntry(alias)) {
                        keys.put(alias, store.getKey(alias, PASSWORD));
                        chains.put(alias, store.getCertificateChain(alias));
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            return keys.get(alias);
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return chains.get(alias);
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return certificates.get(alias);
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(certificates.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return certificates.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return certificates.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return keys.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return certificates.containsKey(alias) && !keys.containsKey(alias);
        }

        /**
         * This stub always answers null, even for a certificate it holds, unlike SunMSCAPI, which
         * looks for an entry holding the given certificate.
         */
        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        /**
         * Every change throws UnsupportedOperationException in this stub, unlike SunMSCAPI, whose
         * Windows-MY store accepts new entries and deletions.
         */
        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException();
        }
    }
}
