package unnamed;

import com.lowagie.text.pdf.PdfPKCS7;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CRL;
import java.security.cert.Certificate;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * PdfPKCS7 with the BouncyCastle provider registered, which the PDF library uses to read
 * timestamps and revocation data.
 */
public final class BouncyCastlePkcs7 extends PdfPKCS7 {

    static {
        // Runs before any constructor, so every instance finds the provider by name. An existing
        // registration is kept. addProvider appends at the lowest priority, so providers installed
        // earlier still win for algorithms they share.
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * Reads a signature (adbe.pkcs7.detached or sha1).
     */
    public BouncyCastlePkcs7(byte[] contents, String provider) {
        super(contents, provider);
    }

    /**
     * Reads an adbe.x509.rsa_sha1 signature with its certificates.
     */
    public BouncyCastlePkcs7(byte[] contents, byte[] certificates, String provider) {
        super(contents, certificates, provider);
    }

    /**
     * Starts a signature with the key, chain and CRLs.
     */
    public BouncyCastlePkcs7(PrivateKey privateKey, Certificate[] chain, CRL[] crls, String hashAlgorithm,
            String provider, boolean hasRsaData)
            throws InvalidKeyException, NoSuchProviderException, NoSuchAlgorithmException {
        super(privateKey, chain, crls, hashAlgorithm, provider, hasRsaData);
    }
}
