/*
 * Plain mutable holder for one signing run. It carries the key, certificate chain, provider and
 * key store type, the target field, page and rectangle, the visibility, appearance and layout, and
 * the watermark flag. Fields are unchecked and start at Java defaults.
 */
package unnamed;

import com.digisigner.core.service.KeyStoreTypeEnum;

import java.awt.geom.Rectangle2D;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.Certificate;

public final class SignerConfig {
    public SignatureOptions layout;
    public SignatureAppearanceConfig settings;
    public boolean invisible;
    public Rectangle2D.Float signatureRect;
    public Provider provider;
    public SignatureFieldMode fieldMode;
    public PrivateKey privateKey;
    public Certificate[] certificateChain;
    public String fieldName;
    public KeyStoreTypeEnum keyStoreType;
    public int pageNumber;
    /**
     * Demo mode: the signed page gets a watermark.
     */
    public boolean showWatermark;

    public SignerConfig() {
    }
}
