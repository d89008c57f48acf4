package unnamed;

import com.digisigner.core.service.CertificationLevelEnum;
import com.lowagie.text.pdf.PdfPKCS7;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSignatureAppearance;

import java.io.File;
import java.io.IOException;
import java.security.cert.X509Certificate;

/**
 * Certificate names, certification levels and opening PDFs.
 */
public final class CertificateNameUtil {

    private CertificateNameUtil() {
    }

    /**
     * Opens the PDF, with the owner password when it has one.
     */
    public static PdfReader openReader(File file, String ownerPassword) throws IOException {
        // A null password opens the file without one. getBytes() uses the platform charset, so
        // non-ASCII passwords depend on it.
        return new PdfReader(file.getAbsolutePath(), ownerPassword == null ? null : ownerPassword.getBytes());
    }

    /**
     * The level of a certifying signature's /P value.
     */
    public static CertificationLevelEnum certificationLevelOf(int p) {
        // Any other value maps to NOT_CERTIFIED.
        switch (p) {
        case PdfSignatureAppearance.CERTIFIED_NO_CHANGES_ALLOWED:
            return CertificationLevelEnum.CERTIFIED_NO_CHANGES_ALLOWED;
        case PdfSignatureAppearance.CERTIFIED_FORM_FILLING:
            return CertificationLevelEnum.CERTIFIED_FORM_FILLING;
        case PdfSignatureAppearance.CERTIFIED_FORM_FILLING_AND_ANNOTATIONS:
            return CertificationLevelEnum.CERTIFIED_FORM_FILLING_AND_ANNOTATIONS;
        default:
            return CertificationLevelEnum.NOT_CERTIFIED;
        }
    }

    /**
     * The subject's common name, or the whole subject name when it has none.
     */
    public static String getDisplayName(X509Certificate certificate) {
        return new DistinguishedName(certificate.getSubjectX500Principal()).getDisplayName();
    }

    /**
     * The subject's common name, or null.
     */
    public static String getCommonName(X509Certificate certificate) {
        return PdfPKCS7.getSubjectFields(certificate).getField("CN");
    }
}
