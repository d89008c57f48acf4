/*
 * Answers password requests for a named key store by showing a password dialog for each
 * PasswordCallback, titled and worded from resource messages. A cancelled dialog throws
 * KeyStoreUnavailableException and stops the remaining callbacks, and any other callback type
 * makes the whole call fail.
 */
package unnamed;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.swing.JFrame;

/**
 * Obtains password for key stores or token like devices.
 * 
 */
public final class PasswordCallbackHandler implements CallbackHandler {

    private JFrame parent = null;
    private String keyStoreName;

    public PasswordCallbackHandler(JFrame frame, String keyStoreName) {
        this.keyStoreName = keyStoreName;
    }

    @Override
    public final void handle(Callback[] callbacks) throws UnsupportedCallbackException {
        for (int index = 0; index < callbacks.length; index++) {
            // Callbacks are handled in order, so earlier password callbacks may already be filled
            // when a later unsupported one throws.
            if (!(callbacks[index] instanceof PasswordCallback)) {
                throw new UnsupportedCallbackException(callbacks[index], "Unrecognized Callback");
            }

            PasswordCallback callback = (PasswordCallback) callbacks[index];
            // The title quotes the name, for example 'MyToken', while the message uses it
            // unquoted.
            String title = DialogUtils.formatMessage("digiSigner.dialog.password.keyStore.title", "'" + keyStoreName + "'");
            String msg = DialogUtils.formatMessage("digiSigner.dialog.password.enterKeyStorePassword.msg", keyStoreName);
            PasswordDialog dlg = new PasswordDialog(parent, title, msg);

            dlg.setVisible(true);

            if (dlg.isCanceled()) {
                throw new KeyStoreUnavailableException("Password input for key store " + keyStoreName + " was canceled");
            }

            String password = dlg.getPassword();

            // With no password returned, the callback is left unset rather than given an empty
            // array.
            if (password != null) {
                callback.setPassword(password.toCharArray());
            }
        }
    }
}
