package unnamed;

/**
 * Raised when a key store cannot be used, e.g. its password prompt was cancelled.
 */
public final class KeyStoreUnavailableException extends RuntimeException {

    /**
     * FileKeyStore.load treats it as a cancelled prompt and fails without a message.
     */
    public KeyStoreUnavailableException(String message) {
        super(message);
    }

    public KeyStoreUnavailableException(String message, Throwable cause) {
        super(message, cause);
    }
}
