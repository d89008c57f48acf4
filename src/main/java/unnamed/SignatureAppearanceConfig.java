/*
 * Plain mutable settings with no checks. The renderer takes the reason and location lines from the
 * instance held in the signer config's settings field.
 */
package unnamed;

import com.digisigner.core.service.CertificationLevelEnum;
import com.digisigner.core.service.HashAlgorithmEnum;

/**
 * Signer-supplied values for the signature appearance, with defaults of no certification, SHA1 and
 * proxy port 80.
 */
public class SignatureAppearanceConfig {
        
    /**
     * Shown as a text line only when reasonShown is set and the value is not blank.
     */
    public String reason;
    
    public String location;
    
    public String contact;

    public CertificationLevelEnum certificationLevel =
                                        CertificationLevelEnum.NOT_CERTIFIED;

    public String tsaUrl;

    public String tsaUser;
    
    public String tsaPassword;
    
    public String tsaHeader;   
    
    public boolean embedCrl = false;
    
    public boolean embedOcsp = false;
    
    public String proxyHost;
    
    public int proxyPort = 80;

    public HashAlgorithmEnum hashAlgorithm = HashAlgorithmEnum.SHA1;
}
