/*
 * Declares three constants with no fields or behaviour of their own.
 */
package unnamed;

public enum SignatureFieldMode {
    INVISIBLE,
    FIELD_NAME,
    FIELD_RECTANGLE
}
