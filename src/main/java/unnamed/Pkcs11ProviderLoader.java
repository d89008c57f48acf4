package unnamed;

import java.io.File;
import java.io.IOException;
import java.security.AuthProvider;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.ProviderException;
import java.security.Security;
import java.util.List;

import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

/**
 * Creates the JDK's SunPKCS11 provider for a token library and reads the token's private key
 * entries, logging in with the PIN the callback handler asks for.
 */
public final class Pkcs11ProviderLoader {

    /**
     * The provider is named "SunPKCS11-" + name. A library without a token fails here.
     */
    public final Provider createProvider(String name, File library) {
        try {
            // A leading "--" makes configure read the rest as the configuration text itself, not a
            // file name. The returned provider is new and is not added to Security.
            return Security.getProvider("SunPKCS11").configure("--name=\"" + name + "\"\nlibrary=\"" + library.getAbsolutePath() + "\"");
        } catch (ProviderException e) {
            throw new KeyStoreInitException("Failed to initialize token " + name + " of library " + library.getPath(), e);
        }
    }

    /**
     * Logs in and returns the usable private key entries. A wrong PIN throws WrongPasswordException,
     * a locked PIN TokenLockedException, a cancelled prompt KeyStoreUnavailableException.
     */
    public final List loadEntries(CallbackHandler callbackHandler, Provider provider) {
        try {
            ((AuthProvider) provider).login(null, callbackHandler);
            KeyStore keyStore = KeyStore.getInstance("PKCS11", provider);
            // A PKCS11 key store has no stream or password; the login above has already opened the
            // token.
            keyStore.load(null, null);
            return new KeyStoreLoader().getPrivateKeyEntries(keyStore, null);
        } catch (FailedLoginException e) {
            throw new WrongPasswordException("Wrong PIN for token " + provider.getName(), e);
        } catch (LoginException e) {
            // A handler that gives up with KeyStoreUnavailableException arrives here wrapped; it
            // is rethrown as is, so a cancelled prompt is not reported as a login failure.
            if (e.getCause() instanceof KeyStoreUnavailableException) {
                throw (KeyStoreUnavailableException) e.getCause();
            }
            // String.valueOf also accepts a null cause; the PKCS#11 error name shows up in the
            // cause's text.
            if (String.valueOf(e.getCause()).contains("CKR_PIN_LOCKED")) {
                throw new TokenLockedException("Token " + provider.getName() + " is locked", e);
            }
            throw new KeyStoreInitException("Failed to log in to token " + provider.getName(), e);
        } catch (GeneralSecurityException | IOException e) {
            throw new KeyStoreInitException("Failed to open token " + provider.getName(), e);
        }
    }
}
