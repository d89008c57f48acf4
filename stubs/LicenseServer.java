package unnamed;

/**
 * Stand-in for the licence server, which can't be reached here. It refuses every licence: no
 * key passes it.
 */
final class LicenseServer {

    private LicenseServer() {
    }

    /**
     * Asks the server whether the licence is valid; the stand-in always answers INVALID.
     */
    static ValidityStatus validate(String email, String licenseKey) {
        return ValidityStatus.INVALID;
    }
}
