package unnamed;

import java.security.KeyStore;
import java.security.cert.X509Certificate;

/**
 * One certificate table row: a private key entry of a key store and its certificate's data.
 */
public final class CertificateRow {

    public ManagedKeyStore keyStore;

    public KeyStore.PrivateKeyEntry keyEntry;

    public CertificateData certificateData;

    public CertificateRow(ManagedKeyStore keyStore, KeyStore.PrivateKeyEntry keyEntry) {
        this.keyStore = keyStore;
        this.keyEntry = keyEntry;
        // Read once, here. The entry's certificate must be an X509Certificate.
        this.certificateData = new CertificateChecker().readCertificateData((X509Certificate) keyEntry.getCertificate());
    }
}
