package unnamed;

import com.digisigner.gui.common.keystore.UserKeyStoreStatusEnum;

import java.security.KeyStore;
import java.security.Provider;
import java.util.ArrayList;
import java.util.List;

/**
 * A user key store: loads its private key entries once, lists their certificates and keeps itself
 * in settings. Stores sort by id, i.e. in the order they were added.
 */
public abstract class AbstractKeyStore implements ManagedKeyStore, Comparable {

    /**
     * Starts NOT_LOADED, is set from each load result and is reset by unload().
     */
    protected UserKeyStoreStatusEnum status = UserKeyStoreStatusEnum.NOT_LOADED;

    protected int id;

    protected AppSettings settings = AppSettings.getInstance();

    protected ElementSource elementSource;

    /**
     * Null before the first load and after unload(); every entry must be a
     * KeyStore.PrivateKeyEntry.
     */
    private List certificates;

    /**
     * Gets the private key entries, loading them on the first call (or the first after unload());
     * an empty list while the store is not loaded.
     */
    public final List getCertificates() {
        // If a failed load leaves certificates null, later calls skip loading and return a fresh
        // empty list.
        if (certificates == null && canLoad()) {
            KeyStoreLoadResult result = load();
            status = result.status;
            certificates = result.entries;
        }
        // A new list on each call, so adding to it does not change the store.
        return certificates != null ? certificates : new ArrayList();
    }

    /**
     * Forgets the entries, so the next getCertificates() loads again.
     */
    public final void unload() {
        certificates = null;
        status = UserKeyStoreStatusEnum.NOT_LOADED;
    }

    /**
     * Gets the X509 certificates of the entries.
     */
    public final List getElements() {
        List elements = new ArrayList();
        for (Object entry : getCertificates()) {
            // Any other entry type throws ClassCastException here.
            elements.add(((KeyStore.PrivateKeyEntry) entry).getCertificate());
        }
        return elements;
    }

    /**
     * Gets the provider of the keys; null for the default providers.
     */
    public Provider getProvider() {
        return null;
    }

    /**
     * A store that failed to load is not loaded again until unload().
     */
    protected boolean canLoad() {
        return status != UserKeyStoreStatusEnum.LOADING_FAILED;
    }

    protected abstract KeyStoreLoadResult load();

    protected abstract String getIdentifier();

    /**
     * Throws NullPointerException for a null value.
     */
    public static int hashOf(String value) {
        return value.hashCode();
    }

    public final int compareTo(Object other) {
        // Integer.compare cannot overflow the way subtracting two ids can; any other type throws
        // ClassCastException.
        return Integer.compare(id, ((AbstractKeyStore) other).id);
    }
}
