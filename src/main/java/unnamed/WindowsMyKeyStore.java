/*
 * One shared key store over the Windows personal certificate store. Each load asks the bound
 * KeyStoreLoader method for the certificates and reports LOADED. save and remove only set one
 * settings flag, with no per-id entries. All instances compare equal and share one hash code.
 */
package unnamed;

import com.digisigner.core.service.KeyStoreTypeEnum;
import com.digisigner.gui.common.keystore.UserKeyStoreStatusEnum;

public final class WindowsMyKeyStore extends AbstractKeyStore {
    
    private static WindowsMyKeyStore INSTANCE;
    
    private WindowsMyKeyStore() {
        // The method reference binds one KeyStoreLoader created here; load calls it through
        // elementSource.
        elementSource = new KeyStoreLoader()::getWindowsCertificates;
    }

    public static WindowsMyKeyStore getInstance() {
        // Created on the first call and returned on every later call.
        if (INSTANCE == null) {
            INSTANCE = new WindowsMyKeyStore();
        }
        return INSTANCE;
    }

    @Override
    protected final boolean canLoad() {
        return status == UserKeyStoreStatusEnum.NOT_LOADED || status == UserKeyStoreStatusEnum.LOADED;
    }

    @Override
    protected final KeyStoreLoadResult load() {
        return new KeyStoreLoadResult(UserKeyStoreStatusEnum.LOADED, elementSource.getElements());
    }

    @Override
    public final String getLabel() {
        return DialogUtils.getString("digiSigner.dialog.signPdf.common.winKeyStore.label");
    }

    @Override
    public final KeyStoreTypeEnum getType() {
        return KeyStoreTypeEnum.WINDOWS_MY;
    }

    @Override
    protected final String getIdentifier() {
        return Integer.toString(Math.abs(hashOf(KeyStoreTypeEnum.WINDOWS_MY.toString())));
    }

    @Override
    public final void save() {
        // save writes false and remove writes true to the same key, so whichever call came last
        // decides.
        settings.setProperty("keyStore.windowsMyKeyStoreRemoved", Boolean.toString(false));
    }

    @Override
    public final void remove() {
        settings.setProperty("keyStore.windowsMyKeyStoreRemoved", Boolean.toString(true));
    }

    @Override
    public final int hashCode() {
        int prime = 31;
        int result = 1;
        // The hash depends only on the constant type name, which matches equals treating every
        // instance as equal.
        result = prime * result + KeyStoreTypeEnum.WINDOWS_MY.toString().hashCode();
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        return true;
    }

}
