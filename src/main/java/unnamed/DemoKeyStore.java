/*
 * Supplies the built-in demo key store as one shared instance, created on the first getInstance
 * call. Load opens a PKCS12 resource next to this class with a fixed password. Save and remove
 * only clear or set one settings flag.
 */
package unnamed;

import com.digisigner.core.service.KeyStoreTypeEnum;
import com.digisigner.gui.common.keystore.UserKeyStoreStatusEnum;

/**
 * The bundled demo key store (a PKCS12 resource with one self-signed demo certificate).
 * Process-wide singleton; only a removed flag is persisted.
 */
public final class DemoKeyStore extends AbstractKeyStore {

    private static final String PASSWORD = "demodemo";

    private static DemoKeyStore INSTANCE;

    private DemoKeyStore() {
    }

    public static DemoKeyStore getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DemoKeyStore();
        }
        return INSTANCE;
    }

    @Override
    protected final KeyStoreLoadResult load() {
        // No prompt is shown, and whenever the loader returns, the result is LOADED.
        return new KeyStoreLoadResult(UserKeyStoreStatusEnum.LOADED, new KeyStoreLoader().loadFromUrl(DemoKeyStore.class.getResource("demo.p12"), KeyStoreTypeEnum.PKCS12, PASSWORD));
    }

    @Override
    public final String getLabel() {
        return DialogUtils.getString("digiSigner.dialog.signPdf.common.demoKeyStore.label");
    }

    @Override
    public final KeyStoreTypeEnum getType() {
        return KeyStoreTypeEnum.PKCS12;
    }

    @Override
    protected final String getIdentifier() {
        // The identifier comes from a fixed string, not a path, so it does not depend on any file.
        return Integer.toString(Math.abs(hashOf("demo")));
    }

    @Override
    public final void save() {
        // Saving clears the removed flag that remove sets, which brings the demo store back.
        settings.removeProperty("keyStore.demoKeyStoreRemoved");
    }

    @Override
    public final void remove() {
        settings.setProperty("keyStore.demoKeyStoreRemoved", "true");
    }
}
