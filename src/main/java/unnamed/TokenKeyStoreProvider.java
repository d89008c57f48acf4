/*
 * Creates one shared instance on first request and loads the certificate list on the first
 * getElements call, returning that same list afterwards.
 */
package unnamed;

import java.util.List;

/**
 * The trusted certificates of the Java runtime (its cacerts file), loaded once.
 */
public final class TokenKeyStoreProvider implements ElementSource {

    private static TokenKeyStoreProvider INSTANCE;

    private List certificates;

    private TokenKeyStoreProvider() {
    }

    public static TokenKeyStoreProvider getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new TokenKeyStoreProvider();
        }
        return INSTANCE;
    }

    @Override
    public final List getElements() {
        // Null means not loaded yet; if the load throws, it stays null and the next call tries
        // again.
        if (certificates == null) {
            certificates = KeyStoreLoader.getTrustedCertificates(new KeyStoreLoader().loadCacertsKeyStore());
        }
        return certificates;
    }
}
