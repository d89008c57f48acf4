package unnamed;

/**
 * Raised when an algorithm is not available.
 */
public final class UnsupportedAlgorithmException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare it; the second form keeps the underlying cause.
     */
    public UnsupportedAlgorithmException(String message) {
        super(message);
    }

    public UnsupportedAlgorithmException(String message, Throwable cause) {
        super(message, cause);
    }
}
