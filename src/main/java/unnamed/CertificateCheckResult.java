package unnamed;

/**
 * Outcome of checking a certificate or a certificate chain.
 */
public enum CertificateCheckResult {
    /**
     * A chain gets OK only when it is identified and every link verifies.
     */
    OK,
    /** The chain neither contains nor is signed by a trusted certificate. */
    NOT_IDENTIFIED,
    EXPIRED,
    NOT_YET_VALID,
    /** A certificate is not signed by the certificate that should have issued it. */
    WRONG_ISSUER
}
