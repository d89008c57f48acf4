package unnamed;

/**
 * Raised when a token refuses further logins.
 */
public final class TokenLockedException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare it; the second form keeps the underlying cause.
     */
    public TokenLockedException(String message) {
        super(message);
    }

    public TokenLockedException(String message, Throwable cause) {
        super(message, cause);
    }
}
