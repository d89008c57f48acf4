/*
 * Represents one key store file chosen by the user. Load prompts for its password and opens it,
 * asking again after a wrong password. Save and remove keep its id, type and absolute path under
 * numbered settings keys. The identifier is derived from the absolute path.
 */
package unnamed;

import com.digisigner.core.service.KeyStoreTypeEnum;
import com.digisigner.gui.common.keystore.UserKeyStoreStatusEnum;

import java.io.File;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Key store in a JKS or PKCS12 file, opened with a password the user types.
 */
public final class FileKeyStore extends AbstractKeyStore {

    private KeyStoreTypeEnum type;

    private File file;

    public FileKeyStore(int id, KeyStoreTypeEnum type, File file) {
        // Delegates to the file-and-type constructor, then sets the id inherited from
        // AbstractKeyStore.
        this(file, type);
        this.id = id;
    }

    public FileKeyStore(File file, KeyStoreTypeEnum type) {
        this.file = file;
        this.type = type;
    }

    public final File getFile() {
        return file;
    }

    /**
     * Asks for the password and returns the entries. The user gets three password attempts before
     * the load fails; cancel ends it at once.
     */
    @Override
    protected final KeyStoreLoadResult load() {
        // One handler serves every attempt, while each attempt gets a fresh PasswordCallback.
        PasswordCallbackHandler passwordHandler = new PasswordCallbackHandler(null, file.getName());
        // The loop only ends by returning; wrongTries counts the wrong passwords so far.
        for (int wrongTries = 0; ; wrongTries++) {
            try {
                PasswordCallback callback = new PasswordCallback(file.getName(), false);
                passwordHandler.handle(new Callback[] {callback});
                return new KeyStoreLoadResult(UserKeyStoreStatusEnum.LOADED, new KeyStoreLoader().loadFromFile(file, type, new String(callback.getPassword())));
            } catch (KeyStoreUnavailableException | UnsupportedCallbackException e) {
                // The password prompt was cancelled (the handler takes this password callback).
                return new KeyStoreLoadResult(UserKeyStoreStatusEnum.LOADING_FAILED);
            } catch (WrongPasswordException e) {
                // With wrongTries at 0 or 1 the user is told and asked again. The third wrong
                // password arrives with wrongTries at 2, so the too-often message with 3 is shown
                // and loading fails.
                if (wrongTries >= 2) {
                    ErrorDialogs.showError(e, null, "digiSigner.dialog.openKeyStore.wrongPasswordTooOftError.msg", Integer.toString(3));
                    return new KeyStoreLoadResult(UserKeyStoreStatusEnum.LOADING_FAILED);
                }
                ErrorDialogs.showError(e, null, "digiSigner.dialog.openKeyStore.wrongPasswordError.msg");
            } catch (KeyStoreWrapperException e) {
                // A missing, damaged or other-type file.
                ErrorDialogs.showError(e, null, "digiSigner.dialog.openKeyStore.fileError.msg", file.getPath());
                return new KeyStoreLoadResult(UserKeyStoreStatusEnum.LOADING_FAILED);
            }
        }
    }

    @Override
    public final String getLabel() {
        return DialogUtils.formatMessage("digiSigner.dialog.signPdf.common.fileKeyStore.label", file.getName());
    }

    @Override
    public final KeyStoreTypeEnum getType() {
        return type;
    }

    @Override
    protected final String getIdentifier() {
        return Integer.toString(Math.abs(hashOf(file.getAbsolutePath())));
    }

    /**
     * Each save takes a new id from settings.
     */
    @Override
    public final void save() {
        // A fresh id is taken before writing, so the three keys below share that new id, and
        // remove later deletes exactly them.
        id = settings.nextKeyStoreId();
        settings.setProperty("keyStore.id." + id, Integer.toString(id));
        settings.setProperty("keyStore.type." + id, type.name());
        settings.setProperty("keyStore.file." + id, file.getAbsolutePath());
    }

    @Override
    public final void remove() {
        // These keys match the ones save wrote for the current id.
        settings.removeProperty("keyStore.id." + id);
        settings.removeProperty("keyStore.type." + id);
        settings.removeProperty("keyStore.file." + id);
    }
}
