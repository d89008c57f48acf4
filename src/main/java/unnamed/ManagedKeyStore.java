/*
 * Contract for a key store that can be loaded, labelled, saved to settings and removed, and that
 * exposes its certificates and security provider.
 */
package unnamed;

import com.digisigner.core.service.KeyStoreTypeEnum;

import java.security.Provider;
import java.util.List;

public interface ManagedKeyStore extends ElementSource {

    List getCertificates();
    
    void unload();
    
    String getLabel();
    
    Provider getProvider();
    
    KeyStoreTypeEnum getType();
    
    void save();
    
    void remove();
    
}
