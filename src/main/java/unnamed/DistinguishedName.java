package unnamed;

import java.util.Vector;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.X509Name;

/**
 * Subject or issuer name of a certificate.
 */
public final class DistinguishedName {

    private X500Principal principal;

    public DistinguishedName(X500Principal principal) {
        this.principal = principal;
    }

    /**
     * The common name, or the whole name when it has none.
     */
    public final String getDisplayName() {
        // When the name has several CN values, the first one is shown.
        Vector commonNames = new X509Name(principal.getName()).getValues(X509Name.CN);
        return commonNames.isEmpty() ? principal.getName() : (String) commonNames.get(0);
    }

    @Override
    public final String toString() {
        // The full RFC 2253 form, e.g. CN=Demo,O=Example.
        return principal.getName();
    }
}
