/*
 * Two-valued status: VALID or INVALID.
 */
package unnamed;

public enum ValidityStatus {
	VALID, INVALID;
}
