package unnamed;

import com.digisigner.gui.common.keystore.UserKeyStoreStatusEnum;

import java.util.List;

/**
 * Outcome of loading a key store: its status and, when loaded, its private key entries.
 */
public final class KeyStoreLoadResult {

    public final UserKeyStoreStatusEnum status;

    public final List entries;

    public KeyStoreLoadResult(UserKeyStoreStatusEnum status) {
        // Entries stay null for a status without a load, e.g. LOADING_FAILED.
        this(status, null);
    }

    public KeyStoreLoadResult(UserKeyStoreStatusEnum status, List entries) {
        this.status = status;
        this.entries = entries;
    }
}
