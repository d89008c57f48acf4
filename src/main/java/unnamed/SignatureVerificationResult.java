/*
 * Holds the findings that SignatureValidator writes for one signature field as plain fields, plus
 * a text form with one line per field.
 */
package unnamed;

import com.digisigner.core.service.CertificationLevelEnum;

import java.security.cert.Certificate;
import java.util.Calendar;

/**
 * Represents the outcome of a verification procedure performed on a signed PDF.
 */
public final class SignatureVerificationResult {
    
    public String fieldName;
    
    public String signerName;
    
    public String reason;
    
    public String location;
        
    /**
     * Starts as the PKCS#7 sign date. It becomes the timestamp time when a token's chain is
     * trusted, or null when a token is present but its chain is not trusted.
     */
    public Calendar signingDate;
    
    /**
     * Package-private, as is digestAlgorithm, so only code in this package can read it.
     */
    Certificate[] certificates;
    
    public CertificateData certificateData;
    
    String digestAlgorithm;
    
    public boolean documentIntact;
    
    public boolean wholeDocumentCovered;
    
    public CertificationLevelEnum certificationLevel;
    
    public boolean certCheckSuccessful;

    /**
     * Holds OK after a successful check, not only a failure reason.
     */
    public CertificateCheckResult certCheckFailureReason;
    
    /**
     * Null unless some key store's elements validated the signer chain.
     */
    public ElementSource identifiedKeyStoreEntry;
    
    public boolean timeStampFromTsa;
    
    public boolean timeStampAppliesToDocument;
    
    public boolean timeStampValid;

    /**
     * Omits fieldName, certificationLevel and timeStampValid. The certificates array prints as
     * Java's default array text, not its contents.
     */
    @Override
    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("signer = ").append(signerName).append("\n")
              .append("reason = ").append(reason).append("\n")
              .append("location = ").append(location).append("\n")
              .append("calendar = ").append(signingDate).append("\n")
              .append("certificates = ").append(certificates).append("\n")
              .append("certificateData = ").append(certificateData).append("\n")
              .append("digestAlgorithm = ").append(digestAlgorithm).append("\n")
              .append("isDocumentIntact = ").append(documentIntact).append("\n")
              .append("isWholeDocumentCovered = ").append(wholeDocumentCovered)
              .append("\n")
              .append("certCheckSuccessful = ").append(certCheckSuccessful)
              .append("\n")
              .append("identifiedAgainstKeyStoreId = ")
              .append(identifiedKeyStoreEntry)
              .append("\n")
              .append("certCheckFailureReason = ").append(certCheckFailureReason)
              .append("\n")
              .append("timeStampFromTSA = ").append(timeStampFromTsa).append("\n")
              .append("timeStampAppliesToDocument = ")
              .append(timeStampAppliesToDocument).append("\n");
        return buffer.toString();
    }
}
