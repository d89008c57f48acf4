package unnamed;

/**
 * Raised when a key store cannot be initialized.
 */
public final class KeyStoreInitException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare it.
     */
    public KeyStoreInitException(String message) {
        super(message);
    }

    public KeyStoreInitException(String message, Throwable cause) {
        super(message, cause);
    }
}
