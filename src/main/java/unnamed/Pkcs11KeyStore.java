/*
 * Key store backed by a PKCS#11 token library file. load checks that the file exists, creates a
 * provider through Pkcs11ProviderLoader, loads its entries with a PIN prompt and registers the
 * provider with java.security.Security, allowing three PIN attempts. save and remove write or
 * delete four settings entries keyed by the store's id. Equality depends only on the library file.
 */
package unnamed;

import com.digisigner.core.service.KeyStoreTypeEnum;
import com.digisigner.gui.common.keystore.UserKeyStoreStatusEnum;

import java.io.File;
import java.security.Provider;
import java.security.Security;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Pkcs11KeyStore extends AbstractKeyStore {
    
    private static final Logger LOGGER = Logger.getLogger(Pkcs11KeyStore.class.toString());

    private Pkcs11ProviderLoader loader;
    
    private String tokenName;
    
    private File libraryFile;

    private Provider provider;

    /**
     * Takes an existing id; the two-argument constructor leaves id as it is until save assigns
     * one.
     */
    public Pkcs11KeyStore(int id, String tokenName, File libraryFile) {
        loader = new Pkcs11ProviderLoader();
        this.id = id;
        this.tokenName = tokenName;
        this.libraryFile = libraryFile;
    }
    
    public Pkcs11KeyStore(String tokenName, File libraryFile) {
        loader = new Pkcs11ProviderLoader();
        this.tokenName = tokenName;
        this.libraryFile = libraryFile;
    }

    @Override
    public final Provider getProvider() {
        return provider;
    }

    @Override
    protected final boolean canLoad() {
        // A store in any other status, such as LOADING_FAILED, reports that it cannot load.
        return status == UserKeyStoreStatusEnum.NOT_LOADED || status == UserKeyStoreStatusEnum.LOADED;
    }
    
    @Override
    protected final KeyStoreLoadResult load() {
        // A missing library file is reported with the token name and path, and loading fails
        // without a provider being created.
        if (!libraryFile.exists()) {
            DialogUtils.showMessage(null, "digiSigner.dialog.error.title", "digiSigner.dialog.openKeyStore.token.libraryFileNotFoundError.msg", new String[] {tokenName, libraryFile.getPath()});
            return new KeyStoreLoadResult(UserKeyStoreStatusEnum.LOADING_FAILED);
        }
        PasswordCallbackHandler passwordHandler = new PasswordCallbackHandler(null, tokenName);
        // The loop has no exit condition: each catch either returns or, for a wrong PIN, falls
        // through to try again. At wrongTries 0 and 1 a retry message is shown; at 2 the third
        // failure ends loading and reports the count 3.
        for (int wrongTries = 0; ; wrongTries++) {
            try {
                // Joins the token name with the absolute hash of the file, so token "card" and
                // hash -42 give "card_42".
                String providerName = tokenName + "_" + Math.abs(libraryFile.hashCode());
                Provider provider = loader.createProvider(providerName, libraryFile);
                List certificates = loader.loadEntries(passwordHandler, provider);
                this.provider = provider;
                // Any provider with the same name is removed first, because Security.addProvider
                // does not install a name that is already registered.
                Security.removeProvider(provider.getName());
                Security.addProvider(provider);
                return new KeyStoreLoadResult(UserKeyStoreStatusEnum.LOADED, certificates);
            } catch (KeyStoreInitException e) {
                // An initialisation failure is logged only at FINE and leaves the store
                // NOT_LOADED, which canLoad still accepts for a later attempt.
                LOGGER.log(Level.FINE, e.getMessage(), e);
                return new KeyStoreLoadResult(UserKeyStoreStatusEnum.NOT_LOADED);
            } catch (WrongPasswordException e) {
                if (wrongTries >= 2) {
                    ErrorDialogs.showError(e, null, "digiSigner.dialog.openKeyStore.wrongPasswordTooOftError.msg", new String[] {Integer.toString(3)});
                    return new KeyStoreLoadResult(UserKeyStoreStatusEnum.LOADING_FAILED);
                }
                ErrorDialogs.showError(e, null, "digiSigner.dialog.openKeyStore.wrongPasswordError.msg");
            } catch (TokenLockedException e) {
                ErrorDialogs.showError(e, null, "digiSigner.dialog.openKeyStore.tokenLockedError.msg", new String[] {tokenName});
                return new KeyStoreLoadResult(UserKeyStoreStatusEnum.LOADING_FAILED);
            } catch (KeyStoreUnavailableException e) {
                // The PIN prompt was cancelled (PasswordCallbackHandler); the user needs no message.
                return new KeyStoreLoadResult(UserKeyStoreStatusEnum.LOADING_FAILED);
            }
        }
    }

    @Override
    public final String getLabel() {
        return DialogUtils.formatMessage("digiSigner.dialog.signPdf.common.tokenKeyStore.label", tokenName);
    }

    @Override
    public final KeyStoreTypeEnum getType() {
        return KeyStoreTypeEnum.PKCS11;
    }

    @Override
    protected final String getIdentifier() {
        return Integer.toString(Math.abs(hashOf(libraryFile.getAbsolutePath())));
    }

    @Override
    public final void save() {
        // Every save takes a new id, and the four keys use it as a suffix; for example, id 3 gives
        // "keyStore.tokenName.3".
        id = settings.nextKeyStoreId();
        settings.setProperty("keyStore.id." + id, Integer.toString(id));
        settings.setProperty("keyStore.type." + id, KeyStoreTypeEnum.PKCS11.name());
        settings.setProperty("keyStore.tokenName." + id, tokenName);
        settings.setProperty("keyStore.libraryFile." + id, libraryFile.getAbsolutePath());
    }

    @Override
    public final void remove() {
        // Deletes the entries under the current id, which must be the id that save used.
        settings.removeProperty("keyStore.id." + id);
        settings.removeProperty("keyStore.type." + id);
        settings.removeProperty("keyStore.tokenName." + id);
        settings.removeProperty("keyStore.libraryFile." + id);
    }

    /**
     * Only the library file counts, so two stores on the same library with different token names
     * are equal.
     */
    @Override
    public int hashCode() {
        int prime = 31;
        int result = 1;
        result = prime * result + ((libraryFile == null) ? 0 : libraryFile.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Pkcs11KeyStore other = (Pkcs11KeyStore) obj;
        if (libraryFile == null) {
            if (other.libraryFile != null)
                return false;
        } else if (!libraryFile.equals(other.libraryFile))
            return false;
        return true;
    }
    
}
