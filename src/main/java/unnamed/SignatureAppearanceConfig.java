package unnamed;

import com.digisigner.core.service.CertificationLevelEnum;
import com.digisigner.core.service.HashAlgorithmEnum;

/**
 * Signer-supplied values for the signature appearance, with defaults of no certification, SHA1 and
 * width 80.
 */
public class SignatureAppearanceConfig {
        
    public String signerName;
    
    public String location;
    
    public String reason;

    public CertificationLevelEnum certificationLevel =
                                        CertificationLevelEnum.NOT_CERTIFIED;

    public String contactInfo;

    public String title;
    
    public String showDescription;
    
    public String comments;    
    
    public boolean hasGraphic = false;
    
    public boolean showSignerName = false;
    
    public String customText;
    
    public int maxTextWidth = 80;

    public HashAlgorithmEnum hashAlgorithm = HashAlgorithmEnum.SHA1;
}
