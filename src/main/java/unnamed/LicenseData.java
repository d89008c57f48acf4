/*
 * Carries the email, key and validity status that a license dialog uses to prefill its fields and
 * to show the error line.
 */
package unnamed;

public final class LicenseData {
    
    public String email;
    String licenseKey;
    ValidityStatus status;
    
    public LicenseData(String email, String licenseKey, ValidityStatus status) {
        this.email = email;
        this.licenseKey = licenseKey;
        this.status = status;
    }

}
