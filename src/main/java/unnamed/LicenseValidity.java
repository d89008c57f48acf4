/*
 * Result of EvaluationPeriod.checkValidity for an expiry time.
 */
package unnamed;

public enum LicenseValidity {
    
    VALID, 
    INVALID;

}
