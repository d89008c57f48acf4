/*
 * Reads the trusted certificates from the Windows root store through KeyStoreLoader and caches
 * them in a single shared instance.
 */
package unnamed;

import com.digisigner.core.service.KeyStoreTypeEnum;

import java.security.KeyStore;
import java.util.List;

public final class WindowsRootCertificates implements ElementSource {
    
    private static WindowsRootCertificates INSTANCE;
    
    private List certificates;
    private KeyStoreLoader storeReader;
    
    private WindowsRootCertificates() {
        storeReader = new KeyStoreLoader();
    }
    
    public static WindowsRootCertificates getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new WindowsRootCertificates();
        }
        return INSTANCE;
    }

    @Override
    public final List getElements() {
        // The first call opens the store and later calls return the cached list; if that result
        // was null, the store is read again on the next call.
        if (certificates == null) {
            KeyStore trustedKeyStore = storeReader.openKeyStore(KeyStoreTypeEnum.WINDOWS_ROOT);
            certificates = KeyStoreLoader.getTrustedCertificates(trustedKeyStore);
        }
        return certificates;
    }

}
