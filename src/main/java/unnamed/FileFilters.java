package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.cert.X509Certificate;

import org.bouncycastle.ocsp.BasicOCSPResp;
import org.bouncycastle.ocsp.CertificateID;
import org.bouncycastle.ocsp.OCSPException;
import org.bouncycastle.ocsp.OCSPReqGenerator;
import org.bouncycastle.ocsp.OCSPResp;

/**
 * Copies files; an instance asks an OCSP responder about one certificate.
 */
public final class FileFilters {

    private X509Certificate certificate;

    private X509Certificate issuer;

    private String url;

    /**
     * The proxy the request goes through, or null.
     */
    public Proxy proxy;

    public FileFilters(X509Certificate certificate, X509Certificate issuer, String url) {
        this.certificate = certificate;
        this.issuer = issuer;
        this.url = url;
    }

    public static void copy(File source, File target) throws IOException {
        // An existing target is overwritten.
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Asks the responder and returns its encoded basic OCSP response, which the signature embeds.
     */
    public final byte[] fetch() throws IOException {
        try {
            OCSPReqGenerator generator = new OCSPReqGenerator();
            // The SUN provider hashes the issuer: BouncyCastle is not registered while PdfSigner signs.
            generator.addRequest(new CertificateID(CertificateID.HASH_SHA1, issuer, certificate.getSerialNumber(), "SUN"));
            // The request is encoded before any connection is opened.
            byte[] request = generator.generate().getEncoded();
            URL responder = new URL(url);
            // Without a proxy, the JVM's default connection settings apply.
            HttpURLConnection connection = (HttpURLConnection) (proxy == null ? responder.openConnection() : responder.openConnection(proxy));
            // Enabling output makes HttpURLConnection send a POST with the request as its body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/ocsp-request");
            OutputStream out = connection.getOutputStream();
            out.write(request);
            // The body is closed before the response is read.
            out.close();
            OCSPResp response = new OCSPResp(connection.getInputStream());
            // Only basic responses are handled; for any other response object the cast fails.
            return ((BasicOCSPResp) response.getResponseObject()).getEncoded();
        } catch (OCSPException e) {
            // OCSP errors are raised as IOException, so callers handle a single failure type.
            throw new IOException("OCSP request failed", e);
        }
    }
}
