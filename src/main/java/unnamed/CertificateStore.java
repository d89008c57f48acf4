package unnamed;

import com.digisigner.core.service.KeyStoreTypeEnum;

import java.io.File;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * The certificates the user trusts, kept in a key store file in the settings folder.
 */
public final class CertificateStore implements ElementSource {

    private static final String FILE_NAME = "trustedCertificates.jks";

    /**
     * Loading here passes no password; only saving uses it.
     */
    private static final String PASSWORD = "trustedCertificates";

    /**
     * Lazy and unsynchronized, so use this from one thread only.
     */
    private static CertificateStore INSTANCE;

    private KeyStoreLoader loader = new KeyStoreLoader();

    private List certificates;

    private CertificateStore() {
    }

    public static CertificateStore getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CertificateStore();
        }
        return INSTANCE;
    }

    /**
     * Loads the file the first time; no file means no trusted certificates yet.
     */
    @Override
    public final List getElements() {
        if (certificates == null) {
            File file = getFile();
            // Loaded once, so later changes to the file are not seen.
            certificates = file.exists() ? loader.loadTrustedCertsFromFile(file, KeyStoreTypeEnum.JKS, null)
                    : new ArrayList();
        }
        return certificates;
    }

    /**
     * Trusts the certificate and saves the store.
     */
    public final void addCertificate(X509Certificate certificate) {
        // Going through getElements() first loads the file, so its certificates are kept when
        // saving. There is no duplicate check.
        getElements().add(certificate);
        // The settings folder may not exist before the first save.
        getFile().getParentFile().mkdirs();
        loader.saveCertificates(certificates, getFile(), KeyStoreTypeEnum.JKS, PASSWORD);
    }

    private File getFile() {
        return new File(AppSettings.getInstance().getConfigDir(), FILE_NAME);
    }
}
