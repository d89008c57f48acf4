/*
 * Plain holder of a certificate with its subject name, issuer name and end of validity, filled by
 * CertificateChecker.readCertificateData.
 */
package unnamed;

import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * What the dialogs show of a certificate.
 */
public final class CertificateData {

    public X509Certificate certificate;

    public DistinguishedName issuedFor;

    public DistinguishedName issuedBy;

    /**
     * Taken from the certificate's getNotAfter().
     */
    public Date validTill;

    @Override
    public final String toString() {
        return "issuedFor = " + issuedFor + ", issuedBy = " + issuedBy + ", validTill = " + validTill;
    }
}
