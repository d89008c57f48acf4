package unnamed;

/**
 * Wraps a checked exception from key store, signing or validation code.
 */
public final class KeyStoreWrapperException extends RuntimeException {

    public KeyStoreWrapperException(String message) {
        super(message);
    }

    /**
     * Unchecked, so the wrapped exception needs no throws clause.
     */
    public KeyStoreWrapperException(String message, Throwable cause) {
        super(message, cause);
    }
}
