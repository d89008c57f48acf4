package unnamed;

import com.digisigner.core.service.CertificationLevelEnum;

import java.awt.geom.Rectangle2D;
import java.security.KeyStore;

/**
 * What the sign dialog collected.
 */
public final class SignatureSettings {

    /**
     * The selected certificate's key store and key entry; null when none is selected.
     */
    public ManagedKeyStore keyStore;

    public KeyStore.PrivateKeyEntry keyEntry;

    public SignatureAppearance appearance;

    public String reason;

    public String location;

    public String contact;

    /**
     * Until the dialog sets them, a signature is not certified and has no visible field.
     */
    public CertificationLevelEnum certificationLevel = CertificationLevelEnum.NOT_CERTIFIED;

    public SignatureFieldMode placement = SignatureFieldMode.INVISIBLE;

    /**
     * The empty signature field for FIELD_NAME.
     */
    public String fieldName;

    /**
     * Zero-based page of the rectangle (and of the demo watermark).
     */
    public int pageNumber;

    /**
     * Rectangle on the unrotated page, in points from the lower left corner.
     */
    public Rectangle2D.Float rectangle;
}
