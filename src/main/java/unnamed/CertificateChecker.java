package unnamed;

import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.List;

/**
 * Checks certificates for validity at a date and certificate chains against trusted certificates.
 */
public final class CertificateChecker {

    /**
     * Checks that the certificate is valid at the date.
     */
    public static CertificateCheckResult check(X509Certificate certificate, Calendar date, String provider) {
        try {
            // Only the date range is checked here, not the signature or revocation.
            certificate.checkValidity(date.getTime());
            return CertificateCheckResult.OK;
        } catch (CertificateExpiredException e) {
            return CertificateCheckResult.EXPIRED;
        } catch (CertificateNotYetValidException e) {
            return CertificateCheckResult.NOT_YET_VALID;
        }
    }

    /**
     * Walks the chain from the signer up: every certificate must be valid at the date and signed by
     * the next one. The chain is identified when one of its certificates is a candidate, or when its
     * last certificate is signed by a candidate (a trusted root).
     */
    public final CertificateCheckResult checkCertificates(Certificate[] chain, List candidates,
            Calendar date, String provider) {
        // E.g. [signer, intermediate] with a trusted root: the signer is verified by the
        // intermediate, the intermediate by the root, and the result is the root's own validity.
        for (int i = 0; i < chain.length; i++) {
            X509Certificate certificate = (X509Certificate) chain[i];
            CertificateCheckResult result = check(certificate, date, provider);
            // Stops at the first invalid or trusted certificate; certificates above a trusted one
            // are not checked.
            if (result != CertificateCheckResult.OK || candidates.contains(certificate)) {
                return result;
            }
            // Every link except the last is verified against the next certificate.
            if (i + 1 < chain.length) {
                if (!isSignedBy(certificate, (X509Certificate) chain[i + 1], provider)) {
                    return CertificateCheckResult.WRONG_ISSUER;
                }
                continue;
            }
            // Only the last certificate gets here; candidates are matched by issuer name.
            result = CertificateCheckResult.NOT_IDENTIFIED;
            for (Object candidate : candidates) {
                X509Certificate issuer = (X509Certificate) candidate;
                // Several candidates may share a subject name. The first whose key verifies wins;
                // a name match with no verifying key gives WRONG_ISSUER.
                if (issuer.getSubjectX500Principal().equals(certificate.getIssuerX500Principal())) {
                    if (isSignedBy(certificate, issuer, provider)) {
                        return check(issuer, date, provider);
                    }
                    result = CertificateCheckResult.WRONG_ISSUER;
                }
            }
            return result;
        }
        // Reached only for an empty chain.
        return CertificateCheckResult.NOT_IDENTIFIED;
    }

    /**
     * Copies only the subject, issuer and expiry; the dialogs read other details from certificate.
     */
    public final CertificateData readCertificateData(X509Certificate certificate) {
        CertificateData data = new CertificateData();
        data.certificate = certificate;
        data.issuedFor = new DistinguishedName(certificate.getSubjectX500Principal());
        data.issuedBy = new DistinguishedName(certificate.getIssuerX500Principal());
        data.validTill = certificate.getNotAfter();
        return data;
    }

    private static boolean isSignedBy(X509Certificate certificate, X509Certificate issuer, String provider) {
        try {
            if (provider == null) {
                certificate.verify(issuer.getPublicKey());
            } else {
                certificate.verify(issuer.getPublicKey(), provider);
            }
            return true;
        } catch (GeneralSecurityException e) {
            // Any verification failure, including an unknown algorithm or provider, counts as not
            // signed.
            return false;
        }
    }
}
