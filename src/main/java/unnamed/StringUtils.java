/*
 * Walks each certificate of the chain given to the constructor and reads its CRL distribution
 * points extension with BouncyCastle. It fetches every URI listed under a full-name distribution
 * point and parses it as an X.509 CRL into the instance's set. getCrlsSize sums the encoded
 * lengths of that set, so it returns 0 until collectCrls has run. isEmpty and isBlank are
 * independent static checks.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.x509.extension.X509ExtensionUtil;

/**
 * String checks; an instance downloads the CRLs of a certificate chain from the chain's CRL
 * distribution points.
 */
public final class StringUtils {

    private Certificate[] chain;

    /**
     * Accumulates across calls and is the very set collectCrls returns. A CRL reached from two
     * points is kept once, since X509CRL equality compares encodings.
     */
    private Set crls = new HashSet();

    public StringUtils(Certificate[] chain) {
        this.chain = chain;
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * Downloads the CRL of every http distribution point of every certificate.
     */
    public final Set<CRL> collectCrls() throws IOException, GeneralSecurityException {
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        for (int i = 0; i < chain.length; i++) {
            // Each element must be an X509Certificate or the cast fails; a certificate without the
            // extension is skipped.
            byte[] extension = ((X509Certificate) chain[i]).getExtensionValue(X509Extensions.CRLDistributionPoints.getId());
            if (extension == null) {
                continue;
            }
            // getExtensionValue returns the OCTET STRING wrapper, which fromExtensionValue strips
            // before CRLDistPoint parses the sequence.
            DistributionPoint[] points = CRLDistPoint.getInstance(X509ExtensionUtil.fromExtensionValue(extension)).getDistributionPoints();
            for (int j = 0; j < points.length; j++) {
                DistributionPointName name = points[j].getDistributionPoint();
                // Points named relative to the issuer, or with no name, carry no URI.
                if (name == null || name.getType() != DistributionPointName.FULL_NAME) {
                    continue;
                }
                GeneralName[] names = GeneralNames.getInstance(name.getName()).getNames();
                for (int k = 0; k < names.length; k++) {
                    // Only URI entries are fetched; a failed download or parse ends the call with
                    // its exception, and CRLs already added stay in the set.
                    if (names[k].getTagNo() == GeneralName.uniformResourceIdentifier) {
                        InputStream in = new URL(DERIA5String.getInstance(names[k].getName()).getString()).openStream();
                        crls.add(factory.generateCRL(in));
                        in.close();
                    }
                }
            }
        }
        return crls;
    }

    /**
     * The encoded size in bytes of the CRLs collected.
     */
    public final int getCrlsSize() throws CRLException {
        int size = 0;
        for (Iterator i = crls.iterator(); i.hasNext();) {
            size += ((X509CRL) i.next()).getEncoded().length;
        }
        return size;
    }
}
